package com.zalvovan;

import android.net.Uri;

/**
 * App event links (host app.event.manager): the session hands them to the deep link listener.
 */
public class AppEvents {
	public interface DeepLinkListener {
		void onDeepLink(Uri uri);
	}

	private static DeepLinkListener deepLinkListener;

	public static void setDeepLinkListener(DeepLinkListener listener) {
		deepLinkListener = listener;
	}
}
