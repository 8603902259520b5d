/*
 * Turns an HTTP response into the content part of an asynchronous result. It first records length,
 * type and encoding from the entity, then lets an optional content handler reject the response.
 * Only an accepted response has its whole body buffered into a byte array. A rejected response
 * leaves the body unread and marks the result failed with the content type it saw.
 */
package com.tencent.component.net.http;

import com.tencent.component.net.http.request.AsyncHttpRequest;
import com.tencent.component.utils.thread.ThreadPool;

import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.ByteArrayBuffer;

public class DefaultResponseHandler implements AsyncResponseHandler {

    private static final int BUFFER_SIZE = 4096;

    private ContentHandler contentHandler;

    @Override
    public boolean onResponseReceived(HttpResponse response, AsyncHttpResult result,
            AsyncHttpRequest request, ThreadPool.JobContext jc) {
        HttpEntity entity = response.getEntity();

        // 设置Content-Length
        // Set-Content-Length
        long clLong = entity == null ? -1 : entity.getContentLength();
        // With no entity, or when the entity does not know its length (-1), the raw Content-Length
        // header is used instead. A non-numeric header value throws NumberFormatException here.
        if (clLong == -1) {
            Header[] headers = response.getHeaders("Content-Length");
            if (headers != null && headers.length > 0)
                clLong = Long.valueOf(headers[0].getValue());
        }
        result.getContent().contentLength = clLong;

        // 设置content-type
        // Set-Content-Type
        Header type = entity == null ? null : entity.getContentType();
        if (type != null)
            result.getContent().type = type.getValue();

        Header encoding = entity == null ? null : entity.getContentEncoding();
        if (encoding != null)
            result.getContent().encoding = encoding.getValue();

        // Runs after type and encoding are stored on the result, so a content handler can inspect
        // them there as well as on the raw response.
        if (!acceptResponse(result, response)) {
            result.getStatus().setFailed(new AsyncHttpResult.ContentTypeMismatchDescription(result.getContent().type));
            return false;
        }

        byte[] byteContent = readContent(entity);
        result.getContent().content = byteContent;
        result.getContent().receivedLength = (byteContent == null) ? 0 : byteContent.length;

        return true;
    }

    /**
     * Buffers the entity body fully in memory and closes the stream afterwards. Returns null when
     * there is no entity or the entity has no stream.
     */
    byte[] readContent(HttpEntity entity) {
        if (null == entity) {
            return null;
        }
        InputStream instream = null;
        try {
            instream = entity.getContent();
            if (instream != null) {
                long len = entity.getContentLength();
                // The buffer is sized by an int, so a declared length above Integer.MAX_VALUE is
                // refused before anything is allocated.
                if (len > Integer.MAX_VALUE) {
                    instream.close();
                    throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
                }
                // An unknown length starts the buffer at 4096 bytes; it grows as chunks are
                // appended, so the declared length only sets the initial capacity.
                if (len < 0) {
                    len = BUFFER_SIZE;
                }
                ByteArrayBuffer buffer = new ByteArrayBuffer((int) len);
                try {
                    byte[] tmp = new byte[BUFFER_SIZE];
                    int l;
                    // Each read fills at most 4096 bytes, and the loop continues until the stream
                    // reports end of input.
                    while ((l = instream.read(tmp)) != -1) {
                        buffer.append(tmp, 0, l);
                    }
                } finally {
                    instream.close();
                }
                return buffer.toByteArray();
            }
        } catch (Throwable e) {
            // Checked exceptions such as IOException leave this method unwrapped, with their
            // original type.
            throw sneakyThrow(e);
        }

        return null;
    }

    private boolean acceptResponse(AsyncHttpResult result, HttpResponse response) {
        if (contentHandler != null) {
            return contentHandler.accept(result, response);
        }

        return true;
    }

    @Override
    public AsyncHttpResult generateAsyncHttpResult(String identifier) {
        return new AsyncHttpResult(identifier);
    }

    /**
     * 设置HTTP响应内容处理器
     */
    public void setContentHandler(ContentHandler contentHandler) {
        this.contentHandler = contentHandler;
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so any Throwable passes the
        // compiler; the return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
