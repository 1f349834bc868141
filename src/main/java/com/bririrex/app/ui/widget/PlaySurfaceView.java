/*
 * Plays video in a FrameLayout that holds a SurfaceView with a cover ImageView over it, through an
 * inner Player that screens drive as an AbsMediaPlayerLib. Each open builds a new MediaPlayer, and
 * its listeners ignore callbacks from any player that open has since replaced. Surface callbacks
 * attach or detach the display as the surface comes and goes, and video size reports feed
 * onLayout, which letterboxes the surface. Playback changes go both to the EventHandler singleton
 * and to the OnPlayStateListener.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.libvlc.EventHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Plays a local file or an http URL with Android's MediaPlayer, with an optional cover picture. */
public class PlaySurfaceView extends FrameLayout implements SurfaceHolder.Callback {
    private static final String TAG = "PlaySurfaceView";

    public interface OnPlayClickListener {
        /** The picture was tapped. */
        void onSurfaceClick(View v, PlaySurfaceView psfView);

        // This view has no play or pause button of its own, so it does not call the two below.
        void onPlayBtnClick(View v, PlaySurfaceView psfView);

        void onPauseBtnClick(View v, PlaySurfaceView psfView);
    }

    public interface OnPlayStateListener {
        void onPlaying(AbsMediaPlayerLib mediaPlayer);

        void onPlayEnd(AbsMediaPlayerLib mediaPlayer);

        void onPlayPause(AbsMediaPlayerLib mediaPlayer);
    }

    private final SurfaceView surfaceView;
    private final ImageView coverView;
    /**
     * Built once, so getMediaPlayer always returns the same object; only its inner mediaPlayer is
     * replaced on each open.
     */
    private final Player player = new Player();
    /**
     * Null while no surface exists; open attaches it only when set, otherwise surfaceCreated
     * attaches it later.
     */
    private SurfaceHolder surfaceHolder;
    private OnPlayStateListener stateListener;
    private OnPlayClickListener clickListener;
    /**
     * Read by open for each new MediaPlayer, so the setting carries over from one video to the
     * next.
     */
    private boolean playLoop;
    private boolean supportPause = true;
    private String playingUrl;
    /**
     * Zero until the first size report; until both dimensions are positive, onLayout leaves the
     * surface where FrameLayout put it.
     */
    private int videoWidth;
    private int videoHeight;

