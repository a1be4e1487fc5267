/*
 * Reports platform events by building a fresh parameter map on each call. The map goes to LogImpl
 * with a category code and an event number within that category. The integer constants are the
 * category codes, and each method writes its event number as a literal. Most methods take GameCode
 * from Configuration, but signIn reads it through ConfigurationImpl and receivedPushExecute takes
 * it as an argument. The attribution methods build and send their map inside
 * Utils.getAdvertisingId's callback, and the two popup timing methods share one static start time.
 */
package com.zalvovan.log;

import android.content.Context;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.LogImpl;
import com.zalvovan.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class ZalvovanLog {
    public static final String TAG = "ZalvovanLog";

    /**
     * These are category codes, the first argument to sendPlatformLog; the second argument picks
     * the event within the category. For example, ACCOUNT carries sign-in (2), channel connect
     * (8), channel disconnect (9), set world (20) and remove world (21).
     */
    public static final int ACCOUNT = 1;
    public static final int APP_STATUS = 4;


    public static final int SDK_VERSION = 6;
    /**
     * COMMUNITY carries six events, from the buddy list to deleting inviters. PROMOTION carries
     * only popup close (15) and click (16), PUSH carries events 1 through 4, and ATTRIBUTION
     * carries events 1, 3 and 4.
     */
    public static final int COMMUNITY = 101;
    public static final int PROMOTION = 102;
    public static final int PUSH = 103;
    public static final int ATTRIBUTION = 104;

    public static final int FACEBOOK_DEEP_LINK = 7777;

    public static final int Latency = 201;                      // Latency 지표 수집

    public static final int GAME_START = 3;

    /**
     * ChannelCode is the fixed integer 100 here and in gameStart, whereas the community methods
     * send a String supplied by the caller.
     */
    public static void signIn(Context context) {
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("ChannelCode", 100);
        params.put("GameCode", ConfigurationImpl.getInstance().getGameCode());

        LogImpl.getInstance().sendPlatformLog(ACCOUNT, 2, params);
    }

    public static void connectToChannel(String type, String userID) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ActionChannelType", type);
        params.put("ActionChannelUserId", userID);
        params.put("GameCode", Configuration.getGameCode());
        LogImpl.getInstance().sendPlatformLog(ACCOUNT, 8, params);
    }

    /**
     * Uses the same keys as connectToChannel and differs only in sending event 9 instead of 8.
     */
    public static void disconnecToChannel(String type, String userID) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ActionChannelType", type);
        params.put("ActionChannelUserId", userID);
        params.put("GameCode", Configuration.getGameCode());
        LogImpl.getInstance().sendPlatformLog(ACCOUNT, 9, params);
    }

    public static void gameStart() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("GameCode", Configuration.getGameCode());
        params.put("ChannelCode", 100);
        LogImpl.getInstance().sendPlatformLog(GAME_START, 1, params);
    }

    /**
     * backGround and foreGround send the same map, holding only GameCode, and differ only in the
     * APP_STATUS event, 1 versus 2.
     */
    public static void backGround(){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("GameCode", Configuration.getGameCode());
        LogImpl.getInstance().sendPlatformLog(APP_STATUS, 1, params);
    }
    public static void foreGround(){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("GameCode", Configuration.getGameCode());
        LogImpl.getInstance().sendPlatformLog(APP_STATUS, 2, params);
    }
    /**
     * Here the keys are lowercase and the game code comes from the caller, so consumers must match
     * "kitName", "version" and "gameCode" exactly.
     */
    public static void sendNewVersion(String kitName, String version, String gameCode){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("kitName", kitName);
        params.put("version", version);
        params.put("gameCode", gameCode);
        LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, params);
    }

    public static void getBuddyList(int playBuddyCount, int unplayBuddyCount, String channelCode) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("PlayBuddy_CNT", playBuddyCount);
        params.put("UnplayBuddy_CNT",unplayBuddyCount);
        params.put("GameCode", Configuration.getGameCode());
        params.put("ChannelCode", channelCode);
        LogImpl.getInstance().sendPlatformLog(COMMUNITY, 1, params);
    }

    public static void postStory(String channelCode) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("GameCode", Configuration.getGameCode());
        params.put("ChannelCode", channelCode);
        LogImpl.getInstance().sendPlatformLog(COMMUNITY, 3, params);
    }

    public static void getInviteList(String channelCode, int inviteCount) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("Invite_CNT", inviteCount);
        params.put("GameCode", Configuration.getGameCode());
        params.put("ChannelCode", channelCode);
        LogImpl.getInstance().sendPlatformLog(COMMUNITY, 6, params);
    }

    public static void getMyProfile(String channelCode) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("GameCode", Configuration.getGameCode());
        params.put("ChannelCode", channelCode);
        LogImpl.getInstance().sendPlatformLog(COMMUNITY, 7, params);
    }

    public static void getInviterList(String channelCode) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("GameCode", Configuration.getGameCode());
        params.put("ChannelCode", channelCode);
        LogImpl.getInstance().sendPlatformLog(COMMUNITY, 8, params);
    }

    public static void deleteInviters(String channelCode) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("GameCode", Configuration.getGameCode());
        params.put("ChannelCode", channelCode);
        LogImpl.getInstance().sendPlatformLog(COMMUNITY, 9, params);
    }

    //홍보성팝업
    private static long popupTime;
    /**
     * Records the popup start time in popupTime. Showing a second popup before closing the first
     * overwrites it, so only the latest popup is timed.
     */
    public static void showPopupView(){
        popupTime = System.currentTimeMillis();
    }
    /**
     * RemainTime is the milliseconds since the last showPopupView: shown at 1000 and closed at
     * 4500 gives 3500. showPopupView must come first, because otherwise popupTime is still 0 and
     * RemainTime equals the current epoch time.
     */
    public static void closePopupView(int location, int popupKey, int crossSegmentId, long historyId, long segmentId){
        //팝업 종료 시 호출

        long remainTime = System.currentTimeMillis() - popupTime;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("GameCode", Configuration.getGameCode());
        params.put("RemainTime", remainTime);
        params.put("Location", location);
        params.put("PopupKey", popupKey);
        params.put("CrossSegmentId", crossSegmentId);
        params.put("HistoryId", historyId);
        params.put("SegmentId", segmentId);
        LogImpl.getInstance().sendPlatformLog(PROMOTION, 15, params);
    }

    /**
     * Sends the same identifiers as closePopupView, but without RemainTime, and leaves popupTime
     * untouched.
     */
    public static void clickPopupView(int location, int popupKey, int crossSegmentId, long historyId, long segmentId){
        //팝업 클릭 시 호출
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("GameCode", Configuration.getGameCode());
        params.put("Location", location);
        params.put("PopupKey", popupKey);
        params.put("CrossSegmentId", crossSegmentId);
        params.put("HistoryId", historyId);
        params.put("SegmentId", segmentId);
        LogImpl.getInstance().sendPlatformLog(PROMOTION, 16, params);
    }

    public static void updatePush() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("GameCode", Configuration.getGameCode());
        LogImpl.getInstance().sendPlatformLog(PUSH, 1, params);
    }

    public static void sendPush(String receiverId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("GameCode", Configuration.getGameCode());
        params.put("ReceiverId", receiverId);
        LogImpl.getInstance().sendPlatformLog(PUSH, 2, params);
    }

    public static void receivePush(String senderID, int pushType, int crossSegmentId, long historyId, long  segmentId) {
        Map<String, Object> params = new HashMap<>();
        params.put("GameCode", Configuration.getGameCode());
        // A non-empty, all-digit sender ID is sent as a Long; anything else, null included, is
        // sent as the original String. For example, "12345" becomes 12345L and "u-12" stays
        // "u-12". A digit string beyond Long's range, such as twenty nines, makes Long.valueOf
        // throw NumberFormatException.
        if(!TextUtils.isEmpty(senderID) && TextUtils.isDigitsOnly(senderID)) {
            params.put("SenderId", Long.valueOf(senderID));
        } else {
            params.put("SenderId", senderID);
        }

        params.put("PushType", pushType);
        params.put("CrossSegmentId", crossSegmentId);
        params.put("HistoryId", historyId);
        params.put("SegmentId", segmentId);
        LogImpl.getInstance().sendPlatformLog(PUSH, 3, params);
    }

    /**
     * Handles SenderId as receivePush does, but takes crossSegmentId as a long, takes GameCode
     * from the argument and adds no PushType. The map is saved through savePlatformLog with the
     * given Context rather than sent.
     */
    public static void receivedPushExecute(Context context, String gamecode, String senderID, long crossSegmentId, long historyId, long  segmentId) {
        Map<String, Object> params = new HashMap<>();
        params.put("GameCode", gamecode);
        if(!TextUtils.isEmpty(senderID) && TextUtils.isDigitsOnly(senderID)) {
            params.put("SenderId", Long.valueOf(senderID));
        } else {
            params.put("SenderId", senderID);
        }

        params.put("CrossSegmentId", crossSegmentId);
        params.put("HistoryId", historyId);
        params.put("SegmentId", segmentId);
        LogImpl.getInstance().savePlatformLog(context, PUSH, 4, params);
    }

    /**
     * The caller's map is changed in place: any "Type" entry is removed before sending.
     * latencyType becomes the event number under Latency, and a null map throws
     * NullPointerException at containsKey.
     */
    public static void sendLatency(int latencyType, Map<String, Object> parameters) {
        if(parameters.containsKey("Type")) {
            parameters.remove("Type");
        }
        LogImpl.getInstance().sendPlatformLog(Latency, latencyType, parameters);
    }

    /**
     * Passes the caller's map straight through as event 1 under FACEBOOK_DEEP_LINK, without adding
     * GameCode.
     */
    public static void sendFacebookDeepLinkLog(Map<String, Object> paramMap) {
        LogImpl.getInstance().sendPlatformLog(FACEBOOK_DEEP_LINK, 1, paramMap);
    }

    /**
     * sendSetWorldLog and sendRemoveWorldLog build identical maps and differ only in ACCOUNT event
     * 20 versus 21.
     */
    public static void sendSetWorldLog(String worldId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("GameCode", Configuration.getGameCode());
        params.put("WorldId", worldId);
        LogImpl.getInstance().sendPlatformLog(ACCOUNT, 20, params);
    }

    public static void sendRemoveWorldLog(String worldId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("GameCode", Configuration.getGameCode());
        params.put("WorldId", worldId);
        LogImpl.getInstance().sendPlatformLog(ACCOUNT, 21, params);
    }

    /**
     * Builds the map shared by the three attribution events. ADKey is left out when adKey is 0:
     * impression with key 5 sends ADKey 5, while a key of 0 sends no ADKey at all. PlatformADID
     * comes from getAdvertisingId's return value with a null callback, not from the adid handed to
     * onReceived.
     */
    private static Map<String, Object> makeAttributionLog(Context context,
                                                          int adKey,
                                                          String targetGameCode,
                                                          String userID) {
        Map<String, Object> params = new HashMap<>();
        params.put("GameCode", Configuration.getGameCode());

        if (adKey != 0) {
            params.put("ADKey", adKey);
        }

        params.put("TargetGameCode", targetGameCode);
        params.put("UserID", userID);
        params.put("DeviceKey", com.zalvovan.util.Utils.getAndroidID(context));
        params.put("PlatformADID", com.zalvovan.util.Utils.getAdvertisingId(context, null));
        return params;
    }

    /**
     * synchronized holds the class lock only while the callback is registered; it does not cover
     * the send if onReceived runs later.
     */
    public static synchronized void impression(Context context,
                                               int adKey,
                                               String targetGameCode,
                                               String playerID) {
        com.zalvovan.util.Utils.getAdvertisingId(context, new com.zalvovan.util.Utils.AdvertisingIdCallback() {
            @Override
            public void onReceived(String adid) {
                Map<String, Object> params =
                        makeAttributionLog(context, adKey, targetGameCode, playerID);
                // Event 1 is impression.
                LogImpl.getInstance().sendPlatformLog(ATTRIBUTION, 1, params);
            }
        });
    }

    /**
     * Follows the same flow as impression but is not synchronized, and it sends event 3.
     */
    public static void install(Context context,
                               int adKey,
                               String targetGameCode,
                               String playerID) {
        com.zalvovan.util.Utils.getAdvertisingId(context, new com.zalvovan.util.Utils.AdvertisingIdCallback() {
            @Override
            public void onReceived(String adid) {
                Map<String, Object> params =
                        makeAttributionLog(context, adKey, targetGameCode, playerID);
                LogImpl.getInstance().sendPlatformLog(ATTRIBUTION, 3, params);
            }
        });
    }

    /**
     * Takes no ad key and passes 0, so its map never contains ADKey; it is sent as event 4.
     */
    public static void launch(Context context,
                              String targetGameCode,
                              String playerID) {
        com.zalvovan.util.Utils.getAdvertisingId(context, new com.zalvovan.util.Utils.AdvertisingIdCallback() {
            @Override
            public void onReceived(String adid) {
                Map<String, Object> params =
                        makeAttributionLog(context, 0, targetGameCode, playerID);
                LogImpl.getInstance().sendPlatformLog(ATTRIBUTION, 4, params);
            }
        });
    }

}
