/*
 * Stores two strings per channel in one private SharedPreferences file, each keyed by a prefix
 * plus the channel name. For example, "ChannelID." and "guest" give "ChannelID.guest". The getters
 * return null when nothing is stored under that key.
 */
package com.zalvovan.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Each channel's connected id and token, kept on the device; null or "" removes the value.
 */
public class ChannelDataManager {
    public static final String SETTING_FILENAME = "ZalvovanS.Channel";
    /**
     * The trailing dot separates the prefix from the channel name inside the key.
     */
    private static final String KEY_CHANNEL_ID = "ChannelID.";
    private static final String KEY_CHANNEL_TOKEN = "ChannelToken.";

    public static String getConnectedChannelID(Context context, String channelName) {
        return preferences(context).getString(KEY_CHANNEL_ID + channelName, null);
    }

    public static void setConnectedChannelID(Context context, String channelName, String channelID) {
        put(context, KEY_CHANNEL_ID + channelName, channelID);
    }

    public static String getChannelToken(Context context, String channelName) {
        return preferences(context).getString(KEY_CHANNEL_TOKEN + channelName, null);
    }

    public static void setChannelToken(Context context, String channelName, String token) {
        put(context, KEY_CHANNEL_TOKEN + channelName, token);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, String value) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (TextUtils.isEmpty(value)) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        // commit writes the change to storage before returning, so a stored id or token survives a
        // process kill right after the set.
        editor.commit();
    }
}
