package com.bririrex.app.sdk.utils;

import android.os.AsyncTask;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

/**
 * System helpers: running AsyncTasks.
 */
public class SystemUtils {

    /**
     * Runs the task with no params on AsyncTask's thread pool. The empty params array has the
     * task's own params type, so an AsyncTask&lt;Void, ...&gt; gets a Void[].
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void asyncTaskExec(AsyncTask task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, emptyParams(task.getClass()));
    }

    private static Object[] emptyParams(Class<?> cls) {
        for (Class<?> c = cls; c != null && c != AsyncTask.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals("doInBackground") && !m.isBridge()
                        && m.getParameterTypes().length == 1 && m.getParameterTypes()[0].isArray()) {
                    return (Object[]) Array.newInstance(m.getParameterTypes()[0].getComponentType(), 0);
                }
            }
        }
        return new Object[0];
    }
}
