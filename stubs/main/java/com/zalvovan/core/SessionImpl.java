// Stand-in for the publisher SDK's session core (part of its sign-in service): the session the
// SDK's own parts read, with the device key and the service URLs, which point at this machine
// (setting: system property zalvovan.server, default http://localhost).
package com.zalvovan.core;

import com.zalvovan.Session;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SessionImpl extends Session {
    private static final SessionImpl instance = new SessionImpl();

    private static final Map<String, String> URL_PATHS = new HashMap<String, String>() {
        {
            put("authUrl", "/auth");
            put("attributionUrl", "/attribution");
            put("gameInfoUrl", "/gameInfo");
        }
    };

    private String deviceKey;

    private SessionImpl() {
    }

    public static SessionImpl getInstance() {
        return instance;
    }

    /** The URL of that service, or null for a key the session has no value for. */
    public String getUrl(String key) {
        String path = URL_PATHS.get(key);
        return path == null ? null : System.getProperty("zalvovan.server", "http://localhost") + path;
    }

    /** This device's key, generated on first use. */
    public synchronized String getDeviceKey() {
        if (deviceKey == null) {
            deviceKey = UUID.randomUUID().toString();
        }
        return deviceKey;
    }

    // ---- read by the promotion dialog ----

    /** This device's details, sent as cookies to promotion pages; a new map on each call. */
    public Map<String, String> getZalvovanSDeviceInfo() {
        Map<String, String> info = new HashMap<String, String>();
        info.put("NMDeviceKey", getDeviceKey());
        info.put("NMOSVersion", android.os.Build.VERSION.RELEASE);
        info.put("NMDeviceModel", android.os.Build.MODEL);
        return info;
    }

    /** The cookies of a promotion page: the device's details and the game token. */
    public Map<String, String> getCookieForPromotionView() {
        Map<String, String> cookies = getZalvovanSDeviceInfo();
        cookies.put("NMGameToken", getGameToken());
        return cookies;
    }

    // ---- the pages UIView opens for its page locations ----
    static {
        URL_PATHS.put("termsOfServiceUrl", "/terms/service");
        URL_PATHS.put("locationInfoUrl", "/terms/location");
        URL_PATHS.put("customerSupportUrl", "/support");
        URL_PATHS.put("noticeIntroUrl", "/notice/intro");
        URL_PATHS.put("noticeIngameUrl", "/notice/ingame");
        URL_PATHS.put("couponUrl", "/coupon");
        URL_PATHS.put("gameReviewUrl", "/review");
    }
}
