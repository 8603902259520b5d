/*
 * Robolectric tests of Common's static helpers: handler dispatch, the permission request flow, and
 * three utility functions, using the activity that GameTest provides.
 */
package com.cynovia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalvovan.mherosgb.GameTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class CommonTest extends GameTest {
	/**
	 * Shared by both handler classes, so it records the order in which handlers were called; each
	 * test that uses it clears it first.
	 */
	static final List<String> calls = new ArrayList<String>();

	public static class Failing {
		public static void onStop() {
			calls.add("failing");
			throw new IllegalStateException("handler bug");
		}
	}

	public static class Listening {
		public static void onStop() {
			calls.add("listening");
		}

		public static boolean onRequestPermissionsResult(int code, String[] permissions, int[] results) {
			return code == 77;
		}
	}

	@Test
	public void handlersHearTheActivityInOrderOnceEachAndDespiteAFailingOne() {
		calls.clear();
		Common.addActivityHandler(Failing.class);
		Common.addActivityHandler(Listening.class);
		Common.addActivityHandler(Failing.class);
		Common.onStop();
		// Failing is registered twice yet runs once, before Listening, and its exception does not
		// stop Listening from being called.
		assertEquals(List.of("failing", "listening"), calls);

		// A permission result counts as handled when some handler returns true, here only for code
		// 77.
		assertTrue(Common.onRequestPermissionsResult(77, new String[0], new int[0]));
		assertFalse(Common.onRequestPermissionsResult(78, new String[0], new int[0]));
	}

	@Test
	public void requestPermissionAsksThenAllows() {
		String permission = "android.permission.ACCESS_COARSE_LOCATION";
		// The first call asks for the permission; once the shadow grants it, the same call reports
		// Allowed.
		assertEquals(Common.RequestPermissionResult.Requested, Common.requestPermission(permission, 5));
		org.robolectric.Shadows.shadowOf(activity.getApplication()).grantPermissions(permission);
		assertEquals(Common.RequestPermissionResult.Allowed, Common.requestPermission(permission, 5));
	}

	@Test
	public void helpers() {
		assertEquals("1.0.0", Common.getBundleVersion(activity));
		assertEquals(com.tencent.tmgp.mff.R.drawable.app_icon, Common.getDrawableResId(activity, "app_icon"));
		Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		byte[] png = Common.bitmapToByteArray(bitmap, true);
		// Passing true recycles the source bitmap, yet the bytes still decode to its 3-pixel
		// width.
		assertTrue(bitmap.isRecycled());
		assertEquals(3, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
	}
}
