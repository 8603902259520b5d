/*
 * Connects a WeChat login, reached through MSDKImpl, to the IChannel plugin contract. Sign-in,
 * auto sign-in and sign-out pass callbacks to MSDKImpl. Their results store or clear the channel
 * ID and token in ChannelDataManager under the name "msdkWeChat". setChannel and the friend lookup
 * post to the auth server through ChannelNetwork and turn its JSON replies into Result values.
 * Friend lookup runs as a chain: MSDKImpl returns the friends, the server marks which ones have
 * player IDs, and the profiles are split into played and unplayed lists.
 */
package com.zalvovan.msdk.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.msdk.MSDKImpl;
import com.zalvovan.msdk.WeChat;
import com.zalvovan.network.ChannelNetwork;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton; the only instance lives in WeChatImplHolder, and the private constructor blocks any
 * other.
 */
public class WeChatImpl implements IChannel {
	private static final String TAG = WeChatImpl.class.getSimpleName();
	/**
	 * Fully qualified class name that Utils.containsClass looks up to tell whether the MSDK
	 * library is on the classpath before MSDK calls are made.
	 */
	private static final String PACKAGE_NAME = "com.tencent.msdk.api.WGPlatform";

	private WeChatImpl() {

	}

	/**
	 * The holder idiom creates the instance on the first call, and JVM class initialization makes
	 * that creation thread-safe without locking.
	 */
	public static WeChatImpl getInstance() {
		return WeChatImplHolder.instance;
	}

	private static class WeChatImplHolder {
		static final WeChatImpl instance = new WeChatImpl();
	}

	@Override
	public String getName() {
		return "msdkWeChat";
	}

	@Override
	public String getCode() {
		// Sent as the channel code in both the setChannel and the profiles requests.
		return "10";
	}

	@Override
	public String getIdKey() {
		// JSON field read from each server player entry in requestProfiles and matched against the
		// keys of the friend profile map.
		return "wechatKey";
	}

	@Override
	public boolean provideOption() {
		return true;
	}

	@Override
	public boolean provideCancelOption() { return true; }

	@Override
	public boolean checkConfiguration() {
		// True only when a current activity exists and the MSDK class is present; each failing
		// check logs a warning and leaves status false.
		boolean status = false;
		Activity activity = ActivityManager.getInstance().getActivity();
		if (activity == null) {
			Log.w(TAG, " activity is null");
			status = false;
		} else {
			boolean isExistMSDK = Utils.containsClass(PACKAGE_NAME);
			if (!isExistMSDK) {
				Log.w(TAG, " MSDK sdk not included");
			} else {
				status = true;
			}
		}
		return status;
	}

	@Override
	public void print() {
		// Skipped when MSDK is absent, so MSDKImpl is never touched without its library.
		boolean isExistMSDK = Utils.containsClass(PACKAGE_NAME);
		if (isExistMSDK) {
			final MSDKImpl msdk = MSDKImpl.getInstance();
			msdk.print();
		}
	}

	@Override
	public void initialize() {
		Log.i(TAG, "WeChat initialized");
		MSDKImpl msdk = MSDKImpl.getInstance();

		// Sets the activity only if none is held yet, so a later initialize keeps the first
		// activity.
		if(msdk.getmActivity() == null) {
			msdk.setmActivity(ActivityManager.getInstance().getActivity());

		}
	}

