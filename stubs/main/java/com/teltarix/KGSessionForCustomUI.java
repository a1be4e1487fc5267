// Stand-in for the KG SDK's sign-in service, custom-UI entry (not served by any registry): login with
// an identity provider issues a generated player id, member key, access token and IdP user id;
// logout ends the session. A run or test chooses the next login's or logout's outcome by a plain
// call: 200 (success, the default), 9001 (cancelled by the user) or any error code.
package com.teltarix;

import android.app.Activity;

import java.util.Random;
import java.util.UUID;

public class KGSessionForCustomUI {
    private static final Random RANDOM = new Random();
    private static int nextLoginCode = KGResult.SUCCESS;
    private static int nextLogoutCode = KGResult.SUCCESS;

    public static void login(Activity activity, KGIdpProfile.KGIdpCode idpCode, KGResultCallback<Void> callback) {
        int code = nextLoginCode;
        nextLoginCode = KGResult.SUCCESS;
        KGResult<Void> result;
        if (code == KGResult.SUCCESS) {
            KGIdpProfile idpProfile = new KGKakaoProfile(Long.toString(1000000000L + RANDOM.nextInt(1000000000)));
            KGSession.resumeSession(Long.toString(10000000L + RANDOM.nextInt(90000000)), UUID.randomUUID().toString(), idpProfile);
            result = KGResult.getSuccessResult();
        } else if (code == 9001) {
            result = KGResult.getResult(code, "user cancelled the " + idpCode + " login");
        } else {
            result = KGResult.getResult(code, idpCode + " login failed (" + code + ")");
        }
        KGSession.answer(callback, result);
    }

    public static void logout(Activity activity, KGResultCallback<Void> callback) {
        int code = nextLogoutCode;
        nextLogoutCode = KGResult.SUCCESS;
        KGResult<Void> result;
        if (code == KGResult.SUCCESS) {
            KGSession.clear();
            result = KGResult.getSuccessResult();
        } else {
            result = KGResult.getResult(code, "logout failed (" + code + ")");
        }
        KGSession.answer(callback, result);
    }

    /** Run/test seeding: the outcome of the next login (once). */
    public static void setNextLoginResult(int code) {
        nextLoginCode = code;
    }

    /** Run/test seeding: the outcome of the next logout (once). */
    public static void setNextLogoutResult(int code) {
        nextLogoutCode = code;
    }
}
