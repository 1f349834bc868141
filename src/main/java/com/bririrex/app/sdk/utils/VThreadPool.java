package com.bririrex.app.sdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shared worker pool for short background jobs.
 */
public class VThreadPool {

    private static final AtomicInteger COUNT = new AtomicInteger();

    private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "VThreadPool-" + COUNT.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    public static void start(Runnable runnable) {
        POOL.execute(runnable);
    }

    /** A worker of its own, on one daemon thread of the name: its jobs run one after another. */
    public static ExecutorService serial(final String name) {
        return Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        });
    }
}
