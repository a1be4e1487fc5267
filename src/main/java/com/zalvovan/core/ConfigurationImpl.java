/*
 * A single process-wide holder of the game code, zone, market and language in plain unsynchronized
 * fields; each value is null until its setter runs.
 */
package com.zalvovan.core;

import com.zalvovan.Configuration;

/**
 * Holds the values set through Configuration.
 */
public class ConfigurationImpl {
    /**
     * As a compile-time constant string, its value is copied into each class that reads it when
     * that class is compiled.
     */
    public static final String SDK_VERSION = "4.7.1.2";

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final ConfigurationImpl instance = new ConfigurationImpl();

    private String gameCode;
    private String zone;
    private String market;
    private Configuration.Language language;

    public static ConfigurationImpl getInstance() {
        return instance;
    }

    public String getGameCode() {
        return gameCode;
    }

    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    /** The language's code ("ko"), or null before one is set. */
    public String getLanguage() {
        return language == null ? null : language.getCode();
    }

    public void setLanguage(Configuration.Language language) {
        this.language = language;
    }
}
