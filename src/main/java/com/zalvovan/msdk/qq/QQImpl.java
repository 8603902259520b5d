/*
 * Implements the QQ channel plugin by delegating sign-in, sign-out, profile and friend calls to
 * the MSDKImpl singleton, and is reached through a lazily created holder singleton. On success,
 * sign-in stores the open ID and access token in ChannelDataManager under this channel's name, and
 * sign-out clears both. setChannel and the friend lookup post to the auth server through
 * ChannelNetwork, then turn the JSON resultCode into a Result. Friends arrive in two stages: MSDK
 * first returns profiles keyed by ID, then the server's player list stamps player IDs onto
 * matching profiles before they are split into two lists.
 */
package com.zalvovan.msdk.qq;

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
import com.zalvovan.core.SessionImpl;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.msdk.MSDKImpl;
import com.zalvovan.msdk.QQ;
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

public class QQImpl implements IChannel {
    private static final String TAG = QQImpl.class.getSimpleName();
    /**
     * This class name is probed with Utils.containsClass to tell whether the MSDK library is on
     * the classpath; checkConfiguration, print, autoSignIn and signOut test it before touching
     * MSDK.
     */
    private static final String PACKAGE_NAME = "com.tencent.msdk.api.WGPlatform";

    @Override
    public String getName() {
        // This name is the key under which the channel ID and token are stored, and it is reported
        // back in sign-in callbacks and buddy-list logging.
        return "msdkQQ";
    }

    @Override
    public String getCode() {
        // The code sent to the auth server as channelCode by setChannel and requestProfiles.
        return "9";
    }

    @Override
    public String getIdKey() {
        // The field name read from each server player object in requestProfiles to match that
        // player to an entry in the friend profile map.
        return "qqKey";
    }

    /**
     * Both option flags are true, so callers may offer connect options including Cancel, which
     * selectChannelConnectOption handles separately.
     */
    @Override
    public boolean provideOption() {
        return true;
    }

    @Override
    public boolean provideCancelOption() {
        return true;
    }

    @Override
    public boolean checkConfiguration() {
        // Both an activity and the MSDK class must be present; if either is missing, a warning is
        // logged and false is returned.
        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.w(TAG, " activity is null");
            return false;
        }

        if (!Utils.containsClass(PACKAGE_NAME)) {
            Log.w(TAG, " MSDK sdk not included");
            return false;
        }

