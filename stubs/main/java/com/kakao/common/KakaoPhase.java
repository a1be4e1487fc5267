// Stand-in for the Kakao SDK core's deploy phase (not served by any registry): a phase by its name
// ("dev", "cbt", "sandbox", "production" or whatever the app's setting names).
package com.kakao.common;

public class KakaoPhase {
    static final String PRODUCTION = "production";

    private final String phaseName;

    KakaoPhase(String phaseName) {
        this.phaseName = phaseName;
    }

    public String phaseName() {
        return phaseName;
    }
}
