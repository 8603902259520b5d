/*
 * Bridges the game's plug-in request interface to the MSDK WGPlatform API for QQ and WeChat
 * sign-in, sign-out, profile and friend queries, and pay tokens. One instance from getInstance is
 * given the Activity, then onCreatedSession reads keys from meta-data and initializes WGPlatform
 * with an MSDKObserver. Each request checks initialization, stores its callback in a per-kind
 * field and starts the platform call. MSDKObserver's login and relation handlers later call that
 * callback once and clear it. Tokens from sign-in are cached for the getters and getPayToken, and
 * sign-out clears them.
 */
package com.zalvovan.msdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.zalvovan.Result;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.plugin.IRequest;
import com.zalvovan.util.Utils;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.CardRet;
import com.tencent.msdk.api.LocationRet;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.ShareRet;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.api.WakeupRet;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.db.QQLoginModel;
import com.tencent.msdk.db.WxLoginModel;
import com.tencent.msdk.login.LoginInfoManager;
import com.tencent.msdk.login.LoginManager;
import com.tencent.msdk.pf.WGPfManager;
import com.tencent.msdk.remote.api.PersonInfo;
import com.tencent.msdk.remote.api.RelationRet;
import com.tencent.msdk.stat.Stat;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Implements IRequest so the host can forward Activity lifecycle and session events here; the
 * permission, configuration and most session hooks are empty and do nothing.
 */
public class MSDKImpl implements IRequest {

    private static final String TAG = MSDKImpl.class.getSimpleName();
    /**
     * Plug-in version: logged by the constructor, compared with the stored value in isNewVersion,
     * and sent through MSDKLog.sendNewVersion when the two differ.
     */
    private static final String VERSION = "1.0.0.4007.6";
    /**
     * Class name that print checks with Utils.containsClass, so WGGetVersion is only called when
     * that check passes.
     */
    private static final String PACKAGE_NAME = "com.tencent.msdk.api.WGPlatform";
    /**
     * Set through setmActivity and read by the initialization task in onCreatedSession, by
     * onDestroy, and as the context for isNewVersion during explicit sign-in.
     */
    private Activity mActivity;
    /**
     * Optional app observer. MSDKObserver reads this field at each event, so it may be set before
     * or after initialization, and each event reaches whichever observer is set at that moment.
     */
    private WGPlatformObserver wgPlatformObserver;
    /**
     * -1 means not set, and initialization then passes 16777215 to WGSetPermission; any other
     * value is passed as is. It is read only during initialization, and initialization succeeds at
     * most once, so changes made after that are never applied.
     */
    private int permission = -1;
    /**
     * Becomes true only at the end of a successful initialization task and is never set back to
     * false, so every guarded method reports an error or does nothing until then.
     */
    private boolean initialized = false;

    // key of meta-data
    private static final String KEY_QQ_APP_ID = "msdk.qq.app.id";
    private static final String KEY_WECHAT_APP_ID = "msdk.wechat.app.id";
    private static final String KEY_QQ_APP_KEY = "msdk.qq.app.key";
    private static final String KEY_OFFER_ID = "msdk.offer.id";
    private static final String KEY_MSDK_KEY = "msdk.key";
    private static final String KEY_WECHAT_APP_KEY = "msdk.wechat.app.key";

    /**
     * Pending callbacks, one slot for each kind of request. A new request replaces any callback
     * still waiting in its slot, and the replaced callback is never called. The notify handlers
     * call a slot at most once and then set it to null.
     */
    private SignInCallback QQSignInCallback;
    private SignInCallback WeChatSignInCallback;
    private SignInCallback QQAutoSignInCallback;
    private SignInCallback WeChatAutoSignInCallback;
    private RequestQQProfileCallback QQRequestProfileCallback;
    private RequestQQFriendsCallback QQRequestFriendsCallback;
    private RequestWeChatProfileCallback WeChatRequestProfileCallback;
    private RequestWeChatFriendsCallback WeChatRequestFriendsCallback;

    /**
     * Tokens cached from login notifications. Each keeps its value until a later successful login
     * sets that token type, or until the matching sign-out succeeds.
     */
    private String QQAccessToken;
    private String payToken;
    private String WeChatAccessToken;
    private String weChatRefreshToken;

