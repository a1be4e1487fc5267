package com.teltarix.kakao;

import android.app.Activity;

import com.teltarix.KGResult;

/**
 * Turns codes from the Kakao SDK into the KG SDK's own codes.
 */
public class KakaoUtil {
    /**
     * The KG codes are positive. A payment window left without an answer (RESULT_CANCELED) is a
     * user cancel, 9001; any other code at or below zero is a failure inside the Kakao SDK, 4001.
     */
    public static void convertResultCode(KGResult<?> result) {
        // Positive codes, 200 among them, are already KG codes and stay. RESULT_CANCELED is 0, so
        // 0 becomes 9001 and, for example, -1 becomes 4001.
        if (result == null || result.isSuccess() || result.getCode() > 0) {
            return;
        }
        result.setCode(result.getCode() == Activity.RESULT_CANCELED ? 9001 : 4001);
    }
}
