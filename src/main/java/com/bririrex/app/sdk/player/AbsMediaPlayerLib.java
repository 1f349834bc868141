package com.bririrex.app.sdk.player;

/** Base of the players: a status and the playback controls the screens call; times are in ms. */
public abstract class AbsMediaPlayerLib {

    public enum PLAYER_STATUS {
        PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PLAYING, PLAYER_PAUSED, PLAYER_STOPPED
    }

    // Written by the players' worker threads and read on the UI thread.
    protected volatile PLAYER_STATUS status = PLAYER_STATUS.PLAYER_IDLE;

    public PLAYER_STATUS getStatus() {
        return status;
    }

    public abstract boolean isPlaying();

    public abstract void pause();

    public abstract void play();

    public abstract void seekTo(int ms);

    public abstract long getTotalTime();

    public abstract long getCurTime();
}