	@Override
	public void signIn(final Session.ConnectToChannelListener connectToChannelListener) {
		// With no activity the method returns at once and the listener is never called.
		final Activity activity = ActivityManager.getInstance().getActivity();
		if (activity == null) {
			Log.i(TAG, "Activity is null");
			return;
		}
		MSDKImpl.SignInCallback callback = new MSDKImpl.SignInCallback() {
			@Override
			public void onSignIn(Result result, String userKey, String accessToken) {
				// On success the ID and token are stored before requestPlayerInfoByChannelID,
				// which then reports to the listener; on failure the listener gets the MSDK result
				// with an empty player list.
				if (result.isSuccess()) {
					ChannelDataManager.setConnectedChannelID(activity, getName(), userKey);
					ChannelDataManager.setChannelToken(activity, getName(), accessToken);

					ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(), userKey, connectToChannelListener);

				} else {
					if (null != connectToChannelListener) {
						connectToChannelListener.onConnect(result, new ArrayList<>());
					}
				}
			}
		};
		MSDKImpl.getInstance().WeChatSignIn(callback);
	}

	@Override
	public void autoSignIn(final Session.ChannelSignInListener channelSignInListener) {
		final Activity activity = ActivityManager.getInstance().getActivity();
		if (activity == null) {
			Log.i(TAG, "activity null");
			return;
		}

		// Without MSDK the listener gets failure code 196611 and no MSDK call is made.
		boolean isExistMSDK = Utils.containsClass(PACKAGE_NAME);
		if (!isExistMSDK) {
			Log.e(TAG, "MSDK is not included.");

			if (null != channelSignInListener) {
				Result result = new Result(196611, "MSDK is not included.");
				channelSignInListener.onChannelSignIn(result, getName());
			}
			return;
		}

		MSDKImpl.SignInCallback callback = new MSDKImpl.SignInCallback() {
			@Override
			public void onSignIn(Result result, String userKey, String accessToken) {
				if (true == result.isSuccess()) {
					Log.d(TAG, "WeChat, autoSignIn is succeed.");
					ChannelDataManager.setConnectedChannelID(activity, getName(), userKey);
					ChannelDataManager.setChannelToken(activity, getName(), accessToken);

				} else {
					Log.d(TAG, "WeChat, auto signIn is failed.");

				}

				// Runs on both outcomes, after any storage, so the listener always learns the
				// result once a callback arrives.
				if (null != channelSignInListener)
					channelSignInListener.onChannelSignIn(result, getName());
			}
		};

		MSDKImpl msdk = MSDKImpl.getInstance();
		msdk.autoWeChatSignIn(callback);
	}

	@Override
	public void signOut(final Session.DisconnectFromChannelListener disconnectFromChannelListener) {
		// A missing MSDK is reported with the same 196611 code used by autoSignIn.
		boolean isExistMSDK = Utils.containsClass(PACKAGE_NAME);
		if (!isExistMSDK) {
			Log.v(TAG, "MSDK not found");

			if(null != disconnectFromChannelListener) {
				Result result = new Result(196611, "MSDK SDK not found");
				disconnectFromChannelListener.onDisconnect(result);
			}
			return;
		}
		
		MSDKImpl.SignOutCallback signOutCallback = new MSDKImpl.SignOutCallback() {
			@Override
			public void onSignOut(Result result) {
				// The stored ID and token are cleared whatever the sign-out result, before the
				// listener is told.
				Context context = ActivityManager.getInstance().getApplicationContext();

				ChannelDataManager.setConnectedChannelID(context, getName(), null);
				ChannelDataManager.setChannelToken(context, getName(), null);
				Log.v(TAG, "MSDK WeChat signOut");

				if (null != disconnectFromChannelListener) {
					disconnectFromChannelListener.onDisconnect(result);

					Log.v(TAG, "MSDK WeChat signOut listener call");
				}
			}
		};

		MSDKImpl.getInstance().signOutWeChat(signOutCallback);
	}

	@Override
	public void setChannel(final String playerID, final String targetPlayerID, final String gameToken, final Session.ConnectToChannelListener connectToChannelListener) {
		Context context = ActivityManager.getInstance().getApplicationContext();
		Map<String, String> additionalInfo = new HashMap<String, String>();
		// WeChat credentials for the server; the open ID is the channel ID that ChannelManager
		// holds for this channel name.
		additionalInfo.put("channelAccessToken", MSDKImpl.getInstance().getWeChatAccessToken());
		additionalInfo.put("wechatOpenId", ChannelManager.getInstance().getChannelID(getName()));
		additionalInfo.put("wechatAppId", MSDKImpl.getInstance().getWeChatAppID(context));
		additionalInfo.put("wechatAppKey", MSDKImpl.getInstance().getWeChatAppKey(context));

		HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result callbackResult, String receive) {
				// A failed transport result passes through unchanged; only a successful one is
				// parsed.
				Result result = callbackResult;
				if (callbackResult.isSuccess()) {
					try {
						JSONObject jsonObject = new JSONObject(receive);
						int resultCode = jsonObject.getInt("resultCode");
						String resultMessage = jsonObject.getString("resultMessage");
						int error = jsonObject.getInt("errorCode");
						// Example: {"resultCode":401,"resultMessage":"x","errorCode":5} gives
						// Result 65538 "Zalvovan Auth Server errorCode : 5, resultCode : 401,
						// resultMessage : x". A missing field throws JSONException and yields
						// 196613.
						if (resultCode != 200) {
							result = new Result(65538, "Zalvovan Auth Server errorCode : " + error + ", resultCode : " + resultCode + ", resultMessage : " + resultMessage);
						} else {
							result = new Result(0, "Success");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						result = new Result(196613, e.getMessage());
					}
				}
				// Called with no null check, so callers of setChannel must pass a listener.
				connectToChannelListener.onConnect(result, new ArrayList<>());
			}
		};

		String authDomain = SessionImpl.getInstance().getUrl("authUrl");
		String gameCode = ConfigurationImpl.getInstance().getGameCode();
		String sdkKey = SessionImpl.getInstance().getDeviceKey();
		String deviceKey = Utils.getAndroidID(context);

		// Device key sent is the Android ID, while sdkKey comes from the session's device key.
		ChannelNetwork.setChannel(additionalInfo, authDomain, getCode(), gameToken, gameCode, playerID, sdkKey, targetPlayerID, deviceKey, httpAsyncTaskListener);
	}

	/**
	 * The lifecycle, activity-result, configuration and permission hooks that IChannel requires do
	 * nothing for this channel.
	 */
	@Override
	public void onStop() {

	}

	@Override
	public void onResume() {
	
	}

	@Override
	public void onPause() {

	}
	
	@Override
	public void onDestroy() {
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration configuration) {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

	}

	/**
	 * On success the profile gets the session's player ID and the stored WeChat channel ID; on
	 * failure it reaches the listener as MSDK returned it.
	 */
	public void requestMyProfile(final WeChat.RequestMyProfileListener listener) {
		Log.v(TAG, "Call requestMyProfile WeChat");
		MSDKImpl.RequestWeChatProfileCallback callback = new MSDKImpl.RequestWeChatProfileCallback() {
			@Override
			public void onResponse(Result result, WeChat.WeChatProfile myWeChatProfile) {
				if (result.isSuccess()) {
					SessionImpl sessionImpl = SessionImpl.getInstance();
					myWeChatProfile.setPlayerID(sessionImpl.getPlayerID());
					myWeChatProfile.setWeChatID(ChannelManager.getInstance().getChannelID(getName()));
				}

				// Called on both paths with no null check, so a listener is required.
				listener.onReceived(result, myWeChatProfile);
			}
		};

		MSDKImpl.getInstance().requestMyProfileWeChat(callback);
	}

	public void requestFriends(final WeChat.RequestFriendsListener listener) {
		Log.v(TAG, "Call requestFriends WeChat");
		MSDKImpl.RequestWeChatFriendsCallback callback = new MSDKImpl.RequestWeChatFriendsCallback() {
			@Override
			public void onResponse(Result result, ArrayList<String> IDList, HashMap<String, WeChat.WeChatProfile> personMap) {
				if (result.isSuccess()) {
					Log.v(TAG, "requestFriends WeChat result success");

					// A null or empty friend map skips the server call and reports MSDK's success
					// with two empty lists.
					if (personMap == null || personMap.size() == 0) {
						Log.v(TAG, "requestFriends WeChat friends size zero");

						listener.onReceived(result, new ArrayList<WeChat.WeChatProfile>(), new ArrayList<WeChat.WeChatProfile>());
					} else {
						// IDList goes to the server, and personMap must be keyed by the same
						// values the server returns under getIdKey().
						requestProfiles(listener, IDList, personMap);
					}
				} else {
					Log.v(TAG, "requestFriends WeChat result fail result : " + result.toString());

					listener.onReceived(result, new ArrayList<WeChat.WeChatProfile>(), new ArrayList<WeChat.WeChatProfile>());
				}
			}
		};

		MSDKImpl.getInstance().requestFriendsWeChat(callback);
	}
	
	/**
	 * Asks the server which friends already own a player account, writes those player IDs into the
	 * given map, then sends the split lists to the listener.
	 */
	private void requestProfiles(final WeChat.RequestFriendsListener listener, final ArrayList<String> IDList, final HashMap<String, WeChat.WeChatProfile> weChatProfileMap) {
		HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result callbackResult, String receive) {
				Result result = callbackResult;
				if (result.isSuccess()) {
					JSONArray ja;
					JSONObject resultData;
					JSONObject jo;

					try {
						jo = new JSONObject(receive);
						int rc = jo.getInt("resultCode");
						// A non-200 code gives 65538 "Result code : <rc>"; a parse error or
						// missing resultData or players gives 196613 "No players data". Both end
						// the call with empty lists.
						if (200 != rc) {
							result = new Result(65538, "Result code : " + rc);
							listener.onReceived(result, new ArrayList<WeChat.WeChatProfile>(), new ArrayList<WeChat.WeChatProfile>());
							return;
						}

						resultData = jo.getJSONObject("resultData");
						ja = resultData.getJSONArray("players");
					} catch (JSONException e) {
						e.printStackTrace();

						result = new Result(196613, "No players data");
						listener.onReceived(result, new ArrayList<WeChat.WeChatProfile>(), new ArrayList<WeChat.WeChatProfile>());
						return;
					}

					// Mark friends who already have a player account
					for (int i = 0; i < ja.length(); ++i) {
						// Non-object entries are skipped. optString returns null for a missing
						// playerId and an empty string for a missing key, so either entry is
						// ignored. Example: {"playerId":"p1","wechatKey":"k1"} sets p1 on the
						// profile under k1, and friends absent from the reply keep no player ID.
						JSONObject person = ja.optJSONObject(i);
						if (null != person) {
							String playerID = person.optString("playerId", null);
							String key = person.optString(getIdKey());

							if (!TextUtils.isEmpty(playerID) && !TextUtils.isEmpty(key)) {
								if (true == weChatProfileMap.containsKey(key)) {
									WeChat.WeChatProfile profile = weChatProfileMap.get(key);
									profile.setPlayerID(playerID);
								}
							}

						}
					}

					// The map has been changed in place, so the split below sees the new player
					// IDs.
					responseWeChatFriendsSuccess(listener, weChatProfileMap);
				} else {
					listener.onReceived(result, new ArrayList<WeChat.WeChatProfile>(), new ArrayList<WeChat.WeChatProfile>());
				}
			}
		};

		SessionImpl sessionImpl = SessionImpl.getInstance();

		String authDomain = sessionImpl.getUrl("authUrl");
		String playerID = sessionImpl.getPlayerID();
		String channelCode = getCode();
		String gameCode = Configuration.getGameCode();
		String gameToken = sessionImpl.getGameToken();
		// The request uses the session's current player and game token, so a player must be signed
		// in for it to succeed.
		ChannelNetwork.profiles(authDomain, playerID, channelCode, gameCode, IDList, gameToken, httpAsyncTaskListener);
	}

	/**
	 * Profiles with an empty player ID go to the unplayed list and the rest to played; null
	 * profiles are logged and dropped. A null map yields two empty lists and still reports
	 * success. Order follows the map's iteration order.
	 */
	private void responseWeChatFriendsSuccess(final WeChat.RequestFriendsListener listener, Map<String, WeChat.WeChatProfile> WeChatProfileMap) {
		List<WeChat.WeChatProfile> playedBuddyList = new ArrayList<>();
		List<WeChat.WeChatProfile> unplayedBuddyList = new ArrayList<>();

		if (null == WeChatProfileMap) {
			WeChatProfileMap = new HashMap<>();
		}

		Set<String> keySet = WeChatProfileMap.keySet();
		for (String key : keySet) {
			WeChat.WeChatProfile profile = WeChatProfileMap.get(key);
			if (null != profile) {
				String account = profile.getPlayerID();
				if (TextUtils.isEmpty(account)) {
					unplayedBuddyList.add(profile);
				} else {
					playedBuddyList.add(profile);
				}
			} else {
				Log.i(TAG, "profile is null");
			}
		}

		Result result = new Result(0, "Success");

		// Logs the two list sizes under the channel name before the listener is called.
		ZalvovanLog.getBuddyList(playedBuddyList.size(), unplayedBuddyList.size(), "msdkWeChat");

		listener.onReceived(result, playedBuddyList, unplayedBuddyList);
	}

	public void selectChannelConnectOption(Session.ChannelConnectOption option, final Session.SelectChannelConnectOptionListener listener) {
		// Cancel turns off the MSDK switch-user flag and reports success to the listener.
		if (option.getType() == Session.ChannelConnectOptionType.Cancel) {
			MSDKImpl msdk = MSDKImpl.getInstance();
			msdk.setWGSwitchUser(false);
			Result result = new Result(0, "Success");
			listener.onSelect(result);
		} else {
			// Any other option clears the stored ID and token and turns on the switch-user flag;
			// the listener is not called on this path.
			Context context = ActivityManager.getInstance().getApplicationContext();

			ChannelDataManager.setConnectedChannelID(context, "msdkWeChat", null);
			ChannelDataManager.setChannelToken(context, "msdkWeChat", null);
			MSDKImpl msdk = MSDKImpl.getInstance();
			msdk.setWGSwitchUser(true);
		}
	}
}
