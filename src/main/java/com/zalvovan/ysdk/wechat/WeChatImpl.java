/*
 * Adapts the YSDK WeChat login to the generic channel plugin contract, so the core channel layer
 * can sign a player in and out and link accounts through one singleton. The sign-in paths hand a
 * callback to the shared YSDKImpl singleton. On success that callback stores the channel user id
 * and token through ChannelDataManager, then either asks ChannelManager for player info or reports
 * straight to the listener. setChannel and requestProfiles send channel data to the auth server
 * through ChannelNetwork and turn its JSON reply into a Result. Many entry points first check that
 * an activity exists or that the YSDK API class can be loaded, and the lifecycle hooks do nothing.
 */
package com.zalvovan.ysdk.wechat;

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
import com.zalvovan.network.ChannelNetwork;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.util.Utils;
import com.zalvovan.ysdk.WeChat;
import com.zalvovan.ysdk.YSDKImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeChatImpl implements IChannel {
    private static final String TAG = "WeChatImpl";
    /**
     * Fully qualified class name probed with Utils.containsClass to tell whether the YSDK library
     * is bundled; it names a class, not a package.
     */
    private static final String PACKAGE_NAME = "com.tencent.ysdk.api.YSDKApi";

    @Override
    public String getName() {
        // Key under which the channel id and token are stored and looked up, also passed to
        // ChannelManager and logging; setChannel reads the id back with the same "msdkWeChat"
        // literal, so the two must stay equal.
        return "msdkWeChat";
    }

    @Override
    public String getCode() {
        // Channel code sent to the auth server by setChannel and requestProfiles.
        return "10";
    }

    @Override
    public String getIdKey() {
        // JSON field read from each returned player in requestProfiles; its value is matched
        // against the hashed-id keys of weChatProfileMap.
        return "wechatKey";
    }

    /**
     * The channel counts as usable only when an activity is available and the YSDK API class can
     * be loaded; if either is missing it logs a warning and returns false.
     */
    @Override
    public boolean checkConfiguration() {
        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.w(TAG, " activity is null");
            return false;
        }

        if (!Utils.containsClass(PACKAGE_NAME)) {
            Log.w(TAG, " YSDK sdk not included");
            return false;
        }

        return true;
    }

    @Override
    public void print() {
        // Returns silently when YSDK is absent, so YSDKImpl is only reached when the library is
        // bundled.
        if (!Utils.containsClass(PACKAGE_NAME))
            return;

        YSDKImpl.getInstance().print();
    }

    @Override
    public void initialize() {
        Log.i(TAG, "WeChat initialized");

        // Gives YSDKImpl the current activity only if it has none yet, so an activity set earlier
        // is kept; if ActivityManager also has none, null is set and the check repeats on the next
        // call.
        YSDKImpl ysdkImpl = YSDKImpl.getInstance();

        if (ysdkImpl.getmActivity() == null) {
            ysdkImpl.setmActivity(ActivityManager.getInstance().getActivity());
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Both option flags are fixed to true; selectChannelConnectOption is where the chosen option
     * is applied.
     */
    @Override
    public boolean provideOption() {
        return true;
    }

    @Override
    public boolean provideCancelOption() {
        return true;
    }

    /**
     * Interactive sign-in. If no activity is available it returns without ever calling the
     * listener. On success the user id and access token are persisted, then ChannelManager
     * resolves the player and reports to the listener; on failure the listener gets the YSDK
     * result with an empty player list.
     */
    @Override
    public void signIn(final Session.ConnectToChannelListener listener) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.i(TAG, "Activity is null");
            return;
        }

        YSDKImpl.SignInCallback signInCallback = new YSDKImpl.SignInCallback() {
            @Override
            public void onSignIn(Result result, String channelUserId, String accessToken) {
                if (result.isSuccess()) {
                    // Id and token are stored under getName() before the player lookup starts, so
                    // they are already persisted when ChannelManager runs it.
                    ChannelDataManager.setConnectedChannelID(activity, getName(), channelUserId);
                    ChannelDataManager.setChannelToken(activity, getName(), accessToken);

                    ChannelManager.getInstance().requestPlayerInfoByChannelID(
                            getName(), channelUserId, listener);
                } else {
                    if (listener != null) {
                        listener.onConnect(result, new ArrayList<>());
                    }
                }
            }
        };

        YSDKImpl.getInstance().WeChatSignIn(signInCallback);
    }

    /**
     * Silent sign-in. Unlike signIn it also checks for the YSDK class, and reports a failure
     * Result to the listener when the class is missing. With no activity no callback is made.
     * Otherwise the listener receives the YSDK result as is, and the id and token are stored only
     * when that result succeeds.
     */
    @Override
    public void autoSignIn(final Session.ChannelSignInListener listener) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.i(TAG, "activity null");
            return;
        }

        // YSDK package check
        if (!Utils.containsClass(PACKAGE_NAME)) {
            Log.e(TAG, "YSDK is not included.");
            if (listener != null) {
                listener.onChannelSignIn(new Result(196611, "YSDK is not included."), getName());
            }
            return;
        }

        YSDKImpl.SignInCallback signInCallback = new YSDKImpl.SignInCallback() {
            @Override
            public void onSignIn(Result result, String channelId, String token) {
                if (true == result.isSuccess()) {
                    Log.d(TAG, "WeChat, autoSignIn is succeed.");
                    ChannelDataManager.setConnectedChannelID(activity, getName(), channelId);
                    ChannelDataManager.setChannelToken(activity, getName(), token);
                } else {
                    Log.d(TAG, "WeChat, auto signIn is failed.");
                }

                if (listener != null) {
                    listener.onChannelSignIn(result, getName());
                }
            }
        };
        YSDKImpl.getInstance().autoWeChatSignIn(signInCallback);
    }

    /**
     * The stored channel id and token are cleared before YSDK is asked to sign out, so local state
     * is already empty whatever the YSDK callback later reports; the listener receives that
     * callback's result unchanged.
     */
    @Override
    public void signOut(final Session.DisconnectFromChannelListener listener) {
        // YSDK package check
        if (!Utils.containsClass(PACKAGE_NAME)) {
            Log.v(TAG, "YSDK not found");
            if (listener != null) {
                listener.onDisconnect(new Result(196611, "YSDK SDK not found"));
            }
            return;
        }

        Context context = ActivityManager.getInstance().getApplicationContext();
        ChannelDataManager.setConnectedChannelID(context, getName(), null);
        ChannelDataManager.setChannelToken(context, getName(), null);

        YSDKImpl.SignOutCallback signOutCallback = new YSDKImpl.SignOutCallback() {
            @Override
            public void onSignOut(Result result) {
                if (listener != null) {
                    listener.onDisconnect(result);
                }
            }
        };
        YSDKImpl.getInstance().signOutWeChat(signOutCallback);
    }

    /**
     * Links a channel account on the auth server. The map carries WeChat values taken from
     * YSDKImpl plus the openid stored under "msdkWeChat". The method arguments travel as separate
     * request fields together with the auth URL, game code, device key and Android id.
     */
    @Override
    public void setChannel(String channelId, String channelKey, String channelAccessToken, final Session.ConnectToChannelListener listener) {
        Context context = ActivityManager.getInstance().getApplicationContext();

        Map<String, String> channelInfoMap = new HashMap<String, String>();
        channelInfoMap.put("channelAccessToken", YSDKImpl.getInstance().getWeChatAccessToken());
        channelInfoMap.put("wechatOpenId", ChannelManager.getInstance().getChannelID("msdkWeChat"));
        channelInfoMap.put("wechatAppId", YSDKImpl.getInstance().getWeChatAppID(context));
        channelInfoMap.put("wechatAppKey", YSDKImpl.getInstance().getWeChatAppKey(context));

        HttpAsyncTask.HttpAsyncTaskListener requestSetChannelListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String responseString) {
                // A failed transport result is passed on untouched; only a successful HTTP reply
                // is parsed.
                if(result.isSuccess())
                {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);

                        int resultCode = jsonObject.getInt("resultCode");
                        String resultMessage = jsonObject.getString("resultMessage");
                        int errorCode = jsonObject.getInt("errorCode");

                        // Only resultCode 200 counts as success. Any other code becomes an error
                        // Result whose message carries all three fields; for example, resultCode
                        // 409 with errorCode 3 gives "Zalvovan Auth Server errorCode : 3,
                        // resultCode : 409, resultMessage : ...".
                        if(resultCode == 200)
                        {
                            result = new Result(0, "Success");
                        }
                        else {
                            result = new Result(65538, "Zalvovan Auth Server errorCode : "+ errorCode + ", resultCode : " + resultCode + ", resultMessage : " + resultMessage);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        result = new Result(196613, e.getMessage());
                    }

                }

                // Every path ends here with an empty list, since this flow returns no players.
                listener.onConnect(result, new ArrayList<>());
            }
        };
        String authUrl = SessionImpl.getInstance().getUrl("authUrl");
        String gameCode = ConfigurationImpl.getInstance().getGameCode();
        String deviceKey = SessionImpl.getInstance().getDeviceKey();
        String deviceId = Utils.getAndroidID(context);
        ChannelNetwork.setChannel(channelInfoMap, authUrl, getCode(), channelAccessToken, gameCode, channelId, deviceKey, channelKey, deviceId, requestSetChannelListener);
    }

    /**
     * Asks the auth server which hashed ids belong to registered players and fills in those
     * profiles in place. weChatProfileMap must be keyed by the same hashed ids sent in
     * phoneHashedList, because each returned player is matched by its getIdKey() value. The
     * listener is called on every path, either with empty lists or through
     * responseWeChatFriendsSuccess.
     */
    private void requestProfiles(final WeChat.RequestFriendsListener listener,
                                 ArrayList<String> phoneHashedList,
                                 final HashMap<String, WeChat.WeChatProfile> weChatProfileMap) {
        SessionImpl sessionImpl = SessionImpl.getInstance();
        String url = sessionImpl.getUrl("authUrl");
        String playerId = sessionImpl.getPlayerID();
        String authToken = sessionImpl.getGameToken();

        ChannelNetwork.profiles(
                url, playerId, getCode(), Configuration.getGameCode(),
                phoneHashedList, authToken, new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String value) {
                        if (result.isSuccess()) {
                            try {
                                JSONObject data = new JSONObject(value);
                                int resultCode = data.getInt("resultCode");
                                // A non-200 code ends the request with two empty lists and skips
                                // the player matching.
                                if (200 != resultCode) {
                                    result = new Result(65538, "Result code : " + resultCode);
                                    listener.onReceived(result, new ArrayList<>(), new ArrayList<>());
                                    return;
                                }
                                JSONObject resultData = data.getJSONObject("resultData");
                                JSONArray jsonArray = resultData.getJSONArray("players");
                                // An entry is skipped silently if it is not an object, lacks
                                // playerId or the id field, or has an id that is not a map key.
                                // Profiles left unmatched keep an empty player id and later land
                                // in the unregistered list.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject playerObject = jsonArray.optJSONObject(i);
                                    if (playerObject != null) {
                                        String playerId = playerObject.optString("playerId", null);
                                        String wechatPhoneHashed = playerObject.optString(getIdKey());

                                        if (!TextUtils.isEmpty(playerId) && !TextUtils.isEmpty(wechatPhoneHashed)) {
                                            if (true == weChatProfileMap.containsKey(wechatPhoneHashed)) {
                                                weChatProfileMap.get(wechatPhoneHashed).setPlayerID(playerId);
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                                result = new Result(196613, "No players data");
                                listener.onReceived(result, new ArrayList<>(), new ArrayList<>());
                                return;
                            }
                            responseWeChatFriendsSuccess(listener, weChatProfileMap);
                        } else {
                            listener.onReceived(result, new ArrayList<>(), new ArrayList<>());
                        }
                    }
                });
    }

    /**
     * Sorts profiles by whether requestProfiles gave them a player id: those with one go to the
     * registered list, the rest to the friends list, and null entries are logged and dropped. For
     * example, three profiles with one matched give lists of sizes 1 and 2, which are logged via
     * ZalvovanLog before the listener is called. List order is the HashMap's iteration order.
     */
    private void responseWeChatFriendsSuccess(final WeChat.RequestFriendsListener listener, Map<String, WeChat.WeChatProfile> weChatProfileMap) {
        List<WeChat.WeChatProfile> regiestedFriendsList = new ArrayList<WeChat.WeChatProfile>();
        List<WeChat.WeChatProfile> friendsList = new ArrayList<WeChat.WeChatProfile>();

        if (weChatProfileMap == null) {
            weChatProfileMap = new HashMap<String, WeChat.WeChatProfile>();
        }

        for (String key : weChatProfileMap.keySet()) {
            WeChat.WeChatProfile weChatProfile = weChatProfileMap.get(key);

            if(weChatProfile == null) {
                Log.i(TAG, "profile is null");
            }
            else {
                if (TextUtils.isEmpty(weChatProfile.getPlayerID())) {
                    friendsList.add(weChatProfile);
                } else {
                    regiestedFriendsList.add(weChatProfile);
                }
            }
        }

        Result result = new Result(0, "Success");
        ZalvovanLog.getBuddyList(regiestedFriendsList.size(), friendsList.size(), getName());
        listener.onReceived(result, regiestedFriendsList, friendsList);
    }

    /**
     * On success the returned profile gets the current session player id and the stored WeChat
     * channel id before the listener sees it. On failure the profile is passed on exactly as YSDK
     * supplied it.
     */
    public void requestMyProfile(final WeChat.RequestMyProfileListener listener) {
        Log.v(TAG, "Call requestMyProfile WeChat");

        YSDKImpl.RequestWeChatProfileCallback callback = new YSDKImpl.RequestWeChatProfileCallback() {
            @Override
            public void onResponse(Result result, WeChat.WeChatProfile weChatProfile) {
                if (result.isSuccess()) {
                    weChatProfile.setPlayerID(SessionImpl.getInstance().getPlayerID());
                    weChatProfile.setWeChatID(ChannelManager.getInstance().getChannelID(getName()));
                }

                listener.onReceived(result, weChatProfile);
            }
        };

        YSDKImpl.getInstance().requestMyProfileWeChat(callback);
    }

    /**
     * Cancel turns YSDK user switching off and reports success at once. Any other option clears
     * the stored id and token and turns switching on; that branch only changes state.
     */
    public void selectChannelConnectOption(Session.ChannelConnectOption option, Session.SelectChannelConnectOptionListener selectTypeListener) {
        if (option.getType() == Session.ChannelConnectOptionType.Cancel) {
            YSDKImpl.getInstance().setWGSwitchUser(false);

            Result result = new Result(0, "Success");
            selectTypeListener.onSelect(result);
        } else {
            Context context = ActivityManager.getInstance().getApplicationContext();
            ChannelDataManager.setConnectedChannelID(context, WeChatImpl.getInstance().getName(), null);
            ChannelDataManager.setChannelToken(context, WeChatImpl.getInstance().getName(), null);
            YSDKImpl.getInstance().setWGSwitchUser(true);
        }
    }

    /**
     * The JVM initializes the holder class once, on the first getInstance call, so concurrent
     * first calls still get the single instance.
     */
    private WeChatImpl() {
    }

    public static WeChatImpl getInstance() {
        return WeChatImpl.WeChatImplHolder.instance;
    }

    private static class WeChatImplHolder {
        static final WeChatImpl instance = new WeChatImpl();
    }
}
