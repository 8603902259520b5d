/*
 * Stand-in for Unity's engine (com.unity3d.player.UnityPlayer), which the game's Android layer is
 * loaded by. It keeps the activity the engine runs in, and a message to a C# object is printed as
 * one line and kept in the order sent, so the console and the tests can read what Unity hears.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
	public static Activity currentActivity;

	/** Every message sent, as "UnitySendMessage(object, method, message)". */
	public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

	public static void UnitySendMessage(String object, String method, String message) {
		String line = "UnitySendMessage(" + object + ", " + method + ", " + message + ")";
		messages.add(line);
		System.out.println(line);
	}
}
