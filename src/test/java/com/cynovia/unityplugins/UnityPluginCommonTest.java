/*
 * Checks the UnityPluginCommon bridge that the Unity side calls on the game activity: deep links
 * and push taps, the browser, clipboard and screen flags, device, network, memory and disk facts,
 * dialogs, notifications, the packet key and the location permission flow. Effects on views,
 * dialogs and started activities are inspected only after idle(), and replies to Unity are
 * compared as the "Method argument" strings that sent() lists.
 */
package com.cynovia.unityplugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;
import com.zalvovan.mherosgb.GameTest;
import com.zalvovan.mherosgb.SRNativeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

public class UnityPluginCommonTest extends GameTest {

	/**
	 * Extras come as key, value pairs, so "deeplink", "x" puts one extra; a null uri gives an
	 * intent with no data, as a push tap has.
	 */
	private void newIntent(String uri, String... extras) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri == null ? null : Uri.parse(uri));
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		console.deliver(intent);
	}

	@Test
	public void createLetsTheWindowDrawIntoTheCutout() {
		assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
				activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
	}

	@Test
	public void deepLinksAndPushTapsReachUnity() {
		// Only links to host com.zalvovan.mherosgb that carry an r parameter reach Unity, with all
		// query parameters as a JSON object in order; the link without r and the link to another
		// host send nothing, and a bare "deeplink" extra becomes OnPushClicked with its value.
		newIntent("mff://com.zalvovan.mherosgb?r=shop&d=7");
		newIntent("mff://com.zalvovan.mherosgb?d=7");
		newIntent("mff://other.host?r=shop");
		newIntent("mff://com.zalvovan.mherosgb?r=mission");
		newIntent(null, "deeplink", "x");
		assertEquals(Arrays.asList("OnHandleOpenUrl {\"r\":\"shop\",\"d\":\"7\"}", "OnHandleOpenUrl {\"r\":\"mission\"}",
				"OnPushClicked x"), sent());
	}

	@Test
	public void theLaunchIntentIsHandledAtTheFirstResumeOnly() {
		// Clears earlier messages and re-arms firstResume, then setup() resumes once and
		// pause().resume() resumes again, yet only one OnHandleOpenUrl may appear.
		UnityPlayer.messages.clear();
		ReflectionHelpers.setStaticField(UnityPluginCommon.class, "firstResume", true);
		Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("mff://com.zalvovan.mherosgb?r=event"));
		Robolectric.buildActivity(SRNativeActivity.class, launch).setup().pause().resume();
		assertEquals(Collections.singletonList("OnHandleOpenUrl {\"r\":\"event\"}"), sent());
	}

	@Test
	public void openWebStartsABrowserIntent() {
		UnityPluginCommon.openWeb("https://www.example.com/news");
		idle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("https://www.example.com/news", started.getDataString());
	}

	@Test
	public void copyToClipboardAndKeepScreenOn() {
		UnityPluginCommon.copyToClipboard("invite code 42");
		UnityPluginCommon.keepScreenOn(true);
		idle();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("invite code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// Checked by mask because the window holds other flags too; turning it off must clear only
		// this bit.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		UnityPluginCommon.keepScreenOn(false);
		idle();
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void idsAndAppFacts() {
		// Both ids stay the same across calls; getUUID2 has the form of two 32-digit lowercase hex
		// groups joined by a hyphen.
		assertEquals(UnityPluginCommon.getUUID(), UnityPluginCommon.getUUID());
		String uuid2 = UnityPluginCommon.getUUID2();
		assertTrue(uuid2, uuid2.matches("[0-9a-f]{32}-[0-9a-f]{32}"));
		assertEquals(uuid2, UnityPluginCommon.getUUID2());
		// md5 answers the lowercase hex digest, shown here for the standard "abc" input.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", UnityPluginCommon.md5("abc"));
		assertEquals("MFF", UnityPluginCommon.getProductName());
		assertEquals("1.0.0", UnityPluginCommon.getBundleVersion());
		assertEquals("com.tencent.tmgp.mff", UnityPluginCommon.getAppId());
		assertEquals(UnityPluginCommon.getAndroidId(), UnityPluginCommon.getDeviceID());
		assertEquals("", UnityPluginCommon.getAdvertisingId());
		assertFalse(UnityPluginCommon.isLimitAdTrackingEnable());
	}

	@Test
	public void deviceFacts() {
		assertEquals("WIFI", UnityPluginCommon.getNetworkType());
		assertTrue(UnityPluginCommon.isNetworkConnected());
		// With no active network the type falls to the empty string and the connected check turns
		// false.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("", UnityPluginCommon.getNetworkType());
		assertFalse(UnityPluginCommon.isNetworkConnected());
		assertEquals(35, UnityPluginCommon.getSDKVersion());
		assertEquals(4096, UnityPluginCommon.getMaxTextureSize());
		assertEquals(4, UnityPluginCommon.getSafeInsets().length);
		assertFalse(UnityPluginCommon.getCountry().isEmpty());
		// The MAC address is read from the Wi-Fi connection info of the application context's
		// WifiManager.
		WifiInfo connection = ShadowWifiInfo.newInstance();
		shadowOf(connection).setMacAddress("a4:50:46:12:34:56");
		shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(connection);
		assertEquals("a4:50:46:12:34:56", UnityPluginCommon.getMacAddress());

		// Installing only the package that id 2 looks for makes id 2 true, while id 1 and the
		// unknown id 9 stay false.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(activity.getPackageManager()).installPackage(wechat);
		assertTrue(UnityPluginCommon.isAppInstalled(2));
		assertFalse(UnityPluginCommon.isAppInstalled(1));
		assertFalse(UnityPluginCommon.isAppInstalled(9));
	}

	@Test
	public void pathsMemoryAndDisk() {
		assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), UnityPluginCommon.getCachePath());
		assertEquals(activity.getFilesDir().getAbsolutePath(), UnityPluginCommon.getInternalFilesDir());
		assertTrue(UnityPluginCommon.GetUsedMemory() > 0);
		assertTrue(UnityPluginCommon.GetFreeMemory() > 0);
		assertTrue(UnityPluginCommon.GetRealtimeSinceStartupTick() >= 0);
		// The shifts give MiB in bytes: 1536 << 20 = 1,610,612,736 available and 192 << 20 =
		// 201,326,592 as threshold, so memory is not low.
		assertEquals(1536L << 20, UnityPluginCommon.getAvailableMemory());
		assertEquals(192L << 20, UnityPluginCommon.getMemoryThreshold());
		assertFalse(UnityPluginCommon.isLowMemory());
		// Disk sizes are block counts times 4096-byte blocks; true and false pick two different
		// volumes, and used space subtracts a different count than free reports, e.g. (8,000,000 −
		// 3,000,000) × 4096 = 20,480,000,000 bytes used while free gives 2,900,000 × 4096.
		assertEquals(2900000L * 4096, UnityPluginCommon.GetFreeDiskSpace(true));
		assertEquals(200000L * 4096, UnityPluginCommon.GetFreeDiskSpace(false));
		assertEquals((8000000L - 3000000) * 4096, UnityPluginCommon.GetUsedDiskSpace(true));
		assertEquals((1000000L - 250000) * 4096, UnityPluginCommon.GetUsedDiskSpace(false));
	}

	@Test
	public void activityIndicatorShowsAndHidesOnce() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		int before = content.getChildCount();
		// Showing twice adds one overlay only, a RelativeLayout whose first child is a
		// ProgressBar; hiding once removes it.
		UnityPluginCommon.showActivityIndicator(true);
		UnityPluginCommon.showActivityIndicator(true);
		idle();
		assertEquals(before + 1, content.getChildCount());
		RelativeLayout indicator = (RelativeLayout) content.getChildAt(before);
		assertTrue(indicator.getChildAt(0) instanceof ProgressBar);
		UnityPluginCommon.showActivityIndicator(false);
		idle();
		assertEquals(before, content.getChildCount());
	}

	@Test
	public void exitDialogAsksUnityToKillTheProcess() {
		// A text without the two & separators shows no dialog; "Quit?&Yes&No" splits into message,
		// positive and negative label.
		UnityPluginCommon.showExit("only-one-part");
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		UnityPluginCommon.showExit("Quit?&Yes&No");
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit?", shadowOf(dialog).getMessage().toString());
		assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// Confirming sends OnProcessKill with an empty argument.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Collections.singletonList("OnProcessKill "), sent());
	}

	@Test
	public void alertAndToast() {
		UnityPluginCommon.showAlert("Maintenance");
		UnityPluginCommon.showToast("Saved", 0);
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Maintenance", shadowOf(dialog).getMessage().toString());
		// The alert cannot be dismissed by back or outside taps.
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void localNotificationReopensTheGame() {
		UnityPluginCommon.localNotification("Energy", "Your energy is full");
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted under id 1, and its content intent reopens SRNativeActivity.
		Notification notification = shadowOf(manager).getNotification(1);
		assertEquals("Energy", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your energy is full", notification.extras.getString(Notification.EXTRA_TEXT));
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(SRNativeActivity.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void packetKeyRoundTrips() {
		// The key is kept as given whatever its length, 16 characters or 5, and getAesKey answers
		// a value that does not follow it.
		UnityPluginCommon.setPacketKey("0123456789abcdef");
		assertEquals("0123456789abcdef", UnityPluginCommon.getPacketKey());
		UnityPluginCommon.setPacketKey("short");
		assertEquals("short", UnityPluginCommon.getPacketKey());
		assertEquals("AES_KEY_PLACEHOLDER", UnityPluginCommon.getAesKey());
	}

	/**
	 * Pushes a network-provider fix stamped with the current time.
	 */
	private void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	/**
	 * Asserts only coarse location was asked, grants it to the application when wanted so later
	 * permission checks agree, then answers the activity with the matching request code.
	 */
	private void answerLocationRequest(boolean grant) {
		String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		assertArrayEquals(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, asked);
		if (grant) {
			shadowOf(activity.getApplication()).grantPermissions(asked);
		}
		activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked,
				new int[] { grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED });
	}

	@Test
	public void locationAfterTheUserGrantsIt() {
		UnityPluginCommon.TryGetLocation();
		idle();
		answerLocationRequest(true);
		// Only the first fix after the grant is reported; the later fix at (1, 2) sends nothing,
		// so each request ends at one reply.
		fix(37.5, 127.25);
		idle();
		fix(1, 2);
		idle();
		assertEquals(Collections.singletonList("OnGetLocation {\"latitude\":37.5,\"longitude\":127.25}"), sent());

		// A second request needs no prompt now that the permission is held, and whole-number
		// coordinates print without a decimal part, as 10 and 20.
		UnityPluginCommon.TryGetLocation();
		idle();
		fix(10, 20);
		idle();
		assertEquals("OnGetLocation {\"latitude\":10,\"longitude\":20}", sent().get(1));
	}

	/**
	 * Drains every queued started activity and counts the permission prompts among them, so each
	 * call sees only prompts shown since the last one.
	 */
	private int permissionRequestsShown() {
		int shown = 0;
		for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
			shown += PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction()) ? 1 : 0;
		}
		return shown;
	}

	@Test
	public void locationFailsWhenRefusedOrOff() {
		UnityPluginCommon.TryGetLocation();
		idle();
		assertEquals(1, permissionRequestsShown());
		answerLocationRequest(false);
		// No request is in progress yet, so a refusal reaches Unity as nothing at all.
		assertEquals(Collections.emptyList(), sent());

		// Refused for good: no rationale is due, so the request is not shown again.
		UnityPluginCommon.TryGetLocation();
		idle();
		assertEquals(0, permissionRequestsShown());
		assertEquals(Collections.emptyList(), sent());

		// With the permission held but the network provider off, the request ends in
		// OnGetLocationFailed.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		UnityPluginCommon.TryGetLocation();
		idle();
		assertEquals(Collections.singletonList("OnGetLocationFailed {\"error\":\"unable to get device's position\"}"), sent());
	}

	@Test
	public void permissionQuery() {
		// True while the permission has not been granted, false once it is.
		assertTrue(UnityPluginCommon.requestPermissionUndefined(Manifest.permission.ACCESS_COARSE_LOCATION));
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		assertFalse(UnityPluginCommon.requestPermissionUndefined(Manifest.permission.ACCESS_COARSE_LOCATION));
	}

	@Test
	public void shortcutSceneOfTheIntentThatOpenedTheGame() {
		// The shortcutScene extra of the delivered intent is what getShortcutItemType answers.
		newIntent(null, "shortcutScene", "22");
		assertEquals("22", UnityPluginCommon.getShortcutItemType());
		assertEquals("Plugin Callback Object", UnityPluginCommon.getCallbackName());
	}
}
