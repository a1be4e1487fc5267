package com.zalvovan.logger;

import java.util.HashMap;
import java.util.Map;

/**
 * A sender of platform logs: each log carries the logger's name and version and the context its
 * subclass makes at the time of the log.
 */
public abstract class Logger {
    private final String name;
    private final LogContext logContext;

    public Logger(String name, LogContext logContext) {
        this.name = name;
        this.logContext = logContext;
    }

    public Logger(LogContext logContext) {
        this(logContext.getName(), logContext);
    }

    /**
     * This is called on every makeLog, and its entries are copied into a new map, so the map it
     * returns is not changed by the puts below.
     */
    public abstract HashMap<String, Object> makeDefaultContext();

    /** A log of that category and event with its parameters, the default context and the logger's name and version. */
    public Map<String, Object> makeLog(int category, int event, Map<String, Object> params) {
        Map<String, Object> log = new HashMap<String, Object>(makeDefaultContext());
        // These are put after the default context, so they replace any entries in it with the same
        // keys.
        log.put(LogConst.contextKey("logger"), name);
        log.put(LogConst.contextKey("version"), logContext.getVersion());
        log.put("category", category);
        log.put("event", event);
        // The params map is stored as given and is not copied.
        log.put("params", params);
        return log;
    }
}
