// Stand-in for the KG SDK's Google Play Games achievements (not served as such): the steps of each
// achievement and the times its view was shown, kept in memory; both need a Google games login, as
// the service ignores them without one.
package com.teltarix;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class KGGoogleGamesAchievements {
    private static final Map<String, Integer> steps = new HashMap<>();
    private static int viewsShown = 0;

    public static synchronized void showAchievementView(Activity activity) {
        if (KGGoogleGames.isLoggedIn()) {
            viewsShown++;
        }
    }

    public static synchronized void increment(String achievementId, int numSteps) {
        if (KGGoogleGames.isLoggedIn()) {
            steps.put(achievementId, getSteps(achievementId) + numSteps);
        }
    }

    /** The steps an achievement has reached. */
    public static synchronized int getSteps(String achievementId) {
        Integer value = steps.get(achievementId);
        return value == null ? 0 : value;
    }

    /** How often the achievement view was shown. */
    public static synchronized int getViewsShown() {
        return viewsShown;
    }
}
