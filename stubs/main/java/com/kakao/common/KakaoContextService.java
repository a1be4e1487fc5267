// Stand-in for the Kakao SDK core's context service (not served by any registry): the deploy phase,
// read from the app manifest's meta-data "com.kakao.sdk.Phase" (production when absent or before the
// SDK is started with a context).
package com.kakao.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class KakaoContextService {
    public static final String PHASE_META_DATA = "com.kakao.sdk.Phase";
    private static final KakaoContextService INSTANCE = new KakaoContextService();
    private volatile Context context;

    public static KakaoContextService getInstance() {
        return INSTANCE;
    }

    /** Called when the SDK starts (KGSession.start). */
    public static void init(Context context) {
        INSTANCE.context = context.getApplicationContext();
    }

    public PhaseInfo phaseInfo() {
        String phaseName = null;
        if (context != null) {
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                phaseName = info.metaData != null ? info.metaData.getString(PHASE_META_DATA) : null;
            } catch (PackageManager.NameNotFoundException e) {
                phaseName = null;
            }
        }
        return new PhaseInfo(new KakaoPhase(phaseName != null ? phaseName : KakaoPhase.PRODUCTION));
    }

    public static class PhaseInfo {
        private final KakaoPhase phase;

        PhaseInfo(KakaoPhase phase) {
            this.phase = phase;
        }

        public KakaoPhase phase() {
            return phase;
        }
    }
}
