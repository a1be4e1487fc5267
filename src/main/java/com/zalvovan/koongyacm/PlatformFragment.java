/*
 * Static bridge that lets native code drive Google Play Games sign-in, sign-out and achievements
 * through the KGGoogleGames wrapper. Each request is handed to the activity's threadsafe_C2J.
 * Login and logout results come back through threadsafe_J2C to the native ack methods as integer
 * codes. The request methods share the activity stored by getInstance, so getInstance must be
 * called before any of them.
 */
package com.zalvovan.koongyacm;

import android.util.Log;

import com.teltarix.KGGoogleGames;
import com.teltarix.KGGoogleGamesAchievements;
import com.teltarix.KGResult;
import com.teltarix.KGResultCallback;

public class PlatformFragment {
    private static final String TAG = PlatformFragment.class.getName();
    private static AppActivity mainActivity = null;

    /**
     * Each call returns a new, unused instance but overwrites the shared static activity, so the
     * most recent caller's activity is the one used.
     */
    public static PlatformFragment getInstance(AppActivity pActivity) {
        PlatformFragment fragment = new PlatformFragment();
        mainActivity = pActivity;
        return fragment;
    }

    public static boolean checkLogin() {
        return KGGoogleGames.isLoggedIn();
    }

    public static void reqLogin() {
        mainActivity.threadsafe_C2J(() -> KGGoogleGames.login(mainActivity, new KGResultCallback<Void>() {
            @Override
            public void onResult(KGResult<Void> result) {
                if (result.isSuccess()) {
                    Log.i(TAG, "Google reqLogin Success.");
                } else {
                    Log.i(TAG, "Google reqLogin Fail.");
                }
                // The code is forwarded on both success and failure, so the native side gets an
                // answer either way.
                mainActivity.threadsafe_J2C(() -> ackLogin(result.getCode()));
            }
        }));
    }

    public static native void ackLogin(int pResultCode);

    public static void reqLogout() {
        mainActivity.threadsafe_C2J(() -> KGGoogleGames.logout(new KGResultCallback<Void>() {
            @Override
            public void onResult(KGResult<Void> result) {
                if (result.isSuccess()) {
                    Log.i(TAG, "Google reqLogout Success.");
                } else {
                    Log.i(TAG, "Google reqLogout Fail.");
                }
                mainActivity.threadsafe_J2C(() -> ackLogout(result.getCode()));
            }
        }));
    }

    public static native void ackLogout(int pResultCode);

    public static void showAchievementView() {
        // Without an activity the request is dropped silently and nothing is reported back.
        if (mainActivity == null) {
            return;
        }
        mainActivity.threadsafe_C2J(() -> KGGoogleGamesAchievements.showAchievementView(mainActivity));
    }

    public static void incrementAchievement(String pAchievementId) {
        if (mainActivity == null) {
            return;
        }
        // Each call advances the achievement by exactly one step.
        mainActivity.threadsafe_C2J(() -> KGGoogleGamesAchievements.increment(pAchievementId, 1));
    }
}
