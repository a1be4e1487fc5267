/*
 * Supplies the "Core" logger, whose default context stamps each log with session, configuration
 * and device details. Each call to makeDefaultContext builds a new map. It reads player, world,
 * region and country codes from SessionImpl, language and game code from ConfigurationImpl, and
 * the Android ID through ActivityManager's application context. Before that it renames the zone
 * and turns the market name into a short code through marketMap.
 */
package com.zalvovan.log;

import com.zalvovan.Configuration;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.logger.LogConst;
import com.zalvovan.logger.LogContext;
import com.zalvovan.logger.Logger;
import com.zalvovan.util.Utils;

import java.util.HashMap;

public class CoreLog extends Logger {

    /**
     * Maps a market name to the code stored under the mcc context key. Lookup is exact and
     * case-sensitive, so "googleplay" gives "GGL" but "GooglePlay" finds nothing.
     */
    public static HashMap<String, String> marketMap = new HashMap<String, String>() {
        {
            put("googleplay", "GGL");
            put("kakaomarket", "KKM");
            put("kakaoshop", "KKS");
            put("onestore", "TST");
            put("alipay", "ALP");
            put("weixin", "LTC");
            put("qq", "QQ");
            put("baidu", "BID");
            put("huawei", "LHW");
            put("lenovo", "LLV");
        }
    };

    private CoreLog(String name, LogContext context) {
        super(name, context);
    }

    private CoreLog(LogContext context) {
        super(context);
    }

    /**
     * This is the only constructor callers outside the class can use, and it fixes the context
     * name to "Core".
     */
    public CoreLog() {
        super(new LogContext("Core", "4.7.1.2"));
    }

    @Override
    public HashMap<String, Object> makeDefaultContext() {
        // The zone is renamed case-insensitively: "DEV" becomes "cp-dev" and "Real" becomes
        // "prod". Any other value, null included, passes through unchanged.
        String zone = Configuration.getZone();
        if ("dev".equalsIgnoreCase(zone)) {
            zone = "cp-dev";
        } else if ("real".equalsIgnoreCase(zone)) {
            zone = "prod";
        }

        String market = Configuration.getMarket();
        // mcc stays an empty string when the market is null, empty or not a key in marketMap.
        String mcc = "";
        if (market != null && market.length() > 0) {
            if (marketMap.containsKey(market)) {
                mcc = marketMap.get(market);
            }
        }

        // These copies exist because the anonymous map initializer below can only capture an
        // effectively final local.
        final String finalZone = zone;
        final String finalMcc = mcc;
        // Every value is read when this method runs, so the context reflects the session as it
        // stands at each call, not at construction.
        return new HashMap<String, Object>() {
            {
                put(LogConst.contextKey("playerId"), SessionImpl.getInstance().getPlayerID());
                put(LogConst.contextKey("worldId"), SessionImpl.getInstance().getWorld());
                put(LogConst.contextKey("region"), SessionImpl.getInstance().getRegion());
                put(LogConst.contextKey("zone"), finalZone);
                put(LogConst.contextKey("mcc"), finalMcc);
                put(LogConst.contextKey("language"), ConfigurationImpl.getInstance().getLanguage());
                put(LogConst.contextKey("joinedCountryCode"), SessionImpl.getInstance().getJoinedCountryCode());
                put(LogConst.contextKey("countryCode"), SessionImpl.getInstance().getCountryCode());
                put(LogConst.contextKey("gameCode"), ConfigurationImpl.getInstance().getGameCode());
                put(LogConst.contextKey("udid"), Utils.getAndroidID(ActivityManager.getInstance().getApplicationContext()));
            }
        };
    }

}
