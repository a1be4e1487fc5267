// Stand-in for the KG SDK's sign-in service (the Kakao game SDK, not served by any registry): the
// session of the player signed in on this device, kept in memory. KGSessionForCustomUI signs in and
// out; a run or test may seed a resumed session or choose the next start's outcome by plain calls.
package com.teltarix;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.kakao.common.KakaoContextService;

import java.util.UUID;

public class KGSession {
    private static volatile KGLocalPlayer currentPlayer;
    private static volatile String accessToken;
    private static int nextStartCode = KGResult.SUCCESS;
    private static boolean initialized = false;

    /** Starts the SDK (the first start initializes it); the callback gets the outcome on the UI thread. */
    public static void start(Activity activity, KGResultCallback<Void> callback) {
        synchronized (KGSession.class) {
            if (!initialized) {
                initialized = true;
                KGTeltaRixShop.initialize();
            }
        }
        KakaoContextService.init(activity);
        int code = nextStartCode;
        nextStartCode = KGResult.SUCCESS;
        KGResult<Void> result = code == KGResult.SUCCESS
                ? KGResult.<Void>getSuccessResult()
                : KGResult.<Void>getResult(code, "start failed (" + code + ")");
        answer(callback, result);
    }

    public static boolean isLoggedIn() {
        return currentPlayer != null;
    }

    /** The signed-in player's access token, null when nobody is signed in. */
    public static String getAccessToken() {
        return accessToken;
    }

    /** Run/test seeding: the next start() fails with this code (once). */
    public static void setNextStartResult(int code) {
        nextStartCode = code;
    }

    /** Run/test seeding: a session the SDK resumed, as if saved on the device by an earlier login. */
    public static void resumeSession(String playerId, String token, KGIdpProfile idpProfile) {
        currentPlayer = new KGLocalPlayer(playerId, UUID.randomUUID().toString(), idpProfile);
        accessToken = token;
    }

    static KGLocalPlayer currentPlayer() {
        return currentPlayer;
    }

    static void clear() {
        currentPlayer = null;
        accessToken = null;
    }

    static <T> void answer(final KGResultCallback<T> callback, final KGResult<T> result) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
        }
    }
}
