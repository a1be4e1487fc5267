// Stand-in for the KG SDK's Google Play Games sign-in (not served as such): whether the player is
// signed in to Google games, kept in memory. A run or test chooses the next login's outcome by a plain
// call: 200 (success, the default), 9001 (cancelled by the user) or any error code.
package com.teltarix;

import android.app.Activity;

public class KGGoogleGames {
    private static volatile boolean loggedIn = false;
    private static int nextLoginCode = KGResult.SUCCESS;

    public static void login(Activity activity, KGResultCallback<Void> callback) {
        int code = nextLoginCode;
        nextLoginCode = KGResult.SUCCESS;
        if (code == KGResult.SUCCESS) {
            loggedIn = true;
        }
        KGSession.answer(callback, code == KGResult.SUCCESS
                ? KGResult.<Void>getSuccessResult()
                : KGResult.<Void>getResult(code, "Google games login failed (" + code + ")"));
    }

    public static void logout(KGResultCallback<Void> callback) {
        loggedIn = false;
        KGSession.answer(callback, KGResult.<Void>getSuccessResult());
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    /** Run/test seeding: the outcome of the next login (once). */
    public static void setNextLoginResult(int code) {
        nextLoginCode = code;
    }
}
