package com.zalvovan;

import android.content.Intent;
import android.net.Uri;

/**
 * App event links (host app.event.manager): the session hands them to the deep link listener, or
 * keeps the latest one until a listener is set.
 */
public class AppEvents {
    private static final String HOST = "app.event.manager";

    public interface DeepLinkListener {
        void onDeepLink(Uri uri);
    }

    private static DeepLinkListener deepLinkListener;
    private static Uri pending;

    public static void setDeepLinkListener(DeepLinkListener listener) {
        deepLinkListener = listener;
        if (listener != null && pending != null) {
            Uri link = pending;
            pending = null;
            listener.onDeepLink(link);
        }
    }

    static void onIntent(Intent intent) {
        Uri link = intent == null ? null : intent.getData();
        if (link == null || !HOST.equals(link.getHost())) {
            return;
        }
        if (deepLinkListener == null) {
            pending = link;
        } else {
            deepLinkListener.onDeepLink(link);
        }
    }
}
