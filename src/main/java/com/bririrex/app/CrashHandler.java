package com.bririrex.app;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The app's uncaught-exception handler: hands the stack trace to its CrashHandleAble, then asks it to exit.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * What to do with a crash.
     */
    public interface CrashHandleAble {

        /** Receives the crash text (thread name and stack trace). */
        public void sendErrorToServer(String ex);

        /** Ends the app; called after sendErrorToServer. */
        public void exit();
    }

    private static CrashHandler instance;

    private String packageName;
    private volatile CrashHandleAble handleAble;

    private CrashHandler() {
    }

    /**
     * The single handler; each call replaces the CrashHandleAble it reports to.
     */
    public static synchronized CrashHandler getInstance(Context context, CrashHandleAble handleAble) {
        if (instance == null) {
            instance = new CrashHandler();
        }
        instance.packageName = context == null ? null : context.getPackageName();
        instance.handleAble = handleAble;
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        CrashHandleAble able = handleAble;
        if (able == null) {
            return;
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.println("package: " + packageName + ", thread: " + (thread == null ? "?" : thread.getName()));
        if (ex != null) {
            ex.printStackTrace(pw);
        }
        pw.flush();
        try {
            able.sendErrorToServer(sw.toString());
        } catch (Throwable t) {
            // reporting must not stop the exit
        }
        able.exit();
    }
}
