package com.zalvovan.logger;

public class LogConst {
    public static final String CONTEXT_PREFIX = "context.";

    /** The key under which a context value is sent in a log. */
    public static String contextKey(String key) {
        // For example, "logger" becomes "context.logger".
        return CONTEXT_PREFIX + key;
    }
}
