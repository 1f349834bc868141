package com.bririrex.app.sdk.contast;

/**
 * Common constants of the SDK (log file settings).
 */
public class CommContast {

    /** Suffix of the log files. */
    public static final String VLOG_FILE_NAME_SUF = ".log";

    /** A log file is rolled once it grows past this many bytes. */
    public static final long VLOG_FILE_MAX_SIZE = 2L * 1024 * 1024;

    /** At most this many log files (the current one included) are kept. */
    public static final int VLOG_FILE_MAX_NUM = 3;
}
