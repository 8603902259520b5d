/*
 * Stand-in for Singular's Unity bridge (com.singular.unitybridge.SingularUnityBridge), an
 * attribution service: it keeps the intents it is handed instead of sending them anywhere.
 */
package com.singular.unitybridge;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SingularUnityBridge {
	public static final List<Intent> intents = Collections.synchronizedList(new ArrayList<Intent>());

	public static void onNewIntent(Intent intent) {
		intents.add(intent);
	}
}
