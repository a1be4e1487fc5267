// Stand-in for the IronSource ads SDK (not served; no ad network is reached). Ads are loaded only
// by a test's or run's own loadRewardedVideo, one per placement. Once init has run, showing a
// placement's loaded ad opens, starts, (clicked if the viewer taps), ends, rewards with that
// placement, closes and uses the ad up; showing with none fails through onRewardedVideoAdShowFailed.
// Availability changes are reported as they happen. Listeners are called on the calling thread.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.HashMap;
import java.util.Map;

public class IronSource {
    private static RewardedVideoListener listener;
    private static String appKey;
    private static boolean available;
    private static boolean viewerTaps;
    private static final Map<String, Placement> loaded = new HashMap<>();

    public static void setRewardedVideoListener(RewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void init(Activity activity, String key) {
        appKey = key;
        reportAvailability();
    }

    public static boolean isRewardedVideoAvailable() {
        return appKey != null && !loaded.isEmpty();
    }

    public static void showRewardedVideo(String placementName) {
        Placement placement = appKey == null ? null : loaded.remove(placementName);
        if (placement == null) {
            listener.onRewardedVideoAdShowFailed(new IronSourceError(IronSourceError.ERROR_NO_ADS_TO_SHOW,
                    "No ads to show for placement " + placementName));
            return;
        }
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoAdStarted();
        if (viewerTaps) {
            listener.onRewardedVideoAdClicked(placement);
        }
        listener.onRewardedVideoAdEnded();
        listener.onRewardedVideoAdRewarded(placement);
        listener.onRewardedVideoAdClosed();
        reportAvailability();
    }

    private static void reportAvailability() {
        if (available != isRewardedVideoAvailable()) {
            available = !available;
            if (listener != null) {
                listener.onRewardedVideoAvailabilityChanged(available);
            }
        }
    }

    // A test's or run's own calls.

    /** An ad is loaded for the placement. */
    public static void loadRewardedVideo(Placement placement) {
        loaded.put(placement.getPlacementName(), placement);
        reportAvailability();
    }

    /** Whether the viewer taps the ads shown from now on. */
    public static void setViewerTaps(boolean taps) {
        viewerTaps = taps;
    }

    /** The SDK as at install: no listener, not initialised, no ads. */
    public static void reset() {
        listener = null;
        appKey = null;
        available = false;
        viewerTaps = false;
        loaded.clear();
    }
}
