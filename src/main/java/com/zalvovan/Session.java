/*
 * Session is a process-wide singleton built by createSession, and getInstance returns null until
 * that runs. signIn posts device data to the zone's server and lets SessionImpl adopt the answer.
 * It then notifies the request plugins and starts the automatic sign-in of a channel. Connecting,
 * disconnecting and choosing a connect option are delegated to the channel plugin, after which the
 * per-channel account id and token kept by ChannelDataManager are updated and CommonLog is
 * refreshed. The lifecycle methods pass each Activity callback to every channel plugin first and
 * then to every request plugin.
 */
package com.zalvovan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.log.CommonLog;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.plugin.IRequest;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.util.Utils;
import com.zalvovan.ysdk.YSDKImpl;
import com.zalvovan.ysdk.qq.QQImpl;
import com.zalvovan.ysdk.wechat.WeChatImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The game's session with the maker's server: sign-in of this device, and the channel accounts
 * (QQ, WeChat) linked to its player. createSession starts the channel plugins.
 */
public class Session {
    /**
     * Through Log this becomes the tag "ZalvovanS.Session".
     */
    private static final String TAG = "Session";

    public interface SignInListener {
        void onSignIn(Result result);
    }

    public interface ChannelSignInListener {
        void onChannelSignIn(Result result, String channel);
    }

    public interface ConnectToChannelListener {
        void onConnect(Result result, List<ChannelConnectOption> options);
    }

    public interface DisconnectFromChannelListener {
        void onDisconnect(Result result);
    }

    public interface SelectChannelConnectOptionListener {
        void onSelect(Result result);
    }

    /**
     * Each type carries an explicit number through getValue: Cancel 0, CreateChannelConnection 1,
     * LoadChannelConnection 2.
     */
    public enum ChannelConnectOptionType {
        Cancel(0), CreateChannelConnection(1), LoadChannelConnection(2);

        private final int value;

        ChannelConnectOptionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** What a failed connect offers: the channel (by name) and, to load, the player linked to it. */
    public static class ChannelConnectOption {
        private final ChannelConnectOptionType type;
        private final String channelID;
        private final String playerID;

        public ChannelConnectOption(ChannelConnectOptionType type, String channelID, String playerID) {
            this.type = type;
            this.channelID = channelID;
            this.playerID = playerID;
        }

        public ChannelConnectOptionType getType() {
            return type;
        }

        public String getChannelID() {
            return channelID;
        }

        public String getPlayerID() {
            return playerID;
        }

        @Override
        public String toString() {
            return "ChannelConnectOption{type=" + type + ", channelID=" + channelID + ", playerID=" + playerID + "}";
        }
    }

    /**
     * Assigned only near the end of createSession, so a second call replaces it with a fresh
     * Session.
     */
    private static Session instance;

    /**
     * Filled only in createSession, where YSDKImpl is its sole entry; these plugins hear events
     * after the channel plugins.
     */
    private final List<IRequest> requests = new ArrayList<IRequest>();
    /**
     * Handed to the automatic channel sign-in after signIn succeeds, so it must be set before
     * signIn if the game wants that answer; otherwise null is passed.
     */
    private ChannelSignInListener channelSignInListener;

    /**
     * Keeps the activity, registers the channel plugins and initializes those whose configuration
     * holds, then tells the request plugins the session exists.
     */
    public static void createSession(Activity activity) {
        // Stored first, before any plugin is registered or initialized.
        ActivityManager.getInstance().setActivity(activity);
        Session session = new Session();
        ChannelManager channels = ChannelManager.getInstance();
        for (IChannel channel : new IChannel[] { QQImpl.getInstance(), WeChatImpl.getInstance() }) {
            channels.register(channel);
            // A plugin whose configuration check fails is still registered, so lookups by name
            // find it, but it is neither initialized nor printed.
            if (channel.checkConfiguration()) {
                channel.initialize();
                channel.print();
            }
        }
        session.requests.add(YSDKImpl.getInstance());
        // Published before onCreatedSession runs, so request plugins can already reach
        // Session.getInstance from that callback.
        instance = session;
        for (IRequest request : session.requests) {
            request.onCreatedSession();
        }
        // An app event link in the launching intent reaches AppEvents here and is kept pending if
        // no deep link listener is set yet.
        AppEvents.onIntent(activity.getIntent());
    }

    public static Session getInstance() {
        return instance;
    }

    public void setChannelSignInListener(ChannelSignInListener listener) {
        channelSignInListener = listener;
    }

