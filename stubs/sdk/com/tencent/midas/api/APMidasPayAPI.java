/*
 * Stand-in for Tencent Midas, the payment SDK's settings: it only keeps the environment chosen.
 */
package com.tencent.midas.api;

public class APMidasPayAPI {
	private static String env = "release";

	public static void setEnv(String environment) {
		env = environment;
	}

	public static String getEnv() {
		return env;
	}
}
