package com.teltarix.ui;

import android.app.Activity;
import android.net.Uri;

import com.teltarix.KGResult;
import com.teltarix.broker.InterfaceBrokerHandler;

/**
 * Links a promotion hands on: a platform deep link is the SDK's own "Zinny://Class.method" form and
 * is handled by dispatching it to its interface broker; any other non-web scheme is a deep link for
 * the game to route.
 */
public class DeepLinkManager {
    private static final String PLATFORM_SCHEME = "zinny";

    public static boolean isPlatformDeepLink(Activity activity, String url) {
        // The scheme is compared ignoring case, and a URL without a scheme never matches. The
        // broker lookup uses the exact text, so only the registered spelling dispatches.
        return PLATFORM_SCHEME.equalsIgnoreCase(Uri.parse(url).getScheme());
    }

    /** Dispatches the link; a success carries the broker's content as text ("" when it has none). */
    public static KGResult<String> handlePlatformDeepLink(Activity activity, String url) {
        KGResult<?> result = InterfaceBrokerHandler.request(activity, url);
        if (!result.isSuccess()) {
            return KGResult.getResult(result);
        }
        // Content is turned into text with String.valueOf; null content becomes "".
        return KGResult.getSuccessResult(result.getContent() != null ? String.valueOf(result.getContent()) : "");
    }

    public static boolean isDeepLink(String url) {
        String scheme = Uri.parse(url).getScheme();
        // A URL without a scheme is neither a web link nor a deep link; any other scheme, zinny
        // included, counts.
        return scheme != null && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme);
    }
}
