/*
 * Bridges a Unity game to the com.zalvovan SDK and, on builds whose package name contains
 * "tencent", to Tencent YSDK. Unity calls the static methods, most of which post their work to the
 * handler from Common.getHandler() and report back by UnitySendMessage to the "Plugin Callback
 * Object" GameObject. setZone must run first, because it creates the one Session kept in the
 * session field that sign-in, channel linking and the activity lifecycle forwards rely on. A
 * failed connectToChannel fills channelConnectOptionList_ with the options the SDK offers, and a
 * later selectChannelConnectOption looks up the option Unity chose by its type code. Integer
 * channel codes from Unity become SDK channel names through getChannel and go back through
 * getChannelCode.
 */
package com.cynovia.unityplugins;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zalvovan.Configuration;
import com.zalvovan.Push;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.Session.ChannelConnectOption;
import com.zalvovan.Session.ChannelConnectOptionType;
import com.zalvovan.UIView;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.log.CommonLog;
import com.zalvovan.uiview.CommonWebView;
import com.zalvovan.uiview.Coupon;
import com.zalvovan.uiview.CustomerSupport;
import com.zalvovan.uiview.GameReview;
import com.zalvovan.uiview.v2.Promotion;
import com.zalvovan.uiview.v2.PromotionViewConfiguration;
import com.zalvovan.ysdk.QQ;
import com.zalvovan.ysdk.WeChat;
import com.zalvovan.ysdk.YSDK;
import com.cynovia.common.Common;
import com.cynovia.common.Log;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPluginZalvovanS {
    /**
     * Channel names passed to the SDK. The codes 1 to 5 below are the integers Unity uses. QQ and
     * WeChat have no name constant, so getChannel returns "msdkQQ" and "msdkWeChat" as literals.
     */
    private static final String CHANNEL_FACEBOOK = "Facebook";
    private static final String CHANNEL_GOOGLEPLUS = "GooglePlus";
    private static final String CHANNEL_GAMECENTER = "AppleGameCenter";
    private static final int CHANNELCODE_FACEBOOK = 1;
    private static final int CHANNELCODE_GOOGLEPLUS = 2;
    private static final int CHANNELCODE_GAMECENTER = 3;
    private static final int CHANNELCODE_QQ = 4;
    private static final int CHANNELCODE_WECHAT = 5;

    /**
     * Null until setZone's posted runnable creates the session, and then never reset. The
     * lifecycle forwards check for null, but the other methods assume the session exists and throw
     * if it does not.
     */
    private static Session session;
    /**
     * Holds the code of the newest connectToChannel request, or -1 once its result has been
     * handled. It is volatile because connectToChannel writes it on the calling thread while the
     * SDK listener reads and resets it.
     */
    private static volatile int requestChannel;
    /**
     * Holds the options from the most recent failed connect. connectToChannel clears it on the
     * caller's thread and its listener fills it, which is why the list is synchronized. signIn
     * also clears it.
     */
    private static List<ChannelConnectOption> channelConnectOptionList_ = Collections.synchronizedList(new ArrayList<ChannelConnectOption>());
    private static int pushEnabled_ = -1;

    /**
     * Has no body. Calling it from Unity still initializes the class, which runs the static block
     * below.
     */
    public static void create() {
    }

    static {
        // Runs once, when the class is first initialized. It hands the class object to
        // Common.addActivityHandler.
        Log.Print("Created ZalvovanS plugin.");
        Common.addActivityHandler(UnityPluginZalvovanS.class);
    }

    public static void InitializePromotionView() {
        // Applies one view setup to every later Promotion view: the progress bar is on, and the
        // title bar, controller bar, rotation and "not show today" option are off. signIn calls
        // this after each successful sign-in.
        PromotionViewConfiguration configuration = new PromotionViewConfiguration.Builder()
                .setUseTitleBar(false)
                .setUseControllerBar(false)
                .setUseRotation(false)
                .setUseProgressBar(true)
                .setUseNotShowToday(false).build();

        Promotion.setViewConfiguration(configuration);
    }

    public static void setLanguage(final String code) {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Codes are matched exactly and case-sensitively, and any unmatched code leaves
                // NONE. For example, "zh_cn" gives SIMPLIFIED_CHINESE, "zh" gives
                // TRADITIONAL_CHINESE, and "ZH" or "fr" gives NONE. Switching on a null String
                // throws NullPointerException.
                Configuration.Language language = Configuration.Language.NONE;
                switch (code) {
                    case "en":
                        language = Configuration.Language.ENGLISH;
                        break;
                    case "ko":
                        language = Configuration.Language.KOREAN;
                        break;
                    case "ja":
                        language = Configuration.Language.JAPANESE;
                        break;
                    case "zh_cn":
                        language = Configuration.Language.SIMPLIFIED_CHINESE;
                        break;
                    case "zh":
                        language = Configuration.Language.TRADITIONAL_CHINESE;
                        break;
                    case "tr":
                        language = Configuration.Language.TURKISH;
                        break;
                    case "th":
                        language = Configuration.Language.THAI;
                        break;
                    case "ar":
                        language = Configuration.Language.ARABIC;
                        break;
                    default:
                        break;
                }

                Configuration.setLanguage(language);
            }
        });
    }

    public static void setObserver() {
        // Registers the YSDK user and Bugly listeners defined at the end of this class. setZone
        // calls this only when isBuildCN is true.
        YSDK.setYSDKUserListener(new SampleUserListener());
        YSDK.setYSDKBuglyListener(new SampleBuglyListener());
    }

    public static void setZone(final String zone) {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Makes the setup run at most once. After a session exists, later calls do
                // nothing, even with a different zone.
                if (session != null)
                    return;

                try {
                    Configuration.setZone(zone);

                    // Only the exact zone "dev" turns on SDK logging and switches the Midas
                    // payment API to its "test" environment. Any other zone leaves both at their
                    // defaults.
                    boolean useLog = zone.equals("dev");
                    Configuration.setUseLog(useLog);

                    if (useLog)
                        APMidasPayAPI.setEnv("test");

                    // The session is built on the current Unity activity and then read back from
                    // the SDK singleton into the field. If either call throws, the field stays
                    // null, so a later setZone call runs the whole setup again.
                    Session.createSession(UnityPlayer.currentActivity);
                    session = Session.getInstance();
                    // On success, the channel name decides which profile request starts. The
                    // Google Plus and Facebook requests have empty bodies here, so only QQ and
                    // WeChat sign-ins produce a profile message. OnChannelSignIn is sent right
                    // away, before the profile arrives, because the QQ and WeChat requests post
                    // their work to the handler.
                    session.setChannelSignInListener(new Session.ChannelSignInListener() {
                        @Override
                        public void onChannelSignIn(Result result, String channel) {
                            if (result.isSuccess()) {
                                if (channel.equals(CHANNEL_GOOGLEPLUS)) {
                                    requestGooglePlusProfile();
                                } else if (channel.equals(CHANNEL_FACEBOOK)) {
                                    requestFacebookProfile();
                                } else if (channel.equals("msdkQQ")) {
                                    requestQQProfile();
                                } else if (channel.equals("msdkWeChat")) {
                                    requestWeChatProfile();
                                }
                                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnChannelSignIn", "");
                            } else {
                                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnChannelSignInFailed", "");
                            }
                        }
                    });


                    UnityPluginCommon.setDeepLinkDelegate();

                    // The YSDK observers are registered only when the package name contains
                    // "tencent".
                    if (isBuildCN())
                        setObserver();
                } catch (Exception e) {
                    Log.PrintStackTrace(e);
                }
            }
        });
    }

    public static void signIn() {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // On success, in order: the promotion view setup is applied, the IAP SKU list is
                // requested, and OnSignIn is sent with the player id ("" when the SDK has none).
                // On failure, Unity gets only the numeric result code, and the detail code and
                // message are only logged.
                Session.SignInListener listener = new Session.SignInListener() {
                    @Override
                    public void onSignIn(Result result) {
                        try {
                            printChannelConnectOption(result);
                            if (result.isSuccess() && session != null) {
                                InitializePromotionView();

                                String playerId = session.getPlayerID() != null ? session.getPlayerID() : "";

                                UnityPluginZalvovanSIAP.RequestSkuList();
                                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnSignIn", playerId);
                            } else {
                                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnSignInFailed", Integer.toString(result.getCode()));
                                Log.Print("signIn Failed : [Code]" + result.getDetailCode());
                                Log.Print("signIn Failed : [Message]" + result.getMessage());
                            }
                        } catch (Exception e) {
                            Log.PrintStackTrace(e);
                        }
                    }
                };

                try {
                    // Drops options left from an earlier failed connect, so
                    // selectChannelConnectOption cannot pick a stale option after a new sign-in.
                    channelConnectOptionList_.clear();
                    // Needs setZone to have created the session. Otherwise the exception is only
                    // logged and Unity gets no callback.
                    session.signIn(listener);
                } catch (Exception e) {
                    Log.PrintStackTrace(e);
                }
            }
        });
    }

    public static void checkInstalled(final int channelCode) {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty string means the check passed or was not done. Only code 5 (WeChat)
                    // is checked, so every other code, including 4 (QQ), reports "" without asking
                    // YSDK. "fail" is sent only when WeChat is not installed.
                    String result = "";

                    if (channelCode == CHANNELCODE_WECHAT && !YSDKApi.isPlatformInstalled(ePlatform.WX))
                        result = "fail";

                    UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnCheckInstalled", result);
                } catch (Exception e) {
                    Log.PrintStackTrace(e);
                    UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnCheckInstalledFailed", "");
                }
            }
        });
    }

    public static void loginWithLocalInfo() {
    }

    public static void connectToChannel(int channelCode) {
        // Set on the calling thread before posting, so a newer call replaces the value at once and
        // an older request's listener then sees a mismatch. Example: connectToChannel(4) then
        // connectToChannel(5) leaves requestChannel at 5. The QQ result (4 != 5) is then ignored,
        // and the WeChat result is handled and resets it to -1.
        requestChannel = channelCode;
        channelConnectOptionList_.clear();

        // The code is captured as a final local. Reading requestChannel inside run() could already
        // see a later request's value.
        final int code = requestChannel;
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Any code other than 1 to 4, including 0 and negative codes, maps to
                // "msdkWeChat".
                String channel = getChannel(code);
                final int channelCode = code;
                Session.ConnectToChannelListener listener = new Session.ConnectToChannelListener() {
                    @Override
                    public void onConnect(Result result, List<Session.ChannelConnectOption> list) {
                        try {
                            printChannelConnectOption(result, list);

                            // Ignore results of requests superseded by a newer one
                            if (channelCode != requestChannel)
                                return;

                            // Resetting the value means a second result for the same code is
                            // dropped. Example: two calls with code 4 both match, but the first
                            // result resets the value to -1, so the second result is ignored.
                            requestChannel = -1;

                            if (result.isSuccess()) {
                                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnConnectToChannel", "");
                            } else {
                                JSONObject jsonObject = new JSONObject();
                                // The list was cleared when this connect started, so it now holds
                                // only this failure's options.
                                if (list != null)
                                    channelConnectOptionList_.addAll(list);

                                // Each result code names the option types the SDK is expected to
                                // offer: Cancel for the first, Create plus Cancel when the player
                                // has another account, and Load plus Cancel when the channel is
                                // linked to another player. The checks only log a warning when a
                                // type is missing, and their return values are ignored, so they
                                // never change what Unity receives.
                                if (result.getCode() == 327681) {
                                    checkChannelConnectOption(ChannelConnectOptionType.Cancel.getValue());
                                } else if (result.getCode() == ChannelManager.PLAYER_HAS_ANOTHER_ACCOUNT) {
                                    checkChannelConnectOption(ChannelConnectOptionType.CreateChannelConnection.getValue());
                                    checkChannelConnectOption(ChannelConnectOptionType.Cancel.getValue());
                                } else if (result.getCode() == ChannelManager.LINKED_TO_ANOTHER_PLAYER) {
                                    checkChannelConnectOption(ChannelConnectOptionType.LoadChannelConnection.getValue());
                                    checkChannelConnectOption(ChannelConnectOptionType.Cancel.getValue());
                                }

                                // "result" is always present. "channel" and "playerId" are added
                                // only when a LoadChannelConnection option exists, and the channel
                                // id is turned back into an integer code, with 0 for an unknown
                                // name. Example: {"result":<code>,"channel":4,"playerId":"..."}
                                // when that option points to a QQ account.
                                jsonObject.put("result", result.getCode());

                                ChannelConnectOption channelConnectOption = getChannelConnectOption(ChannelConnectOptionType.LoadChannelConnection.getValue());
                                if (channelConnectOption != null) {
                                    String channelId = channelConnectOption.getChannelID();
                                    jsonObject.put("channel", getChannelCode(channelId));
                                    jsonObject.put("playerId", channelConnectOption.getPlayerID());
                                }

                                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnConnectToChannelFailed", jsonObject.toString());
                            }

                        } catch (Exception e) {
                            // Any exception, including a JSONException, sends the failure callback
                            // with an empty string instead of JSON. Unity has to allow for both
                            // payload forms.
                            Log.PrintStackTrace(e);
                            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnConnectToChannelFailed", "");
                        }
                    }
                };

                try {
                    // A missing session throws right here and gets the same empty-payload failure
                    // callback. requestChannel then keeps this code until the next connect.
                    session.connectToChannel(channel, listener);
                } catch (Exception e) {
                    Log.PrintStackTrace(e);
                    UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnConnectToChannelFailed", "");
                }
            }
        });
    }

    public static void disconnectFromChannel(final int channelCode) {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // On failure, the SDK result code is sent as a decimal string. Exceptions
                    // here, such as a null session, are only logged and produce no callback.
                    String channel = getChannel(channelCode);
                    Session.DisconnectFromChannelListener listener = new Session.DisconnectFromChannelListener() {
                        @Override
                        public void onDisconnect(Result result) {
                            if (result.isSuccess()) {
                                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnDisconnectFromChannel", "");
                            } else {
                                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnDisconnectFromChannelFailed", Integer.toString(result.getCode()));
                            }
                        }
                    };

                    session.disconnectFromChannel(channel, listener);
                } catch (Exception e) {
                    Log.PrintStackTrace(e);
                }
            }
        });
    }

    public static void selectChannelConnectOption(final int typeCode) {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Looks up the first stored option of the requested type from the last failed
                    // connect. With no match, option is null, option.toString() throws, and the
                    // catch sends OnSelectChannelConnectOptionFailed.
                    final ChannelConnectOption option = getChannelConnectOption(typeCode);
                    Log.Print("selectChannelConnectOption : option=" + option.toString());

                    Session.SelectChannelConnectOptionListener listener = new Session.SelectChannelConnectOptionListener() {
                        @Override
                        public void onSelect(Result result) {
                            Log.Print("onSelect : result=" + result.toString() + ", option=" + option);
                            if (result.isSuccess()) {
                                // Reports the player id carried by the chosen option, not the
                                // session's current id, and sends "" when that id is null.
                                String playerId = option.getPlayerID() != null ? option.getPlayerID() : "";
                                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnSelectChannelConnectOption", playerId);
                            } else {
                                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnSelectChannelConnectOptionFailed", "");
                            }
                        }
                    };

                    session.selectChannelConnectOption(option, listener);
                } catch (Exception e) {
                    Log.PrintStackTrace(e);
                    UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnSelectChannelConnectOptionFailed", "");
                }
            }
        });
    }

    public static void requestChannelProfile(final int channelCode) {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Codes 1 and 2 call methods with empty bodies, and 3 or any other code does
                // nothing. Only 4 and 5 lead to a message back to Unity.
                if (channelCode == CHANNELCODE_FACEBOOK) {
                    requestFacebookProfile();
                } else if (channelCode == CHANNELCODE_GOOGLEPLUS) {
                    requestGooglePlusProfile();
                } else if (channelCode == CHANNELCODE_QQ) {
                    requestQQProfile();
                } else if (channelCode == CHANNELCODE_WECHAT) {
                    requestWeChatProfile();
                }
            }
        });
    }

    private static void requestGooglePlusProfile() {
    }

    private static void requestFacebookProfile() {
    }

    private static void requestQQProfile() {
        // Posts again even when it is already on the handler thread, so the SDK request starts on
        // a later turn of the handler. A failed result sends nothing to Unity.
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                QQ.requestMyProfile(new QQ.RequestMyProfileListener() {
                    @Override
                    public void onReceived(Result result, QQ.QQProfile profile) {
                        if (result.isSuccess()) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                // Keys are playerID, channelID (the QQ id), name and imageURL.
                                // They are sent under the OnRequestFacebookProfile method name,
                                // which the WeChat request uses too.
                                jsonObject.put("playerID", profile.getPlayerID());
                                jsonObject.put("channelID", profile.getQQID());
                                jsonObject.put("name", profile.getNickname());
                                jsonObject.put("imageURL", profile.getProfileImageURL());

                                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnRequestFacebookProfile", jsonObject.toString());
                            } catch (JSONException e) {
                                // A JSON error is only printed, and Unity receives no message.
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
    }

    private static void requestWeChatProfile() {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Same flow as the QQ request. channelID carries the WeChat id, and a failed
                // result sends nothing.
                WeChat.requestMyProfile(new WeChat.RequestMyProfileListener() {
                    @Override
                    public void onReceived(Result result, WeChat.WeChatProfile profile) {
                        if (result.isSuccess()) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("playerID", profile.getPlayerID());
                                jsonObject.put("channelID", profile.getWeChatID());
                                jsonObject.put("name", profile.getNickname());
                                jsonObject.put("imageURL", profile.getProfileImageURL());

                                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnRequestFacebookProfile", jsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
    }

    public static void postFacebookFeed(final String name, final String caption, final String description, final String link, final String picture, final String message) {
    }

    public static void postFacebookPhoto(final String message, final String imagePath) {
    }

    public static void postFacebookPhotoTest() {
    }

    public static void inviteFacebookFriends(final String title, final String message) {
    }

    public static void inviteQQFriends(final String title, final String message, final String url, final String imagePath) {
    }

    public static void inviteWeChatFriends(final String title, final String message, final byte[] image, final int mediaType) {
    }

    public static void sendMessageToQQ(final String title, final String message, final String link, final String imagePath, final String applicationName) {
    }

    public static void sendToQQWithPhoto(int type, String imagePath) {
    }

    public static void sendMessageToWeChat(final String title, final String message, final String link) {
    }

    public static void sendToWeChatWithUrl(final String title, final String message, final String link, final int scene, final byte[] image, final int type) {
    }

    public static void sendToWeChatWithPhoto(final int scene, final byte[] image, final int type) {
    }

    public static String getGameToken() {
        // Runs on the caller's thread, not the handler, and throws NullPointerException before
        // setZone has created the session.
        return session.getGameToken();
    }

    public static String getPayToken(int channelCode) {
        // The code first becomes a channel name, so any code except 4 falls through to the WeChat
        // token. Example: getPayToken(1) gives "Facebook", which is not "msdkQQ", so
        // WeChat.getPayToken() is returned.
        return getPayTokenByChannel(getChannel(channelCode));
    }

    public static String getPayTokenByChannel(String channel) {
        // Only the exact string "msdkQQ" picks QQ, and every other value picks WeChat. A null
        // channel throws.
        return channel.equals("msdkQQ") ? QQ.getPayToken() : WeChat.getPayToken();
    }

    public static String getPf() {
        // Both values are passed straight through from the YSDK wrapper on the caller's thread.
        return YSDK.getPf();
    }

    public static String getPfKey() {
        return YSDK.getPfKey();
    }

    public static String getRegisterChannelId() {
        return YSDKApi.getRegisterChannelId();
    }

    public static String getChannelId(int channelCode) {
        String channel = getChannel(channelCode);
        // Needs the session. When the SDK has no id for that channel, this returns "" instead of
        // null.
        String channelId = session.getChannelID(channel);
        if (channelId == null)
            return "";
        else
            return channelId;
    }

    public static void setUsePushNotification(final boolean enable) {
    }

    public static void getUsePushNotification() {
        int enabled = 0;
        UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnGetUsePushNotification", Integer.toString(enabled));
    }

    /**
     * Any code not in 1 to 4 falls back to "msdkWeChat". The mapping is therefore not the exact
     * inverse of getChannelCode: an unknown name gives 0, and 0 maps back to "msdkWeChat".
     */
    private static String getChannel(int channelCode) {
        if (channelCode == CHANNELCODE_FACEBOOK) {
            return CHANNEL_FACEBOOK;
        } else if (channelCode == CHANNELCODE_GOOGLEPLUS) {
            return CHANNEL_GOOGLEPLUS;
        } else if (channelCode == CHANNELCODE_GAMECENTER) {
            return CHANNEL_GAMECENTER;
        } else if (channelCode == CHANNELCODE_QQ) {
            return "msdkQQ";
        } else {
            return "msdkWeChat";
        }
    }

    private static int getChannelCode(String channel) {
        // Compares by equals on the given name, so a null name throws. Names not listed give 0.
        if (channel.equals(CHANNEL_FACEBOOK)) {
            return CHANNELCODE_FACEBOOK;
        } else if (channel.equals(CHANNEL_GOOGLEPLUS)) {
            return CHANNELCODE_GOOGLEPLUS;
        } else if (channel.equals(CHANNEL_GAMECENTER)) {
            return CHANNELCODE_GAMECENTER;
        } else if (channel.equals("msdkQQ")) {
            return CHANNELCODE_QQ;
        } else if (channel.equals("msdkWeChat")) {
            return CHANNELCODE_WECHAT;
        } else {
            return 0;
        }
    }

    public static String getPlayerId() {
        try {
            // Reads the SDK singleton rather than the field and returns "" when that throws. A
            // null id from the SDK is returned unchanged here, unlike in signIn, which turns it
            // into "".
            return Session.getInstance().getPlayerID();
        } catch (Exception e) {
            Log.PrintStackTrace(e);
            return "";
        }
    }

    public static String getCountryCode() {
        try {
            // Failures are swallowed without logging, unlike getPlayerId, and give "".
            return Session.getInstance().getCountryCode();
        } catch (Exception e) {
            return "";
        }
    }

    public static void resetSession() {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The local variable hides the static field. Resetting the SDK session leaves the
                // field set, so setZone's guard still skips creating a new session.
                Session session = Session.getInstance();
                if (session != null)
                    session.resetSession();
            }
        });
    }

    private static ChannelConnectOption getChannelConnectOption(int typeCode) {
        return getChannelConnectOption(typeCode, channelConnectOptionList_);
    }

    /**
     * Scans the list in order and returns the first option whose type value matches. A null list
     * or no match logs an error and returns null. selectChannelConnectOption dereferences the
     * result, while the connect failure path checks it for null.
     */
    private static ChannelConnectOption getChannelConnectOption(int typeCode, List<ChannelConnectOption> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                ChannelConnectOption option = list.get(i);
                if (typeCode == option.getType().getValue())
                    return option;
            }
        }

        Log.PrintError("getChannelConnectOption returns null : " + typeCode);
        return null;
    }

    /**
     * Used only to log a warning when an expected option type is missing. Every caller ignores the
     * boolean.
     */
    private static boolean checkChannelConnectOption(int typeCode) {
        ChannelConnectOption option = getChannelConnectOption(typeCode, channelConnectOptionList_);
        if (option == null) {
            Log.PrintWarning("checkChannelConnectOption : typeCode(" + typeCode + ") is missing.");
            return false;
        }

        return true;
    }

    private static void printChannelConnectOption(Result result) {
        // The sign-in variant has no option list, so it logs only the result.
        String logMsg = "ChannelConnectOptions : " + result;
        Log.Print(logMsg);
    }

    /**
     * Logs the result, then one line per option in the form " > channelId, type", so the options
     * the SDK offered can be read from the log.
     */
    private static void printChannelConnectOption(Result result, List<ChannelConnectOption> list) {
        String logMsg = "ChannelConnectOptions : " + result;
        Log.Print(logMsg);

        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                ChannelConnectOption option = list.get(i);
                logMsg = " > " + option.getChannelID() + ", " + option.getType();
                Log.Print(logMsg);
            }
        }
    }

    /**
     * Copies every key, turning nested JSONObjects into nested HashMaps by recursion. Other
     * values, such as JSONArray or JSONObject.NULL, are stored exactly as json.get returns them.
     * Example: {"a":1,"b":{"c":"x"}} gives {a=1, b={c=x}}. A key whose get throws is printed and
     * skipped.
     */
    public static HashMap<String, Object> deserializeJson(JSONObject json) {
        Iterator<String> jsonKeysIterator = json.keys();
        HashMap<String, Object> map = new HashMap<>();

        while (jsonKeysIterator.hasNext()) {
            final String key = jsonKeysIterator.next();
            Object value;
            try {
                value = json.get(key);
                if (value instanceof JSONObject) {
                    map.put(key, deserializeJson((JSONObject) value));
                } else {
                    map.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return map;
    }

    public static void sendLog(final int logId, final int logDetailId, final String pcSeq, final String detailJson) {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Parsing happens on the handler thread. Invalid JSON is printed, and no game
                    // log is sent.
                    HashMap<String, Object> map = deserializeJson(new JSONObject(detailJson));
                    com.zalvovan.Log.sendGameLog(logId, logDetailId, pcSeq, map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void setCommonLogEventListener() {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // After this listener is registered, every onUpdated pushes the current elements
                // to Unity through the same path as getCommonLogElements. Unity then receives
                // OnGetCommonLogElements both on request and on every update.
                CommonLog.setCommonLogEventListener(new CommonLog.CommonLogEventListener() {
                    @Override
                    public void onUpdated() {
                        getCommonLogElementsImpl();

                    }
                });
            }
        });
    }

    public static void getCommonLogElements() {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                getCommonLogElementsImpl();
            }
        });
    }

    /**
     * Public and not posted, so it runs on the calling thread. It is called from the handler by
     * the two methods above. The JSON string from the SDK reaches Unity unchanged.
     */
    public static void getCommonLogElementsImpl() {
        CommonLog.getElements(new CommonLog.ElementListener() {
            @Override
            public void onGetElements(String json) {
                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnGetCommonLogElements", json);
            }
        });
    }

    public static void showNoticeView(final int pageId) {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Every show method passes the shared viewListener, so all views report to Unity
                // through the same OnViewOpened and OnRewarded messages. The page id is passed as
                // given.
                UIView.show(pageId, viewListener);
            }
        });
    }

    public static void showPromotionView(final int pageId) {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                UIView.show(pageId, viewListener);
            }
        });
    }

    public static void showCouponView() {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                UIView.show(Coupon.COUPON, viewListener);
            }
        });
    }

    public static void showCSView() {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                UIView.show(CustomerSupport.HOME, viewListener);
            }
        });
    }

    public static void showGuideView() {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                UIView.show(CustomerSupport.GUIDE, viewListener);
            }
        });
    }

    public static void showReviewView() {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                UIView.show(GameReview.GAME_REVIEW, viewListener);
            }
        });
    }

    public static void showCafe(final String url, final String cookieUrl, final String cookieName) {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Opens a separate web view activity with the cookie URL and name. It does not go
                // through UIView, so viewListener callbacks do not fire for it.
                UnityPluginWebViewActivity.showWebView(UnityPlayer.currentActivity, url, cookieUrl, cookieName);
            }
        });
    }

    public static void showUIView(final int pageId) {
        // Logs on the calling thread before posting, so the log shows when Unity made the call,
        // not when the view opened.
        Log.Print("showUIView: " + pageId);

        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                UIView.show(pageId, viewListener);
            }
        });
    }

    public static void showWebView(final String url) {
        Log.Print("showWebView: " + url);

        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                CommonWebView.show(url, viewListener);
            }
        });

    }

    public static void CloseWebView() {
        Log.Print("closeWebView");

        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Acts on whatever CommonWebView instance the SDK currently holds.
                CommonWebView.getInstance().close();
            }
        });
    }

    public static void enableVirtualAD(final boolean enable) {
        Log.Print("enableVirtualAD: " + enable);
    }

    public static void dismissVirtualAD() {
        Log.Print("dismissVirtualAD");
    }

    /**
     * Runs on the calling thread because it returns the value from Push.setLocalNotification.
     * "badge" holds the display flag, "deeplink" is added only for a non-empty URL, and the fourth
     * argument is always "". A null deeplinkURL throws at isEmpty.
     */
    public static int setLocalNotification(final int delayTime, final String title, final int pushId, final boolean display, final String deeplinkURL) {
        Map<String, Object> option = new HashMap<>();
        option.put("badge", display);

        if (!deeplinkURL.isEmpty())
            option.put("deeplink", deeplinkURL);

        return Push.setLocalNotification(delayTime, title, pushId, "", option);
    }

    public static void cancelLocalNotification(final int pushID) {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Push.cancelLocalNotification(pushID);
            }
        });
    }

    public static void cancelAllLocalNotifications() {
        Common.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Goes to Android's NotificationManager rather than Push and cancels every
                // notification the app has shown. It needs a non-null Unity activity.
                NotificationManager manager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    manager.cancelAll();
                }
            }
        });
    }

    /**
     * Assigned during class initialization, before any show call can use it. Unity gets "0" when a
     * view fails and "1" when it closes, nothing on open, and OnRewarded with an empty string.
     */
    private static UIView.UIViewListener viewListener = new UIView.UIViewListener() {
        @Override
        public void onOpened() {
        }

        @Override
        public void onFailed() {
            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnViewOpened", "0");
        }

        @Override
        public void onClosed() {
            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnViewOpened", "1");
        }

        @Override
        public void onRewarded() {
            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnRewarded", "");
        }
    };

    public static boolean isBuildCN() {
        // Decided only by whether the current Unity activity's package name contains "tencent". It
        // needs UnityPlayer.currentActivity to be set.
        return UnityPlayer.currentActivity.getPackageName().contains("tencent");
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Activity Lifecycle
    //
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This and the lifecycle forwards below do nothing until setZone has created the session,
        // so events before that never reach the SDK.
        if (session != null)
            session.onActivityResult(requestCode, resultCode, data);
    }

    public static void onRestart() {
    }

    public static void onResume() {
        if (session != null)
            session.onResume();
    }

    public static void onPause() {
        if (session != null)
            session.onPause();
    }

    public static void onStop() {
        if (session != null)
            session.onStop();
    }

    public static void onDestroy() {
        if (session != null)
            session.onDestroy();
    }

    public static void onNewIntent(Intent intent) {
        if (session != null)
            session.onNewIntent(intent);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Internal Class
    public static class SampleUserListener implements UserListener {
        @Override
        public void OnWakeupNotify(WakeupRet ret) {
            // Only logs the wakeup result.
            int flag = ret.flag;
            String msg = ret.toString();
            Log.Print("OnWakeupNotify " + msg);
        }

        @Override
        public void OnRelationNotify(UserRelationRet ret) {

        }

        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            int flag = ret.flag;
            // Every login flag is logged, but only flag 3100 is relayed to Unity, as
            // OnLoginLocalInvalid with an empty string.
            Log.Print("OnLoginNotify " + flag);
            if (flag == 3100) {
                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnLoginLocalInvalid", "");
            }
        }
    }

    /**
     * Adds no extra data to crash reports: it returns an empty byte array for the extra data and
     * null for the extra message.
     */
    public static class SampleBuglyListener implements BuglyListener {
        @Override
        public byte[] OnCrashExtDataNotify() {
            return new byte[0];
        }

        @Override
        public String OnCrashExtMessageNotify() {
            return null;
        }
    }
}
