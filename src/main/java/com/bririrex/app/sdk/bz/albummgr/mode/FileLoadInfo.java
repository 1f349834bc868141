package com.bririrex.app.sdk.bz.albummgr.mode;

/** One moment of a file download: which file and how far it has got. */
public class FileLoadInfo {
    /** The local path of the file being downloaded (its VBaseFile.getLocalUrl()). */
    public final String localPath;
    /** Bytes received so far. */
    public final long downSize;
    /** The file's size in bytes; 0 or less when unknown. */
    public final long totalSize;

    public FileLoadInfo(String localPath, long downSize, long totalSize) {
        this.localPath = localPath;
        this.downSize = downSize;
        this.totalSize = totalSize;
    }

    /** Percent done, 0..100 (0 while the size is unknown). */
    public int getProgress() {
        if (totalSize <= 0) {
            return 0;
        }
        return (int) Math.max(0, Math.min(100, downSize * 100 / totalSize));
    }

    /** No file of this album is locked against download display. */
    public boolean isLockFile() {
        return false;
    }
}