    /**
     * Signs this device in to the zone's server. Then the channel whose account the device keeps
     * connected signs in by itself, answering the channel sign-in listener.
     */
    public void signIn(final SignInListener listener) {
        String server = ConfigurationImpl.getInstance().getServerUrl();
        String gameCode = Configuration.getGameCode();
        // With no server address for the zone or no game code, this fails synchronously with code
        // 196614 and makes no request.
        if (server == null || gameCode == null) {
            listener.onSignIn(new Result(196614, "No server or game code for zone " + ConfigurationImpl.getInstance().getZone()));
            return;
        }
        Context context = ActivityManager.getInstance().getApplicationContext();
        Map<String, String> form = new HashMap<String, String>();
        form.put("gameCode", gameCode);
        form.put("deviceKey", SessionImpl.getInstance().getDeviceKey());
        form.put("androidId", Utils.getAndroidID(context));
        form.put("country", Locale.getDefault().getCountry());
        HttpAsyncTask.post(server + "/session/signIn", form, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result transport, String body) {
                // The Result of SessionImpl.adopt decides everything below, including whether the
                // channel steps run.
                Result result = SessionImpl.getInstance().adopt(transport, body);
                Log.d(TAG, "signIn : " + result);
                if (result.isSuccess()) {
                    // Request plugins hear onSignedSession before the game's listener, so they are
                    // ready when the game reacts.
                    for (IRequest request : requests) {
                        request.onSignedSession();
                    }
                    CommonLog.updated();
                }
                listener.onSignIn(result);
                if (result.isSuccess()) {
                    // Only the first channel with a stored account id signs in automatically; the
                    // break stops at most one channel from doing so.
                    for (IChannel channel : ChannelManager.getInstance().getChannels()) {
                        if (ChannelManager.getInstance().getChannelID(channel.getName()) != null) {
                            channel.autoSignIn(channelSignInListener);
                            break;
                        }
                    }
                }
            }
        });
    }

    /** Channels without a plugin in this build fail at once. */
    public void connectToChannel(String channel, final ConnectToChannelListener listener) {
        final IChannel plugin = ChannelManager.getInstance().getChannel(channel);
        // Checked in order: an unknown channel gives 196611, then a session that is not signed in
        // gives 196609. Both answer synchronously with an empty options list, never null.
        if (plugin == null) {
            listener.onConnect(new Result(196611, channel + " is not supported"), new ArrayList<ChannelConnectOption>());
        } else if (!SessionImpl.getInstance().isSignedIn()) {
            listener.onConnect(new Result(196609, "Not signed in"), new ArrayList<ChannelConnectOption>());
        } else {
            plugin.signIn(new ConnectToChannelListener() {
                @Override
                public void onConnect(Result result, List<ChannelConnectOption> options) {
                    // On failure the plugin's options pass through unchanged; the game picks one
                    // and passes it to selectChannelConnectOption.
                    if (result.isSuccess()) {
                        // A device holds one YSDK login: the other channels' links are forgotten.
                        Context context = ActivityManager.getInstance().getApplicationContext();
                        for (IChannel other : ChannelManager.getInstance().getChannels()) {
                            if (other != plugin) {
                                ChannelDataManager.setConnectedChannelID(context, other.getName(), null);
                                ChannelDataManager.setChannelToken(context, other.getName(), null);
                            }
                        }
                        CommonLog.updated();
                    }
                    listener.onConnect(result, options);
                }
            });
        }
    }

    public void disconnectFromChannel(String channel, final DisconnectFromChannelListener listener) {
        IChannel plugin = ChannelManager.getInstance().getChannel(channel);
        if (plugin == null) {
            listener.onDisconnect(new Result(196611, channel + " is not supported"));
        } else {
            plugin.signOut(new DisconnectFromChannelListener() {
                @Override
                public void onDisconnect(Result result) {
                    // Refreshed whatever the result.
                    CommonLog.updated();
                    listener.onDisconnect(result);
                }
            });
        }
    }

    /**
     * Cancel keeps the player and forgets the channel account. Load makes the player linked to the
     * account this session's player; Create makes a new player linked to it.
     */
    public void selectChannelConnectOption(final ChannelConnectOption option, final SelectChannelConnectOptionListener listener) {
        final IChannel plugin = ChannelManager.getInstance().getChannel(option.getChannelID());
        if (plugin == null) {
            listener.onSelect(new Result(196611, option.getChannelID() + " is not supported"));
            return;
        }
        final Context context = ActivityManager.getInstance().getApplicationContext();
        // Captured before a Cancel clears them; for Load or Create they are sent to the server and
        // stored again only if it accepts.
        final String account = ChannelDataManager.getConnectedChannelID(context, plugin.getName());
        final String token = ChannelDataManager.getChannelToken(context, plugin.getName());
        // Cancel makes no server call: the stored account and token are cleared before the plugin
        // hears the option.
        if (option.getType() == ChannelConnectOptionType.Cancel) {
            ChannelDataManager.setConnectedChannelID(context, plugin.getName(), null);
            ChannelDataManager.setChannelToken(context, plugin.getName(), null);
            CommonLog.updated();
            plugin.selectChannelConnectOption(option, listener);
            return;
        }
        // For Load and Create the plugin is told before the server request and gets the same
        // listener that the server answer calls at the end.
        plugin.selectChannelConnectOption(option, listener);

        SessionImpl session = SessionImpl.getInstance();
        Map<String, String> form = new HashMap<String, String>();
        form.put("gameCode", Configuration.getGameCode());
        form.put("deviceKey", session.getDeviceKey());
        form.put("channelCode", plugin.getCode());
        form.put("channelId", account);
        form.put("channelToken", token);
        form.put("playerId", option.getPlayerID());
        form.put("country", Locale.getDefault().getCountry());
        // Load posts to /channel/load and Create to /channel/create, both at the session's
        // "authUrl" address rather than the zone server used by signIn.
        String action = option.getType() == ChannelConnectOptionType.LoadChannelConnection ? "/channel/load" : "/channel/create";
        HttpAsyncTask.post(session.getUrl("authUrl") + action, form, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result transport, String body) {
                Result result = SessionImpl.getInstance().adopt(transport, body);
                if (result.isSuccess()) {
                    // On success the captured account and token are written back. On failure
                    // whatever is stored now is left as it is.
                    ChannelDataManager.setConnectedChannelID(context, plugin.getName(), account);
                    ChannelDataManager.setChannelToken(context, plugin.getName(), token);
                    CommonLog.updated();
                }
                listener.onSelect(result);
            }
        });
    }

    public String getPlayerID() {
        return SessionImpl.getInstance().getPlayerID();
    }

    public String getGameToken() {
        return SessionImpl.getInstance().getGameToken();
    }

    /**
     * The channel is the plugin's name, as in connectToChannel. The stored account id returned
     * here is the same value signIn checks to choose the channel that signs in automatically.
     */
    public String getChannelID(String channel) {
        return ChannelManager.getInstance().getChannelID(channel);
    }

    public String getCountryCode() {
        return SessionImpl.getInstance().getCountryCode();
    }

    /**
     * Forgets the signed-in player, its tokens, the channel accounts and the device's sign-in key:
     * the next signIn makes a new player.
     */
    public void resetSession() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        // Every registered channel's account and token are cleared before SessionImpl resets, and
        // CommonLog is refreshed last.
        for (IChannel channel : ChannelManager.getInstance().getChannels()) {
            ChannelDataManager.setConnectedChannelID(context, channel.getName(), null);
            ChannelDataManager.setChannelToken(context, channel.getName(), null);
        }
        SessionImpl.getInstance().reset();
        CommonLog.updated();
    }

    /**
     * The game's Activity must forward its result here. Each channel plugin sees it, then each
     * request plugin.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IChannel channel : ChannelManager.getInstance().getChannels()) {
            channel.onActivityResult(requestCode, resultCode, data);
        }
        for (IRequest request : requests) {
            request.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The same order, channels then requests, holds for onResume, onPause, onStop and onDestroy.
     */
    public void onResume() {
        for (IChannel channel : ChannelManager.getInstance().getChannels()) {
            channel.onResume();
        }
        for (IRequest request : requests) {
            request.onResume();
        }
    }

    public void onPause() {
        for (IChannel channel : ChannelManager.getInstance().getChannels()) {
            channel.onPause();
        }
        for (IRequest request : requests) {
            request.onPause();
        }
    }

    public void onStop() {
        for (IChannel channel : ChannelManager.getInstance().getChannels()) {
            channel.onStop();
        }
        for (IRequest request : requests) {
            request.onStop();
        }
    }

    public void onDestroy() {
        for (IChannel channel : ChannelManager.getInstance().getChannels()) {
            channel.onDestroy();
        }
        for (IRequest request : requests) {
            request.onDestroy();
        }
    }

    /** App event links (host app.event.manager) go to AppEvents. */
    public void onNewIntent(Intent intent) {
        // Intents without data or with another host are ignored by AppEvents.
        AppEvents.onIntent(intent);
    }
}
