package com.zalvovan.logger;

/**
 * Names the SDK part that sends a log, and its version.
 */
public class LogContext {
    /**
     * This name is also the logger's name when a Logger is built from this context alone.
     */
    private final String name;
    private final String version;

    public LogContext(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
