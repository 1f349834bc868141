package com.bririrex.app.sdk.utils;

import android.util.Log;

import com.bririrex.app.sdk.contast.CommContast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log: writes to logcat and appends to a rolling log file under the storage path.
 */
public class VLog {

    private static boolean showMore = true;
    private static String storagePath;
    private static String logName;
    private static String sufName = CommContast.VLOG_FILE_NAME_SUF;
    private static long maxFileSize = CommContast.VLOG_FILE_MAX_SIZE;
    private static int totalFileNum = CommContast.VLOG_FILE_MAX_NUM;

    private static Writer writer;
    private static File writerFile;
    private static final SimpleDateFormat TIME_FORMAT =
            new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    /**
     * @param showMoreLog whether v and d lines are written
     */
    public static void updateLevel(boolean showMoreLog) {
        showMore = showMoreLog;
    }

    /** Folder of the log file. */
    public static synchronized void udateStoragePath(String path) {
        storagePath = path;
        closeWriter();
    }

    public static synchronized void setLogName(String name) {
        logName = name;
        closeWriter();
    }

    public static synchronized void setLogSufName(String suf) {
        sufName = suf == null ? "" : suf;
        closeWriter();
    }

    public static synchronized void setLogFileMaxSize(long size) {
        maxFileSize = size;
    }

    public static synchronized void setTotalFileNum(int num) {
        totalFileNum = num;
    }

    public static void v(String tag, String msg) {
        if (showMore) {
            Log.v(tag, String.valueOf(msg));
            write("V", tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (showMore) {
            Log.d(tag, String.valueOf(msg));
            write("D", tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        write("I", tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        write("W", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        write("E", tag, msg);
    }

    public static void e(String tag, Throwable tr) {
        StringWriter sw = new StringWriter();
        if (tr != null) {
            tr.printStackTrace(new PrintWriter(sw));
        }
        e(tag, sw.toString());
    }

    /**
     * The current log file, or null when no file is configured.
     */
    static synchronized File getLogFile() {
        if (storagePath == null || logName == null) {
            return null;
        }
        return new File(storagePath, logName + sufName);
    }

    private static synchronized void write(String level, String tag, String msg) {
        File file = getLogFile();
        if (file == null) {
            return;
        }
        try {
            if (file.length() > maxFileSize) {
                roll(file);
            }
            if (writer == null || !file.equals(writerFile) || !file.exists()) {
                closeWriter();
                File dir = file.getParentFile();
                if (dir != null && !dir.isDirectory()) {
                    dir.mkdirs();
                }
                writer = new FileWriter(file, true);
                writerFile = file;
            }
            writer.write(TIME_FORMAT.format(new Date()) + " " + level + "/" + tag + ": " + msg + "\n");
            writer.flush();
        } catch (IOException e) {
            closeWriter();
        }
    }

    /**
     * name.log becomes name_1.log, name_1.log becomes name_2.log, ...; the oldest beyond
     * totalFileNum is deleted.
     */
    private static void roll(File file) {
        closeWriter();
        File dir = file.getParentFile();
        int backups = totalFileNum - 1;
        if (backups < 1) {
            file.delete();
            return;
        }
        new File(dir, logName + "_" + backups + sufName).delete();
        for (int i = backups - 1; i >= 1; i--) {
            File from = new File(dir, logName + "_" + i + sufName);
            if (from.exists()) {
                from.renameTo(new File(dir, logName + "_" + (i + 1) + sufName));
            }
        }
        file.renameTo(new File(dir, logName + "_1" + sufName));
    }

    private static void closeWriter() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                // nothing more to do with a broken log file
            }
        }
        writer = null;
        writerFile = null;
    }
}
