package com.bririrex.app.sdk.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.TextureView;

import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.decoder.CacheBitmap;
import com.bririrex.app.sdk.utils.libvlc.EventHandler;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The live player: reads the camera's A/V stream over TCP (frames of a 4-byte big-endian length
 * and a JPEG) and draws each frame on a TextureView, scaled to the parent size.
 */
public class TcpTextureViewMediaPlayer extends AbsMediaPlayerLib {
    private static final String TAG = "TcpTextureViewMediaPlayer";
    private static final int CONNECT_TIMEOUT_MS = 3000;
    // A camera that sends nothing for this long counts as lost.
    private static final int READ_TIMEOUT_MS = 5000;
    private static final int MAX_FRAME_SIZE = 8 * 1024 * 1024;

    private final TextureView textureView;
    private final CacheBitmap cacheBitmap = new CacheBitmap();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect dstRect = new Rect();
    private final Object drawLock = new Object();

    private volatile int avDataPort;
    private volatile int parentWidth;
    private volatile int parentHeight;
    // Only one of every cacheStep decoded frames goes into the cache.
    private volatile int cacheStep = 1;
    private volatile long firstFrameTime;
    private String mediaPath;
    private StreamWorker worker;

    public TcpTextureViewMediaPlayer(TextureView textureView, Context context) {
        this.textureView = textureView;
    }

    /** Keeps the last cacheNum frames, taking one of every frameStep decoded frames. */
    public void setCachaBtimapFrame(int cacheNum, int frameStep) {
        cacheBitmap.setMaxFrames(cacheNum);
        cacheStep = Math.max(1, frameStep);
    }

    /** Readies a new session: a stream still running is stopped first. */
    public synchronized void init() {
        stopWorker();
        firstFrameTime = 0;
        status = PLAYER_STATUS.PLAYER_IDLE;
    }

    public void setAvDataPort(int port) {
        avDataPort = port;
    }

    public void setSurfaceParentWidth(int width) {
        parentWidth = width;
    }

    public void setSurfaceParentHeight(int height) {
        parentHeight = height;
    }

    /** Applies the current parent size now: the last kept frame is drawn again at that size. */
    public void updateZoomMode() {
        Bitmap last = cacheBitmap.getLastFrame();
        if (last != null && !last.isRecycled()) {
            drawFrame(last);
        }
    }

    /** Starts reading the stream at ip:avDataPort on a worker thread. */
    public synchronized void setMediaPath(String ip) {
        stopWorker();
        mediaPath = ip;
        firstFrameTime = 0;
        status = PLAYER_STATUS.PLAYER_PREPARING;
        worker = new StreamWorker(ip, avDataPort);
        worker.start();
    }

    @Override
    public boolean isPlaying() {
        return status == PLAYER_STATUS.PLAYER_PLAYING;
    }

    /** The stream keeps being read (it is live) but no frame is drawn until play. */
    @Override
    public synchronized void pause() {
        if (status == PLAYER_STATUS.PLAYER_PLAYING) {
            status = PLAYER_STATUS.PLAYER_PAUSED;
        }
    }

    /** Resumes drawing after pause; after stop it connects again to the last address. */
    @Override
    public synchronized void play() {
        if (status == PLAYER_STATUS.PLAYER_PAUSED) {
            status = PLAYER_STATUS.PLAYER_PLAYING;
        } else if ((status == PLAYER_STATUS.PLAYER_STOPPED || status == PLAYER_STATUS.PLAYER_IDLE)
                && mediaPath != null) {
            setMediaPath(mediaPath);
        }
    }

    /** A live stream has no position to seek to. */
    @Override
    public void seekTo(int ms) {
        VLog.v(TAG, "seekTo ignored on a live stream: " + ms);
    }

    /** A live stream has no length. */
    @Override
    public long getTotalTime() {
        return 0;
    }

    /** Time since the first frame of this session, 0 before it. */
    @Override
    public long getCurTime() {
        long start = firstFrameTime;
        return start == 0 ? 0 : SystemClock.elapsedRealtime() - start;
    }

