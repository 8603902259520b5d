/*
 * Connects QQ sign-in, through the YSDKImpl wrapper, to the IChannel plugin interface. Sign-in
 * callbacks store the returned channel ID and token with ChannelDataManager under the name
 * "msdkQQ". Later calls such as setChannel and requestMyProfile read a channel ID through
 * ChannelManager.getChannelID. Server calls in setChannel and requestProfiles go through
 * ChannelNetwork, and an HttpAsyncTask listener turns the JSON reply into a Result. One instance
 * exists, built through a holder class, and most entry points first need a current Activity or the
 * YSDK API class on the classpath.
 */
package com.zalvovan.ysdk.qq;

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
import com.zalvovan.network.ChannelNetwork;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.util.Utils;
import com.zalvovan.ysdk.QQ;
import com.zalvovan.ysdk.YSDKImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QQImpl implements IChannel {
    private static final String TAG = "QQImpl";

    /**
     * Fully qualified YSDK API class name that Utils.containsClass checks to decide whether the
     * YSDK code is present at run time.
     */
    private static final String PACKAGE_NAME = "com.tencent.ysdk.api.YSDKApi";

    @Override
    public void print() {
        // Returns without printing when the YSDK class is absent, so YSDKImpl is not touched
        // without it.
        if (!Utils.containsClass(PACKAGE_NAME))
            return;

        YSDKImpl.getInstance().print();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean checkConfiguration() {
        // Returns true only when both checks pass: a current Activity exists and the YSDK class is
        // present. Each failure logs a warning and returns false.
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
    public boolean provideOption() {
        return true;
    }

    @Override
    public boolean provideCancelOption() {
        return true;
    }

    @Override
    public void initialize() {
        Log.i(TAG, "QQ initialized");
        YSDKImpl ysdkImpl = YSDKImpl.getInstance();
        // Gives YSDKImpl the current Activity only when it has none, so an Activity set earlier is
        // kept. The value passed on may be null if ActivityManager has no Activity.
        if (ysdkImpl.getmActivity() == null)
            ysdkImpl.setmActivity(ActivityManager.getInstance().getActivity());
    }

    @Override
    public String getName() {
        // This name is the key for ChannelDataManager and the ID used with ChannelManager. The
        // same string is written out literally in setChannel and responseQQFriendsSuccess, so all
        // of these must change together.
        return "msdkQQ";
    }

    @Override
    public String getCode() {
        // Channel code sent to the server by setChannel and requestProfiles.
        return "9";
    }

    @Override
    public String getIdKey() {
        // Field name under which each player object in the profiles reply carries its QQ ID;
        // requestProfiles reads it.
        return "qqKey";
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {

    }

    @Override
    public void signIn(final Session.ConnectToChannelListener connectToChannelListener) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        // With no Activity this returns without calling the listener, so the caller never gets a
        // callback.
        if (activity == null) {
            Log.i(TAG, "Activity is null");
            return;
        }

        YSDKImpl.SignInCallback signInCallback = new YSDKImpl.SignInCallback() {
            @Override
            public void onSignIn(Result result, String userName, String token) {
                // On success the user name is stored as the connected channel ID together with the
                // token. ChannelManager then looks up the player by that ID and reports to the
                // listener itself. On failure the listener gets the YSDK result and an empty list.
                if(result.isSuccess()) {
                    Log.i(TAG, "signin success");
                    ChannelDataManager.setConnectedChannelID(activity, getName(), userName);
                    ChannelDataManager.setChannelToken(activity, getName(), token);

                    ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(), userName, connectToChannelListener);
                } else {
                    if (connectToChannelListener != null)
                        connectToChannelListener.onConnect(result, new ArrayList<>());
                }
            }
        };

        YSDKImpl.getInstance().QQSignIn(signInCallback);
    }

    @Override
    public void autoSignIn(final Session.ChannelSignInListener channelSignInListener) {
        final Activity activity = ActivityManager.getInstance().getActivity();

        if (activity == null) {
            Log.i(TAG, "activity null");
            return;
        }

        // A missing Activity returns silently, but a missing YSDK class is reported to the
        // listener with result code 196611 and the channel name.
        if (!Utils.containsClass(PACKAGE_NAME)) {
            Log.e(TAG, "YSDK is not included.");
            if(channelSignInListener != null)
                channelSignInListener.onChannelSignIn(new Result(196611, "YSDK is not included."), getName());

            return;
        }

        YSDKImpl.SignInCallback signInCallback = new YSDKImpl.SignInCallback() {
            @Override
            public void onSignIn(Result result, String channelID, String token) {
                // Only a successful result stores the channel ID and token. The listener is told
                // in both cases.
                if(true == result.isSuccess()) {
                    Log.d(TAG, "QQ, autoSignIn is succeed.");

                    ChannelDataManager.setConnectedChannelID(activity, getName(), channelID);
                    ChannelDataManager.setChannelToken(activity, getName(), token);
                }
                else { Log.d(TAG, "QQ, auto signIn is failed."); }

                if (channelSignInListener != null)
                    channelSignInListener.onChannelSignIn(result, getName());
            }
        };

        YSDKImpl.getInstance().autoQQSignIn(signInCallback);
    }

    @Override
    public void signOut(final Session.DisconnectFromChannelListener disconnectFromChannelListener) {
        // When YSDK is absent, the stored ID and token are left as they are and the listener gets
        // a 196611 result.
        if (!Utils.containsClass(PACKAGE_NAME)) {
            Log.v(TAG, "YSDK not found");
            if (disconnectFromChannelListener != null)
                disconnectFromChannelListener.onDisconnect(new Result(196611, "YSDK SDK not found"));
            return;
        }

        Context context = ActivityManager.getInstance().getApplicationContext();

        // 로그아웃 전에 데이터 초기화!
        ChannelDataManager.setConnectedChannelID(context, getName(), null);
        ChannelDataManager.setChannelToken(context, getName(), null);
        // The stored values are already cleared when this callback runs, whatever its result, so
        // they stay cleared even if the YSDK sign-out fails. The listener only receives YSDK's
        // Result.
        YSDKImpl.SignOutCallback signOutCallback = new YSDKImpl.SignOutCallback() {
            @Override
            public void onSignOut(Result result) {
                if (disconnectFromChannelListener != null)
                    disconnectFromChannelListener.onDisconnect(result);
            }
        };

        YSDKImpl.getInstance().signOutQQ(signOutCallback);
    }

    @Override
    public void setChannel(final String playerID, final String authTicket, final String token, final Session.ConnectToChannelListener connectToChannelListener) {
        Context context = ActivityManager.getInstance().getApplicationContext();

        // Collects the QQ-specific values (access token, open ID from ChannelManager, client IP,
        // app ID and key). They are posted with the session's auth URL, game code, device key and
        // Android ID.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("channelAccessToken", YSDKImpl.getInstance().getQQAccessToken());
        parameters.put("qqOpenId", ChannelManager.getInstance().getChannelID("msdkQQ"));
        parameters.put("qqUserIp", SessionImpl.getInstance().getClientIP());
        parameters.put("qqAppId", YSDKImpl.getInstance().getQQAppID(context));
        parameters.put("qqAppKey", YSDKImpl.getInstance().getQQAppKey(context));

        HttpAsyncTask.HttpAsyncTaskListener httpTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String message) {
                // A transport failure passes through unchanged. On transport success, resultCode
                // 200 becomes Result(0, "Success") and any other code becomes 65538 with the
                // details in the message. For example,
                // {"resultCode":401,"resultMessage":"x","errorCode":3} gives "Zalvovan Auth Server
                // errorCode : 3, resultCode : 401, resultMessage : x". A missing key, including
                // errorCode on a 200 reply, or bad JSON gives 196613.
                if (result.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        int resultCode = jsonObject.getInt("resultCode");
                        String resultMessage = jsonObject.getString("resultMessage");
                        int errorCode = jsonObject.getInt("errorCode");

                        if (resultCode == 200)
                            result = new Result(0, "Success");
                        else
                            result = new Result(65538, "Zalvovan Auth Server errorCode : " + errorCode + ", " + "resultCode : " + resultCode + ", " + "resultMessage : " + resultMessage);

                    } catch (JSONException e) {
                        e.printStackTrace();

                        result = new Result(196613, e.getMessage());
                    }
                }

                // The listener is used without a null check, so callers must pass one. The player
                // list is always empty.
                connectToChannelListener.onConnect(result, new ArrayList<>());
            }
        };

        String url = SessionImpl.getInstance().getUrl("authUrl");
        String gameCode = Configuration.getGameCode();
        String deviceType = SessionImpl.getInstance().getDeviceKey();
        String androidID = Utils.getAndroidID(context);
        ChannelNetwork.setChannel(parameters, url, getCode(), token, gameCode, playerID, deviceType, authTicket, androidID, httpTaskListener);
    }

    public void requestMyProfile(final QQ.RequestMyProfileListener listener) {
        Log.v(TAG, "Call requestMyProfile QQ");

        YSDKImpl.RequestQQProfileCallback responseListener = new YSDKImpl.RequestQQProfileCallback() {

            @Override
            public void onResponse(Result result, QQ.QQProfile myProfile) {
                // On success the YSDK profile gets the session player ID and the QQ channel ID
                // before it is passed on. On failure it is passed on as received. The listener is
                // not null-checked.
                if(result.isSuccess()) {
                    myProfile.setPlayerID(SessionImpl.getInstance().getPlayerID());
                    myProfile.setQQID(ChannelManager.getInstance().getChannelID(QQImpl.this.getName()));
                }

                listener.onReceived(result, myProfile);
            }
        };

        YSDKImpl.getInstance().requestMyProfileQQ(responseListener);
    }

    /**
     * Keys of QQProfileMap must be QQ IDs matching the getIdKey field in the server reply.
     * Matching profiles are updated in place, and the same map then feeds
     * responseQQFriendsSuccess.
     */
    private void requestProfiles(final QQ.RequestFriendsListener listener, final ArrayList<String> openIDArray, final HashMap<String, QQ.QQProfile> QQProfileMap){
        final SessionImpl session = SessionImpl.getInstance();

        HttpAsyncTask.HttpAsyncTaskListener httpTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String message) {
                if (result.isSuccess()) {
                    int resultCode = -1;
                    JSONArray playerArray;

                    try {
                        JSONObject jsonObj = new JSONObject(message);

                        resultCode = jsonObj.getInt("resultCode");

                        // Any server code other than 200 stops here with a 65538 result and two
                        // empty lists.
                        if (200 != resultCode) {
                            Result resultResponse = new Result(65538, "Result code : " + resultCode);
                            listener.onReceived(resultResponse, new ArrayList<com.zalvovan.ysdk.QQ.QQProfile>(), new ArrayList<com.zalvovan.ysdk.QQ.QQProfile>());
                            return;
                        }
                        
                        playerArray = jsonObj.getJSONObject("resultData").getJSONArray("players");

                        // Entries are skipped when they are not objects, lack a player ID
                        // (optString gives null) or a QQ ID (gives ""), or name a QQ ID missing
                        // from the map. For example, {"playerId":"p1","qqKey":"A"} with map key
                        // "A" sets A's player ID to p1.
                        for (int i = 0; i < playerArray.length(); i++) {
                            JSONObject player = playerArray.optJSONObject(i);
                            if (null == player) {
                                continue;
                            }

                            String playerId = player.optString("playerId", null);
                            String qqId = player.optString(getIdKey());

                            if (TextUtils.isEmpty(playerId) || TextUtils.isEmpty(qqId) || !QQProfileMap.containsKey(qqId)) {
                                continue;
                            }

                            QQProfileMap.get(qqId).setPlayerID(playerId);
                        }

                        responseQQFriendsSuccess(listener, QQProfileMap);

                    } catch (JSONException e) {
                        // A missing resultData or players value, or unparsable JSON, ends here
                        // with 196613 and empty lists.
                        e.printStackTrace();

                        Result resultResponse = new Result(196613, "No players data");
                        listener.onReceived(resultResponse, new ArrayList<QQ.QQProfile>(), new ArrayList<QQ.QQProfile>());
                        return;
                    }
                } else {
                    listener.onReceived(result, new ArrayList<QQ.QQProfile>(), new ArrayList<QQ.QQProfile>());
                }
            }
        };

        // The request sends the open IDs along with the session's player ID and game token to the
        // auth URL.
        ChannelNetwork.profiles(session.getUrl("authUrl"), session.getPlayerID(), getCode(), Configuration.getGameCode(), openIDArray, session.getGameToken(), httpTaskListener);
    }

    private void responseQQFriendsSuccess(final QQ.RequestFriendsListener listener, Map<String, QQ.QQProfile> profileList){
        // Profiles with a player ID go into the friend list and the rest into the non-friend list.
        // A null map counts as empty, and null entries are skipped. List order follows the map's
        // key iteration, which a HashMap does not fix. The listener always receives Success.
        List<QQ.QQProfile> friendList = new ArrayList<>();
        List<QQ.QQProfile> nonFriendList = new ArrayList<>();

        if (null == profileList)
            profileList = new HashMap<>();

        for (String key : profileList.keySet()) {
            QQ.QQProfile profile = profileList.get(key);
            if(null == profile) {
                Log.i(TAG, "profile is null");
                continue;
            }

            // 멤버 쉽 연동 안됨.
            if (TextUtils.isEmpty(profile.getPlayerID())) {
                nonFriendList.add(profile);
            } else {
                friendList.add(profile);
            }
        }

        Result result = new Result(0, "Success");
        ZalvovanLog.getBuddyList(friendList.size(), nonFriendList.size(), "msdkQQ");

        listener.onReceived(result, friendList, nonFriendList);
    }

    public void selectChannelConnectOption(Session.ChannelConnectOption cco, final Session.SelectChannelConnectOptionListener listener) {
        // Cancel turns switch-user off and reports success.
        if (cco.getType() == Session.ChannelConnectOptionType.Cancel) {
            YSDKImpl.getInstance().setWGSwitchUser(false);
            listener.onSelect(new Result(0, "Success"));
            return;
        }

        // Any option other than Cancel clears the stored ID and token, then turns switch-user on.
        // This path does not call the listener.
        Context context = ActivityManager.getInstance().getApplicationContext();

        // 계정 전환을 위해서 데이터 삭제!!!
        ChannelDataManager.setConnectedChannelID(context, getName(), null);
        ChannelDataManager.setChannelToken(context, getName(), null);
        YSDKImpl.getInstance().setWGSwitchUser(true);
    }

    private QQImpl() {}

    public static QQImpl getInstance() {
        // The holder class is initialized on the first getInstance call. JVM class initialization
        // then builds exactly one QQImpl, even with concurrent callers.
        return QQImplHolder.instance;
    }

    private static class QQImplHolder {
        static final QQImpl instance = new QQImpl();
    }
}
