package com.bririrex.app.sdk.bz.albummgr;

import com.bririrex.app.sdk.bz.albummgr.mode.FileLoadInfo;

/** Hears how the downloads of album files go; called on the downloading thread. */
public interface FileDownloadListener {

    void onStart(FileLoadInfo info);

    void onFinish(FileLoadInfo info);

    void onDownloadSizeChanged(FileLoadInfo info);

    void onDownError(FileLoadInfo info);

    void onCanceled(FileLoadInfo info);
}
