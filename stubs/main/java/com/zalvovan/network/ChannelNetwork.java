// Stand-in for the publisher SDK's channel API and the auth server behind it: setChannel posts the
// channel's parameters to the auth URL, and the server answers from them: resultCode 200 binds the
// channel id to the game user; a missing token or id answers 400, naming the parameter.
package com.zalvovan.network;

import android.text.TextUtils;

import com.zalvovan.core.ChannelManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelNetwork {
    public static final String AUTH_PATH = "/auth";
    private static final String[] REQUIRED = {"channelCode", "gameUserID", "nmLoginKey", "kakao_access_token", "kakao_game_user_id"};

    static {
        HttpAsyncTask.addServer(AUTH_PATH, ChannelNetwork::answerSetChannel);
    }

    public static void setChannel(Map<String, String> additionalParams, String serverURL, String channelCode, String nmCode,
                                  String cpCode, String gameUserID, String cpUserID, String nmLoginKey, String androidID,
                                  HttpAsyncTask.HttpAsyncTaskListener listener) {
        Map<String, String> params = new HashMap<>(additionalParams);
        params.put("channelCode", channelCode);
        params.put("nmCode", nmCode);
        params.put("cpCode", cpCode);
        params.put("gameUserID", gameUserID);
        params.put("cpUserID", cpUserID);
        params.put("nmLoginKey", nmLoginKey);
        params.put("androidID", androidID);
        HttpAsyncTask.post(serverURL, params, listener);
    }

    private static String answerSetChannel(Map<String, String> params) {
        try {
            for (String key : REQUIRED) {
                if (TextUtils.isEmpty(params.get(key))) {
                    return new JSONObject().put("resultCode", 400).put("resultMessage", key + " is missing").put("errorCode", 4001).toString();
                }
            }
            ChannelManager.getInstance().bindChannel(params.get("channelCode"), params.get("kakao_game_user_id"), params.get("gameUserID"));
            return new JSONObject().put("resultCode", 200).put("resultMessage", "OK").put("errorCode", 0).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
