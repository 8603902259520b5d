/*
 * Exercises three small plugin bridges on the game activity that GameTest provides: dynamic
 * shortcuts that reopen SRNativeActivity at a scene, the standalone web view screen with its
 * title, optional POST body and back handling, and the security bridge that returns cert values
 * and passes touches and pause state to NmssSa. Each test calls the bridge's static entry points,
 * then checks Robolectric shadows or the messages that sent() lists.
 */
package com.cynovia.unityplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.tmgp.mff.R;
import com.zalvovan.mherosgb.GameTest;
import com.zalvovan.mherosgb.PostingWebViewShadow;
import com.zalvovan.mherosgb.SRNativeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nmss.app.NmssSa;

public class SmallBridgesTest extends GameTest {

	@Test
	public void shortcutsOpenTheGameAtTheirScenes() {
		// Clears the static isCreated flag before create(), so the shortcuts registered here do
		// not depend on whether an earlier test in the same run already set it.
		ReflectionHelpers.setStaticField(UnityPluginShortcut.class, "isCreated", false);
		UnityPluginShortcut.create();
		// The TreeMap sorts scene keys as strings, which is why the expected order is "121", "22",
		// "7" and not numeric order.
		Map<String, Intent> scenes = new TreeMap<String, Intent>();
		for (ShortcutInfo shortcut : activity.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
			assertEquals(SRNativeActivity.class.getName(), shortcut.getIntent().getComponent().getClassName());
			scenes.put(shortcut.getIntent().getStringExtra("shortcutScene"), shortcut.getIntent());
		}
		assertEquals(List.of("121", "22", "7"), new ArrayList<String>(scenes.keySet()));

		// Only delivering the shortcut's own intent to the game makes GetItemType report that
		// scene.
		console.deliver(scenes.get("121"));
		assertEquals("121", UnityPluginShortcut.GetItemType());
	}

	/**
	 * Opens the screen the way the game does: showWebView fires an intent, and the screen is built
	 * from that intent, so the URL, body and title reach it only through its extras.
	 */
	private UnityPluginWebViewActivity openWebView(String param) {
		UnityPluginWebViewActivity.showWebView(activity, "https://cafe.example/board", param, "Cafe");
		Intent started = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(UnityPluginWebViewActivity.class, started).setup().get();
	}

	@Test
	public void webViewScreenShowsTheTitleAndPage() {
		UnityPluginWebViewActivity screen = openWebView("");
		assertEquals("Cafe", ((TextView) screen.findViewById(R.id.seed9_webview_title)).getText().toString());
		PostingWebViewShadow page = Shadow.extract(screen.findViewById(R.id.seed9_webview_webview));
		assertEquals("https://cafe.example/board", page.getLastLoadedUrl());
		// An empty param loads the URL with no POST body.
		assertNull(page.getLastPostData());

		// A non-empty param goes to the same URL as the POST body bytes.
		page = Shadow.extract(openWebView("a=1&b=2").findViewById(R.id.seed9_webview_webview));
		assertEquals("https://cafe.example/board", page.getLastLoadedUrl());
		assertEquals("a=1&b=2", new String(page.getLastPostData()));
	}

	@Test
	public void webViewBackStepsBackThenCloses() {
		UnityPluginWebViewActivity screen = openWebView("");
		WebView web = screen.findViewById(R.id.seed9_webview_webview);
		// While the page has history, back goes back one page and the key is consumed without
		// closing the screen.
		shadowOf(web).setCanGoBack(true);
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(screen.isFinishing());
		// With no history left, the same key finishes the screen.
		shadowOf(web).setCanGoBack(false);
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());

		screen = openWebView("");
		screen.findViewById(R.id.seed9_webview_close).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void securityCertValueAndTouches() {
		// The synchronous value is captured first, because the async call must send exactly that
		// value back once settle() has run.
		UnityPluginZalvovanSecurity.initSecurity("server-token", "crc", "crp");
		String value = UnityPluginZalvovanSecurity.getCertValue("login-token");
		UnityPluginZalvovanSecurity.getCertValueAsyn("login-token");
		settle();
		assertEquals(Collections.singletonList("OnGetCertValueAsyn " + value), sent());

		// The count before touching absorbs points recorded earlier; only the down at (12, 34)
		// adds a point, while the move to (50, 60) adds none.
		int before = NmssSa.getInstObj().getPoints().size();
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 12f, 34f, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50f, 60f, 0));
		List<float[]> points = NmssSa.getInstObj().getPoints();
		assertEquals(before + 1, points.size());
		assertEquals(12f, points.get(before)[0], 0f);
		assertEquals(34f, points.get(before)[1], 0f);

		// Pausing and resuming the game flips the NmssSa paused state each way.
		console.game.pause();
		assertTrue(NmssSa.getInstObj().isPaused());
		console.game.resume();
		assertFalse(NmssSa.getInstObj().isPaused());
	}
}
