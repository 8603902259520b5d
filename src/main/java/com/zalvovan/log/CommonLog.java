/*
 * Gathers the fields that game logs share from the session, the configuration and the stored
 * channel IDs into one JSON string and hands it to a callback. It also passes change notices to a
 * single registered listener. The SDK calls updated() when a field may have changed, and the
 * listener can then call getElements to pull the fresh values.
 */
package com.zalvovan.log;

import com.zalvovan.Log;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IChannel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The elements every game log carries, as the session knows them; the listener hears when they
 * change (sign-in, channel connections, language).
 */
public class CommonLog {
    private static final String TAG = "CommonLog";

    public interface ElementListener {
        void onGetElements(String json);
    }

    public interface CommonLogEventListener {
        void onUpdated();
    }

    /**
     * Only one listener is held: setting another replaces it, and null stops the notices.
     */
    private static CommonLogEventListener eventListener;

    public static void setCommonLogEventListener(CommonLogEventListener listener) {
        eventListener = listener;
    }

    /** Called by the SDK whenever an element may have changed. */
    public static void updated() {
        if (eventListener != null) {
            eventListener.onUpdated();
        }
    }

    public static void getElements(ElementListener listener) {
        SessionImpl session = SessionImpl.getInstance();
        ConfigurationImpl configuration = ConfigurationImpl.getInstance();
        JSONObject elements = new JSONObject();
        try {
            // JSONObject.wrap turns null into JSONObject.NULL, so an unset field still appears as
            // null instead of being left out.
            elements.put("playerId", JSONObject.wrap(session.getPlayerID()));
            elements.put("gameCode", JSONObject.wrap(configuration.getGameCode()));
            // The key is read only when signed in, because getDeviceKey would otherwise create and
            // store one.
            elements.put("deviceKey", session.isSignedIn() ? session.getDeviceKey() : JSONObject.NULL);
            elements.put("countryCode", JSONObject.wrap(session.getCountryCode()));
            elements.put("language", configuration.getLanguage().name());
            elements.put("zone", JSONObject.wrap(configuration.getZone()));
            JSONObject channels = new JSONObject();
            for (IChannel channel : ChannelManager.getInstance().getChannels()) {
                // Each registered channel gets a key, which is null when the device holds no
                // connected ID for that channel.
                channels.put(channel.getName(), JSONObject.wrap(ChannelManager.getInstance().getChannelID(channel.getName())));
            }
            elements.put("channelIds", channels);
        } catch (JSONException e) {
            // On a JSON error, the fields put so far are still handed to the listener.
            Log.e(TAG, String.valueOf(e));
        }
        // The callback runs at once on the calling thread, not later.
        listener.onGetElements(elements.toString());
    }
}