    public PlaySurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaySurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        surfaceView = new SurfaceView(context);
        // The surface is added before the cover, so the cover draws on top of it.
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        coverView.setVisibility(GONE);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onSurfaceClick(v, PlaySurfaceView.this);
                }
            }
        });
    }

    public void setOnPlayStateListener(OnPlayStateListener listener) {
        stateListener = listener;
    }

    public void setOnPlayClickListener(OnPlayClickListener listener) {
        clickListener = listener;
    }

    /** The player of this view; the same object for the view's whole life. */
    public AbsMediaPlayerLib getMediaPlayer() {
        return player;
    }

    /** When true a finished video starts again (and no end is reported). */
    public void setPlayLoop(boolean playLoop) {
        this.playLoop = playLoop;
        if (player.mediaPlayer != null) {
            player.mediaPlayer.setLooping(playLoop);
        }
    }

    /** When false, pause() stops the video instead. */
    public void setSupportPause(boolean supportPause) {
        this.supportPause = supportPause;
    }

    /** MediaPlayer always decodes with the platform's (hardware) codecs, so there is nothing to choose. */
    public void setHwDecodeMode(boolean hwDecode) {
    }

    /**
     * Plays url (a file path or an http URL) from startMs; a null url does nothing. Any video
     * playing before is stopped.
     */
    public void playVideo(String url, long startMs) {
        if (url == null) {
            return;
        }
        // Releases the previous MediaPlayer and reports onPlayEnd for it before the new one opens;
        // with no player open, nothing is reported.
        player.stop();
        VLog.v(TAG, "play " + url + " from " + startMs);
        playingUrl = url;
        // A negative start becomes 0, and 0 means onPrepared does no seek.
        player.open(url, Math.max(0, startMs));
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    /** The url last given to playVideo, or null. */
    public String getPlayingUrl() {
        return playingUrl;
    }

    /** Shows the picture at path (when isShow and it can be read) until the video moves; else no cover. */
    public void setPlaybackCover(String path, boolean isShow) {
        // isFile is false for a missing path or a directory. A shown cover stays up until
        // Player.start hides it.
        if (isShow && path != null && new File(path).isFile()) {
            coverView.setImageBitmap(readPicture(path));
            coverView.setVisibility(coverView.getDrawable() != null ? VISIBLE : GONE);
        } else {
            coverView.setImageDrawable(null);
            coverView.setVisibility(GONE);
        }
    }

    /**
     * Returns null when the file cannot be opened or BitmapFactory cannot decode it; the stream is
     * closed in every case.
     */
    private static Bitmap readPicture(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            VLog.w(TAG, "no cover " + path + ": " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    VLog.w(TAG, "close: " + e);
                }
            }
        }
    }

    /** Stops and lets go of the player and the surface; the view is not used any more. */
    public void destory() {
        // stop reports onPlayEnd if a player was open. Removing the callback keeps later surface
        // events from touching the player.
        player.stop();
        surfaceView.getHolder().removeCallback(this);
        surfaceHolder = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Covers the case where a video was opened before the surface existed.
        surfaceHolder = holder;
        if (player.mediaPlayer != null) {
            player.mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        // The display is detached here so the player is not left drawing to a surface that is
        // going away.
        if (player.mediaPlayer != null) {
            player.mediaPlayer.setDisplay(null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The surface keeps the video's shape, centred.
        int w = right - left;
        int h = bottom - top;
        if (videoWidth > 0 && videoHeight > 0 && w > 0 && h > 0) {
            int sw = w;
            int sh = (int) ((long) w * videoHeight / videoWidth);
            if (sh > h) {
                sh = h;
                sw = (int) ((long) h * videoWidth / videoHeight);
            }
            int l = (w - sw) / 2;
            int t = (h - sh) / 2;
            surfaceView.layout(l, t, l + sw, t + sh);
        }
    }

    /** Tells the EventHandler: 274 playing, 260 position changed (after a seek), 265 end reached, 266 error. */
    private static void postEvent(int event) {
        EventHandler.getInstance().callback(event, new Bundle());
    }

    /** The MediaPlayer behind the view, as the screens' player. */
    private final class Player extends AbsMediaPlayerLib {
        MediaPlayer mediaPlayer;
        private boolean prepared;
        /** pause() came while preparing: stay paused once prepared. */
        private boolean pauseWhenPrepared;

        void open(String url, final long startMs) {
            final MediaPlayer mp = new MediaPlayer();
            // mediaPlayer is set before the listeners are registered; the identity checks in them
            // drop callbacks from a player that a later open has replaced.
            mediaPlayer = mp;
            prepared = false;
            pauseWhenPrepared = false;
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer p) {
                    if (p != mediaPlayer) {
                        return;
                    }
                    prepared = true;
                    // The seek happens before start; its completion posts event 260.
                    if (startMs > 0) {
                        p.seekTo((int) startMs);
                    }
                    // A pause that arrived while preparing takes effect here: the player reports
                    // paused instead of starting.
                    if (pauseWhenPrepared) {
                        status = PLAYER_STATUS.PLAYER_PAUSED;
                        if (stateListener != null) {
                            stateListener.onPlayPause(Player.this);
                        }
                    } else {
                        start();
                    }
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer p) {
                    if (p != mediaPlayer) {
                        return;
                    }
                    // The player is not released here and stays prepared, so play() calls start()
                    // on it again.
                    status = PLAYER_STATUS.PLAYER_STOPPED;
                    postEvent(265);
                    if (stateListener != null) {
                        stateListener.onPlayEnd(Player.this);
                    }
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer p, int what, int extra) {
                    if (p == mediaPlayer) {
                        fail("error " + what + "/" + extra);
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener.
                    return true;
                }
            });
            mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer p) {
                    if (p == mediaPlayer) {
                        postEvent(260);
                    }
                }
            });
            mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer p, int width, int height) {
                    videoWidth = width;
                    videoHeight = height;
                    // Asks for a new layout so onLayout reshapes the surface to the new size.
                    requestLayout();
                }
            });
            // Any exception from setDataSource, setDisplay or prepareAsync goes to fail, which
            // releases the player and reports an end.
            try {
                mp.setDataSource(url);
                if (surfaceHolder != null) {
                    mp.setDisplay(surfaceHolder);
                }
                mp.setLooping(playLoop);
                // Status is set before prepareAsync so that a pause during preparation is recorded
                // in pauseWhenPrepared.
                status = PLAYER_STATUS.PLAYER_PREPARING;
                mp.prepareAsync();
            } catch (Exception e) {
                fail(url + " cannot be played: " + e);
            }
        }

        private void start() {
            mediaPlayer.start();
            status = PLAYER_STATUS.PLAYER_PLAYING;
            // The cover is hidden only here, so it stays visible until the video actually plays.
            coverView.setVisibility(GONE);
            postEvent(274);
            if (stateListener != null) {
                stateListener.onPlaying(this);
            }
        }

        private void fail(String why) {
            VLog.w(TAG, why);
            // Releasing first sets mediaPlayer to null, so a later play() reopens playingUrl from
            // 0.
            release();
            status = PLAYER_STATUS.PLAYER_STOPPED;
            postEvent(EventHandler.ENCOUNTERED_ERROR);
            if (stateListener != null) {
                stateListener.onPlayEnd(this);
            }
        }

        private void release() {
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.release();
                } catch (RuntimeException e) {
                    VLog.w(TAG, "release: " + e);
                }
                // Nulled even when release throws, so stop's null check makes any later stop a
                // no-op.
                mediaPlayer = null;
            }
            prepared = false;
        }

        @Override
        public boolean isPlaying() {
            return status == PLAYER_STATUS.PLAYER_PLAYING;
        }

        @Override
        public void pause() {
            if (!supportPause) {
                // Stopping releases the player, so the next play() reopens the url from the start.
                stop();
            } else if (status == PLAYER_STATUS.PLAYER_PLAYING) {
                mediaPlayer.pause();
                status = PLAYER_STATUS.PLAYER_PAUSED;
                if (stateListener != null) {
                    stateListener.onPlayPause(this);
                }
            } else if (status == PLAYER_STATUS.PLAYER_PREPARING) {
                pauseWhenPrepared = true;
            }
        }

        /** Goes on from a pause or an end; after stop() the last url plays again. */
        @Override
        public void play() {
            // No player (after stop or fail) reopens the last url from 0. A prepared player that
            // is paused or has finished is started again. While still preparing, a pending pause
            // is cancelled.
            if (mediaPlayer == null) {
                if (playingUrl != null) {
                    playVideo(playingUrl, 0);
                }
            } else if (prepared && status != PLAYER_STATUS.PLAYER_PLAYING) {
                start();
            } else if (status == PLAYER_STATUS.PLAYER_PREPARING) {
                pauseWhenPrepared = false;
            }
        }

        @Override
        public void seekTo(int ms) {
            // Seeks before preparation finishes are ignored.
            if (prepared) {
                mediaPlayer.seekTo(ms);
            }
        }

        @Override
        public long getTotalTime() {
            // 0 until prepared; otherwise MediaPlayer's duration in milliseconds.
            return prepared ? mediaPlayer.getDuration() : 0;
        }

        @Override
        public long getCurTime() {
            return prepared ? mediaPlayer.getCurrentPosition() : 0;
        }

        public void stop() {
            // Returns when already released, so a repeated stop reports onPlayEnd only once.
            if (mediaPlayer == null) {
                return;
            }
            release();
            status = PLAYER_STATUS.PLAYER_STOPPED;
            if (stateListener != null) {
                stateListener.onPlayEnd(this);
            }
        }
    }
}
