package com.bririrex.app.sdk.transport.exception;

/** A transfer to or from the camera failed. */
public class TransportException extends Exception {
    public TransportException(String msg) {
        super(msg);
    }

    public TransportException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
