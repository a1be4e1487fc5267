/*
 * Builds the parameter map shared by the three popup logs and sends each log through LogImpl's
 * platform log. The click log adds the click location and product, and the close log adds the
 * close location and how long the popup was open. That open time comes from the no-argument
 * showPopupView, which stores it in static state. The argument form only sends the show log.
 */
package com.zalvovan.uiview.v2.promotion;

import android.content.Context;

import com.zalvovan.Configuration;
import com.zalvovan.core.LogImpl;
import com.zalvovan.log.ZalvovanLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The promotion popup's platform logs, sent through LogImpl like ZalvovanLog's popup logs: the
 * PROMOTION category with event 14 (shown), 15 (closed) and 16 (clicked).
 */
class PromotionLog {
    static final int EVENT_SHOW = 14;
    static final int EVENT_CLOSE = 15;
    static final int EVENT_CLICK = 16;

    /**
     * One static value for the whole process, so a second popup shown before the first closes
     * moves the start time for both.
     */
    private static long popupTime;

    /**
     * Records the time the close log measures against.
     */
    static void showPopupView() {
        popupTime = System.currentTimeMillis();
    }

    static void showPopupView(int location, int seq, int csId, long hId, long sId, int todayFlag, int order, int type, String trackingId) {
        Map<String, Object> params = makeParams(location, seq, csId, hId, sId, todayFlag, order, type, trackingId);
        LogImpl.getInstance().sendPlatformLog(ZalvovanLog.PROMOTION, EVENT_SHOW, params);
    }

    static void clickPopupView(int location, int seq, int csId, long hId, long sId, int todayFlag, int order, int type, int clickLocation, String productId, String trackingId) {
        Map<String, Object> params = makeParams(location, seq, csId, hId, sId, todayFlag, order, type, trackingId);
        params.put("ClickLocation", clickLocation);
        params.put("ProductId", productId);
        LogImpl.getInstance().sendPlatformLog(ZalvovanLog.PROMOTION, EVENT_CLICK, params);
    }

    static void closePopupView(int location, int seq, int csId, long hId, long sId, int todayFlag, int order, int type, int closeLocation, String trackingId) {
        Map<String, Object> params = makeParams(location, seq, csId, hId, sId, todayFlag, order, type, trackingId);
        params.put("CloseLocation", closeLocation);
        // Milliseconds since the last no-argument showPopupView call. For example, a popup
        // recorded at 1000 and closed at 6500 gives 5500.
        params.put("RemainTime", System.currentTimeMillis() - popupTime);
        LogImpl.getInstance().sendPlatformLog(ZalvovanLog.PROMOTION, EVENT_CLOSE, params);
    }

    static void impression(Context context, int adKey, String targetGameCode, String playerID) {
        ZalvovanLog.impression(context, adKey, targetGameCode, playerID);
    }

    private static Map<String, Object> makeParams(int location, int seq, int csId, long hId, long sId, int todayFlag, int order, int type, String trackingId) {
        // A new map per call, so the click and close keys added afterwards never leak into another
        // log. GameCode is read from Configuration at each call.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("GameCode", Configuration.getGameCode());
        params.put("Location", location);
        params.put("PopupKey", seq);
        params.put("CrossSegmentId", csId);
        params.put("HistoryId", hId);
        params.put("SegmentId", sId);
        params.put("TodayFlag", todayFlag);
        params.put("Order", order);
        params.put("Type", type);
        params.put("TrackingId", trackingId);
        return params;
    }
}
