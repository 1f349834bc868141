package com.bririrex.app.sdk.utils.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.CopyOnWriteArrayList;

/** Broadcasts player events: each event goes as Message.what to every added handler. */
public class EventHandler {
    // Event ids (the screens also handle 260 position changed, 265 end reached, 274 playing).
    public static final int LIVE_STARTED = 0;
    public static final int ENCOUNTERED_ERROR = 266;

    private static final EventHandler INSTANCE = new EventHandler();

    // Players post from their worker threads while screens add and remove on the UI thread.
    private final CopyOnWriteArrayList<Handler> handlers = new CopyOnWriteArrayList<Handler>();

    private EventHandler() {
    }

    public static EventHandler getInstance() {
        return INSTANCE;
    }

    /** Adding a handler that is already there does nothing. */
    public void addHandler(Handler handler) {
        if (handler != null) {
            handlers.addIfAbsent(handler);
        }
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    /** Sends Message(what = event), with a copy of b as its data when given, to every handler. */
    public void callback(int event, Bundle b) {
        for (Handler handler : handlers) {
            Message msg = Message.obtain(handler, event);
            if (b != null) {
                msg.setData(new Bundle(b));
            }
            handler.sendMessage(msg);
        }
    }
}
