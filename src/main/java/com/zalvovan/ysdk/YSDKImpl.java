/*
 * Bridges the host's IRequest session hooks to the YSDKApi library for QQ and WeChat sign-in,
 * sign-out and own-profile queries, through one process-wide instance returned by getInstance. The
 * host must pass an Activity to setmActivity before onCreatedSession. That method's main-thread
 * task registers the inner listeners and sets the initialized flag, which the sign-in, sign-out,
 * profile and pf calls check. Sign-in and profile requests store their callback in a single field
 * per kind and start a library call. The library answers through YSDKUserListener, which forwards
 * to any host UserListener and then to onLoginNotify or onRelationNotify; those invoke the stored
 * callback once and clear it. Tokens from a successful login are kept in fields for the getters
 * and getPayToken, and are cleared by a failed login or a sign-out.
 */
package com.zalvovan.ysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalvovan.Result;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.plugin.IRequest;
import com.zalvovan.util.Utils;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class YSDKImpl implements IRequest {

    private static final String TAG = "YSDKImpl";
    /**
     * Logged by the constructor and compared by isNewVersion, so changing this string makes the
     * next sign-in on each device report a new version once.
     */
    private static final String VERSION = "1.0.0.4007.2";
    /**
     * Fully qualified class name that print probes with Utils.containsClass before touching
     * YSDKApi.
     */
    private static final String PACKAGE_NAME = "com.tencent.ysdk.api.YSDKApi";
    /**
     * Passed as the first Result argument to tag results whose code comes from, or concerns, a
     * library response rather than a local check.
     */
    private static final String YSDK_DOMAIN = "YSDK_DOMAIN";

    /**
     * Keys looked up by the per-key getters below through Utils.getMetaDataString.
     */
    private static final String KEY_YSDK_KEY = "ysdk.key";
    private static final String KEY_OFFER_ID = "ysdk.offer.id";
    private static final String KEY_QQ_APP_ID = "ysdk.qq.app.id";
    private static final String KEY_QQ_APP_KEY = "ysdk.qq.app.key";
    private static final String KEY_WECHAT_APP_ID = "ysdk.wechat.app.id";
    private static final String KEY_WECHAT_APP_KEY = "ysdk.wechat.app.key";

    /**
     * The four token fields are written only by onLoginNotify from ret.token. A failed login
     * clears all of them, and logoutYSDK clears only the pair for the platform it signs out.
     */
    private String QQAccessToken;
    private String weChatAccessToken;
    private String weChatRefreshToken;
    private String payToken;
    private Activity mActivity;

    /**
     * Only the task posted by onCreatedSession sets this to true, and nothing resets it after
     * that, so once it is true every later onCreatedSession is a no-op.
     */
    private boolean initialized = false;

    /**
     * Private; the only instance comes from YSDKImplHolder through getInstance.
     */
    private YSDKImpl() {
        Log.i(TAG, "[Plug-in Version] YSDK : " + VERSION);
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Must be called before the task posted by onCreatedSession runs, or initialization aborts.
     * isNewVersion also uses this Activity as its Context.
     */
    public void setmActivity(Activity mActivity) {
        com.zalvovan.Log.v(TAG, "setting Activity ");
        this.mActivity = mActivity;
    }

    public Activity getmActivity() {
        return mActivity;
    }

    /**
     * Logs the library version only when the YSDKApi class can be found, so YSDKApi is never
     * referenced when the class is missing from the app.
     */
    public void print() {

        if (!Utils.containsClass(PACKAGE_NAME)) {
            return;
        }

        Log.i(TAG, "YSDK [Version] : " + YSDKApi.getVersion());
    }

    public String getQQAccessToken() {
        return QQAccessToken;
    }

    public String getWeChatAccessToken() {
        return weChatAccessToken;
    }

    /**
     * This getter and the five like it need no initialization; each returns null for a null
     * context and otherwise returns whatever Utils.getMetaDataString yields for its key.
     */
    public String getQQAppID(Context context) {
        if (context == null) {
            com.zalvovan.Log.e(TAG, "context is null");
            return null;
        }

        return Utils.getMetaDataString(context, KEY_QQ_APP_ID);
    }

    public String getWeChatAppID(Context context) {
        if (context == null) {
            com.zalvovan.Log.e(TAG, "context is null");
            return null;
        }

        return Utils.getMetaDataString(context, KEY_WECHAT_APP_ID);
    }

    public String getWeChatAppKey(Context context) {
        if (context == null) {
            com.zalvovan.Log.e(TAG, "context is null");
            return null;
        }

        return Utils.getMetaDataString(context, KEY_WECHAT_APP_KEY);
    }

    public String getQQAppKey(Context context) {
        if (context == null) {
            com.zalvovan.Log.e(TAG, "context is null");
            return null;
        }

        return Utils.getMetaDataString(context, KEY_QQ_APP_KEY);
    }

    public String getOfferID(Context context) {
        if (context == null) {
            com.zalvovan.Log.e(TAG, "context is null");
            return null;
        }

        return Utils.getMetaDataString(context, KEY_OFFER_ID);
    }

    public String getYSDKKey(Context context) {
        if (context == null) {
            com.zalvovan.Log.e(TAG, "context is null");
            return null;
        }

        return Utils.getMetaDataString(context, KEY_YSDK_KEY);
    }

    /**
     * Returns null before initialization. Otherwise it passes through the library value unchanged,
     * logging it even when it is null; getPf works the same way.
     */
    public String getPfKey() {
        if (!isInitialized()) {
            com.zalvovan.Log.e(TAG, "YSDK not initialized");
            return null;
        }

        String pfKey = YSDKApi.getPfKey();
        if (pfKey == null) {
            com.zalvovan.Log.d(TAG, "pfKey is null");
        }
        com.zalvovan.Log.d(TAG, "pfKey : " + pfKey);
        return pfKey;
    }

    public String getPf() {
        if (!isInitialized()) {
            com.zalvovan.Log.e(TAG, "YSDK not initialized");
            return null;
        }

        String pf = YSDKApi.getPf();
        if (pf == null) {
            com.zalvovan.Log.d(TAG, "pf is null");
        }
        com.zalvovan.Log.d(TAG, "pf : " + pf);
        return pf;
    }

    /**
     * Maps a channel string to a stored token: "msdkQQ" gives the QQ pay token (type 2) and
     * "msdkWeChat" gives the WeChat access token (type 3). Any other channel, including null,
     * gives null. The context is only null-checked. For example, after a QQ login whose tokens
     * held type 2 value "p", getPayToken(ctx, "msdkQQ") returns "p".
     */
    public String getPayToken(Context context, String channel) {
        if (context == null) {
            com.zalvovan.Log.e(TAG, "context is null");
            return null;
        }

        if (!isInitialized()) {
            com.zalvovan.Log.e(TAG, "YSDK not initialized");
            return null;
        }

        if ("msdkQQ".equals(channel)) {
            com.zalvovan.Log.v(TAG, "payToken(QQ) returned");
            return payToken;
        } else if ("msdkWeChat".equals(channel)) {
            com.zalvovan.Log.v(TAG, "weChatAccessToken returned");
            return weChatAccessToken;
        } else {
            com.zalvovan.Log.v(TAG, "channel null");
            return null;
        }
    }

    /**
     * The host listener sees every user event before the internal handlers do; passing null stops
     * the forwarding without affecting the internal handling.
     */
    public void setYSDKUserListener(UserListener listener) {
        userListener = listener;
        com.zalvovan.Log.v(TAG, "userListener was set");
    }

    private UserListener userListener;

    /**
     * The host crash listener supplies the extra crash message and data; without one,
     * YSDKBuglyListener returns defaults.
     */
    public void setYSDKBuglyListener(BuglyListener listener) {
        buglyListener = listener;
        com.zalvovan.Log.v(TAG, "buglyListener was set");
    }

    private BuglyListener buglyListener;

    /**
     * Registered with YSDKApi in onCreatedSession. Login and relation events go first to the host
     * listener and then to onLoginNotify or onRelationNotify, which resolve pending callbacks;
     * wakeup events are only forwarded.
     */
    public class YSDKUserListener implements UserListener {
        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            com.zalvovan.Log.d(TAG, "OnLoginNotify");
            if (userListener != null) {
                userListener.OnLoginNotify(ret);
            }

            onLoginNotify(ret);
        }

        @Override
        public void OnWakeupNotify(WakeupRet ret) {
            com.zalvovan.Log.d(TAG, "OnWakeupNotify : " + ret);
            if (userListener != null) {
                userListener.OnWakeupNotify(ret);
            }
        }

        @Override
        public void OnRelationNotify(UserRelationRet ret) {
            com.zalvovan.Log.d(TAG, "OnRelationNotify");
            if (userListener != null) {
                userListener.OnRelationNotify(ret);
            }

            onRelationNotify(ret);
        }
    }

    /**
     * Registered with YSDKApi in onCreatedSession; delegates crash extras to the host's
     * BuglyListener when one is set.
     */
    public class YSDKBuglyListener implements BuglyListener {

        @Override
        public String OnCrashExtMessageNotify() {
            com.zalvovan.Log.d(TAG, "OnCrashExtMessageNotify");
            if (buglyListener != null) {
                return buglyListener.OnCrashExtMessageNotify();
            }

            return null;
        }

        @Override
        public byte[] OnCrashExtDataNotify() {
            if (buglyListener != null) {
                return buglyListener.OnCrashExtDataNotify();
            }

            // Without a host listener the crash data is an empty array, while the message method
            // above returns null.
            return new byte[]{};
        }
    }

    /**
     * This and the other empty IRequest hooks below do nothing here; onCreatedSession is the only
     * hook with work to do.
     */
    @Override
    public void onResume() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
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
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * The work is posted to the main looper, so it runs after this method returns; a caller that
     * checks isInitialized right away can still see false.
     */
    @Override
    public void onCreatedSession() {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {

            @Override
            public void run() {
                // Guards against a second registration when the host reports session creation more
                // than once.
                if (YSDKImpl.this.isInitialized()) {
                    com.zalvovan.Log.e(TAG, "already initialized ysdk");
                    return;
                }

                YSDKImpl.this.initialized = false;

                // Leaves the flag false, so a later onCreatedSession can retry once setmActivity
                // has been called.
                if (YSDKImpl.this.mActivity == null) {
                    com.zalvovan.Log.e(TAG, "activity is null. initialize fail");
                    return;
                }

                // The listeners are registered before the flag turns true, so any request the flag
                // lets through already has its answer path in place.
                YSDKApi.setUserListener(new YSDKUserListener());
                YSDKApi.setBuglyListener(new YSDKBuglyListener());

                YSDKImpl.this.initialized = true;
                com.zalvovan.Log.i(TAG, "ysdk initialize success");
            }
        });
    }

    @Override
    public void onInitializedSession() {
    }

    @Override
    public void onUpdatedSession(int state) {
    }

    @Override
    public void onSignedSession() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Compares the version stored by YSDKDataManager with VERSION and writes VERSION on a
     * mismatch, so only the first call after a change returns true and later calls return false.
     */
    boolean isNewVersion(Context context) {
        if (YSDKDataManager.getVersion(context).equals(VERSION)) {
            return false;
        }

        YSDKDataManager.setVersion(context, VERSION);
        return true;
    }

    /**
     * On success userKey is the login's open_id and token is the platform access token; early
     * local failures pass null for both.
     */
    public interface SignInCallback {
        void onSignIn(Result result, String userKey, String token);
    }

    /**
     * One pending slot per platform. A second sign-in before the first answer replaces the earlier
     * callback, which is then never called.
     */
    private SignInCallback QQSignInCallback;
    private SignInCallback weChatSignInCallback;

    /**
     * Checks run in order: initialization, new-version report, then QQ install check, and only
     * then is the login started. Failures are reported synchronously with code 196611.
     */
    public void QQSignIn(SignInCallback signInCallback) {

        if (!isInitialized()) {
            com.zalvovan.Log.e(TAG, "YSDK not initialized");

            if (signInCallback != null) {
                Result result = new Result(196611, "YSDK not initialized");
                signInCallback.onSignIn(result, null, null);
            }
            return;
        }

        // Runs before the install check, so a new version is reported even when the QQ app is
        // missing.
        if (isNewVersion(mActivity)) {
            YSDKLog.sendNewVersion("YSDK", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }

        if (!YSDKApi.isPlatformInstalled(ePlatform.QQ)) {
            com.zalvovan.Log.e(TAG, "QQ App not Installed");
            if (signInCallback != null) {
                Result result = new Result(196611, "QQ App not Installed");
                signInCallback.onSignIn(result, null, null);
            }
            return;
        }

        // With a null callback the QQ login is not started at all.
        if (signInCallback == null) {
            com.zalvovan.Log.w(TAG, "signInCallback is null");
        } else {
            com.zalvovan.Log.v(TAG, "previous QQSignInCallback : " + QQSignInCallback);
            QQSignInCallback = signInCallback;
            com.zalvovan.Log.v(TAG, "after QQSignInCallback : " + QQSignInCallback);
            com.zalvovan.Log.v(TAG, "QQSignInCallback was set");
            YSDKApi.login(ePlatform.QQ);
        }
    }

    public void WeChatSignIn(SignInCallback signInCallback) {

        if (!isInitialized()) {
            com.zalvovan.Log.e(TAG, "YSDK not initialized");

            if (signInCallback != null) {
                Result result = new Result(196611, "YSDK not initialized");
                signInCallback.onSignIn(result, null, null);
            }
            return;
        }

        if (isNewVersion(mActivity)) {
            YSDKLog.sendNewVersion("YSDK", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }

        if (!YSDKApi.isPlatformInstalled(ePlatform.WX)) {
            com.zalvovan.Log.e(TAG, "WeChat App not Installed");
            if (signInCallback != null) {
                Result result = new Result(196611, "WeChat App not Installed");
                signInCallback.onSignIn(result, null, null);
            }
            return;
        }

        // Unlike the QQ path, a null callback still lets the WeChat login start below; its result
        // then reaches only the host UserListener.
        if (signInCallback == null) {
            com.zalvovan.Log.w(TAG, "signInCallback is null");
        } else {
            com.zalvovan.Log.v(TAG, "previous WeChatSignInCallback : " + weChatSignInCallback);
            weChatSignInCallback = signInCallback;
            com.zalvovan.Log.v(TAG, "after WeChatSignInCallback : " + weChatSignInCallback);
            com.zalvovan.Log.v(TAG, "WeChatSignInCallback was set");
        }

        YSDKApi.login(ePlatform.WX);
    }

    /**
     * Auto sign-in slots; onLoginNotify resolves them alongside the interactive slots of the same
     * platform.
     */
    private SignInCallback QQAutoSignInCallback;
    private SignInCallback weChatAutoSignInCallback;

    /**
     * Completes synchronously: the stored login record is read and handed straight to
     * onLoginNotify, with no login UI.
     */
    public void autoQQSignIn(SignInCallback signInCallback) {
        if (!isInitialized()) {
            com.zalvovan.Log.e(TAG, "YSDK not initialized");

            if (signInCallback != null) {
                Result result = new Result(196611, "YSDK not initialized");
                signInCallback.onSignIn(result, null, null);
            }

            return;
        }

        if (signInCallback == null) {
            com.zalvovan.Log.w(TAG, "signInCallback is null");
        } else {
            com.zalvovan.Log.v(TAG, "previous QQAutoSignInCallback : " + QQAutoSignInCallback);
            QQAutoSignInCallback = signInCallback;
            com.zalvovan.Log.v(TAG, "after QQAutoSignInCallback : " + QQAutoSignInCallback);
            com.zalvovan.Log.v(TAG, "QQAutoSignInCallback was set");
        }

        // Dispatch follows the platform in the stored record. If the record is for WeChat, the
        // WeChat slots are resolved and QQAutoSignInCallback stays pending. A record with a
        // nonzero flag makes onLoginNotify call YSDKApi.logout and clear every token.
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        onLoginNotify(ret);
    }

    /**
     * Same flow as autoQQSignIn, with the WeChat auto slot.
     */
    public void autoWeChatSignIn(SignInCallback signInCallback) {
        if (!isInitialized()) {
            com.zalvovan.Log.e(TAG, "YSDK not initialized");

            if (signInCallback != null) {
                Result result = new Result(196611, "YSDK not initialized");
                signInCallback.onSignIn(result, null, null);
            }

            return;
        }

        if (signInCallback == null) {
            com.zalvovan.Log.w(TAG, "signInCallback is null");
        } else {
            com.zalvovan.Log.v(TAG, "previous WeChatAutoSignInCallback : " + weChatAutoSignInCallback);
            weChatAutoSignInCallback = signInCallback;
            com.zalvovan.Log.v(TAG, "after WeChatAutoSignInCallback : " + weChatAutoSignInCallback);
            com.zalvovan.Log.v(TAG, "WeChatAutoSignInCallback was set");
        }

        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        onLoginNotify(ret);
    }

    /**
     * Not stored in a field; the anonymous listener in logoutYSDK captures it.
     */
    public interface SignOutCallback {
        void onSignOut(Result result);
    }

    /**
     * Fails synchronously with code 196611 before initialization; otherwise signs out only if the
     * current user is on QQ.
     */
    public void signOutQQ(SignOutCallback signOutCallback) {
        if (!isInitialized()) {
            com.zalvovan.Log.e(TAG, "YSDK not initialized");

            if (signOutCallback != null) {
                signOutCallback.onSignOut(new Result(196611, "YSDK not initialized"));
            }

            return;
        }

        logoutYSDK(ePlatform.QQ, signOutCallback);
    }

    public void signOutWeChat(SignOutCallback signOutCallback) {
        if (!isInitialized()) {
            com.zalvovan.Log.e(TAG, "YSDK not initialized");

            if (signOutCallback != null) {
                signOutCallback.onSignOut(new Result(196611, "YSDK not initialized"));
            }

            return;
        }

        logoutYSDK(ePlatform.WX, signOutCallback);
    }

    /**
     * Asks the library who is signed in, then logs out only when that user's platform matches the
     * requested one. The callback fires from inside the query response.
     */
    private void logoutYSDK(final ePlatform platform, final SignOutCallback signOutCallback) {
        com.zalvovan.Log.d(TAG, "logout YSDK");
        YSDKApi.queryUserInfo(platform, new UserRelationListener() {
            @Override
            public void OnRelationNotify(UserRelationRet ret) {
                com.zalvovan.Log.v(TAG, "queryUserInfo : " + (ret != null ? String.valueOf(ret.flag) : "null"));

                // Remains the answer when ret is null, or when flag 0 names the other platform.
                // For example, signOutQQ while WeChat is signed in sees flag 0 and platform 2, so
                // it skips logout and reports code 65537.
                Result result = new Result(65537, "Logout() called, but return false");
                if (ret != null) {
                    switch (ret.flag) {
                        case 0:
                            // 1: QQ, 2: WeChat
                            switch (ret.platform) {
                                case 1:
                                    if (platform == ePlatform.QQ) {
                                        result = new Result(0, "Success");
                                        YSDKApi.logout();
                                        com.zalvovan.Log.d(TAG, "logout");

                                        payToken = null;
                                        QQAccessToken = null;
                                    }
                                    break;
                                case 2:
                                    if (platform == ePlatform.WX) {
                                        result = new Result(0, "Success");
                                        YSDKApi.logout();
                                        com.zalvovan.Log.d(TAG, "logout");

                                        weChatAccessToken = null;
                                        weChatRefreshToken = null;
                                    }
                                    break;
                            }
                            break;
                        case 3100:
                            // no user is signed in
                            result = new Result(0, "Success");
                            com.zalvovan.Log.d(TAG, "nothing to logout");
                            break;
                        default:
                            // Any other flag is passed on with the library's own code and message
                            // under YSDK_DOMAIN.
                            result = new Result(YSDK_DOMAIN, ret.flag, ret.msg);
                            break;
                    }
                }

                if (signOutCallback != null) {
                    signOutCallback.onSignOut(result);
                } else {
                    com.zalvovan.Log.d(TAG, "signOutCallback null");
                }
            }
        });
    }

    /**
     * Each failure path still hands the callback a non-null empty profile, or empty list and map,
     * so receivers need not null-check them.
     */
    public interface RequestQQProfileCallback {
        void onResponse(Result result, QQ.QQProfile profile);
    }

    public interface RequestQQFriendsCallback {
        void onResponse(Result result, ArrayList<String> friendList, HashMap<String, QQ.QQProfile> friendProfileList);
    }

    public interface RequestWeChatProfileCallback {
        void onResponse(Result result, WeChat.WeChatProfile profile);
    }

    public interface RequestWeChatFriendsCallback {
        void onResponse(Result result, ArrayList<String> friendList, HashMap<String, WeChat.WeChatProfile> friendProfileList);
    }

    /**
     * Stores the callback, which may be null and then clears any pending one, then queries without
     * a listener, so the answer arrives through YSDKUserListener.OnRelationNotify.
     */
    public void requestMyProfileQQ(RequestQQProfileCallback qqRequestProfileCallback) {
        if (!isInitialized()) {
            com.zalvovan.Log.e(TAG, "YSDK not initialized");

            if (qqRequestProfileCallback != null) {
                qqRequestProfileCallback.onResponse(new Result(196611, "YSDK not initialized"), new QQ.QQProfile());
            }

            return;
        }

        com.zalvovan.Log.v(TAG, "previous QQRequestProfileCallback : " + QQRequestProfileCallback);
        QQRequestProfileCallback = qqRequestProfileCallback;
        com.zalvovan.Log.v(TAG, "after QQRequestProfileCallback : " + QQRequestProfileCallback);
        com.zalvovan.Log.v(TAG, "QQRequestProfileCallback was set");

        YSDKApi.queryUserInfo(ePlatform.QQ);
    }

    /**
     * Same flow as requestMyProfileQQ for WeChat.
     */
    public void requestMyProfileWeChat(RequestWeChatProfileCallback weChatProfileCallback) {
        if (!isInitialized()) {
            com.zalvovan.Log.e(TAG, "YSDK not initialized");

            if (weChatProfileCallback != null) {
                weChatProfileCallback.onResponse(new Result(196611, "YSDK not initialized"), new WeChat.WeChatProfile());
            }

            return;
        }

        com.zalvovan.Log.v(TAG, "previous WeChatRequestProfileCallback : " + WeChatRequestProfileCallback);
        WeChatRequestProfileCallback = weChatProfileCallback;
        com.zalvovan.Log.v(TAG, "after WeChatRequestProfileCallback : " + WeChatRequestProfileCallback);
        com.zalvovan.Log.v(TAG, "WeChatRequestProfileCallback was set");

        YSDKApi.queryUserInfo(ePlatform.WX);
    }

    /**
     * Pending relation callbacks; each is cleared right after it fires so it runs at most once.
     */
    private RequestQQProfileCallback QQRequestProfileCallback;
    private RequestQQFriendsCallback QQRequestFriendsCallback;
    private RequestWeChatProfileCallback WeChatRequestProfileCallback;
    private RequestWeChatFriendsCallback WeChatRequestFriendsCallback;

    /**
     * Sends one error result to every pending relation callback of both platforms with empty data.
     * An error on one platform's query therefore also completes a request pending on the other.
     */
    private void responseRelationIsError(Result result) {
        if (QQRequestProfileCallback != null) {
            QQRequestProfileCallback.onResponse(result, new QQ.QQProfile());
            QQRequestProfileCallback = null;
        }

        if (QQRequestFriendsCallback != null) {
            ArrayList<String> friendIDList = new ArrayList<>();
            HashMap<String, QQ.QQProfile> friendProfileList = new HashMap<>();
            QQRequestFriendsCallback.onResponse(result, friendIDList, friendProfileList);
            QQRequestFriendsCallback = null;
        }

        if (WeChatRequestProfileCallback != null) {
            WeChatRequestProfileCallback.onResponse(result, new WeChat.WeChatProfile());
            WeChatRequestProfileCallback = null;
        }

        if (WeChatRequestFriendsCallback != null) {
            ArrayList<String> friendIDList = new ArrayList<>();
            HashMap<String, WeChat.WeChatProfile> friendProfileList = new HashMap<>();
            WeChatRequestFriendsCallback.onResponse(result, friendIDList, friendProfileList);
            WeChatRequestFriendsCallback = null;
        }
    }

    /**
     * Shared by the library login event and the auto sign-in paths. It updates tokens from the
     * result, then resolves the sign-in slots chosen by ret.platform.
     */
    private void onLoginNotify(UserLoginRet ret) {
        // With no result there is no platform to choose, so all four sign-in slots receive the
        // same error.
        if (ret == null) {
            com.zalvovan.Log.e(TAG, "OnLoginNotify. ret is null");

            if (QQSignInCallback != null) {
                Result result = new Result(YSDK_DOMAIN, 65537, "ret is null");
                QQSignInCallback.onSignIn(result, null, null);
                QQSignInCallback = null;
            }

            if (QQAutoSignInCallback != null) {
                Result result = new Result(YSDK_DOMAIN, 65537, "ret is null");
                QQAutoSignInCallback.onSignIn(result, null, null);
                QQAutoSignInCallback = null;
            }

            if (weChatSignInCallback != null) {
                Result result = new Result(YSDK_DOMAIN, 65537, "ret is null");
                weChatSignInCallback.onSignIn(result, null, null);
                weChatSignInCallback = null;
            }

            if (weChatAutoSignInCallback != null) {
                Result result = new Result(YSDK_DOMAIN, 65537, "ret is null");
                weChatAutoSignInCallback.onSignIn(result, null, null);
                weChatAutoSignInCallback = null;
            }

            return;
        }

        com.zalvovan.Log.d(TAG, "OnLoginNotify : " + ret.toString());

        // ePlatform.getEnum maps the numeric platform; a value that is neither QQ nor WX falls to
        // the last branch below.
        ePlatform platform = ePlatform.getEnum(ret.platform);
        com.zalvovan.Log.v(TAG, "EPlatform : " + platform);

        String userKey = ret.open_id;
        com.zalvovan.Log.d(TAG, "userKey : " + userKey);

        int flag = ret.flag;
        com.zalvovan.Log.d(TAG, "flag : " + flag);

        Result result;
        // A failed login is followed by an explicit YSDK logout, and the stored tokens go with it,
        // so the callback below gets a null token.
        if (flag != 0) {
            YSDKApi.logout();
            QQAccessToken = null;
            payToken = null;
            weChatAccessToken = null;
            weChatRefreshToken = null;
            result = new Result(YSDK_DOMAIN, flag, ret.msg);
        } else {
            // Only token types present in ret.token are overwritten; the rest keep earlier values,
            // so WeChat tokens survive a later QQ login.
            result = new Result(0, "Success");

            // token types: 1 QQ access, 2 QQ pay, 3 WeChat access, 4 WeChat refresh
            for (UserToken token : ret.token) {
                if (token.type == 1) {
                    QQAccessToken = token.value;
                    com.zalvovan.Log.d(TAG, "QQAccessToken received");
                } else if (token.type == 2) {
                    payToken = token.value;
                    com.zalvovan.Log.d(TAG, "payToken received");
                } else if (token.type == 3) {
                    weChatAccessToken = token.value;
                    com.zalvovan.Log.d(TAG, "weChatAccessToken received");
                } else if (token.type == 4) {
                    weChatRefreshToken = token.value;
                    com.zalvovan.Log.d(TAG, "weChatRefreshToken received");
                } else {
                    com.zalvovan.Log.d(TAG, "this is not QQToken");
                }
            }
        }

        // For example, flag 0 on QQ with tokens type 1 "a" and type 2 "b" gives both QQ slots
        // (Success, open_id, "a") and leaves payToken as "b".
        if (platform == ePlatform.QQ) {
            if (QQSignInCallback != null) {
                QQSignInCallback.onSignIn(result, userKey, QQAccessToken);
                QQSignInCallback = null;
            }

            if (QQAutoSignInCallback != null) {
                QQAutoSignInCallback.onSignIn(result, userKey, QQAccessToken);
                QQAutoSignInCallback = null;
            }
        } else if (platform == ePlatform.WX) {
            if (weChatSignInCallback != null) {
                weChatSignInCallback.onSignIn(result, userKey, weChatAccessToken);
                weChatSignInCallback = null;
            }

            if (weChatAutoSignInCallback != null) {
                weChatAutoSignInCallback.onSignIn(result, userKey, weChatAccessToken);
                weChatAutoSignInCallback = null;
            }
        } else {
            // An unrecognized platform resolves all four slots with the same result, each getting
            // its own platform's current token.
            com.zalvovan.Log.d(TAG, "error ePlatform = " + platform);

            if (QQSignInCallback != null) {
                QQSignInCallback.onSignIn(result, userKey, QQAccessToken);
                QQSignInCallback = null;
            }

            if (QQAutoSignInCallback != null) {
                QQAutoSignInCallback.onSignIn(result, userKey, QQAccessToken);
                QQAutoSignInCallback = null;
            }

            if (weChatSignInCallback != null) {
                weChatSignInCallback.onSignIn(result, userKey, weChatAccessToken);
                weChatSignInCallback = null;
            }

            if (weChatAutoSignInCallback != null) {
                weChatAutoSignInCallback.onSignIn(result, userKey, weChatAccessToken);
                weChatAutoSignInCallback = null;
            }
        }
    }

    /**
     * Answers profile requests. flag 0 resolves only the slot of the reported platform, and any
     * other flag goes to responseRelationIsError.
     */
    private void onRelationNotify(UserRelationRet ret) {
        if (ret == null) {
            com.zalvovan.Log.e(TAG, "onRelationNotify. ret is null");
            responseRelationIsError(new Result(YSDK_DOMAIN, 65537, "ret is null"));
            return;
        }

        com.zalvovan.Log.d(TAG, "onRelationNotify : " + ret.toString());

        ePlatform platform = ePlatform.getEnum(ret.platform);
        com.zalvovan.Log.v(TAG, "EPlatform : " + platform);

        String des = ret.msg;
        int flag = ret.flag;
        com.zalvovan.Log.v(TAG, "Desc 0: " + des);

        if (flag == 0) {
            com.zalvovan.Log.v(TAG, "request Success");
            if (platform == ePlatform.QQ) {
                Vector<PersonInfo> vList = ret.persons;
                QQ.QQProfile profile = new QQ.QQProfile();
                Result result = null;

                // Exactly one person is expected for an own-profile query. For example, two
                // persons give code 65538 with "expected persons size 1. but 2", and the callback
                // still gets an empty profile.
                if (vList == null) {
                    com.zalvovan.Log.e(TAG, "persons is null");
                    result = new Result(YSDK_DOMAIN, 65538, "persons is null");
                } else if (vList.size() == 1) {
                    PersonInfo self = vList.get(0);
                    com.zalvovan.Log.v(TAG, "PersonInfo : " + self);

                    profile.parse(self);
                    result = new Result(0, "Success");
                } else {
                    String errorMessage = "expected persons size 1. but " + vList.size();
                    com.zalvovan.Log.e(TAG, errorMessage);
                    result = new Result(YSDK_DOMAIN, 65538, errorMessage);
                }

                if (QQRequestProfileCallback != null) {
                    QQRequestProfileCallback.onResponse(result, profile);
                    QQRequestProfileCallback = null;
                }
            } else if (platform == ePlatform.WX) {
                Vector<PersonInfo> vList = ret.persons;
                WeChat.WeChatProfile profile = new WeChat.WeChatProfile();
                Result result = null;

                if (vList == null) {
                    com.zalvovan.Log.e(TAG, "persons is null");
                    result = new Result(YSDK_DOMAIN, 65538, "persons is null");
                } else if (vList.size() == 1) {
                    PersonInfo self = vList.get(0);
                    com.zalvovan.Log.v(TAG, "PersonInfo : " + self);

                    profile.parse(self);
                    result = new Result(0, "Success");
                } else {
                    String errorMessage = "expected persons size 1. but " + vList.size();
                    com.zalvovan.Log.e(TAG, errorMessage);
                    result = new Result(YSDK_DOMAIN, 65538, errorMessage);
                }

                if (WeChatRequestProfileCallback != null) {
                    WeChatRequestProfileCallback.onResponse(result, profile);
                    WeChatRequestProfileCallback = null;
                }
            } else {
                // With flag 0 and an unrecognized platform, nothing is resolved and pending
                // callbacks stay until a later response.
                com.zalvovan.Log.i(TAG, "Desc = " + des);
            }
        } else {
            responseRelationIsError(new Result(YSDK_DOMAIN, flag, des));
        }
    }

    /**
     * Passes the boolean straight to YSDKApi.switchUser and does not check initialization.
     */
    public void setWGSwitchUser(boolean b){
        com.zalvovan.Log.i(TAG, "diff - UserChoice :" + b);
        YSDKApi.switchUser(b);
    }

    /**
     * Holder idiom: the instance is built when getInstance first loads this class, and JVM class
     * initialization ensures the constructor runs once.
     */
    private static class YSDKImplHolder {
        static final YSDKImpl instance = new YSDKImpl();
    }

    public static YSDKImpl getInstance() {
        return YSDKImplHolder.instance;
    }
}
