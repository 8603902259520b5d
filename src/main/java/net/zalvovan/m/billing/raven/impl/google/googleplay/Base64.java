package net.zalvovan.m.billing.raven.impl.google.googleplay;

/**
 * Standard Base64 text without line breaks.
 */
public class Base64 {
	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	/** @throws IllegalArgumentException when the text is not Base64 */
	public static byte[] decode(String text) {
		return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
	}
}
