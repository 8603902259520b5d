/*
 * Runs one HTTP request per start call on the given executor. It URL-encodes the map into a form,
 * opens the environment's URL with its method, and writes the form as the body only for POST. It
 * then reads the whole answer as UTF-8 and hands the callback a code and text on the executor's
 * thread, never the caller's.
 */
package net.zalvovan.m.billing.raven.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Sends a form request on the executor and hands the answer to the callback on that thread.
 */
public class NetworkThread {
	private final NetworkEnvironment environment;
	private final ThreadPoolExecutor executor;
	private final NetworkCallback callback;

	public NetworkThread(NetworkEnvironment environment, ThreadPoolExecutor executor, NetworkCallback callback) {
		this.environment = environment;
		this.executor = executor;
		this.callback = callback;
	}

	public void start(final Map<String, String> content) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				int resCode;
				String result = null;
				try {
					StringBuilder form = new StringBuilder();
					if (content != null) {
						for (Map.Entry<String, String> field : content.entrySet()) {
							// Keys and values are encoded in UTF-8 and joined with '&' after the
							// first pair, so a map iterating a=1 then b=x y gives "a=1&b=x+y"; a
							// null value is sent as the text "null".
							form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8"))
									.append('=').append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
						}
					}
					HttpURLConnection connection = (HttpURLConnection) new URL(environment.getUrl()).openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(15000);
					connection.setRequestMethod(environment.getMethod());
					if ("POST".equals(environment.getMethod())) {
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						try (OutputStream out = connection.getOutputStream()) {
							out.write(form.toString().getBytes("UTF-8"));
						}
					}
					int status = connection.getResponseCode();
					// Statuses of 400 and above are read from the error stream, which may be null;
					// in that case the body is an empty string rather than null.
					try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						byte[] buffer = new byte[4096];
						for (int n; in != null && (n = in.read(buffer)) > 0; ) {
							bytes.write(buffer, 0, n);
						}
						result = bytes.toString("UTF-8");
					}
					// Only 200 maps to 0; another status such as 404 is passed on as is, with its
					// body, and any exception gives -1.
					resCode = status == 200 ? 0 : status;
				} catch (Exception e) {
					resCode = -1;
				}
				callback.onReceive(resCode, result);
			}
		});
	}
}
