/*
 * Picks a server URL from the static environment setting and passes requests to it through the
 * shared ProtocolDispatcher instance, which also handles cancellation.
 */
package com.tencent.component.protocol;

import android.text.TextUtils;

public class GameJoyProtocolManager {

	public final static int ENV_ONLINE = 1;
	public final static int ENV_PRE = 2;
	public final static int ENV_DEV = 3;
	public final static int ENV_TEST = 4;

	// Selects which server URL requests are sent to.
	public static int environment = ENV_ONLINE;
	
	public static final String ONLINE_URL = "http://server.example/gamejoy/m";
	public static final String PRE_URL = "http://pre.server.example/gamejoy/m";
	public static final String DEV_URL = "http://dev.server.example/gamejoy/m";
	public static final String TEST_URL = "http://test.server.example/gamejoy/m";
	
	/**
	 * Only ENV_PRE, ENV_DEV and ENV_TEST get their own URL. Any other value falls back to
	 * ONLINE_URL, so environment = 7 yields ONLINE_URL.
	 */
	private static String getServerUrl() {
		switch (environment) {
		case ENV_PRE:
			return PRE_URL;
		case ENV_DEV:
			return DEV_URL;
		case ENV_TEST:
			return TEST_URL;
		default:
			return ONLINE_URL;
		}
	}

	public static int send(ProtocolRequest req) {
		String url = getServerUrl();
		return ProtocolDispatcher.getInstance().send(req, url);
	}

	public static int send(ProtocolRequest req, String url) {
		// A null or zero-length url falls back to the environment's server URL, so send(req, null)
		// acts like send(req).
		if(TextUtils.isEmpty(url)) {
			url = getServerUrl();
		}
		return ProtocolDispatcher.getInstance().send(req, url);
	}

	public static void cancel(ProtocolRequest req) {
		ProtocolDispatcher.getInstance().cancel(req);
	}


}
