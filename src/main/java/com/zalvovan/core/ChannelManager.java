package com.zalvovan.core;

import com.zalvovan.Configuration;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.network.ServerAnswer;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The channel plugins by name, and the link between a channel account and a player.
 */
public class ChannelManager {
    /** The channel account is linked to another player: it may be loaded. */
    public static final int LINKED_TO_ANOTHER_PLAYER = 327682;
    /** The player is linked to another account of that channel: a new player may be created. */
    public static final int PLAYER_HAS_ANOTHER_ACCOUNT = 327683;

    private static final ChannelManager instance = new ChannelManager();

    private final Map<String, IChannel> channels = new LinkedHashMap<String, IChannel>();

    public static ChannelManager getInstance() {
        return instance;
    }

    public void register(IChannel channel) {
        channels.put(channel.getName(), channel);
    }

    public IChannel getChannel(String name) {
        return channels.get(name);
    }

    public Collection<IChannel> getChannels() {
        return channels.values();
    }

    /** The channel account this device connected, as the channel plugin stored it. */
    public String getChannelID(String name) {
        return ChannelDataManager.getConnectedChannelID(ActivityManager.getInstance().getApplicationContext(), name);
    }

    /**
     * Asks the server which player the signed-in channel account is linked to. Not linked, and the
     * player has no account on that channel: the channel links it. Linked to this player: success.
     * Linked to another player: 327682 with a Load option for that player. The player linked to
     * another account of the channel: 327683 with a Create option.
     */
    public void requestPlayerInfoByChannelID(final String name, String channelID, final Session.ConnectToChannelListener listener) {
        final IChannel channel = channels.get(name);
        final SessionImpl session = SessionImpl.getInstance();
        Map<String, String> form = new HashMap<String, String>();
        form.put("gameCode", Configuration.getGameCode());
        form.put("playerId", session.getPlayerID());
        form.put("gameToken", session.getGameToken());
        form.put("channelCode", channel.getCode());
        form.put("channelId", channelID);
        HttpAsyncTask.post(session.getUrl("authUrl") + "/channel/player", form, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result transport, String body) {
                ServerAnswer answer = ServerAnswer.read(transport, body);
                List<Session.ChannelConnectOption> options = new ArrayList<Session.ChannelConnectOption>();
                if (!answer.result.isSuccess()) {
                    listener.onConnect(answer.result, options);
                    return;
                }
                String linkedPlayer = answer.data.optString("playerId");
                String playersAccount = answer.data.optString("channelId");
                Session.ChannelConnectOptionType offer;
                Result result;
                if (linkedPlayer.equals(session.getPlayerID())) {
                    listener.onConnect(new Result(0, "Success"), options);
                    return;
                } else if (!linkedPlayer.isEmpty()) {
                    offer = Session.ChannelConnectOptionType.LoadChannelConnection;
                    result = new Result(LINKED_TO_ANOTHER_PLAYER, "The channel account is linked to player " + linkedPlayer);
                } else if (!playersAccount.isEmpty()) {
                    offer = Session.ChannelConnectOptionType.CreateChannelConnection;
                    linkedPlayer = null;
                    result = new Result(PLAYER_HAS_ANOTHER_ACCOUNT, "The player is linked to another account of " + name);
                } else {
                    channel.setChannel(session.getPlayerID(), session.getPlayerID(), session.getGameToken(), listener);
                    return;
                }
                if (channel.provideOption()) {
                    options.add(new Session.ChannelConnectOption(offer, name, linkedPlayer));
                }
                if (channel.provideCancelOption()) {
                    options.add(new Session.ChannelConnectOption(Session.ChannelConnectOptionType.Cancel, name, session.getPlayerID()));
                }
                listener.onConnect(result, options);
            }
        });
    }
}
