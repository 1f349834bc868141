// Stand-in for the HiCar card SDK, written from this project's callers (not the real SDK).
package com.huawei.hicarsdk.builder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hicarsdk.exception.RemoteServiceNotRunning;
import com.huawei.hicarsdk.job.CreateCardBack;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cards on the car screen. The host side (here: the start or a test) says whether it runs with
 * setHostRunning and reads the kept cards with getCards; it numbers the cards from 1.
 */
public class CardMgr {
    private static final Map<Integer, CardBuilder> CARDS =
            new LinkedHashMap<Integer, CardBuilder>();
    private static boolean hostRunning;
    private static int nextId = 1;

    /**
     * Host side: the card service runs (true) or is absent (false, the default). A host that
     * stops drops its cards.
     */
    public static synchronized void setHostRunning(boolean running) {
        hostRunning = running;
        if (!running) {
            CARDS.clear();
        }
    }

    public static synchronized boolean isHostRunning() {
        return hostRunning;
    }

    /** Host side: a copy of the kept cards by id, oldest first. */
    public static synchronized Map<Integer, CardBuilder> getCards() {
        return new LinkedHashMap<Integer, CardBuilder>(CARDS);
    }

    /**
     * Asks the host to keep the card. The id comes later on the main thread through
     * back.callBack, or back.remoteServiceNotRunning when the host stopped meanwhile.
     */
    public static void createCard(Context context, final CardBuilder builder,
            final CreateCardBack back) throws RemoteServiceNotRunning {
        checkHost();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int id;
                synchronized (CardMgr.class) {
                    id = hostRunning ? nextId++ : 0;
                    if (id != 0) {
                        CARDS.put(id, builder);
                    }
                }
                if (back == null) {
                    return;
                }
                if (id != 0) {
                    back.callBack(id);
                } else {
                    back.remoteServiceNotRunning();
                }
            }
        });
    }

    /** Removes the card with this id (an unknown id changes nothing). */
    public static synchronized void destoryCard(Context context, int cardId)
            throws RemoteServiceNotRunning {
        checkHost();
        CARDS.remove(cardId);
    }

    private static synchronized void checkHost() throws RemoteServiceNotRunning {
        if (!hostRunning) {
            throw new RemoteServiceNotRunning("car host card service not running");
        }
    }
}
