package com.cynovia.common;

/**
 * The plugins' log: every line goes to android.util.Log under one tag.
 */
public class Log {
	private static final String TAG = "UnityPlugin";

	public static void Print(String message) {
		android.util.Log.i(TAG, String.valueOf(message));
	}

	public static void PrintWarning(String message) {
		android.util.Log.w(TAG, String.valueOf(message));
	}

	public static void PrintError(String message) {
		android.util.Log.e(TAG, String.valueOf(message));
	}

	public static void PrintStackTrace(Throwable t) {
		android.util.Log.e(TAG, String.valueOf(t), t);
	}
}
