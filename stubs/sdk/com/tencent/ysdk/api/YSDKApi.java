/*
 * Stand-in for Tencent's YSDK (com.tencent.ysdk.api.YSDKApi), the QQ and WeChat sign-in service.
 * Nothing reaches Tencent: login signs in the device's stand-in account on that platform (its open
 * ID is made from the platform and the account name) and keeps it as the login record in the app's
 * own storage, as YSDK keeps it on the device. Events reach the user listener on the main thread.
 * Tests may change the account, the installed platforms or force a login-record flag.
 * Payment (recharge) is never made here: the pay service answers unpaid, flag 4001 (the user left
 * the pay screen). Only a test may install a cashier of its own.
 */
package com.tencent.ysdk.api;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.UserToken;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;

public class YSDKApi {
	/** No user is signed in (or the local login is no longer valid). */
	public static final int FLAG_NO_LOGIN = 3100;
	/** The channel this install was registered under. */
	public static final String REGISTER_CHANNEL_ID = "10000144";

	/** The platform apps installed on the device. */
	public static final Set<ePlatform> installed = EnumSet.of(ePlatform.QQ, ePlatform.WX);
	/** The user signed in to the QQ and WeChat apps; null means one named after the device. */
	public static String account;
	/** When set, the login record carries this flag (an expired or invalid login). */
	public static Integer forcedFlag;

	/** Answers a recharge; null (the default) is the pay service answering unpaid. */
	public interface Cashier {
		PayRet charge(String zoneId, String saveValue);
	}

	public static Cashier cashier;

	private static UserListener userListener;
	private static BuglyListener buglyListener;
	private static boolean switchUser;

	public static String getVersion() {
		return "1.0.0-standin";
	}

	private static SharedPreferences storage() {
		return ActivityThread.currentApplication().getSharedPreferences("ysdk.standin", Context.MODE_PRIVATE);
	}

	private static void post(Runnable event) {
		new Handler(Looper.getMainLooper()).post(event);
	}

	private static String hash(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String openId(ePlatform platform) {
		String user = account != null ? account
				: Settings.Secure.getString(ActivityThread.currentApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
		return hash(platform + ":" + user);
	}

	/** The stored login, or null. */
	private static JSONObject record() {
		try {
			String saved = storage().getString("login", null);
			return saved == null ? null : new JSONObject(saved);
		} catch (Exception e) {
			return null;
		}
	}

	public static void setUserListener(final UserListener listener) {
		userListener = listener;
		// As YSDK does at start, the local login is reported to the new listener.
		post(new Runnable() {
			@Override
			public void run() {
				UserLoginRet ret = new UserLoginRet();
				getLoginRecord(ret);
				listener.OnLoginNotify(ret);
			}
		});
	}

	public static void setBuglyListener(BuglyListener listener) {
		buglyListener = listener;
	}

	public static boolean isPlatformInstalled(ePlatform platform) {
		return installed.contains(platform);
	}

	/** Signs the device's account in on that platform with new tokens and reports the login. */
	public static void login(ePlatform platform) {
		try {
			JSONObject login = new JSONObject();
			login.put("platform", platform.val());
			login.put("openId", openId(platform));
			login.put("access", UUID.randomUUID().toString().replace("-", ""));
			login.put("second", UUID.randomUUID().toString().replace("-", ""));
			storage().edit().putString("login", login.toString()).commit();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		final UserLoginRet ret = new UserLoginRet();
		getLoginRecord(ret);
		if (userListener != null) {
			post(new Runnable() {
				@Override
				public void run() {
					userListener.OnLoginNotify(ret);
				}
			});
		}
	}

	/** Copies the stored login into ret: QQ gets tokens of types 1 and 2, WeChat 3 and 4. */
	public static int getLoginRecord(UserLoginRet ret) {
		JSONObject login = record();
		if (login == null) {
			ret.flag = FLAG_NO_LOGIN;
			ret.msg = "no login record";
			return ret.flag;
		}
		ret.platform = login.optInt("platform");
		ret.open_id = login.optString("openId");
		int first = ret.platform == ePlatform.QQ.val() ? 1 : 3;
		ret.token.clear();
		ret.token.add(new UserToken(first, login.optString("access")));
		ret.token.add(new UserToken(first + 1, login.optString("second")));
		ret.flag = forcedFlag != null ? forcedFlag : 0;
		ret.msg = ret.flag == 0 ? "success" : "login record flag " + ret.flag;
		return ret.flag;
	}

	public static void logout() {
		storage().edit().remove("login").commit();
	}

	public static void switchUser(boolean switchToNewUser) {
		switchUser = switchToNewUser;
	}

	/** The signed-in account's profile, or flag 3100 when nobody is signed in on that platform. */
	private static UserRelationRet relation(ePlatform platform) {
		UserRelationRet ret = new UserRelationRet();
		JSONObject login = record();
		if (login == null || (platform != null && login.optInt("platform") != platform.val())) {
			ret.flag = FLAG_NO_LOGIN;
			ret.msg = "not signed in";
			return ret;
		}
		ret.platform = login.optInt("platform");
		PersonInfo person = new PersonInfo();
		person.openId = login.optString("openId");
		person.userId = person.openId;
		person.nickName = (ret.platform == ePlatform.QQ.val() ? "QQ user " : "WeChat user ") + person.openId.substring(0, 6);
		person.pictureLarge = "https://avatar.tencent.example/" + person.openId + "/640";
		person.pictureSmall = "https://avatar.tencent.example/" + person.openId + "/100";
		ret.persons.add(person);
		return ret;
	}

	public static void queryUserInfo(final ePlatform platform) {
		final UserRelationRet ret = relation(platform);
		if (userListener != null) {
			post(new Runnable() {
				@Override
				public void run() {
					userListener.OnRelationNotify(ret);
				}
			});
		}
	}

	/** Answers only the given listener, with the account signed in on any platform. */
	public static void queryUserInfo(ePlatform platform, final UserRelationListener listener) {
		final UserRelationRet ret = relation(null);
		post(new Runnable() {
			@Override
			public void run() {
				listener.OnRelationNotify(ret);
			}
		});
	}

	/** Asks the pay service to recharge saveValue; the answer reaches the listener on the main thread. */
	public static void recharge(final String zoneId, final String saveValue, boolean isCanChange, byte[] appResData,
			String ysdkExtInfo, final PayListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				PayRet ret;
				if (cashier != null) {
					ret = cashier.charge(zoneId, saveValue);
				} else {
					ret = new PayRet();
					ret.ret = 1;
					ret.flag = 4001;
					ret.msg = "the user left the pay screen";
				}
				listener.OnPayNotify(ret);
			}
		});
	}

	public static String getPf() {
		JSONObject login = record();
		return login == null ? "" : (login.optInt("platform") == ePlatform.QQ.val() ? "qq" : "wx") + "_m-" + REGISTER_CHANNEL_ID + "-android-ysdk";
	}

	public static String getPfKey() {
		JSONObject login = record();
		return login == null ? "" : hash(login.optString("openId") + getPf()).toLowerCase();
	}

	public static String getRegisterChannelId() {
		return REGISTER_CHANNEL_ID;
	}
}
