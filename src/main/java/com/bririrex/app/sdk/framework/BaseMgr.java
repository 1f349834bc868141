package com.bririrex.app.sdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Message bus shared by every manager: observers register per message id and get msgArrival on the main thread.
 */
public class BaseMgr {

    private final SparseArray<List<Entry>> observers = new SparseArray<List<Entry>>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final class Entry {
        final IMsgObserver observer;
        final int priority;

        Entry(IMsgObserver observer, int priority) {
            this.observer = observer;
            this.priority = priority;
        }
    }

    public BaseMgr() {
    }

    public void register(int what, IMsgObserver o) {
        register(what, 0, o);
    }

    /**
     * Higher priority is delivered first; equal priorities keep the registration order. A second
     * registration of the same observer for the same id is ignored.
     */
    public void register(int what, int priority, IMsgObserver o) {
        if (o == null) {
            return;
        }
        synchronized (observers) {
            List<Entry> list = observers.get(what);
            if (list == null) {
                list = new ArrayList<Entry>();
                observers.put(what, list);
            }
            for (Entry e : list) {
                if (e.observer == o) {
                    return;
                }
            }
            int index = list.size();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).priority < priority) {
                    index = i;
                    break;
                }
            }
            list.add(index, new Entry(o, priority));
        }
    }

    /**
     * Removes every registration of the observer.
     */
    public void unRegister(IMsgObserver o) {
        synchronized (observers) {
            for (int i = 0; i < observers.size(); i++) {
                remove(observers.valueAt(i), o);
            }
        }
    }

    public void unRegister(int what, IMsgObserver o) {
        synchronized (observers) {
            remove(observers.get(what), o);
        }
    }

    /**
     * Posts the message to the main thread; each observer registered for the id at send time that
     * is still registered at delivery time gets msgArrival, highest priority first.
     */
    public void notifyMessage(final int what, final Object arg) {
        final List<IMsgObserver> targets = new ArrayList<IMsgObserver>();
        synchronized (observers) {
            List<Entry> list = observers.get(what);
            if (list == null || list.isEmpty()) {
                return;
            }
            for (Entry e : list) {
                targets.add(e.observer);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IMsgObserver o : targets) {
                    if (isRegistered(what, o)) {
                        o.msgArrival(what, arg);
                    }
                }
            }
        });
    }

    private boolean isRegistered(int what, IMsgObserver o) {
        synchronized (observers) {
            List<Entry> list = observers.get(what);
            if (list != null) {
                for (Entry e : list) {
                    if (e.observer == o) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    private static void remove(List<Entry> list, IMsgObserver o) {
        if (list == null) {
            return;
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).observer == o) {
                list.remove(i);
            }
        }
    }
}
