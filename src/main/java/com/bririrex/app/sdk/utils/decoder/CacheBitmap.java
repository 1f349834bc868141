package com.bririrex.app.sdk.utils.decoder;

import android.graphics.Bitmap;

import java.util.LinkedList;

/** Keeps the last few decoded frames (bitmaps), newest last; the oldest drops out when full. */
public class CacheBitmap {
    private final LinkedList<Bitmap> frames = new LinkedList<Bitmap>();
    private int maxFrames = 1;

    public CacheBitmap() {
    }

    /** How many frames are kept (at least 1); extra old frames drop out at once. */
    public synchronized void setMaxFrames(int maxFrames) {
        this.maxFrames = Math.max(1, maxFrames);
        trim();
    }

    public synchronized void addFrame(Bitmap frame) {
        if (frame == null) {
            return;
        }
        frames.addLast(frame);
        trim();
    }

    /** The newest kept frame, or null when none is kept. */
    public synchronized Bitmap getLastFrame() {
        return frames.isEmpty() ? null : frames.getLast();
    }

    /**
     * Drops every kept frame so its memory can be collected. The bitmaps are not recycled: a
     * caller may still hold one it got from getLastFrame.
     */
    public synchronized void releaseImgCache() {
        frames.clear();
    }

    private void trim() {
        while (frames.size() > maxFrames) {
            frames.removeFirst();
        }
    }
}
