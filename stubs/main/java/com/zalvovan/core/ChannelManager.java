// Stand-in for the publisher SDK's channel registry and its auth server's channel lookup: the
// plug-ins registered by Session.createSession, and the player each channel id is bound to, kept
// in memory.
package com.zalvovan.core;

import android.os.Handler;
import android.os.Looper;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.plugin.IChannel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChannelManager {
    private static final String TAG = "ChannelManager";
    private static final ChannelManager instance = new ChannelManager();

    private final Map<String, IChannel> channels = new LinkedHashMap<>();
    /** "channelCode:channelID" to player id. */
    private final Map<String, String> boundPlayerIDs = new HashMap<>();

    public static ChannelManager getInstance() {
        return instance;
    }

    /** Registers and initializes a plug-in whose configuration checks out. */
    public void registerChannel(IChannel channel) {
        if (!channel.checkConfiguration()) {
            Log.w(TAG, channel.getName() + " channel is not configured.");
            return;
        }
        channel.initialize();
        channels.put(channel.getName(), channel);
    }

    public IChannel getChannel(String channelName) {
        return channels.get(channelName);
    }

    public Collection<IChannel> getChannels() {
        return new ArrayList<>(channels.values());
    }

    /** Binds the channel id to the player, who keeps one id per channel. */
    public synchronized void bindChannel(String channelCode, String channelID, String playerID) {
        boundPlayerIDs.remove(channelCode + ":" + channelIDOf(channelCode, playerID));
        boundPlayerIDs.put(channelCode + ":" + channelID, playerID);
    }

    private synchronized String channelIDOf(String channelCode, String playerID) {
        for (Map.Entry<String, String> entry : boundPlayerIDs.entrySet()) {
            if (entry.getKey().startsWith(channelCode + ":") && entry.getValue().equals(playerID)) {
                return entry.getKey().substring(channelCode.length() + 1);
            }
        }
        return null;
    }

    /**
     * A channel id bound to another player answers 327682 (the signed-in player has no id of that
     * channel) or 327683 (it has another one) with the two options; otherwise the plug-in binds it.
     */
    public void requestPlayerInfoByChannelID(String channelName, String channelID, final Session.ConnectToChannelListener listener) {
        IChannel channel = channels.get(channelName);
        Session session = Session.getInstance();
        String boundPlayerID;
        synchronized (this) {
            boundPlayerID = boundPlayerIDs.get(channel.getCode() + ":" + channelID);
        }
        if (boundPlayerID != null && !boundPlayerID.equals(session.getPlayerID())) {
            int code = channelIDOf(channel.getCode(), session.getPlayerID()) == null ? 327682 : 327683;
            final Result result = new Result(code, channelName + " id is bound to another player.");
            final List<Session.ChannelConnectOption> options = new ArrayList<>();
            options.add(new Session.ChannelConnectOption(channelName, session.getPlayerID()));
            options.add(new Session.ChannelConnectOption(channelName, boundPlayerID));
            new Handler(Looper.getMainLooper()).post(() -> listener.onConnect(result, options));
            return;
        }
        channel.setChannel(session.getPlayerID(), session.getGameToken(), channel.getIdKey(), listener);
    }
}
