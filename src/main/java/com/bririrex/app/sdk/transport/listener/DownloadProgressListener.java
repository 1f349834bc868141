package com.bririrex.app.sdk.transport.listener;

import com.bririrex.app.sdk.transport.exception.TransportException;

/** Progress of a download; called on the downloading thread. */
public interface DownloadProgressListener {
    void onStopped(String msg);

    void onStart(long fileSize);

    void onFinish(String downloadPath);

    void onDownloadSize(long downSize);

    void onDownError(TransportException e);

    /** True stops the download. */
    boolean isInterrupt();
}
