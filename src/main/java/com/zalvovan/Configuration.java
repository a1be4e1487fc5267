/*
 * A static front for the game's settings. Each setter and getter forwards to the ConfigurationImpl
 * singleton, so all callers share one stored set of values, which stay unset until the game sets
 * them.
 */
package com.zalvovan;

import com.zalvovan.core.ConfigurationImpl;

/**
 * The game's settings for the SDK, set before Session.createSession.
 */
public class Configuration {
    public enum Language {
        /**
         * Korean is the only language defined; ConfigurationImpl.getLanguage turns it into the
         * code "ko".
         */
        KOREAN("ko");

        private final String code;

        Language(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    public static void setGameCode(String gameCode) {
        ConfigurationImpl.getInstance().setGameCode(gameCode);
    }

    public static String getGameCode() {
        return ConfigurationImpl.getInstance().getGameCode();
    }

    public static void setZone(String zone) {
        ConfigurationImpl.getInstance().setZone(zone);
    }

    public static String getZone() {
        return ConfigurationImpl.getInstance().getZone();
    }

    public static void setMarket(String market) {
        ConfigurationImpl.getInstance().setMarket(market);
    }

    public static String getMarket() {
        return ConfigurationImpl.getInstance().getMarket();
    }

    public static void setLanguage(Language language) {
        ConfigurationImpl.getInstance().setLanguage(language);
    }

    public static String getSDKVersion() {
        // The version is a compile-time constant and needs no instance.
        return ConfigurationImpl.SDK_VERSION;
    }
}