    /** Ends the worker and closes its socket; no error event follows. */
    public synchronized void stop() {
        stopWorker();
        status = PLAYER_STATUS.PLAYER_STOPPED;
    }

    private void stopWorker() {
        if (worker != null) {
            worker.cancel();
            worker = null;
        }
    }

    /** Draws the frame scaled to the parent size when the TextureView's surface is available. */
    private void drawFrame(Bitmap frame) {
        synchronized (drawLock) {
            if (!textureView.isAvailable()) {
                return;
            }
            Canvas canvas = textureView.lockCanvas();
            if (canvas == null) {
                return;
            }
            try {
                int width = parentWidth > 0 ? parentWidth : canvas.getWidth();
                int height = parentHeight > 0 ? parentHeight : canvas.getHeight();
                dstRect.set(0, 0, width, height);
                canvas.drawColor(Color.BLACK);
                canvas.drawBitmap(frame, null, dstRect, paint);
            } finally {
                textureView.unlockCanvasAndPost(canvas);
            }
        }
    }

    private class StreamWorker extends Thread {
        private final String ip;
        private final int port;
        private final Socket socket = new Socket();
        private volatile boolean cancelled;

        StreamWorker(String ip, int port) {
            super(TAG + "_stream");
            this.ip = ip;
            this.port = port;
        }

        void cancel() {
            cancelled = true;
            closeSocket();
            interrupt();
        }

        @Override
        public void run() {
            try {
                if (ip == null || ip.isEmpty() || port <= 0) {
                    throw new IOException("no stream address: " + ip + ":" + port);
                }
                socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT_MS);
                socket.setSoTimeout(READ_TIMEOUT_MS);
                VLog.i(TAG, "stream connected " + ip + ":" + port);
                readFrames(new DataInputStream(socket.getInputStream()));
            } catch (IOException e) {
                onStreamError(e);
            } catch (RuntimeException e) {
                onStreamError(e);
            } finally {
                closeSocket();
            }
        }

        private void readFrames(DataInputStream in) throws IOException {
            byte[] buffer = new byte[64 * 1024];
            long frameCount = 0;
            while (!cancelled) {
                int length = in.readInt();
                if (length <= 0 || length > MAX_FRAME_SIZE) {
                    throw new IOException("bad frame length " + length);
                }
                if (buffer.length < length) {
                    buffer = new byte[length];
                }
                in.readFully(buffer, 0, length);
                Bitmap frame = BitmapFactory.decodeByteArray(buffer, 0, length);
                if (frame == null) {
                    VLog.w(TAG, "frame not decoded, length " + length);
                    continue;
                }
                if (firstFrameTime == 0) {
                    // Under the player's lock, so a session that stop or a new setMediaPath has
                    // just cancelled cannot mark the player as playing.
                    synchronized (TcpTextureViewMediaPlayer.this) {
                        if (cancelled) {
                            return;
                        }
                        firstFrameTime = SystemClock.elapsedRealtime();
                        status = PLAYER_STATUS.PLAYER_PLAYING;
                    }
                    VLog.i(TAG, "first frame " + frame.getWidth() + "x" + frame.getHeight());
                    EventHandler.getInstance().callback(EventHandler.LIVE_STARTED, null);
                }
                if (status == PLAYER_STATUS.PLAYER_PLAYING) {
                    drawFrame(frame);
                }
                if (frameCount++ % cacheStep == 0) {
                    cacheBitmap.addFrame(frame);
                } else {
                    frame.recycle();
                }
            }
        }

        private void onStreamError(Exception e) {
            synchronized (TcpTextureViewMediaPlayer.this) {
                // A cancelled session ends quietly; its socket was closed on purpose.
                if (cancelled) {
                    return;
                }
                status = PLAYER_STATUS.PLAYER_STOPPED;
            }
            VLog.e(TAG, "stream error " + ip + ":" + port + " " + e);
            EventHandler.getInstance().callback(EventHandler.ENCOUNTERED_ERROR, null);
        }

        private void closeSocket() {
            try {
                socket.close();
            } catch (IOException e) {
                VLog.v(TAG, "close stream socket: " + e);
            }
        }
    }
}
