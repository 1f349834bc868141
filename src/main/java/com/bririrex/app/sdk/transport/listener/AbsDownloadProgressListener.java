/*
 * Lets a caller override only the download callbacks it needs; every callback is ignored and
 * isInterrupt answers false, so the listener never asks to stop unless a subclass overrides it.
 */
package com.bririrex.app.sdk.transport.listener;

import com.bririrex.app.sdk.transport.exception.TransportException;

/** A DownloadProgressListener whose methods do nothing until overridden. */
public abstract class AbsDownloadProgressListener implements DownloadProgressListener {
    @Override
    public void onStopped(String msg) {
    }

    @Override
    public void onStart(long fileSize) {
    }

    @Override
    public void onFinish(String downloadPath) {
    }

    @Override
    public void onDownloadSize(long downSize) {
    }

    @Override
    public void onDownError(TransportException e) {
    }

    @Override
    public boolean isInterrupt() {
        return false;
    }
}
