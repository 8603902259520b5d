package net.zalvovan.m.billing.raven.network;

public interface NetworkCallback {
	/** resCode 0 when the server answered HTTP 200 (result is the body); else the HTTP status or -1. */
	void onReceive(int resCode, String result);
}
