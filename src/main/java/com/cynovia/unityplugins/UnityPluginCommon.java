/*
 * Serves as a static bridge between a Unity game and Android, called from Unity by method name and
 * answering back through UnityPlayer.UnitySendMessage to the object named by getCallbackName.
 * Launch and new intents flow through onHandleOpenUrl and ProcessDeeplink, which turn matching
 * links into JSON messages, while links from the AppEvents listener take their own path. A
 * one-shot location request runs TryGetLocation, then onRequestPermissionsResult if a permission
 * prompt was needed, then the SimpleLocation listener, and ends in onGetLocationSuccess or
 * onGetLocationFailed. The other methods report device, memory, disk and network facts or post UI
 * work such as dialogs, toasts and a loading spinner through Common's handler.
 */
package com.cynovia.unityplugins;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.PermissionChecker;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.zalvovan.AppEvents;
import com.zalvovan.mherosgb.SRNativeActivity;
import com.cynovia.common.Common;
import com.cynovia.common.Devices;
import com.cynovia.common.Log;
import com.cynovia.location.SimpleLocation;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.IntBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPluginCommon {
	/**
	 * Lets onResume handle the launch intent once; intents that arrive later are handled by
	 * onNewIntent instead.
	 */
	private static boolean firstResume = true;
	/**
	 * The single loading overlay while it is shown, or null; showActivityIndicator uses it to
	 * avoid stacking a second spinner and to find the view to remove.
	 */
	private static RelativeLayout loadingLayout_;
	/**
	 * Holds the bytes last given to setPacketKey, or null before the first call, in which case
	 * getPacketKey returns an empty string.
	 */
	private static byte[] packetKey_;

	// permission request codes
	private static final int REQUEST_PERMISSION = 1;
	private static final int WRITE_EXTERNAL_STORAGE = 1233;
	private static final int REQUEST_LOCATION= 1234;

	// for deeplink parsing
	private static final String MFF_DEEPLINK_EVENT = "mffdeeplink";
	private static final String INVITE_MESSAGE_EVENT = "invitemessage";

	// for gps location
	private static SimpleLocation simpleLocation_;
	/**
	 * One shared listener, attached to each new SimpleLocation and detached again when a request
	 * finishes, so every request reports through the same two callbacks.
	 */
	private static SimpleLocation.Listener simpleLocationListener_;

	static{
		Log.Print("Created common plugin.");
		// Reference point for GetRealtimeSinceStartupTick, taken when the class is first loaded
		// rather than when the app starts.
		startTime = System.nanoTime();

		Common.addActivityHandler(UnityPluginCommon.class);

		simpleLocation_ = null;
		// Each callback ends the active request, because both result methods stop updates and
		// clear simpleLocation_, so only the first position or failure is reported.
		simpleLocationListener_ = new SimpleLocation.Listener() {
			@Override
			public void onPositionChanged() {
				UnityPluginCommon.onGetLocationSuccess();
			}

			@Override
			public void onUnableToGetPosition() {
				UnityPluginCommon.onGetLocationFailed("unable to get device's position");
			}
		};
	}

	/**
	 * On API 28 and above, lets the window draw into the display cutout on the short edges;
	 * getSafeInsets then reports the area that stays clear of the cutout.
	 */
	public static void create() {
		// Fix for notch for Android 9 Pie
		if (Build.VERSION.SDK_INT >= 28) {
			WindowManager.LayoutParams lp = UnityPlayer.currentActivity.getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			UnityPlayer.currentActivity.getWindow().setAttributes(lp);
		}
	}

	public static void onNewIntent(Intent intent) {
		Log.Print("onNewIntent");
		onHandleOpenUrl(intent);
	}

	/**
	 * The activity's launch intent never reaches onNewIntent, so the first resume is where a link
	 * that started the app gets read.
	 */
	public static void onResume() {
		if (UnityPluginCommon.firstResume) {
			UnityPluginCommon.onHandleOpenUrl(UnityPlayer.currentActivity.getIntent());
			UnityPluginCommon.firstResume = false;
		}
	}

	/**
	 * Registers an AppEvents listener for links on the event-manager host: an invitemessage
	 * parameter opens the system share chooser with that text, using the title parameter or the
	 * word Title when it is missing or empty, and an mffdeeplink parameter is passed to
	 * ProcessDeeplink.
	 */
	public static void setDeepLinkDelegate() {
		AppEvents.setDeepLinkListener((new AppEvents.DeepLinkListener() {
			@Override
			public void onDeepLink(Uri uri) {
				if (uri == null) {
					Log.Print("[onDeepLink] uri is null!");
					return;
				}

				if(!IsHandleByDeepLinkListener(uri))
					return;

				Log.Print("[onDeepLink] uri : " + uri.toString());
				if ("app.event.manager".equals(uri.getHost())) {

					if(uri.getQueryParameter(INVITE_MESSAGE_EVENT) != null) {
						String msg = uri.getQueryParameter(INVITE_MESSAGE_EVENT);
						Log.Print("[onDeepLink] invitemessage : " + msg);
						if (msg != null) {
							String title = uri.getQueryParameter("title");
							if (title == null || "".equals(title)) {
								title = "Title";
							}
							Intent sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
							sendIntent.setType("text/plain");
							UnityPlayer.currentActivity.startActivity(Intent.createChooser(sendIntent, title));
						}
					}
					else if(uri.getQueryParameter(MFF_DEEPLINK_EVENT) != null){
						UnityPluginCommon.ProcessDeeplink(uri);
					}
				}
			}
		}));
	}

	/**
	 * True only for a non-null URI whose host is the event-manager host and that carries an
	 * invitemessage or mffdeeplink query parameter; onHandleOpenUrl skips such URIs so the
	 * AppEvents listener alone handles them.
	 */
	public static boolean IsHandleByDeepLinkListener(Uri uri){
		if(uri == null)
			return false;
		if ("app.event.manager".equals(uri.getHost())){
			if(uri.getQueryParameter(INVITE_MESSAGE_EVENT) != null) {
				return true;
			}
			if(uri.getQueryParameter(MFF_DEEPLINK_EVENT) != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Two checks run in order: a push extra named deeplink is sent as OnPushClicked whatever the
	 * action, and then only a VIEW intent with data on the expected package host goes on to
	 * ProcessDeeplink. Every early return is logged, and any exception is caught and logged so a
	 * bad intent cannot crash the lifecycle callback.
	 */
	public static void onHandleOpenUrl(Intent intent) {
		try {
			if (intent == null) {
				Log.Print("intent null!");
				return;
			}
			Log.Print("intent : " + intent.toString());

			Bundle extras = intent.getExtras();
			if (extras != null && extras.containsKey("deeplink")) {
				UnityPlayer.UnitySendMessage(getCallbackName(), "OnPushClicked", extras.getString("deeplink"));
			}

			String action = intent.getAction();
			if (action == null) {
				Log.Print("action null!");
				return;
			}
			Log.Print("action : " + action);
			if (!"android.intent.action.VIEW".equals(action)) {
				Log.Print("action not equal! android.intent.action.VIEW," + action);
				return;
			}

			Uri uri = intent.getData();
			if (uri == null) {
				Log.Print("uri null!");
				return;
			}

			if(IsHandleByDeepLinkListener(uri))
				return;

			Log.Print("uri : " + uri.toString());
			String host = uri.getHost();
			if (host == null) {
				Log.Print("host null!");
				return;
			}
			Log.Print("host : " + host);
			if (!host.equals("com.zalvovan.mherosgb")) {
				Log.Print("host not equal!");
				return;
			}

			ProcessDeeplink(uri);

		} catch (Exception e) {
			Log.PrintError("onHandleOpenUrl: exception=" + e.toString());
		}
	}

	/**
	 * Requires the r query parameter and adds d only when present, so query r=shop&d=42 sends
	 * {"r":"shop","d":"42"} as OnHandleOpenUrl, r=shop alone sends {"r":"shop"}, and a link
	 * without r sends nothing.
	 */
	public static void ProcessDeeplink(Uri uri){
		try {

			JSONObject json = new JSONObject();
			String r_param = uri.getQueryParameter("r");
			String d_param = uri.getQueryParameter("d");
			if (r_param == null) {
				Log.Print("req null!");
				return;
			}
			Log.Print("req : " + r_param);
			json.put("r", r_param);
			if (d_param != null) {
				json.put("d", d_param);
			}
			UnityPlayer.UnitySendMessage(getCallbackName(), "OnHandleOpenUrl", json.toString());

		} catch (Exception e) {
			Log.PrintError("onHandleOpenUrl: exception=" + e.toString());

		}
	}

	/**
	 * The intent is built and started inside the posted runnable, so the caller returns before the
	 * browser or other handler opens.
	 */
	public static void openWeb(final String url) {
		Common.getHandler().post( new Runnable() {
			@Override
			public void run() {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				UnityPlayer.currentActivity.startActivity(i);
			}
		});
	}

	public static void copyToClipboard(final String text) {
		Common.getHandler().post( new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				// Below API 11 only the older text-based clipboard exists; newer versions store
				// the text as a plain ClipData whose label is fixed.
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
					android.text.ClipboardManager clipboard = (android.text.ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(text);
				} else {
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
					android.content.ClipData clip = android.content.ClipData.newPlainText("label", text);
					clipboard.setPrimaryClip(clip);
				}
			}
		});
	}

	// keeps the screen on so it won't lock
	public static void keepScreenOn(final boolean enable) {
		Common.getHandler().post( new Runnable() {
			@Override
			public void run() {
				if (enable) {
					UnityPlayer.currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else {
					UnityPlayer.currentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		});
	}

	/**
	 * getAdvertisingIdInfo blocks and the library rejects calls on the main thread; that failure
	 * or any other one yields an empty string.
	 */
	public static String getAdvertisingId() {
		try {
			return AdvertisingIdClient.getAdvertisingIdInfo(UnityPlayer.currentActivity.getApplicationContext()).getId();
		}catch(Exception e) {
			return "";
		}
	}

	public static String getAndroidId() {
		try {
			return Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		}catch(Exception e) {
			return "";
		}
	}

	/**
	 * Returns false both when tracking is allowed and when the lookup fails, so a false result
	 * does not prove the lookup worked.
	 */
	public static boolean isLimitAdTrackingEnable() {
		try {
			return AdvertisingIdClient.getAdvertisingIdInfo(UnityPlayer.currentActivity.getApplicationContext()).isLimitAdTrackingEnabled();
		}catch(Exception e) {
			return false;
		}
	}

	/**
	 * Reads the label resource id from the application info; the call fails if the label is not
	 * set as a string resource.
	 */
	public static String getProductName() {
		int stringId = UnityPlayer.currentActivity.getApplicationInfo().labelRes;
		return UnityPlayer.currentActivity.getString(stringId);
	}

	public static String getBundleVersion() {
		return Common.getBundleVersion(UnityPlayer.currentActivity);
	}

	public static String getTelecomOperatorName() {
		TelephonyManager tManager = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String carrierName = tManager.getNetworkOperatorName();
		return carrierName;
	}

	/**
	 * Prefers the app's external files directory and falls back to internal storage when
	 * getExternalFilesDir gives null or an empty string.
	 */
	public static String getCachePath() {
		String cachePath = getExternalFilesDir();
		if(cachePath != null && !cachePath.isEmpty())
			return cachePath;
		cachePath = getInternalFilesDir();
		return cachePath;
	}

	/**
	 * Maps the active connection to "2G", "3G", "LTE" or "WIFI" for mobile types, or "" when there
	 * is none; any mobile subtype not listed, such as an unknown one, counts as "3G".
	 */
	public static String getNetworkType(){
		ConnectivityManager connectivityManager = (ConnectivityManager) UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

		String networkType = "";
		// With no active network the type is "".
		if (activeNetwork == null)
			return networkType;
		if (activeNetwork.getTypeName().equalsIgnoreCase("mobile")) {
			switch (activeNetwork.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
				case TelephonyManager.NETWORK_TYPE_UMTS:
					networkType = "3G";
					break;
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					networkType = "2G";
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					networkType = "LTE";
					break;
				default:
					networkType = "3G";
					break;
			}
		}
		 else {
			// Any network whose type name is not mobile, ethernet or VPN included, is reported as
			// WIFI.
			networkType = "WIFI";
		}
		return networkType;
	}

	public static String getMacAddress() {

		WifiManager w_manager = (WifiManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String macAddress = w_manager.getConnectionInfo().getMacAddress();
		return macAddress;

	}

	/**
	 * Reads the first CPU core's maximum frequency in kHz from sysfs through a shell command and
	 * formats it; on an empty read or IOException the result is an empty string.
	 */
	public static String getProcessPrequency()
	{
		Process process = null;
		String processPrequency = "";
		try {
			String cmd = "cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
			process = Runtime.getRuntime().exec(cmd);
			BufferedReader br = new BufferedReader(
					new InputStreamReader(process.getInputStream()));
			String result = br.readLine();
			if (!TextUtils.isEmpty(result)) {
				// The file gives kHz, so 1800000 becomes 1.8GHz and 800000 becomes 800MHz; the MHz
				// branch uses integer division, so 850500 becomes 850MHz.
				int frequency = Integer.parseInt(result);
				if(frequency>=1000000)
					processPrequency = frequency/1000000.0f + "GHz";
				else
					processPrequency = frequency/1000+"MHz";
			}
			br.close();
			process.destroy();


		} catch (IOException e) {
			e.printStackTrace();
		}
		return processPrequency;
	}

	/**
	 * Shows or hides a full-screen overlay with a large spinner centred in it; repeated show or
	 * hide requests do nothing, because of the null checks on loadingLayout_.
	 */
	public static void showActivityIndicator(final boolean bShow) {
		Common.getHandler().post( new Runnable() {
			@Override
			public void run() {

				if(bShow){
					if(loadingLayout_ != null)
						return;

					// The overlay fills the content area, so it sits over the Unity view while it
					// is shown.
					loadingLayout_ = new RelativeLayout(UnityPlayer.currentActivity.getApplicationContext());
					RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					rlp.addRule(RelativeLayout.CENTER_IN_PARENT);

					UnityPlayer.currentActivity.addContentView(loadingLayout_, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					ProgressBar progressBar = new ProgressBar(UnityPlayer.currentActivity.getApplicationContext(), null, android.R.attr.progressBarStyleLarge);
					loadingLayout_.addView(progressBar, rlp);
				}
				else{
					// Removal goes through the overlay's own parent, the view addContentView
					// attached it to, and the field is cleared so a later show builds a fresh
					// overlay.
					if(loadingLayout_ == null)
						return;
					((ViewManager)loadingLayout_.getParent()).removeView(loadingLayout_);
					loadingLayout_ = null;
				}
			}
		});
	}

	/**
	 * Expects text of the form message&confirm&cancel, for example Quit?&Yes&No; with fewer than
	 * three parts no dialog appears, and parts after the third are ignored.
	 */
	public static void showExit(final String text) {
		Common.getHandler().post( new Runnable() {
			@Override
			public void run() {
				String[] msgs = text.split("&");
				if(msgs.length < 3) return;

				final String message = msgs[0];

				AlertDialog.Builder dialog;

				if (android.os.Build.VERSION.SDK_INT >= 21) {
					dialog = new AlertDialog.Builder(UnityPlayer.currentActivity, android.R.style.Theme_Material_Light_Dialog_Alert);
				} else if (android.os.Build.VERSION.SDK_INT >= 11) {
					dialog = new AlertDialog.Builder(UnityPlayer.currentActivity, 3);
				} else {
					dialog = new AlertDialog.Builder(UnityPlayer.currentActivity);
				}

				dialog.setMessage(message);
				dialog.setCancelable(true);

				// The confirm button only sends OnProcessKill to Unity; ending the process is left
				// to the receiver, which can call applicationQuit.
				dialog.setPositiveButton(msgs[1], new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UnityPlayer.UnitySendMessage(getCallbackName(), "OnProcessKill", "");
						dialog.cancel();
					}
				});
				dialog.setNegativeButton(msgs[2], new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				AlertDialog alertDialog = dialog.create();
				alertDialog.show();
			}
		});
	}

	public static void applicationQuit() {
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
	}

	/**
	 * Shows text in a dialog that only its OK button can close, as it is not cancelable.
	 */
	public static void showAlert(final String text) {
		Common.getHandler().post( new Runnable() {
			@Override
			public void run() {
				final String message = text;
				AlertDialog.Builder dialog;

				if (android.os.Build.VERSION.SDK_INT >= 21) {
					dialog = new AlertDialog.Builder(UnityPlayer.currentActivity, android.R.style.Theme_Material_Light_Dialog_Alert);
				} else if (android.os.Build.VERSION.SDK_INT >= 11) {
					dialog = new AlertDialog.Builder(UnityPlayer.currentActivity, 3);
				} else {
					dialog = new AlertDialog.Builder(UnityPlayer.currentActivity);
				}
				dialog.setMessage(message);
				dialog.setCancelable(false);
				dialog.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				AlertDialog alertDialog = dialog.create();
				alertDialog.show();
			}
		});
	}

	/**
	 * Derives a per-device id from ANDROID_ID; when the value is empty or equals the one fixed
	 * value compared here, a random UUID is stored in the devicePrefs preferences and reused on
	 * later calls.
	 */
	public static String getUUID() {
		String uuid = "";
		uuid += "" + Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		if ("9774d56d682e549c".equals(uuid) || uuid.isEmpty()) {
			SharedPreferences prefs = UnityPlayer.currentActivity.getSharedPreferences("devicePrefs", 0);
			String id = prefs.getString("device_id", null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("device_id", id);
				editor.commit();
			}
			uuid = id;
		} else {
			// Both halves of the UUID come from the same 32-bit string hash, sign-extended to
			// long, so the same ANDROID_ID always gives the same UUID.
			uuid = new UUID(uuid.hashCode(), uuid.hashCode()).toString();
		}

		return uuid;
	}


	/**
	 * Computes an id once and caches it in the ff_openudid preferences under version 1; later
	 * calls return the stored value unless the version is below 1 or the id is missing.
	 */
	public static String getUUID2()
	{
		SharedPreferences preferences = UnityPlayer.currentActivity.getSharedPreferences("ff_openudid", Context.MODE_PRIVATE);
		int version = preferences.getInt("version", 0);
		String id = preferences.getString("device_id", null);
		// Reaching this branch means no usable cached id, so a new one is built from the serial
		// number, read two ways, and ANDROID_ID, each falling back to "0".
		if (version < 1 || id == null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("version", 1);

			String serialno = null;
			try {
				// Reads the ro.serialno system property through reflection, with "Unknown" as the
				// default value; any failure leaves the field at "0".
				Class<?> properties = Class.forName("android.os.SystemProperties");
				serialno = (String) properties.getMethod("get", new Class[] {String.class, String.class}).invoke(properties, "ro.serialno", "Unknown");
			} catch (Exception e) {
				serialno = null;
			}
			if(serialno == null)
			{
				serialno = "0";
			}

			String serialno2 = null;
			try {
				Class<?> systemProperties = Class.forName("android.os.SystemProperties");
				java.lang.reflect.Method[] methods = systemProperties.getMethods();
				Object[] params = new Object[] { new String("ro.serialno"), new String("Unknown")};
				serialno2 = (String) methods[2].invoke(systemProperties, params);
			} catch (Exception e) {
				serialno2 = null;
			}
			if(serialno2 == null)
			{
				serialno2 = "0";
			}

			// A null ANDROID_ID or the one fixed value compared here is treated as absent and
			// replaced by "0".
			String androidId = Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
			if(androidId == null) {
				androidId = "0";
			} else if("9774d56d682e549c".equals(androidId)) {
				androidId = "0";
			}

			String androidId2 = "0,0," + androidId;
			String androidId3 = serialno+","+serialno2+","+androidId;
			// When all three inputs are absent, a random UUID stands in for the second half, so
			// the id is then random rather than derived from the device.
			if(androidId3.equals("0,0,0"))
			{
				androidId3 = UUID.randomUUID().toString();
			}
			String simpleModel = Devices.getDeviceName();
			// The result is two 32-character hex digests joined by a dash, 65 characters in all;
			// for example serials "0" and "0" with ANDROID_ID abc hash "0,0,abc" plus the device
			// name for both halves.
			id = md5(androidId2+simpleModel) + "-" + md5(androidId3+simpleModel);
			editor.putString("device_id", id);
			editor.commit();
		}
		return id;
	}

	public static final String md5(final String s)
	{
		try
		{
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			// getBytes uses the platform's default charset, so the digest of non-ASCII text
			// depends on it.
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i=0; i<messageDigest.length; i++)
			{
				// Masking with 0xFF turns a negative byte into its 0 to 255 value, and the loop
				// pads to two digits, so byte 0x0A becomes "0a" and the output is always 32
				// lowercase hex characters.
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only when the MD5 algorithm is unavailable, in which case callers get an empty
		// string.
		return "";
	}

	public static String getCountry() {
		TelephonyManager manager = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String country = manager.getSimCountryIso();
		if(country.isEmpty()) {
			// Since there is no SIM card, use country code of cellular network.
			country = manager.getNetworkCountryIso();
		}
		if(country.isEmpty()) {
			// If unable to find both, use default locale setting. (Only in case of Wi-Fi)
			country = Locale.getDefault().getCountry();
		}
		return country;
	}

	public static String getLanguage() {
		return Locale.getDefault().toString();
	}

	/**
	 * Returns "" when external storage is unavailable and null when the directory is missing and
	 * cannot be created; getCachePath treats both as a reason to use internal storage.
	 */
	@SuppressLint("NewApi")
	public static String getExternalFilesDir() {
		File rootPath = UnityPlayer.currentActivity.getExternalFilesDir(null);
		if (rootPath == null)
			return "";

		if (rootPath.exists() == false) {
			if (rootPath.mkdir() == false)
				return null;
		}
		return rootPath.getAbsolutePath();
	}

	public static String getInternalFilesDir() {
		File rootPath = UnityPlayer.currentActivity.getFilesDir();
		if (rootPath == null)
			return "";

		return rootPath.getAbsolutePath();
	}

	/**
	 * Posts a notification whose tap opens SRNativeActivity as a launcher intent, with the default
	 * notification sound, a blue light and a wait, vibrate, wait pattern in milliseconds.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static void localNotification(String title, String text) {
		Log.Print("call localNotification");
		Activity activity = UnityPlayer.currentActivity;
		int icon = Common.getDrawableResId(activity, "app_icon");
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent resultIntent = new Intent(Intent.ACTION_MAIN);
		resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resultIntent.setComponent(new ComponentName(activity.getApplicationContext(), SRNativeActivity.class));
		PendingIntent resultPendingIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, resultIntent, 0);

		Notification.Builder nb = new Notification.Builder(activity.getApplicationContext())
				.setContentTitle(title)
				.setContentText(text)
				.setSmallIcon(icon)
				.setContentIntent(resultPendingIntent)
				.setTicker(text)
				.setAutoCancel(true)
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
				.setVibrate(new long[] { 1000, 300, 1000})
				.setLights(Color.BLUE, 1000, 300);
		Notification N = nb.build();
		// The fixed id 1 means each call replaces the notification from the previous one instead
		// of adding another.
		nm.notify(1, N);
	}

	public static String getAppId() {
		Activity activity = UnityPlayer.currentActivity;
		Resources res = activity.getResources();
		String packageName = activity.getPackageName();
		// Looks up a string resource named app_id by name; if none exists the id is 0 and
		// getString throws.
		int appIdId = res.getIdentifier("app_id", "string", packageName);
		String appId = res.getString(appIdId);
		return appId;
	}

	/**
	 * The duration goes straight to Toast.makeText, where Toast.LENGTH_SHORT and Toast.LENGTH_LONG
	 * are the expected values.
	 */
	public static void showToast(final String msg, final int duration) {
		Common.getHandler().post( new Runnable() {
			@Override
			public void run() {
				Toast.makeText(UnityPlayer.currentActivity.getApplicationContext(), msg, duration).show();
			}
		});
	}

	public static int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Returns ANDROID_ID as it is, without the hashing or fallback that getUUID applies.
	 */
	public static String getDeviceID() {
		String uuid = "";
		uuid += "" + Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		return uuid;
	}

	/**
	 * Queries the GL context current on the calling thread, so it only works from a thread that
	 * has one, such as the render thread.
	 */
	public static int getMaxTextureSize() {
		EGL10 egl10 = (EGL10) EGLContext.getEGL();
		EGLContext context = egl10.eglGetCurrentContext();
		GL10 gl10 = (GL10) context.getGL();
		IntBuffer intBuffer = IntBuffer.allocate(1);
		gl10.glGetIntegerv(0x0D33, intBuffer);
		return intBuffer.get();
	}

	/**
	 * Decodes the stored bytes as UTF-8, so a key whose default-charset bytes are not valid UTF-8
	 * comes back altered; an exception yields an empty string.
	 */
	public static String getPacketKey(){
		if(packetKey_ == null)
			return "";
		try{ return new String(packetKey_, "UTF-8");}catch(Exception e){return "";}
	}

	public static String getAesKey(){
		return "AES_KEY_PLACEHOLDER";
	}

	/**
	 * Reuses the existing array when the new key has the same byte length and replaces it
	 * otherwise; a null key throws NullPointerException.
	 */
	public static void setPacketKey(final String key){
		byte[] keyBytes = key.getBytes();
		if(packetKey_ == null || keyBytes.length != packetKey_.length){
			packetKey_ = new byte[keyBytes.length];
		}
		System.arraycopy(keyBytes, 0, packetKey_, 0, keyBytes.length);
	}

	/**
	 * Type 0 checks two package names and is true if either is installed; types 1 to 5 check one
	 * package each, and any other value is false.
	 */
	public static boolean isAppInstalled(int sns_type) {
		switch (sns_type) {
		case 0: {
			if(appInstalledOrNot("net.whatsapp.WhatsApp") == true)
				return true;
			if(appInstalledOrNot("com.whatsapp") == true)
				return true;
			return false;
		}
		case 1:///Twitter
			return appInstalledOrNot("com.twitter.android");
		case 2:///Wechat
			return appInstalledOrNot("com.tencent.mm");
		case 3:///Line
			return appInstalledOrNot("jp.naver.line.android");
		case 4:///Kakao
			return appInstalledOrNot("com.kakao.talk");
		case 5:///KakaoStory
			return appInstalledOrNot("com.kakao.story");
		}
		return false;
	}

	/**
	 * getPackageInfo throws for an unknown package, so any exception counts as not installed.
	 */
	private static boolean appInstalledOrNot(String uri) {
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
		boolean app_installed;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (Exception e) {
			app_installed = false;
		}
		return app_installed;
	}

	public static long startTime;
	/**
	 * Converts nanoseconds to whole milliseconds since class load, so 2,500,000,000 ns returns
	 * 2500.
	 */
	public static long GetRealtimeSinceStartupTick(){
		return (System.nanoTime() - startTime) / 1000000;
	}

	/**
	 * Covers only the Java heap of this process: memory the runtime has reserved minus the free
	 * part of it, not native or graphics memory.
	 */
	public static long GetUsedMemory(){
		return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
	}

	public static long GetFreeMemory(){
		return Runtime.getRuntime().freeMemory();
	}

	/**
	 * Sends the position as {"latitude":..., "longitude":...} in OnGetLocation and ends the
	 * request; if JSON building fails, it reports the failure instead, and that path ends the
	 * request too.
	 */
	private static void onGetLocationSuccess(){
		if(simpleLocation_ != null){
			JSONObject json = new JSONObject();
			try {
				double latitude = simpleLocation_.getLatitude();
				double longitude = simpleLocation_.getLongitude();
				json.put("latitude", latitude);
				json.put("longitude", longitude);
				Log.Print("onPositionChanged: " + json.toString());
				UnityPlayer.UnitySendMessage(getCallbackName(), "OnGetLocation", json.toString());
			} catch (JSONException e) {
				onGetLocationFailed(e.toString());
				return;
			}
			simpleLocation_.endUpdates();
			simpleLocation_.setListener(null);
			simpleLocation_ = null;
		}
	}

	/**
	 * Does nothing when no request is active, because of the simpleLocation_ check; otherwise it
	 * sends OnGetLocationFailed with {"error": message} and ends the request.
	 */
	private static void onGetLocationFailed(String message){
		if(simpleLocation_ != null){
			JSONObject json = new JSONObject();
			try {
				json.put("error", message);
			} catch (JSONException e) {
				Log.PrintError("onGetLocationFailed: exception=" + e.toString());
			}
			Log.PrintError("onGetLocationFailed: " + json.toString());
			UnityPlayer.UnitySendMessage(getCallbackName(), "OnGetLocationFailed", json.toString());
			simpleLocation_.endUpdates();
			simpleLocation_.setListener(null);
			simpleLocation_ = null;
		}
	}

	/**
	 * Returns true when the request code belongs to this class, so the caller can stop looking for
	 * another handler; for the general code each permission's result is only logged.
	 */
	public static boolean onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
		if (requestCode == REQUEST_PERMISSION) {
			for (int i = 0; i < permissions.length; i++) {
				String permission = permissions[i];

				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					Log.Print(permission + "permission authorized");
				} else {
					Log.Print(permission + "permission denied");
				}
			}
			return true;
		}

		else if (requestCode == REQUEST_LOCATION){
			// Location starts only when exactly one result arrives and it is a grant; a denial, an
			// empty result or a construction error goes to onGetLocationFailed.
			if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				try{
					simpleLocation_ = new SimpleLocation(UnityPlayer.currentActivity, false, false, 1000l, true);
					simpleLocation_.setListener(simpleLocationListener_);
					simpleLocation_.beginUpdates();
				}catch(Exception e){
					Log.Print(e.toString());
					onGetLocationFailed("");
				}
			}
			else
			{
				onGetLocationFailed("");
			}
			return true;
		}

		return false;
	}

	/**
	 * Runs the permission check on Common's handler and starts location updates at once if the
	 * permission is already held, or reports failure if it is denied.
	 */
	public static void TryGetLocation(){
		Common.getHandler().post( new Runnable() {
			@Override
			public void run() {
				try{
					Log.Print("Trying to get gps location ...");
					Common.RequestPermissionResult result = Common.requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION, REQUEST_LOCATION);

					// Any other result does nothing here; the REQUEST_LOCATION branch of
					// onRequestPermissionsResult also starts updates once a grant arrives.
					if(result == Common.RequestPermissionResult.Allowed){
						UnityPluginCommon.simpleLocation_ = new SimpleLocation(UnityPlayer.currentActivity, false, false, 1000l, true);
						UnityPluginCommon.simpleLocation_.setListener(UnityPluginCommon.simpleLocationListener_);
						UnityPluginCommon.simpleLocation_.beginUpdates();
					}else if(result == Common.RequestPermissionResult.Denied){
						UnityPluginCommon.onGetLocationFailed("");
					}
				}catch(Exception e){
					UnityPluginCommon.onGetLocationFailed(e.toString());
				}
			}
		});
	}

	/**
	 * Reports system-wide free memory in bytes from ActivityManager, not this process's heap as
	 * GetFreeMemory does.
	 */
	public static long getAvailableMemory() {
		ActivityManager am = (ActivityManager)UnityPlayer.currentActivity.getSystemService(Activity.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem;
	}

	/**
	 * The system's memory threshold in bytes; isLowMemory reports whether available memory has
	 * fallen to it.
	 */
	public static long getMemoryThreshold() {
		ActivityManager am = (ActivityManager)UnityPlayer.currentActivity.getSystemService(Activity.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.threshold;
	}

	public static boolean isLowMemory() {
		ActivityManager am = (ActivityManager)UnityPlayer.currentActivity.getSystemService(Activity.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.lowMemory;
	}

	/**
	 * Free space for the app on external storage or the system partition, as available blocks
	 * times block size; below API 18 the int-based getters are used.
	 */
	@SuppressWarnings("deprecation")
	public static long GetFreeDiskSpace(boolean external){
		StatFs stat = getStats(external);
		long blockSize, availableBlocks;
		if (Build.VERSION.SDK_INT < 18) {
			availableBlocks = stat.getAvailableBlocks();
			blockSize = stat.getBlockSize();
		} else {
			availableBlocks = stat.getAvailableBlocksLong();
			blockSize = stat.getBlockSizeLong();
		}
		// The product is taken in BigInteger before longValue, so for example 1,000,000 blocks of
		// 4096 bytes gives 4,096,000,000 bytes without int overflow.
		return BigInteger.valueOf(availableBlocks).multiply(BigInteger.valueOf(blockSize)).longValue();
	}

	/**
	 * Used space is the total size minus free blocks, which include blocks reserved for the
	 * system, so it can be smaller than total minus GetFreeDiskSpace.
	 */
	@SuppressWarnings("deprecation")
	public static long GetUsedDiskSpace(boolean external){
		StatFs stat = getStats(external);
		BigInteger size, available;
		if (Build.VERSION.SDK_INT < 18) {
			size = BigInteger.valueOf(stat.getBlockCount()).multiply(BigInteger.valueOf(stat.getBlockSize()));
			available = BigInteger.valueOf(stat.getFreeBlocks()).multiply(BigInteger.valueOf(stat.getBlockSize()));
		} else {
			size = BigInteger.valueOf(stat.getBlockCountLong()).multiply(BigInteger.valueOf(stat.getBlockSizeLong()));
			available = BigInteger.valueOf(stat.getFreeBlocksLong()).multiply(BigInteger.valueOf(stat.getBlockSizeLong()));
		}
		return size.subtract(available).longValue();
	}

	/**
	 * true selects the external storage root, false the system root; StatFs then reports on the
	 * file system that path is on.
	 */
	private static StatFs getStats(boolean external){
		String path = external ?
				Environment.getExternalStorageDirectory().getAbsolutePath() : //Sdcard
				Environment.getRootDirectory().getAbsolutePath(); //System
		return new StatFs(path);
	}

	//Using this method, input strings must have been added to the manifest file.
	public static boolean requestPermissionUndefined(final String checkPermission)
	{
		// Returns true only when the permission is not granted and no rationale should be shown,
		// and below API 23 whenever it is not granted.
		if (PermissionChecker.checkSelfPermission(UnityPlayer.currentActivity, checkPermission) == PermissionChecker.PERMISSION_GRANTED)
			return false;
		else if(Build.VERSION.SDK_INT >= 23 && UnityPlayer.currentActivity.shouldShowRequestPermissionRationale(checkPermission))
			return false;
		return true;
	}

	/**
	 * A null active network or one not connected gives false.
	 */
	static public boolean isNetworkConnected() {
		try
		{
			ConnectivityManager cm = (ConnectivityManager)UnityPlayer.currentActivity.getSystemService(Activity.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			return ni != null && ni.isConnected();
		} catch (Exception e) {
			Log.PrintError("isNetworkConnected: exception=" + e.toString());
		}
		// Reached only after an exception, so a failed check reports the network as connected.
		return true;
	}

	/**
	 * Returns {horizontal inset, bottom inset, safe width, safe height} in the decor view's size
	 * scaled by its scale; without a cutout, below API 28 or on an exception it is {0, 0, width,
	 * height}.
	 */
	public static float[] getSafeInsets() {
		int screenWidth = UnityPlayer.currentActivity.getWindow().getDecorView().getWidth();
		int screenHeight = UnityPlayer.currentActivity.getWindow().getDecorView().getHeight();
		Log.Print("getSafeInsets - screenWidth = " + screenWidth + ", screenHeight = " + screenHeight);

		float safeArea[] = {0, 0, screenWidth, screenHeight};

		try {
			// Fix for notch for Android 9 Pie
			if (Build.VERSION.SDK_INT >= 28) {
				DisplayCutout cutout = UnityPlayer.currentActivity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
				if (cutout != null) {
					// The larger of the left and right insets is used for both sides, so a
					// landscape 2280x1080 view with left inset 80 gets x 80 and width
					// 2280-160=2120, while a portrait 1080x2280 view with top 80 keeps width 1080
					// and height 2200.
					safeArea[0] = cutout.getSafeInsetLeft() > cutout.getSafeInsetRight() ? cutout.getSafeInsetLeft() : cutout.getSafeInsetRight();
					safeArea[1] = cutout.getSafeInsetBottom();
					safeArea[2] -= safeArea[0] * 2.0f;    // width
					safeArea[3] -= (cutout.getSafeInsetTop() + cutout.getSafeInsetBottom());   // height

					Log.Print("getSafeInsets - safeArea[0] = " + safeArea[0] + ", safeArea[1] = " + safeArea[1] +
							", safeArea[2] = " + safeArea[2] + ", safeArea[3] = " + safeArea[3]);

					// Scaling comes after the insets are computed, so a view scale of 2 doubles
					// every entry.
					float scaleX = UnityPlayer.currentActivity.getWindow().getDecorView().getScaleX();
					float scaleY = UnityPlayer.currentActivity.getWindow().getDecorView().getScaleY();
					safeArea[0] *= scaleX;
					safeArea[1] *= scaleY;
					safeArea[2] *= scaleX;
					safeArea[3] *= scaleY;
					Log.Print("getSafeInsets - view.scaleX = " + scaleX + ", view.scaleY = " + scaleY);
				}
			}
		} catch (Exception e) {
			Log.PrintError("getSafeInsets: exception=" + e.toString());
		}

		return safeArea;
	}
    public static void TryRequestPermission() {
        
    }

    /**
     * Every UnitySendMessage in this class targets the Unity object with this exact name, so
     * renaming that object in the scene requires changing this string.
     */
    public static String getCallbackName() {
        return "Plugin Callback Object";
    }

	/**
	 * Delegates to Common, which supplies the value.
	 */
	public static String getShortcutItemType() {
		return Common.getShortcutItemType();
	}
}
