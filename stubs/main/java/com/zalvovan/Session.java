// Stand-in for the publisher SDK's sign-in service (its session and auth server cannot be had): a
// session on the activity given to createSession, a guest player with a generated id and game token
// kept in memory, and the channel plug-ins registered through ChannelManager, to which the channel
// calls are handed on. It sends ZalvovanLog's account logs where those events happen.
package com.zalvovan;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.kakao.KakaoImplVer3;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public class Session {
    private static final String TAG = "Session";

    public interface SignInListener {
        void onSignIn(Result result);
    }

    public interface ChannelSignInListener {
        void onChannelSignIn(Result result, String channelName);
    }

    public interface ConnectToChannelListener {
        void onConnect(Result result, List<ChannelConnectOption> options);
    }

    public interface SelectChannelConnectOptionListener {
        void onSelect(Result result);
    }

    public interface DisconnectFromChannelListener {
        void onDisconnect(Result result);
    }

    /**
     * One way out when a channel id is bound to another player: play on as the signed-in player,
     * to whom the channel id then moves, or as the player it is bound to.
     */
    public static class ChannelConnectOption {
        private final String channelName;
        private final String playerID;

        public ChannelConnectOption(String channelName, String playerID) {
            this.channelName = channelName;
            this.playerID = playerID;
        }

        public String getPlayerID() {
            return playerID;
        }
    }

    private final Random random = new Random();
    private String playerID;
    private String gameToken;
    private String countryCode;
    private String joinedCountryCode;
    private String world;
    private ChannelSignInListener channelSignInListener;

    protected Session() {
    }

    public static Session getInstance() {
        return SessionImpl.getInstance();
    }

    /** Needs the game code, zone and market; registers the channel plug-ins. */
    public static boolean createSession(Activity activity) {
        if (activity == null || TextUtils.isEmpty(Configuration.getGameCode())
                || TextUtils.isEmpty(Configuration.getZone()) || TextUtils.isEmpty(Configuration.getMarket())) {
            Log.e(TAG, "createSession needs an activity, a game code, a zone and a market.");
            return false;
        }
        ActivityManager.getInstance().setActivity(activity);
        ChannelManager.getInstance().registerChannel(KakaoImplVer3.getInstance());
        return true;
    }

    /**
     * Signs in the device's guest player (made on the first sign-in) with a new game token, then
     * lets each channel with a connected id sign in again, reporting to the ChannelSignInListener.
     */
    public void signIn(final SignInListener listener) {
        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            post(() -> listener.onSignIn(new Result(196610, "Session is not created.")));
            return;
        }
        countryCode = Locale.getDefault().getCountry();
        if (playerID == null) {
            playerID = String.valueOf(100000000 + random.nextInt(900000000));
            joinedCountryCode = countryCode;
        }
        gameToken = UUID.randomUUID().toString();
        ZalvovanLog.signIn(activity);
        post(() -> {
            listener.onSignIn(new Result(0, "Success"));
            for (IChannel channel : ChannelManager.getInstance().getChannels()) {
                if (getChannelID(channel.getName()) != null) {
                    channel.autoSignIn(channelSignInListener);
                }
            }
        });
    }

    public void setChannelSignInListener(ChannelSignInListener listener) {
        channelSignInListener = listener;
    }

    public void connectToChannel(final String channelName, final ConnectToChannelListener listener) {
        final IChannel channel = ChannelManager.getInstance().getChannel(channelName);
        if (channel == null) {
            listener.onConnect(new Result(196611, channelName + " channel is not registered."), new ArrayList<>());
            return;
        }
        channel.signIn((result, options) -> {
            if (result.isSuccess()) {
                ZalvovanLog.connectToChannel(channel.getCode(), getChannelID(channelName));
            }
            listener.onConnect(result, options);
        });
    }

    public void selectChannelConnectOption(final ChannelConnectOption option, final SelectChannelConnectOptionListener listener) {
        final IChannel channel = ChannelManager.getInstance().getChannel(option.channelName);
        if (option.playerID.equals(playerID)) {
            channel.setChannel(playerID, gameToken, channel.getIdKey(), (result, options) -> {
                if (result.isSuccess()) {
                    ZalvovanLog.connectToChannel(channel.getCode(), getChannelID(option.channelName));
                }
                listener.onSelect(result);
            });
        } else {
            playerID = option.playerID;
            gameToken = UUID.randomUUID().toString();
            ZalvovanLog.connectToChannel(channel.getCode(), getChannelID(option.channelName));
            post(() -> listener.onSelect(new Result(0, "Success")));
        }
    }

    public void disconnectFromChannel(String channelName, final DisconnectFromChannelListener listener) {
        final IChannel channel = ChannelManager.getInstance().getChannel(channelName);
        if (channel == null) {
            listener.onDisconnect(new Result(196611, channelName + " channel is not registered."));
            return;
        }
        final String channelID = getChannelID(channelName);
        channel.signOut(result -> {
            if (result.isSuccess()) {
                ZalvovanLog.disconnecToChannel(channel.getCode(), channelID);
            }
            listener.onDisconnect(result);
        });
    }

    public void resetSession() {
        playerID = null;
        gameToken = null;
        countryCode = null;
        joinedCountryCode = null;
        world = null;
    }

    public void setWorld(String worldId) {
        world = worldId;
        ZalvovanLog.sendSetWorldLog(worldId);
    }

    public void removeWorld() {
        ZalvovanLog.sendRemoveWorldLog(world);
        world = null;
    }

    public String getPlayerID() {
        return playerID;
    }

    public String getGameToken() {
        return gameToken;
    }

    public String getChannelID(String channelName) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        return context == null ? null : ChannelDataManager.getConnectedChannelID(context, channelName);
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getJoinedCountryCode() {
        return joinedCountryCode;
    }

    /** The region the player joined in. */
    public String getRegion() {
        return joinedCountryCode;
    }

    public String getWorld() {
        return world;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
