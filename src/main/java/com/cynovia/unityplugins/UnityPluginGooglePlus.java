/*
 * Offers a static sign-in and leaderboard API that does no work: loading the class logs and
 * registers it through Common.addActivityHandler, init() logs, isConnected() always returns false,
 * and the report and show calls return at once.
 */
package com.cynovia.unityplugins;

import com.cynovia.common.Common;
import com.cynovia.common.Log;

public class UnityPluginGooglePlus {
	
	private static int RC_UNUSED = 5001;

	static {
		Log.Print("Created UnityPluginGooglePlus.");
		Common.addActivityHandler(UnityPluginGooglePlus.class);
	}
	
	public static void create() {
		
	}

	public static void init() {
		Log.Print("init UnityPluginGooglePlus.");
	}
	
	public static boolean isConnected() {
		return false;
	}
	
	public static void reportAchivement(String id) {
	}
	
	public static void reportScore(String id, long value) {
	}
	
	public static void showAchievements() {
	}

	public static void showLeaderboards() {
	}

}
