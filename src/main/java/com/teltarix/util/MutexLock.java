package com.teltarix.util;

import java.util.concurrent.CountDownLatch;

/**
 * Hands a result from one thread to another: lock() blocks until unlock() is called (or returns at
 * once if it already was); the content set before unlock() is then read with getContent().
 */
public class MutexLock<T> {
    /**
     * Count 1: one unlock() releases all current and later lock() calls, and the lock cannot be
     * reset for reuse.
     */
    private final CountDownLatch latch = new CountDownLatch(1);
    private volatile T content;

    public static <T> MutexLock<T> createLock() {
        return new MutexLock<T>();
    }

    public void lock() {
        boolean interrupted = false;
        // Interrupts do not end the wait; the interrupt flag is restored once the latch opens.
        while (true) {
            try {
                latch.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    public void unlock() {
        latch.countDown();
    }

    public T getContent() {
        return content;
    }

    /**
     * Set the content before unlock(); the latch then makes it visible to every released waiter.
     */
    public void setContent(T content) {
        this.content = content;
    }
}