        return true;
    }

    @Override
    public void print() {
        if (Utils.containsClass(PACKAGE_NAME)) {
            MSDKImpl.getInstance().print();
        }
    }

    @Override
    public void initialize() {
        Log.i(TAG, "QQ initialized");

        MSDKImpl instance = MSDKImpl.getInstance();
        // The current activity is bound only when MSDKImpl has none, so an activity set earlier is
        // kept.
        if (instance.getmActivity() == null) {
            instance.setmActivity(ActivityManager.getInstance().getActivity());
        }
    }

    @Override
    public void signIn(final Session.ConnectToChannelListener callback) {

        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.i(TAG, "Activity is null");
            return;
        }
        // On success, the open ID and token are saved first, then ChannelManager looks up the
        // player by that open ID and reports to callback. On failure, callback gets the MSDK
        // result with an empty list.
        MSDKImpl.SignInCallback signInCb = new MSDKImpl.SignInCallback() {
            @Override
            public void onSignIn(Result result, String openId, String accessToken) {
                if (result.isSuccess()) {
                    Log.i(TAG, "signin success");
                    ChannelDataManager.setConnectedChannelID(activity, getName(), openId);
                    ChannelDataManager.setChannelToken(activity, getName(), accessToken);

                    ChannelManager channelManager = ChannelManager.getInstance();
                    channelManager.requestPlayerInfoByChannelID(getName(), openId, callback);
                } else if (callback != null) {
                    callback.onConnect(result, new ArrayList<>());
                }
            }
        };

        MSDKImpl msdk = MSDKImpl.getInstance();
        msdk.QQSignIn(signInCb);
    }

    @Override
    public void autoSignIn(final Session.ChannelSignInListener channelSignInListener) {
        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.i(TAG, "activity null");
            return;
        }

        // Without the MSDK classes, the listener receives a failure result with this channel's
        // name instead of a sign-in attempt.
        boolean isExistMSDK = Utils.containsClass(PACKAGE_NAME);
        if (!isExistMSDK) {
            Log.e(TAG, "MSDK is not included.");
            if (channelSignInListener != null) {
                Result result = new Result(196611, "MSDK is not included.");
                channelSignInListener.onChannelSignIn(result, getName());
            }
            return;
        }

        final Activity finalActivity = activity;
        // Unlike signIn, this saves the ID and token but does no player lookup; the listener gets
        // the MSDK result unchanged whether it succeeded or not.
        MSDKImpl.SignInCallback signInCb = new MSDKImpl.SignInCallback() {
            @Override
            public void onSignIn(Result result, String openId, String accessToken) {
                if (true == result.isSuccess()) {
                    Log.d(TAG, "QQ, autoSignIn is succeed.");
                    ChannelDataManager.setConnectedChannelID(finalActivity, getName(), openId);
                    ChannelDataManager.setChannelToken(finalActivity, getName(), accessToken);
                } else {
                    Log.d(TAG, "QQ, auto signIn is failed.");
                }

                if (channelSignInListener != null) {
                    channelSignInListener.onChannelSignIn(result, getName());
                }
            }
        };

        MSDKImpl msdk = MSDKImpl.getInstance();
        msdk.autoQQSignIn(signInCb);
    }


    @Override
    public void signOut(final Session.DisconnectFromChannelListener disconnectFromChannelListener) {
        // When MSDK is absent, the listener receives an error result and no stored data is
        // touched.
        boolean isExistMSDK = Utils.containsClass(PACKAGE_NAME);
        if (!isExistMSDK) {
            Log.v(TAG, "MSDK not found");

            if(disconnectFromChannelListener != null){
                Result result = new Result(196611, "MSDK SDK not found");
                disconnectFromChannelListener.onDisconnect(result);
            }
            return;
        }

        // The stored channel ID and token are cleared whatever the MSDK sign-out result was, and
        // that result is then passed to the listener unchanged.
        MSDKImpl.SignOutCallback signOutCb = new MSDKImpl.SignOutCallback() {
            @Override
            public void onSignOut(Result result) {
                Context context = ActivityManager.getInstance().getApplicationContext();
                ChannelDataManager.setConnectedChannelID(context, getName(), null);
                ChannelDataManager.setChannelToken(context, getName(), null);
                Log.v(TAG, "MSDK QQ signOut");

                if (disconnectFromChannelListener != null) {
                    disconnectFromChannelListener.onDisconnect(result);
                    Log.v(TAG, "MSDK QQ signOut listener call");
                }
            }
        };

        MSDKImpl msdk = MSDKImpl.getInstance();
        msdk.signOutQQ(signOutCb);
    }

    /**
     * This channel does no work on lifecycle, activity-result, configuration or permission events.
     */
    @Override
    public void onStop() {
        // Nothing
    }

    @Override
    public void onResume() {
        // Nothing
    }

    @Override
    public void onPause() {
        // Nothing
    }

    @Override
    public void onDestroy() {
        // Nothing
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        // Nothing
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // Nothing
    }

    @Override
    public void setChannel(String playerID, String targetPlayerID, String gameToken,
            final Session.ConnectToChannelListener connectToChannelListener) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        Map<String, String> params = new HashMap<String, String>();
        // The access token and app credentials come from MSDKImpl, while the open ID is read back
        // through ChannelManager, so a completed sign-in is expected before this call.
        params.put("channelAccessToken", MSDKImpl.getInstance().getQQAccessToken());
        params.put("qqOpenId", ChannelManager.getInstance().getChannelID(getName()));
        params.put("qqUserIp", SessionImpl.getInstance().getClientIP());
        params.put("qqAppId", MSDKImpl.getInstance().getQQAppID(context));
        params.put("qqAppKey", MSDKImpl.getInstance().getQQAppKey(context));

        HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String json) {
                // Only a transport success is reinterpreted. A body resultCode of 200 becomes a
                // success Result, and any other code becomes an error carrying errorCode,
                // resultCode and resultMessage. Malformed JSON or a missing field makes getInt or
                // getString throw, which becomes an error with the exception message. A transport
                // failure passes through as it came.
                if (result.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int resultCode = jsonObject.getInt("resultCode");
                        String resultMessage = jsonObject.getString("resultMessage");
                        int errorCode = jsonObject.getInt("errorCode");

                        if (resultCode == 200) {
                            result = new Result(0, "Success");
                        } else {
                            String message = "Zalvovan Auth Server errorCode : " + errorCode
                                    + ", resultCode : " + resultCode
                                    + ", resultMessage : " + resultMessage;
                            result = new Result(65538, message);
                        }
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                        result = new Result(196613, jsonException.getMessage());
                    }
                }

                // The listener is called in every case and always receives an empty player list.
                connectToChannelListener.onConnect(result, new ArrayList<>());
            }
        };

        SessionImpl session = SessionImpl.getInstance();
        String authUrl = session.getUrl("authUrl");
        String channelCode = getCode();
        // The caller's gameToken is sent as the session token, and the device type is the Android
        // ID.
        String sessionToken = gameToken;
        String gameCode = Configuration.getGameCode();
        String deviceKey = session.getDeviceKey();
        String deviceType = Utils.getAndroidID(context);
        ChannelNetwork.setChannel(params, authUrl, channelCode, sessionToken,
                gameCode, playerID, deviceKey, targetPlayerID,
                deviceType, httpAsyncTaskListener);
    }

    @SuppressWarnings("unused")
    private QQImpl() {
    }

    /**
     * Holder idiom: the JVM creates the instance on the first getInstance call, and class
     * initialization makes it a single instance across threads.
     */
    private static class QQImplHolder {
        static final QQImpl instance = new QQImpl();
    }

    public static QQImpl getInstance() {
        return QQImplHolder.instance;
    }

    public void requestMyProfile(final QQ.RequestMyProfileListener listener) {
        Log.v(TAG, "Call requestMyProfile QQ");
        MSDKImpl.RequestQQProfileCallback cb = new MSDKImpl.RequestQQProfileCallback() {
            @Override
            public void onResponse(Result result, QQ.QQProfile profile) {

                // On success, the profile gets the session's player ID and the stored QQ channel
                // ID before it is handed on. On failure, it is passed through as MSDK gave it.
                if (result.isSuccess()) {
                    SessionImpl session = SessionImpl.getInstance();
                    profile.setPlayerID(session.getPlayerID());
                    profile.setQQID(ChannelManager.getInstance().getChannelID(getName()));
                }
                listener.onReceived(result, profile);
            }
        };
        MSDKImpl.getInstance().requestMyProfileQQ(cb);
    }

    public void requestFriends(final QQ.RequestFriendsListener listener) {
        Log.v(TAG, "Call requestFriends QQ");
        MSDKImpl.RequestQQFriendsCallback cb = new MSDKImpl.RequestQQFriendsCallback() {
            @Override
            public void onResponse(Result result, ArrayList<String> IDList, HashMap<String, QQ.QQProfile> QQProfileMap) {
                // An MSDK failure, or a missing or empty profile map, ends the request with two
                // empty lists. Otherwise, the ID list goes to the server to find which friends
                // already have player IDs.
                if (!result.isSuccess()) {
                    Log.v(TAG, "requestFriends QQ result fail result : " + result.toString());
                    listener.onReceived(result, new ArrayList<QQ.QQProfile>(), new ArrayList<QQ.QQProfile>());
                    return;
                }
                Log.v(TAG, "requestFriends QQ result success");
                if (QQProfileMap == null || QQProfileMap.size() == 0) {
                    Log.v(TAG, "requestFriends QQ friends size zero");
                    listener.onReceived(result, new ArrayList<QQ.QQProfile>(), new ArrayList<QQ.QQProfile>());
                    return;
                }

                requestProfiles(listener, IDList, QQProfileMap);

            }
        };

        MSDKImpl.getInstance().requestFriendsQQ(cb);
    }

    private void requestProfiles(final QQ.RequestFriendsListener listener,
                                 ArrayList<String> iDList,
                                 final HashMap<String, QQ.QQProfile> QQProfileMap) {
        // The query uses the current session's player ID and game token, not values passed in, so
        // a signed-in session is expected.
        SessionImpl session = SessionImpl.getInstance();
        String authUrl = session.getUrl("authUrl");
        String playerID = session.getPlayerID();
        String channelCode = getCode();
        String gameCode = Configuration.getGameCode();
        String sessionToken = session.getGameToken();

        HttpAsyncTask.HttpAsyncTaskListener taskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String json) {
                // A transport failure, a resultCode other than 200, or a body without
                // resultData.players each ends the request with an error and two empty lists.
                if (!result.isSuccess()) {
                    listener.onReceived(result, new ArrayList<QQ.QQProfile>(), new ArrayList<QQ.QQProfile>());
                    return;
                }
                int resultCode;
                JSONArray jsonArray;
                try {

                    JSONObject jsonObject = new JSONObject(json);
                    resultCode = jsonObject.getInt("resultCode");
                    if (200 != resultCode) {
                        result = new Result(65538, "Result code : " + resultCode);
                        listener.onReceived(result, new ArrayList<QQ.QQProfile>(), new ArrayList<QQ.QQProfile>());
                        return;
                    }
                    JSONObject resultData = jsonObject.getJSONObject("resultData");
                    jsonArray = resultData.getJSONArray("players");
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = new Result(196613, "No players data");
                    listener.onReceived(result, new ArrayList<QQ.QQProfile>(), new ArrayList<QQ.QQProfile>());
                    return;
                }

                // Each player entry with a non-empty playerId and a qqKey value found in the map
                // sets that friend's player ID, and other entries are skipped. Example: players
                // [{playerId:p1, qqKey:A}, {playerId:p2, qqKey:Z}] with map keys A and B stamps p1
                // onto A only, so A becomes an app buddy and B a plain buddy.
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    if (obj != null) {
                        String playerID = obj.optString("playerId", null);
                        String key = obj.optString(getIdKey());
                        if (!TextUtils.isEmpty(playerID)) {
                            if (!TextUtils.isEmpty(key) && QQProfileMap.containsKey(key)) {
                                QQProfileMap.get(key).setPlayerID(playerID);
                            }
                        }
                    }
                }
                responseQQFriendsSuccess(listener, QQProfileMap);
            }
        };

        ChannelNetwork.profiles(authUrl, playerID, channelCode, gameCode,
                iDList, sessionToken, taskListener);

    }

    /**
     * Splits the profiles by whether a player ID is set: those with one go to appBuddyList and the
     * rest to buddyList. Null entries are skipped, and a null map yields two empty lists. List
     * order follows HashMap iteration, which is unspecified.
     */
    private void responseQQFriendsSuccess(QQ.RequestFriendsListener listener, Map<String, QQ.QQProfile> QQProfileMap) {
        List<QQ.QQProfile> appBuddyList = new ArrayList<QQ.QQProfile>();
        List<QQ.QQProfile> buddyList = new ArrayList<QQ.QQProfile>();

        if (QQProfileMap == null) {
            QQProfileMap = new HashMap<String, QQ.QQProfile>();
        }

        Set<String> keySet = QQProfileMap.keySet();
        for (String key : keySet) {
            QQ.QQProfile profile = QQProfileMap.get(key);
            if (profile == null) {
                Log.i(TAG, "profile is null");
                continue;
            }

            String playerID = profile.getPlayerID();
            if (TextUtils.isEmpty(playerID)) {
                buddyList.add(profile);
            } else {
                appBuddyList.add(profile);
            }
        }

        Result result = new Result(0, "Success");
        // The two list sizes are logged under the channel name before success is reported.
        ZalvovanLog.getBuddyList(appBuddyList.size(), buddyList.size(), "msdkQQ");
        listener.onReceived(result, appBuddyList, buddyList);
    }

    public void selectChannelConnectOption(Session.ChannelConnectOption option,
                                           Session.SelectChannelConnectOptionListener listener) {

        // A Cancel option turns MSDK user switching off and reports success at once.
        if (option.getType() == Session.ChannelConnectOptionType.Cancel) {
            MSDKImpl.getInstance().setWGSwitchUser(false);
            Result result = new Result(0, "Success");
            listener.onSelect(result);
            return;
        }

        Context context = ActivityManager.getInstance().getApplicationContext();
        // This literal matches getName(), so it clears the same stored ID and token that sign-in
        // wrote, before user switching is turned on.
        ChannelDataManager.setConnectedChannelID(context, "msdkQQ", null);
        ChannelDataManager.setChannelToken(context, "msdkQQ", null);
        MSDKImpl.getInstance().setWGSwitchUser(true);
    }
}
