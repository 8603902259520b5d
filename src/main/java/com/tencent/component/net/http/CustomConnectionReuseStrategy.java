/*
 * Decides whether an HTTP connection may be reused after a response. Reuse is refused when the
 * request behind the response carried a Close token in its Connection header. In every other case
 * the decision is left to the Apache HTTP library's default keep-alive rules.
 */
package com.tencent.component.net.http;

import org.apache.http.HeaderIterator;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.TokenIterator;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class CustomConnectionReuseStrategy extends DefaultConnectionReuseStrategy {

    @Override
    public boolean keepAlive(HttpResponse response, HttpContext context) {
        // if the request asked for 'Connection: Close', do not keep the connection alive
        if (context != null) {
            // The request is read from the execution context, so the Close check is skipped when
            // the context holds no request.
            HttpRequest request = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
            if (request != null) {
                final HeaderIterator ih = request.headerIterator(HTTP.CONN_DIRECTIVE);
                if (ih.hasNext()) {
                    try {
                        // The token iterator splits every Connection header value on commas, so
                        // "Keep-Alive, close" yields two tokens and the second one returns false.
                        final TokenIterator ti = createTokenIterator(ih);
                        while (ti.hasNext()) {
                            final String token = ti.nextToken();
                            if ("Close".equalsIgnoreCase(token)) {
                                return false;
                            }
                        }
                    } catch (ParseException px) {
                        // malformed header: fall back to the default strategy
                    }
                }
            }
        }

        return super.keepAlive(response, context);
    }
}
