package com.bririrex.app.sdk.framework;

/**
 * Receives the messages a manager (BaseMgr) sends; called on the main thread.
 */
public interface IMsgObserver {

    /**
     * @param what the message id
     * @param arg  the message payload, may be null
     * @return whether the observer handled the message (the bus does not act on it)
     */
    boolean msgArrival(int what, Object arg);
}
