// Stand-in for the KG SDK's analytics events (Firebase, not reachable here): each event is kept in
// memory as "Class.method:code", where a run or test reads it.
package com.teltarix.log;

import com.teltarix.KGResult;

import java.util.ArrayList;
import java.util.List;

public class FirebaseEvent {
    private static final List<String> events = new ArrayList<>();

    public static synchronized void sendEvent(String className, String methodName, KGResult<?> result) {
        events.add(className + "." + methodName + ":" + (result != null ? result.getCode() : "none"));
    }

    public static synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }

    public static synchronized void clear() {
        events.clear();
    }
}
