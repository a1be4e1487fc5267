// Stand-in for the publisher's log server: each platform log is made by CoreLog (its default
// context, the category, event and parameters) and kept in memory, where a run or test reads it.
// A log saved on the device to be sent later is kept with "saved" true.
package com.zalvovan.core;

import android.content.Context;

import com.zalvovan.log.CoreLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogImpl {
    private static final LogImpl instance = new LogImpl();

    private final CoreLog coreLog = new CoreLog();
    private final List<Map<String, Object>> logs = new ArrayList<>();

    public static LogImpl getInstance() {
        return instance;
    }

    public void sendPlatformLog(int category, int event, Map<String, Object> params) {
        keep(coreLog.makeLog(category, event, params));
    }

    public void savePlatformLog(Context context, int category, int event, Map<String, Object> params) {
        Map<String, Object> log = coreLog.makeLog(category, event, params);
        log.put("saved", true);
        keep(log);
    }

    public synchronized List<Map<String, Object>> getLogs() {
        return new ArrayList<>(logs);
    }

    public synchronized void clearLogs() {
        logs.clear();
    }

    private synchronized void keep(Map<String, Object> log) {
        logs.add(log);
    }

    /** A game log: index and code as category and event, the message and extras as parameters. */
    public void sendGameLog(int index, int code, String message, Map<String, Object> extras) {
        Map<String, Object> params = new HashMap<>(extras);
        params.put("message", message);
        Map<String, Object> log = coreLog.makeLog(index, code, params);
        log.put("game", true);
        keep(log);
    }
}
