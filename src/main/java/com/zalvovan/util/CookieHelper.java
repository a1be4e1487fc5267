/*
 * Does nothing for an empty domain or a null map. Otherwise it turns on cookie acceptance, sets
 * each entry as a bare name=value cookie for the domain, and flushes the store so the cookies
 * persist.
 */
package com.zalvovan.util;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import java.util.Map;

/**
 * Sets the SDK's cookies for a domain in the WebView cookie store.
 */
public class CookieHelper {
    public static void setCookies(Context context, String domain, Map<String, String> cookies) {
        if (TextUtils.isEmpty(domain) || null == cookies) {
            return;
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            cookieManager.setCookie(domain, cookie.getKey() + "=" + cookie.getValue());
        }
        cookieManager.flush();
    }
}
