package net.zalvovan.m.billing.raven.network.callback;

public interface OnSkuVerCallback {
	/** resCode 0 with the catalogue's version, or -999 with null when it could not be had. */
	void onVersion(int resCode, String version);
}
