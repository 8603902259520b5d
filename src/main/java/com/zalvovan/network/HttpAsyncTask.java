/*
 * Runs each form POST on a shared cached thread pool. It URL-encodes the non-null fields, sends
 * them, reads the body (from the error stream for status 400 and above) and posts the Result and
 * body to a main-looper Handler, so the listener always runs on the main thread. Only HTTP 200
 * counts as success; any other status, or any exception, gives NETWORK_ERROR. Listeners such as
 * ServerAnswer.read then judge the body.
 */
package com.zalvovan.network;

import android.os.Handler;
import android.os.Looper;

import com.zalvovan.Log;
import com.zalvovan.Result;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A form POST to the maker's servers on a background thread; the answer comes back on the main
 * thread. The result is the transport's: success when the server answered HTTP 200.
 */
public class HttpAsyncTask {
    private static final String TAG = "HttpAsyncTask";
    /** The request could not be made or the server did not answer 200. */
    public static final int NETWORK_ERROR = 196612;

    public interface HttpAsyncTaskListener {
        void onReceive(Result result, String body);
    }

    /**
     * Threads are made as needed and reused, so posts made at the same time don't wait on each
     * other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void post(final String url, final Map<String, String> form, final HttpAsyncTaskListener listener) {
        // Built on the caller's thread but bound to the main looper, so post can be called from
        // any thread.
        final Handler main = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Result result;
                String body = null;
                try {
                    StringBuilder query = new StringBuilder();
                    for (Map.Entry<String, String> field : form.entrySet()) {
                        // Null values are skipped: for example {a=1, b=null} is sent as a=1.
                        // Fields follow the map's iteration order.
                        if (field.getValue() != null) {
                            query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8"))
                                    .append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
                        }
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // 10 s to connect and 15 s per read; a timeout throws and ends as
                    // NETWORK_ERROR.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(15000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(query.toString().getBytes("UTF-8"));
                    }
                    int status = connection.getResponseCode();
                    // From 400 up, the body comes from the error stream, which can be null. The
                    // loop then reads nothing, and body becomes an empty string.
                    try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                            bytes.write(buffer, 0, n);
                        }
                        body = bytes.toString("UTF-8");
                    }
                    // Any status but 200 fails even when a body was read: 204, for example, gives
                    // NETWORK_ERROR with the message "HTTP 204".
                    result = status == 200 ? new Result(0, "Success") : new Result(NETWORK_ERROR, "HTTP " + status);
                } catch (Exception e) {
                    Log.e(TAG, url + " : " + e);
                    // body stays null unless it was read in full before the failure.
                    result = new Result(NETWORK_ERROR, String.valueOf(e));
                }
                final Result answer = result;
                final String answerBody = body;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onReceive(answer, answerBody);
                    }
                });
            }
        });
    }
}
