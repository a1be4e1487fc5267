package com.zalvovan;

/**
 * The game's settings for the SDK. Only the game code ZalvovanIAP reads is here; the publisher SDK
 * issue brings the whole class.
 */
public class Configuration {
    private static String gameCode;

    public static void setGameCode(String code) {
        gameCode = code;
    }

    public static String getGameCode() {
        return gameCode;
    }
}
