package com.bririrex.app.sdk.transport.listener;

/** Progress of an upload; called on the uploading thread. */
public interface UploadProgressListener {
    void onStart(long fileSize);

    void onUploadSize(long upSize);

    void onFinish(String msg);

    void onUpError(Exception e);

    /** True stops the upload. */
    boolean isInterrupt();
}
