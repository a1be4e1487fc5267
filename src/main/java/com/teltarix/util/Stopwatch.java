/*
 * Times a call with System.nanoTime: start records the begin time, stop the end, and getDurationMs
 * gives whole milliseconds between them.
 */
package com.teltarix.util;

/**
 * Measures how long a named call took.
 */
public class Stopwatch {
    private final String name;
    private final long startNanos;
    private long stopNanos;

    private Stopwatch(String name) {
        this.name = name;
        this.startNanos = System.nanoTime();
        // Until stop is called, the duration reads 0.
        this.stopNanos = startNanos;
    }

    public static Stopwatch start(String name) {
        return new Stopwatch(name);
    }

    public void stop() {
        stopNanos = System.nanoTime();
    }

    public String getName() {
        return name;
    }

    public long getDurationMs() {
        return (stopNanos - startNanos) / 1000000L;
    }
}
