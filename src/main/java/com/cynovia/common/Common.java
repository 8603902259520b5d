package com.cynovia.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.cynovia.unityplugins.UnityPluginShortcut;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * What the plugins share: the activity handlers that hear the game activity's lifecycle, the main
 * thread handler, and small helpers.
 */
public class Common {
	public enum RequestPermissionResult {
		Allowed,
		Denied,
		/** The request was shown; the answer comes through onRequestPermissionsResult. */
		Requested
	}

	private static final List<Class<?>> activityHandlers = new ArrayList<Class<?>>();
	private static Handler handler;

	/**
	 * Registers a class whose public static lifecycle methods (onResume, onPause, ...) hear the game
	 * activity. A class is kept once, in the order of registration.
	 */
	public static synchronized void addActivityHandler(Class<?> handlerClass) {
		if (!activityHandlers.contains(handlerClass)) {
			activityHandlers.add(handlerClass);
		}
	}

	/**
	 * Calls the public static method of that name and parameters on each handler that has it, and
	 * answers whether any of them returned true.
	 */
	private static boolean dispatch(String name, Class<?>[] types, Object... args) {
		List<Class<?>> handlers;
		synchronized (Common.class) {
			handlers = new ArrayList<Class<?>>(activityHandlers);
		}
		boolean handled = false;
		for (Class<?> handlerClass : handlers) {
			Method method;
			try {
				method = handlerClass.getMethod(name, types);
			} catch (NoSuchMethodException e) {
				continue;
			}
			if (!Modifier.isStatic(method.getModifiers())) {
				continue;
			}
			try {
				handled |= Boolean.TRUE.equals(method.invoke(null, args));
			} catch (InvocationTargetException e) {
				Log.PrintStackTrace(e.getCause());
			} catch (Exception e) {
				Log.PrintStackTrace(e);
			}
		}
		return handled;
	}

	public static void onStart() {
		dispatch("onStart", new Class<?>[0]);
	}

	public static void onRestart() {
		dispatch("onRestart", new Class<?>[0]);
	}

	public static void onResume() {
		dispatch("onResume", new Class<?>[0]);
	}

	public static void onPause() {
		dispatch("onPause", new Class<?>[0]);
	}

	public static void onStop() {
		dispatch("onStop", new Class<?>[0]);
	}

	public static void onDestroy() {
		dispatch("onDestroy", new Class<?>[0]);
	}

	public static void onNewIntent(Intent intent) {
		dispatch("onNewIntent", new Class<?>[] { Intent.class }, intent);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		dispatch("onActivityResult", new Class<?>[] { int.class, int.class, Intent.class }, requestCode, resultCode, data);
	}

	public static boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		return dispatch("onRequestPermissionsResult", new Class<?>[] { int.class, String[].class, int[].class },
				requestCode, permissions, grantResults);
	}

	public static void onTouchEvent(MotionEvent event) {
		dispatch("onTouchEvent", new Class<?>[] { MotionEvent.class }, event);
	}

	public static synchronized Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}

	public static String getBundleVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getDrawableResId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/**
	 * Allowed when granted. Denied when the user refused it for good: it was asked before and no
	 * rationale is due any more. Else the request is shown and its answer comes later through
	 * onRequestPermissionsResult with the given request code.
	 */
	public static RequestPermissionResult requestPermission(String permission, int requestCode) {
		Activity activity = UnityPlayer.currentActivity;
		if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			return RequestPermissionResult.Allowed;
		}
		SharedPreferences asked = activity.getSharedPreferences("permissionRequests", Context.MODE_PRIVATE);
		if (asked.getBoolean(permission, false) && !activity.shouldShowRequestPermissionRationale(permission)) {
			return RequestPermissionResult.Denied;
		}
		asked.edit().putBoolean(permission, true).apply();
		activity.requestPermissions(new String[] { permission }, requestCode);
		return RequestPermissionResult.Requested;
	}

	/**
	 * The scene of the launcher shortcut that opened the game, "0" when none did.
	 */
	public static String getShortcutItemType() {
		return UnityPluginShortcut.GetItemType();
	}

	public static byte[] bitmapToByteArray(Bitmap bitmap, boolean recycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (recycle) {
			bitmap.recycle();
		}
		return output.toByteArray();
	}
}
