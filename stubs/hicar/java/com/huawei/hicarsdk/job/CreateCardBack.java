// Stand-in for the HiCar card SDK, written from this project's callers (not the real SDK).
package com.huawei.hicarsdk.job;

/** Result of CardMgr.createCard, delivered later on the main thread. */
public interface CreateCardBack {
    /** The host kept the card under this id. */
    void callBack(int curCardId);

    /** The host stopped before the card was kept. */
    void remoteServiceNotRunning();
}