    /**
     * Private, so the only instance comes from the holder; it logs the plug-in version once, when
     * it is created.
     */
    private MSDKImpl() {
        Log.i(TAG, "[Plug-in Version] MSDK : " + VERSION);
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Must be called before the task posted by onCreatedSession runs; otherwise initialization
     * logs an error and stops.
     */
    public void setmActivity(Activity activity) {
        com.zalvovan.Log.v(TAG, "setting Activity ");
        this.mActivity = activity;
    }

    public Activity getmActivity() {
        return mActivity;
    }

    public void print() {
        if (Utils.containsClass(PACKAGE_NAME)) {
            Log.i(TAG, "MSDK [Version] : " + WGPlatform.WGGetVersion());
        }
    }

    public String getQQAccessToken() {
        return QQAccessToken;
    }
    public String getWeChatAccessToken() {
        return WeChatAccessToken;
    }

    /**
     * Returns null and logs when the context is null; otherwise returns whatever
     * Utils.getMetaDataString gives for the key. The other meta-data getters below follow the same
     * pattern with their own keys.
     */
    public String getQQAppID(Context context) {
        String QQAppID = null;
        if (context == null) {
            com.zalvovan.Log.e(TAG, "context is null");
        } else {
            QQAppID = Utils.getMetaDataString(context, KEY_QQ_APP_ID);
        }
        return QQAppID;
    }

    public String getWeChatAppID(Context context) {
        String WeChatAppID = null;
        if (context == null) {
            com.zalvovan.Log.e(TAG, "context is null");
        } else {
            WeChatAppID = Utils.getMetaDataString(context, KEY_WECHAT_APP_ID);
        }
        return WeChatAppID;
    }

    public String getWeChatAppKey(Context context) {
        String WeChatAppKey = null;
        if (context == null) {
            com.zalvovan.Log.e(TAG, "context is null");
        } else {
            WeChatAppKey = Utils.getMetaDataString(context, KEY_WECHAT_APP_KEY);
        }
        return WeChatAppKey;
    }

    public String getQQAppKey(Context context) {
        String QQAppKey = null;
        if (context == null) {
            com.zalvovan.Log.e(TAG, "context is null");
        } else {
            QQAppKey = Utils.getMetaDataString(context, KEY_QQ_APP_KEY);
        }
        return QQAppKey;
    }

    public String getOfferID(Context context) {
        String offerID = null;
        if (context == null) {
            com.zalvovan.Log.e(TAG, "context is null");
        } else {
            offerID = Utils.getMetaDataString(context, KEY_OFFER_ID);
        }
        return offerID;
    }

    public String getMSDKKey(Context context) {
        String MSDKKey = null;
        if (context == null) {
            com.zalvovan.Log.e(TAG, "context is null");
        } else {
            MSDKKey = Utils.getMetaDataString(context, KEY_MSDK_KEY);
        }
        return MSDKKey;
    }

    /**
     * Returns null before initialization. After initialization it returns the WGGetPfKey value,
     * and that value is logged even when it is null.
     */
    public String getPfKey() {
        String pfKey;
        if (!isInitialized()) {
            com.zalvovan.Log.e(TAG, "MSDK not initialized");
            return null;
        }
        pfKey = WGPlatform.WGGetPfKey();
        if (pfKey == null) {
            com.zalvovan.Log.d(TAG, "pfKey is null");
        }
        com.zalvovan.Log.d(TAG, "pfKey : " + pfKey);
        return pfKey;
    }

    /**
     * Returns null before initialization; otherwise extra is passed unchanged to WGGetPf.
     */
    public String getPf(String extra) {
        String pf;
        if (!isInitialized()) {
            com.zalvovan.Log.e(TAG, "MSDK not initialized");
            return null;
        }

        pf = WGPlatform.WGGetPf(extra);
        if (pf == null) {
            com.zalvovan.Log.d(TAG, "pf is null");
        }
        com.zalvovan.Log.d(TAG, "pf : " + pf);
        return pf;
    }

    /**
     * Checks run in order: null context, then not initialized, then channel. "msdkQQ" returns the
     * cached payToken and "msdkWeChat" returns the cached WeChat access token. Any other channel,
     * null included, gives null. Both tokens are set only by onLoginNotify, so they stay null
     * until a successful login notification arrives.
     */
    public String getPayToken(Context context, String channel) {
        String token = null;
        if (context == null) {
            com.zalvovan.Log.e(TAG, "context is null");
        } else if(!isInitialized()) {
            com.zalvovan.Log.e(TAG, "MSDK not initialized");
        } else if ("msdkQQ".equals(channel)) {
            token = payToken;
            com.zalvovan.Log.v(TAG, "payToken(QQ) requested");
        } else if ("msdkWeChat".equals(channel)) {
            token = WeChatAccessToken;
            com.zalvovan.Log.v(TAG, "weChatAccessToken requested");
        } else {
            com.zalvovan.Log.v(TAG, "channel null");
        }
        return token;
    }

    /**
     * Holder idiom: the instance is created when MSDKImplHolder is first loaded, which happens on
     * the first getInstance call.
     */
    public static MSDKImpl getInstance() {
        return MSDKImplHolder.instance;
    }

    private static class MSDKImplHolder {
        static final MSDKImpl instance = new MSDKImpl();
    }

    public void setWGPlatformObserver(WGPlatformObserver observer) {
        com.zalvovan.Log.v(TAG, "previous wgPlatformObserver : " + wgPlatformObserver);
        wgPlatformObserver = observer;
        com.zalvovan.Log.v(TAG, "after wgPlatformObserver : " + wgPlatformObserver);
        com.zalvovan.Log.v(TAG, "wgPlatformObserver was set");
    }

    /**
     * Only stores the flag; see the permission field for when and whether it takes effect.
     */
    public void setWGSetPermission(int flag) {
        com.zalvovan.Log.v(TAG, "previous permission : " + permission);
        permission = flag;
        com.zalvovan.Log.v(TAG, "after permission : " + flag);
        com.zalvovan.Log.v(TAG, "permission was set");
    }

    /**
     * This and the lifecycle forwards below do nothing until initialization has succeeded.
     */
    @Override
    public void onStop() {
        if (!isInitialized()) {
            return;
        }
        WGPlatform.onStop();
    }

    @Override
    public void onResume() {
        if (!isInitialized()) {
            return;
        }
        WGPlatform.onResume();
    }

    @Override
    public void onPause() {
        if (!isInitialized()) {
            return;
        }
        WGPlatform.onPause();
    }

    /**
     * Also needs the Activity, because WGPlatform.onDestory takes it; a null Activity is logged
     * and the call is skipped.
     */
    @Override
    public void onDestroy() {
        if (!isInitialized()) {
            return;
        }
        if (mActivity == null) {
            com.zalvovan.Log.e(TAG, "activity is null");
            return;
        }
        WGPlatform.onDestory(mActivity);
    }

    /**
     * Logs every call but forwards it to WGPlatform only after initialization.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        com.zalvovan.Log.i(TAG, "MSDKimpl onActivityResult");
        if (!isInitialized()) {
            return;
        }
        WGPlatform.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onInitializedSession() {

    }

    @Override
    public void onUpdatedSession(final int gameMaintenanceCode) {

    }

    @Override
    public void onSignedSession() {

    }

    /**
     * Initialization runs in a task posted to the main looper. It therefore happens after this
     * method returns, and isInitialized stays false until the task has run. Requests made in
     * between get the "MSDK not initialized" result.
     */
    @Override
    public void onCreatedSession() {
        Handler waitHandler = new Handler(Looper.getMainLooper());
        waitHandler.post(new Runnable() {
            @Override
            public void run() {
                // Stops a second session creation from repeating the setup once it has succeeded.
                if (isInitialized()) {
                    com.zalvovan.Log.e(TAG, "already initialized msdk");
                    return;
                }
                initialized = false;
                if (mActivity == null) {
                    com.zalvovan.Log.e(TAG, "activity is null. initialize fail");
                    return;
                }
                Context context = mActivity.getApplicationContext();
                String QQAppID = getQQAppID(context);
                String QQAppKey = getQQAppKey(context);
                String weChatAppID = getWeChatAppID(context);
                String weChatAppKey = getWeChatAppKey(context);
                String msdkKey = getMSDKKey(context);
                String offerID = getOfferID(context);
                // Values are checked in this order and only the first missing one is logged. Any
                // null or empty value leaves the plug-in uninitialized, and a later
                // onCreatedSession tries again.
                if (TextUtils.isEmpty(QQAppID)) {
                    com.zalvovan.Log.e(TAG, "QQ AppID is null. Check your application setting.");
                } else if (TextUtils.isEmpty(QQAppKey)) {
                    com.zalvovan.Log.e(TAG, "QQ AppKey is null. Check your application setting.");
                } else if (TextUtils.isEmpty(msdkKey)) {
                    com.zalvovan.Log.e(TAG, "MSDK Key is null. Check your application setting.");
                } else if (TextUtils.isEmpty(weChatAppID)) {
                    com.zalvovan.Log.e(TAG, "wechat AppId is null. Check your application setting.");
                } else if (TextUtils.isEmpty(weChatAppKey)) {
                    com.zalvovan.Log.e(TAG, "wechat AppKey is null. Check your application setting.");
                } else if (TextUtils.isEmpty(offerID)) {
                    com.zalvovan.Log.e(TAG, "Offer ID is null. Check your application setting.");
                } else {
                    MsdkBaseInfo baseInfo = new MsdkBaseInfo();
                    baseInfo.qqAppId = QQAppID;
                    baseInfo.qqAppKey = QQAppKey;
                    baseInfo.wxAppId = weChatAppID;
                    baseInfo.msdkKey = msdkKey;
                    baseInfo.offerId = offerID;
                    // WGPlatform is initialized with the Activity first; permission and observer
                    // are set after that. handleCallback receives the Activity's launching Intent
                    // only once MSDKObserver is registered.
                    WGPlatform.Initialized(mActivity, baseInfo);
                    if(permission == -1) {
                        WGPlatform.WGSetPermission(16777215);
                    } else {
                        com.zalvovan.Log.v(TAG, "use permission : " + permission);
                        WGPlatform.WGSetPermission(permission);
                    }
                    WGPlatform.WGSetObserver(new MSDKObserver());
                    WGPlatform.handleCallback(mActivity.getIntent());
                    // Set last, so a return or failure before this point leaves the flag false.
                    initialized = true;
                    com.zalvovan.Log.i(TAG, "msdk initialize success");
                }
            }
        });
    }

    /**
     * Returns true once for each plug-in version. When the stored version differs from VERSION, it
     * stores VERSION and returns true, so the next call returns false. Example: a stored
     * "1.0.0.4000" gives true and is replaced by "1.0.0.4007.6".
     */
    boolean isNewVersion(Context context) {
        String version = MSDKDataManager.getVersion(context);
        boolean value = false;

        if (!version.equals(VERSION)) {
            MSDKDataManager.setVersion(context, VERSION);
            value = true;
        }
        return value;
    }

    /**
     * Steps run in order: report not initialized, report a new plug-in version at most once,
     * report a missing QQ app, then store the callback and start the QQ login. A null callback
     * means the login is not started. The outcome arrives later through onLoginNotify, not from
     * this method.
     */
    public void QQSignIn(SignInCallback signInCallback) {
        if (!isInitialized()) {
            com.zalvovan.Log.e(TAG, "MSDK not initialized");
            if (signInCallback != null) {
                Result result = new Result(196611, "MSDK not initialized");
                signInCallback.onSignIn(result, null, null);
            }
            return;
        }

        // The version report uses the game code from ConfigurationImpl as the kit id.
        if (isNewVersion(mActivity)) {
            String kitName = "MSDK";
            String verName = VERSION;
            String kitId = ConfigurationImpl.getInstance().getGameCode();
            MSDKLog.sendNewVersion(kitName, verName, kitId);
        }

        if (!WGPlatform.WGIsPlatformInstalled(EPlatform.ePlatform_QQ)) {
            com.zalvovan.Log.e(TAG, "QQ App not Installed");
            if (signInCallback != null) {
                Result result = new Result(196611, "QQ App not Installed");
                signInCallback.onSignIn(result, null, null);
            }
            return;
        }
        if (signInCallback == null) {
            com.zalvovan.Log.w(TAG, "signInCallback is null");
        } else {
            com.zalvovan.Log.v(TAG, "previous QQSignInCallback : " + QQSignInCallback);
            QQSignInCallback = signInCallback;
            com.zalvovan.Log.v(TAG, "after QQSignInCallback : " + QQSignInCallback);
            com.zalvovan.Log.v(TAG, "QQSignInCallback was set");
            WGPlatform.WGLogin(EPlatform.ePlatform_QQ);
        }
    }

    /**
     * Same steps as QQSignIn, but for WeChat. Here the WeChat login starts even when the callback
     * is null, and its result then has no stored callback to reach.
     */
    public void WeChatSignIn(SignInCallback signInCallback) {
        if (!isInitialized()) {
            com.zalvovan.Log.e(TAG, "MSDK not initialized");
            if (signInCallback != null) {
                Result result = new Result(196611, "MSDK not initialized");
                signInCallback.onSignIn(result, null, null);
            }
            return;
        }

        if (isNewVersion(mActivity)) {
            String kitName = "MSDK";
            String verName = VERSION;
            String kitId = ConfigurationImpl.getInstance().getGameCode();
            MSDKLog.sendNewVersion(kitName, verName, kitId);
        }

        if (!WGPlatform.WGIsPlatformInstalled(EPlatform.ePlatform_Weixin)) {
            com.zalvovan.Log.e(TAG, "WeChat App not Installed");
            if (signInCallback != null) {
                Result result = new Result(196611, "WeChat App not Installed");
                signInCallback.onSignIn(result, null, null);
            }
        } else {
            if (signInCallback == null) {
                com.zalvovan.Log.w(TAG, "signInCallback is null");
            } else {
                com.zalvovan.Log.v(TAG, "previous WeChatSignInCallback : " + WeChatSignInCallback);
                WeChatSignInCallback = signInCallback;
                com.zalvovan.Log.v(TAG, "after WeChatSignInCallback : " + WeChatSignInCallback);
                com.zalvovan.Log.v(TAG, "WeChatSignInCallback was set");
            }
            WGPlatform.WGLogin(EPlatform.ePlatform_Weixin);
        }
    }

    /**
     * Starts a login with ePlatform_None and skips the version report and the install check.
     * onLoginNotify routes by the platform in the returned LoginRet, so this callback fires only
     * for a QQ result or an unrecognized platform. A WeChat result leaves it pending.
     */
    public void autoQQSignIn(SignInCallback signInCallback) {
        if (!isInitialized()) {
            com.zalvovan.Log.e(TAG, "MSDK not initialized");
            if (signInCallback != null) {
                Result result = new Result(196611, "MSDK not initialized");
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
        WGPlatform.WGLogin(EPlatform.ePlatform_None);
    }

    /**
     * Same as autoQQSignIn, but its callback fires only for a WeChat result or an unrecognized
     * platform.
     */
    public void autoWeChatSignIn(SignInCallback signInCallback) {
        if (!isInitialized()) {
            com.zalvovan.Log.e(TAG, "MSDK not initialized");
            if (signInCallback != null) {
                Result result = new Result(196611, "MSDK not initialized");
                signInCallback.onSignIn(result, null, null);
            }
            return;
        }
        if (signInCallback == null) {
            com.zalvovan.Log.w(TAG, "signInCallback is null");
        } else {
            com.zalvovan.Log.v(TAG, "previous WeChatAutoSignInCallback : " + WeChatAutoSignInCallback);
            WeChatAutoSignInCallback = signInCallback;
            com.zalvovan.Log.v(TAG, "after WeChatAutoSignInCallback : " + WeChatAutoSignInCallback);
            com.zalvovan.Log.v(TAG, "WeChatAutoSignInCallback was set");
        }
        WGPlatform.WGLogin(EPlatform.ePlatform_None);
    }

    /**
     * Runs synchronously, and the boolean from logoutMSDK decides the result. Success gives code 0
     * and drops the QQ pay and access tokens; failure gives 65537 and keeps them. The callback, if
     * any, is called before this method returns.
     */
    public void signOutQQ(SignOutCallback signOutCallback) {
        int code;
        if (!isInitialized()) {
            com.zalvovan.Log.e(TAG, "MSDK not initialized");
            if (signOutCallback != null) {
                Result result = new Result(196611, "MSDK not initialized");
                signOutCallback.onSignOut(result);
            }
            return;
        }
        boolean success = logoutMSDK(WeGame.QQPLATID);
        com.zalvovan.Log.d(TAG, "signOut " + success);
        String message;
        Result result;
        if(success) {
            code = 0;
            message = "Success";
            result = new Result(code, message);
            payToken = null;
            QQAccessToken = null;
        } else {
            code = 65537;
            message = "Logout() called, but return false";
            result = new Result(code, message);
        }
        if (signOutCallback != null) {
            signOutCallback.onSignOut(result);
        } else {
            com.zalvovan.Log.d(TAG, "signOutCallback null");
        }
    }

    /**
     * Same as signOutQQ, but for WeChat; success drops the WeChat access and refresh tokens.
     */
    public void signOutWeChat(SignOutCallback signOutCallback) {
        int code;
        if (!isInitialized()) {
            com.zalvovan.Log.e(TAG, "MSDK not initialized");
            if (signOutCallback != null) {
                Result result = new Result(196611, "MSDK not initialized");
                signOutCallback.onSignOut(result);
            }
            return;
        }
        boolean success = logoutMSDK(WeGame.WXPLATID);
        com.zalvovan.Log.d(TAG, "signOut " + success);
        String message;
        Result result;
        if(success) {
            code = 0;
            message = "Success";
            result = new Result(code, message);
            WeChatAccessToken = null;
            weChatRefreshToken = null;
        } else {
            code = 65537;
            message = "Logout() called, but return false";
            result = new Result(code, message);
        }
        if (signOutCallback != null) {
            signOutCallback.onSignOut(result);
        } else {
            com.zalvovan.Log.d(TAG, "signOutCallback null");
        }
    }

    /**
     * Returns true when the platform was logged out or had no saved login, and false when logout
     * cannot go on. The open id reset and the pf and pfKey clearing happen first on every call,
     * including calls with an unknown platform id.
     */
    private boolean logoutMSDK(int platform) {
        com.zalvovan.Log.d(TAG, "logout MSDK ");

        WeGame mGame = WeGame.getInstance();
        Tencent mTencent = mGame.getTencent();
        int currentPlat = mGame.getPlatId();
        Stat mStat = mGame.getStat();
        mStat.resetOpenId();
        WGPfManager.getInstance().clearPfAndPfKey();

        String openId;
        // No saved login model for the platform counts as success, because there is nothing to log
        // out.
        if (platform == WeGame.QQPLATID) {
            QQLoginModel model = LoginManager.getInstance().getLastQQLoginModel();
            if (model == null) {
                com.zalvovan.Log.v(TAG, "user not connected");
                return true;
            } else {
                openId = model.open_id;
            }
        } else if (platform == WeGame.WXPLATID) {
            WxLoginModel model = LoginManager.getInstance().getLastWxLoginModel();
            if (model == null) {
                com.zalvovan.Log.v(TAG, "user not connected");
                return true;
            } else {
                openId = model.open_id;
            }
        } else {
            com.zalvovan.Log.v(TAG, "invalid platform id");
            return false;
        }
        // The login record is deleted before the session checks below, so a false return can
        // follow a record that is already deleted.
        LoginInfoManager.getInstance().deleteLoginRecord(openId);

        if (platform == WeGame.QQPLATID) {
            if (mTencent == null) {
                return false;
            }
            if (!mTencent.isSessionValid()) {
                return false;
            }
            // Keeps the platform id only if it is WeChat; otherwise sets 0, so the id never stays
            // QQ after this logout.
            if (currentPlat == WeGame.WXPLATID) {
                mGame.setPlatId(WeGame.WXPLATID);
            } else {
                mGame.setPlatId(0);
            }
            mTencent.logout(mGame.getActivity());

        } else if (platform == WeGame.WXPLATID){
            if (mGame.api == null) {
                return false;
            }
            // Mirrors the QQ branch: the id stays only if it is QQ, otherwise it becomes 0, and
            // then the WeChat app registration is removed.
            if (currentPlat == WeGame.QQPLATID) {
                mGame.setPlatId(WeGame.QQPLATID);
            } else {
                mGame.setPlatId(0);
            }
            mGame.api.unregisterApp();
        }
        return true;
    }

    /**
     * request profile information
     */
    public void requestMyProfileQQ(RequestQQProfileCallback requestProfileCallback) {
        // Before initialization the callback gets the error with an empty QQProfile. Otherwise the
        // callback is stored, even when null, and WGQueryQQMyInfo starts a query whose answer
        // arrives through the QueryQQUserInfo branch of onRelationNotify.
        if(!isInitialized()) {
            com.zalvovan.Log.e(TAG, "MSDK not initialized");
            if(requestProfileCallback != null) {
                Result result = new Result(196611, "MSDK not initialized");
                requestProfileCallback.onResponse(result, new QQ.QQProfile());
            }
            return;
        }
        com.zalvovan.Log.v(TAG, "previous QQRequestProfileCallback : " + QQRequestProfileCallback);
        QQRequestProfileCallback = requestProfileCallback;
        com.zalvovan.Log.v(TAG, "after QQRequestProfileCallback : " + QQRequestProfileCallback);
        com.zalvovan.Log.v(TAG, "QQRequestProfileCallback was set");
        WGPlatform.WGQueryQQMyInfo();
    }

    /**
     * WeChat counterpart of requestMyProfileQQ; it is answered through the QueryWXUserInfo branch
     * of onRelationNotify.
     */
    public void requestMyProfileWeChat(RequestWeChatProfileCallback requestProfileCallback) {
        if(!isInitialized()) {
            com.zalvovan.Log.e(TAG, "MSDK not initialized");
            if(requestProfileCallback != null) {
                Result result = new Result(196611, "MSDK not initialized");
                requestProfileCallback.onResponse(result, new WeChat.WeChatProfile());
            }
            return;
        }
        com.zalvovan.Log.v(TAG, "previous WeChatRequestProfileCallback : " + WeChatRequestProfileCallback);
        WeChatRequestProfileCallback = requestProfileCallback;
        com.zalvovan.Log.v(TAG, "after WeChatRequestProfileCallback : " + WeChatRequestProfileCallback);
        com.zalvovan.Log.v(TAG, "WeChatRequestProfileCallback was set");
        WGPlatform.WGQueryWXMyInfo();
    }

    /**
     * Before initialization the callback gets a null list and a null map, unlike the empty ones
     * the relation handlers send. Otherwise the answer arrives in the QueryQQFriends branch.
     */
    public void requestFriendsQQ(RequestQQFriendsCallback requestFriendsCallback) {
        if(!isInitialized()) {
            com.zalvovan.Log.e(TAG, "MSDK not initialized");
            if(requestFriendsCallback != null) {
                Result result = new Result(196611, "MSDK not initialized");
                requestFriendsCallback.onResponse(result, null, null);
            }
            return;
        }
        com.zalvovan.Log.v(TAG, "previous QQRequestFriendsCallback : " + QQRequestFriendsCallback);
        QQRequestFriendsCallback = requestFriendsCallback;
        com.zalvovan.Log.v(TAG, "after QQRequestFriendsCallback : " + QQRequestFriendsCallback);
        com.zalvovan.Log.v(TAG, "QQRequestFriendsCallback was set");
        WGPlatform.WGQueryQQGameFriendsInfo();
    }

    /**
     * WeChat counterpart of requestFriendsQQ; it is answered in the QueryWXFriends branch.
     */
    public void requestFriendsWeChat(RequestWeChatFriendsCallback requestFriendsCallback) {
        if(!isInitialized()) {
            com.zalvovan.Log.e(TAG, "MSDK not initialized");
            if(requestFriendsCallback != null) {
                Result result = new Result(196611, "MSDK not initialized");
                requestFriendsCallback.onResponse(result, null, null);
            }
            return;
        }
        com.zalvovan.Log.v(TAG, "previous WeChatRequestFriendsCallback : " + WeChatRequestFriendsCallback);
        WeChatRequestFriendsCallback = requestFriendsCallback;
        com.zalvovan.Log.v(TAG, "after WeChatRequestFriendsCallback : " + WeChatRequestFriendsCallback);
        com.zalvovan.Log.v(TAG, "WeChatRequestFriendsCallback was set");
        WGPlatform.WGQueryWXGameFriendsInfo();
    }




    /* * * * * callback response * * * * * */


    private void responseRelationIsError(Result result) {
        // Fails every pending profile and friends callback with the same result and clears each
        // slot, without looking at which query the notification answered. Profile callbacks get an
        // empty profile; friends callbacks get an empty list and an empty map.
        if (QQRequestProfileCallback != null) {
            QQRequestProfileCallback.onResponse(result, new QQ.QQProfile());
            QQRequestProfileCallback = null;
        }
        if (QQRequestFriendsCallback != null) {
            ArrayList<String> iDList = new ArrayList<String>();
            HashMap<String, QQ.QQProfile> QQProfileMap = new HashMap<String, QQ.QQProfile>();
            QQRequestFriendsCallback.onResponse(result, iDList, QQProfileMap);
            QQRequestFriendsCallback = null;
        }
        if (WeChatRequestProfileCallback != null) {
            WeChatRequestProfileCallback.onResponse(result, new WeChat.WeChatProfile());
            WeChatRequestProfileCallback = null;
        }
        if (WeChatRequestFriendsCallback != null) {
            ArrayList<String> iDList = new ArrayList<String>();
            HashMap<String, WeChat.WeChatProfile> WeChatProfileMap = new HashMap<String, WeChat.WeChatProfile>();
            WeChatRequestFriendsCallback.onResponse(result, iDList, WeChatProfileMap);
            WeChatRequestFriendsCallback = null;
        }
    }

    /**
     * Turns a login notification into sign-in callbacks. A null ret fails all four slots with
     * 65537. Otherwise, flag 0 or 2005 counts as success and caches tokens, and any other flag
     * becomes an error carrying ret.flag and ret.desc. The callbacks for the reported platform are
     * then called once and cleared.
     */
    private void onLoginNotify(LoginRet ret) {
        if (ret == null) {
            com.zalvovan.Log.e(TAG, "OnLoginNotify. ret is null");

            if (QQSignInCallback != null) {
                Result result = new Result("MSDK_DOMAIN", 65537, "ret is null");
                QQSignInCallback.onSignIn(result, null, null);
                QQSignInCallback = null;
            }
            if (QQAutoSignInCallback != null) {
                Result result = new Result("MSDK_DOMAIN", 65537, "ret is null");
                QQAutoSignInCallback.onSignIn(result, null, null);
                QQAutoSignInCallback = null;
            }

            if (WeChatSignInCallback != null) {
                Result result = new Result("MSDK_DOMAIN", 65537, "ret is null");
                WeChatSignInCallback.onSignIn(result, null, null);
                WeChatSignInCallback = null;
            }
            if (WeChatAutoSignInCallback != null) {
                Result result = new Result("MSDK_DOMAIN", 65537, "ret is null");
                WeChatAutoSignInCallback.onSignIn(result, null, null);
                WeChatAutoSignInCallback = null;
            }

        } else {
            com.zalvovan.Log.d(TAG, "OnLoginNotify : " + ret.toString());
            EPlatform ePlatform = EPlatform.getEnum(ret.platform);
            com.zalvovan.Log.v(TAG, "EPlatform : " + ePlatform); // ePlatform_QQ, ePlatform_Weixin
            String userKey = ret.open_id;
            com.zalvovan.Log.d(TAG, "userKey : " + userKey);
            int flag = ret.flag;
            com.zalvovan.Log.d(TAG, "flag : " + flag);

            Result result;
            switch (flag) {
                case 0:
                case 2005:
                    result = new Result(0, "Success");

                    // Tokens are stored by type: 1 as the QQ access token, 2 as the pay token, 3
                    // as the WeChat access token, 5 as the WeChat refresh token, and other types
                    // are ignored. Types that are absent keep their earlier values. Example: a QQ
                    // login carrying types 1 and 2 sets QQAccessToken and payToken and leaves both
                    // WeChat tokens unchanged.
                    Vector<TokenRet> tokens = ret.token;
                    for(TokenRet tokenRet: tokens) {
                        if(tokenRet.type == 1) {
                            QQAccessToken = tokenRet.value;
                            com.zalvovan.Log.d(TAG, "QQAccessToken received");
                        } else if(tokenRet.type == 2) {
                            payToken = tokenRet.value;
                            com.zalvovan.Log.d(TAG, "payToken received");
                        } else if(tokenRet.type == 3) {
                            WeChatAccessToken = tokenRet.value;
                            com.zalvovan.Log.d(TAG, "weChatAccessToken received");
                        } else if(tokenRet.type == 5) {
                            weChatRefreshToken = tokenRet.value;
                            com.zalvovan.Log.d(TAG, "weChatRefreshToken received");
                        } else {
                            com.zalvovan.Log.d(TAG, "this is not QQToken");
                        }
                    }
                    break;
                default :
                    // Error results keep the platform's flag and desc, and no token is touched.
                    // The callback therefore receives whatever access token is still cached from
                    // an earlier login, possibly null.
                    result = new Result("MSDK_DOMAIN", ret.flag, ret.desc);
                    break;
            }
            // Both the explicit and the automatic callback of the reported platform are called, so
            // pending explicit and auto sign-ins receive the same result.
            if (ePlatform == EPlatform.ePlatform_QQ) {
                if(QQSignInCallback != null) {
                    QQSignInCallback.onSignIn(result, userKey, QQAccessToken);
                    QQSignInCallback = null;
                }
                if (QQAutoSignInCallback != null) {
                    QQAutoSignInCallback.onSignIn(result, userKey, QQAccessToken);
                    QQAutoSignInCallback = null;
                }

            } else if (ePlatform == EPlatform.ePlatform_Weixin) {
                if(WeChatSignInCallback != null) {
                    WeChatSignInCallback.onSignIn(result, userKey, WeChatAccessToken);
                    WeChatSignInCallback = null;
                }
                if (WeChatAutoSignInCallback != null) {
                    WeChatAutoSignInCallback.onSignIn(result, userKey, WeChatAccessToken);
                    WeChatAutoSignInCallback = null;
                }
            } else {
                // An unrecognized platform notifies all four slots, each with the cached token of
                // its own platform.
                com.zalvovan.Log.d(TAG, "error ePlatform = " + ePlatform);
                if(QQSignInCallback != null) {
                    QQSignInCallback.onSignIn(result, userKey, QQAccessToken);
                    QQSignInCallback = null;
                }
                if (QQAutoSignInCallback != null) {
                    QQAutoSignInCallback.onSignIn(result, userKey, QQAccessToken);
                    QQAutoSignInCallback = null;
                }
                if(WeChatSignInCallback != null) {
                    WeChatSignInCallback.onSignIn(result, userKey, WeChatAccessToken);
                    WeChatSignInCallback = null;
                }
                if (WeChatAutoSignInCallback != null) {
                    WeChatAutoSignInCallback.onSignIn(result, userKey, WeChatAccessToken);
                    WeChatAutoSignInCallback = null;
                }
            }
        }
    }

    /**
     * Routes a successful relation notification to the matching query callback by a substring of
     * desc. A null ret or a non-zero flag fails all pending relation callbacks. A flag-0
     * notification whose desc matches none of the four names calls nothing, and pending callbacks
     * stay in place.
     */
    private void onRelationNotify(RelationRet ret) {
        if (ret == null) {
            com.zalvovan.Log.e(TAG, "onRelationNotify. ret is null");
            Result result = new Result("MSDK_DOMAIN", 65537, "ret is null");
            responseRelationIsError(result);
        } else {
            com.zalvovan.Log.d(TAG, "onRelationNotify : " + ret.toString());
            EPlatform ePlatform = EPlatform.getEnum(ret.platform);
            com.zalvovan.Log.v(TAG, "EPlatform : " + ePlatform);
            String desc = ret.desc;
            com.zalvovan.Log.v(TAG, "Desc : " + desc);
            if (ret.flag == 0) {
                com.zalvovan.Log.v(TAG, "request Success");
                // ex) QueryQQUserInfo
                if (desc.contains("QueryQQUserInfo")) {
                    Vector<PersonInfo> persons = ret.persons;
                    QQ.QQProfile profile = new QQ.QQProfile();
                    Result result;
                    if (persons == null) {
                        String errorMsg = "persons is null";
                        com.zalvovan.Log.e(TAG, errorMsg);
                        result = new Result("MSDK_DOMAIN", 65538, errorMsg);
                    } else if (persons.size() == 1) {
                        PersonInfo personInfo = persons.get(0);
                        com.zalvovan.Log.v(TAG, "PersonInfo : " + personInfo);
                        profile.parse(personInfo);
                        result = new Result(0, "Success");
                    } else {
                        String errorMsg = "expected persons size 1. but " + persons.size();
                        com.zalvovan.Log.e(TAG, errorMsg);
                        result = new Result("MSDK_DOMAIN", 65538, errorMsg);
                    }
                    if (QQRequestProfileCallback != null) {
                        QQRequestProfileCallback.onResponse(result, profile);
                        QQRequestProfileCallback = null;
                    }
                    // ex) QueryQQFriends
                } else if (desc.contains("QueryQQFriends")) {
                    Vector<PersonInfo> persons = ret.persons;
                    ArrayList<String> iDList = new ArrayList<>();
                    HashMap<String, QQ.QQProfile> QQProfileMap = new HashMap<>();
                    // No friends still counts as success: the callback gets an empty list and an
                    // empty map.
                    if (persons == null || persons.size() == 0) {
                        com.zalvovan.Log.v(TAG, "persons is null or empty");
                    } else {
                        // The list keeps every openId in the order received. The map is keyed by
                        // getQQID, so persons that share a key leave only the last profile in the
                        // map while the list still holds all of them.
                        for (PersonInfo personInfo : persons) {
                            iDList.add(personInfo.openId);
                            QQ.QQProfile profile = new QQ.QQProfile();
                            profile.parse(personInfo);
                            QQProfileMap.put(profile.getQQID(), profile);
                        }
                    }
                    Result result = new Result(0, "QQ Friends Query success");
                    if (QQRequestFriendsCallback != null) {
                        QQRequestFriendsCallback.onResponse(result, iDList, QQProfileMap);
                        QQRequestFriendsCallback = null;
                    }
                    // ex) QueryWXUserInfo
                } else if (desc.contains("QueryWXUserInfo")) {
                    // Same rules as the QQ profile branch: exactly one person for success,
                    // otherwise 65538 with an empty profile.
                    Vector<PersonInfo> persons = ret.persons;
                    WeChat.WeChatProfile profile = new WeChat.WeChatProfile();
                    Result result;
                    if (persons == null) {
                        String errorMsg = "persons is null";
                        com.zalvovan.Log.e(TAG, errorMsg);
                        result = new Result("MSDK_DOMAIN", 65538, errorMsg);
                    } else if (persons.size() == 1) {
                        PersonInfo personInfo = persons.get(0);
                        com.zalvovan.Log.v(TAG, "PersonInfo : " + personInfo);
                        profile.parse(personInfo);
                        result = new Result(0, "Success");
                    } else {
                        String errorMsg = "expected persons size 1. but " + persons.size();
                        com.zalvovan.Log.e(TAG, errorMsg);
                        result = new Result("MSDK_DOMAIN", 65538, errorMsg);
                    }
                    if (WeChatRequestProfileCallback != null) {
                        WeChatRequestProfileCallback.onResponse(result, profile);
                        WeChatRequestProfileCallback = null;
                    }
                    // ex) QueryWXFriends
                } else if (desc.contains("QueryWXFriends")){
                    Vector<PersonInfo> persons = ret.persons;
                    ArrayList<String> iDList = new ArrayList<>();
                    HashMap<String, WeChat.WeChatProfile> WeChatProfileMap = new HashMap<>();
                    if (persons == null || persons.size() == 0) {
                        com.zalvovan.Log.v(TAG, "persons is null or empty");
                    } else {
                        // Builds the list and map as the QQ friends branch does, with the map
                        // keyed by getWeChatID.
                        for (PersonInfo personInfo : persons) {
                            iDList.add(personInfo.openId);
                            WeChat.WeChatProfile profile = new WeChat.WeChatProfile();
                            profile.parse(personInfo);
                            WeChatProfileMap.put(profile.getWeChatID(), profile);
                        }
                    }
                    Result result = new Result(0, "WeChat Friends Query success");
                    if (WeChatRequestFriendsCallback != null) {
                        WeChatRequestFriendsCallback.onResponse(result, iDList, WeChatProfileMap);
                        WeChatRequestFriendsCallback = null;
                    }
                } else {
                    com.zalvovan.Log.i(TAG, "Desc = " + desc);
                }
            } else {
                // The error result keeps the platform flag and desc and goes to every pending
                // relation callback.
                Result result = new Result("MSDK_DOMAIN", ret.flag, desc);
                responseRelationIsError(result);
            }
        }
    }

    /**
     * Passes the user's choice straight to WGSwitchUser, with no initialization check.
     */
    public void setWGSwitchUser(boolean flag) {
        com.zalvovan.Log.i(TAG, "diff - UserChoice :" + flag);
        WGPlatform.WGSwitchUser(flag);
    }

    /* * * * * MSDK callback * * * * * */

    public class MSDKObserver implements WGPlatformObserver {

        /**
         * Registered with WGPlatform at initialization. Each notification goes to the app observer
         * when one is set. Login and relation notifications then also go to this class's own
         * handlers. With no app observer, this crash message method returns null.
         */
        @Override
        public String OnCrashExtMessageNotify() {
            com.zalvovan.Log.d(TAG, "OnCrashExtMessageNotify");
            String extraString = null;
            if (wgPlatformObserver != null) {
                extraString = wgPlatformObserver.OnCrashExtMessageNotify();
            }
            return extraString;
        }

        /**
         * With no app observer this returns an empty array, not null as the crash message method
         * above does.
         */
        @Override
        public byte[] OnCrashExtDataNotify() {
            byte[] bytes;
            if (wgPlatformObserver != null) {
                bytes = wgPlatformObserver.OnCrashExtDataNotify();
            } else {
                bytes = new byte[0];
            }
            return bytes;
        }


        @Override
        public void OnFeedbackNotify(int flag, String s) {
            com.zalvovan.Log.d(TAG, "OnFeedbackNotify. flag : " + flag + ", desc " + s);
            if (wgPlatformObserver != null) {
                wgPlatformObserver.OnFeedbackNotify(flag, s);
            }
        }

        @Override
        public void OnLocationGotNotify(LocationRet locationRet) {
            com.zalvovan.Log.d(TAG, "OnLocationGotNotify : " + locationRet.toString());
            if (wgPlatformObserver != null) {
                wgPlatformObserver.OnLocationGotNotify(locationRet);
            }
        }

        @Override
        public void OnLocationNotify(RelationRet relationRet) {
            com.zalvovan.Log.d(TAG, "OnLocationNotify : " + relationRet.toString());
            if (wgPlatformObserver != null) {
                wgPlatformObserver.OnLocationNotify(relationRet);
            }
        }

        /**
         * The app observer sees the login result before onLoginNotify calls and clears the stored
         * sign-in callbacks.
         */
        @Override
        public void OnLoginNotify(LoginRet loginRet) {
            com.zalvovan.Log.d(TAG, "OnLoginNotify");
            if (wgPlatformObserver != null) {
                wgPlatformObserver.OnLoginNotify(loginRet);
            }
            onLoginNotify(loginRet);
        }

        /**
         * Same order as for login: the app observer first, then onRelationNotify for the query
         * callbacks.
         */
        @Override
        public void OnRelationNotify(RelationRet relationRet) {
            com.zalvovan.Log.d(TAG, "OnRelationNotify");
            if (wgPlatformObserver != null) {
                wgPlatformObserver.OnRelationNotify(relationRet);
            }
            onRelationNotify(relationRet);
        }

        @Override
        public void OnShareNotify(ShareRet shareRet) {
            com.zalvovan.Log.d(TAG, "OnShareNotify : " + shareRet.toString());
            if (wgPlatformObserver != null) {
                wgPlatformObserver.OnShareNotify(shareRet);
            }
        }

        @Override
        public void OnWakeupNotify(WakeupRet wakeupRet) {
            com.zalvovan.Log.d(TAG, "OnWakeupNotify : " + wakeupRet);
            if (wgPlatformObserver != null) {
                wgPlatformObserver.OnWakeupNotify(wakeupRet);
            }
        }

        @Override
        public void OnAddWXCardNotify(CardRet cardRet) {
            if (wgPlatformObserver != null) {
                wgPlatformObserver.OnAddWXCardNotify(cardRet);
            }
        }
    }

    /**
     * userKey is the open id from the login result and accessToken is the cached token for that
     * platform. Both are null on the error paths that have no login result.
     */
    public interface SignInCallback {
        void onSignIn(Result result, String userKey, String accessToken);
    }

    public interface SignOutCallback {
        void onSignOut(Result result);
    }

    public interface RequestQQProfileCallback {
        void onResponse(Result result, QQ.QQProfile profile);
    }

    /**
     * iDList holds open ids in the order received; profileMap is keyed by each profile's getQQID
     * value, or is null before initialization.
     */
    public interface RequestQQFriendsCallback {
        void onResponse(Result result, ArrayList<String> iDList, HashMap<String, QQ.QQProfile> profileMap);
    }

    public interface RequestWeChatProfileCallback {
        void onResponse(Result result, WeChat.WeChatProfile profile);
    }

    /**
     * Same shape as the QQ friends callback, with the map keyed by getWeChatID.
     */
    public interface RequestWeChatFriendsCallback {
        void onResponse(Result result, ArrayList<String> iDList, HashMap<String, WeChat.WeChatProfile> profileMap);
    }
}
