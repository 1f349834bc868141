package com.bririrex.app.sdk.utils.bean;

import android.os.Handler;
import android.os.Looper;

import com.bririrex.app.sdk.utils.VLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** The background job of one list cell: doBackground on a worker, then doPost on the main thread. */
public abstract class VItemTask<P, R> {
    private static final String LOG_NAME = "VItemTask";
    private static final AtomicInteger GROUP_COUNT = new AtomicInteger();
    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(4, new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, LOG_NAME + "-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });
    /** The live tasks of each group. */
    private static final Map<String, Set<VItemTask<?, ?>>> GROUPS = new HashMap<String, Set<VItemTask<?, ?>>>();

    private int itemTaskRun;
    private boolean itemTaskDestroyed;

    /** @param taskGroup the group the task belongs to; null for none */
    public VItemTask(String taskGroup) {
        if (taskGroup != null) {
            synchronized (GROUPS) {
                Set<VItemTask<?, ?>> tasks = GROUPS.get(taskGroup);
                if (tasks == null) {
                    tasks = new HashSet<VItemTask<?, ?>>();
                    GROUPS.put(taskGroup, tasks);
                }
                tasks.add(this);
            }
        }
    }

    /** A group name no one else has. */
    public static String obtainGroupName() {
        return LOG_NAME + "-group-" + GROUP_COUNT.incrementAndGet();
    }

    /** Ends every task of the group: nothing more of theirs starts or posts. */
    public static void destroyTaskGroup(String taskGroup) {
        Set<VItemTask<?, ?>> tasks;
        synchronized (GROUPS) {
            tasks = GROUPS.remove(taskGroup);
        }
        if (tasks != null) {
            for (VItemTask<?, ?> task : tasks) {
                task.end();
            }
        }
    }

    /** Runs the job for param; a run that a newer start overtook does not start, or posts nothing. */
    public void start(final P param) {
        final int run;
        synchronized (this) {
            if (itemTaskDestroyed) {
                return;
            }
            run = ++itemTaskRun;
        }
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                if (!isCurrent(run)) {
                    return;
                }
                final R result;
                try {
                    result = doBackground(param);
                } catch (RuntimeException e) {
                    VLog.e(LOG_NAME, e);
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (isCurrent(run)) {
                            doPost(result);
                        }
                    }
                });
            }
        });
    }

    private synchronized boolean isCurrent(int run) {
        return !itemTaskDestroyed && run == itemTaskRun;
    }

    private synchronized void end() {
        itemTaskDestroyed = true;
    }

    /** Worker thread. */
    protected abstract R doBackground(P param);

    /** Main thread, with doBackground's result. */
    protected void doPost(R result) {
    }
}
