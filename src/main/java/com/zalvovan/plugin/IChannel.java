package com.zalvovan.plugin;

import android.content.Intent;
import android.content.res.Configuration;

import com.zalvovan.Session;

/**
 * A sign-in channel plugin (QQ, WeChat). The session registers it by name, initializes it when its
 * configuration holds, and routes connects, sign-outs, options and the activity's lifecycle to it.
 */
public interface IChannel {
    void print();

    boolean checkConfiguration();

    /** Whether a failed connect may offer loading or creating a player. */
    boolean provideOption();

    /** Whether a failed connect may offer cancelling. */
    boolean provideCancelOption();

    void initialize();

    String getName();

    /** The channel's code on the maker's server. */
    String getCode();

    /** The key of the channel ID in the server's player entries. */
    String getIdKey();

    void signIn(Session.ConnectToChannelListener listener);

    void autoSignIn(Session.ChannelSignInListener listener);

    void signOut(Session.DisconnectFromChannelListener listener);

    /** Links the signed-in channel ID to targetPlayerID on the maker's server. */
    void setChannel(String playerID, String targetPlayerID, String gameToken, Session.ConnectToChannelListener listener);

    void selectChannelConnectOption(Session.ChannelConnectOption option, Session.SelectChannelConnectOptionListener listener);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);
}
