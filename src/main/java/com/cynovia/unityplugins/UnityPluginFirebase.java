/*
 * Offers a static Firebase entry point for Unity whose methods do no work: the static initializer
 * and create() each write a log line, and every other call, events and lifecycle hooks included,
 * returns at once.
 */
package com.cynovia.unityplugins;

import android.content.Intent;

import com.cynovia.common.Log;

public class UnityPluginFirebase {
	static {
		Log.Print("Created Firebase plugin.");
	}

	public static void sendLogEvent(String event, String paramName, String value) {
	}
	public static void setUserProperty(String event, String value){
	}
	public static void onStart(){}

	public static void create() {
		Log.Print("UnityPluginFirebase.create()");
	}

	public static void initFirebase() {
	}

	public static void onDestroy()
	{
	}
	public static void onNewIntent(Intent intent)
	{
	}
	public static void onResume()
	{
	}
	public static void onPause()
	{
	}
}
