// Stand-in for the HiCar card SDK, written from this project's callers (not the real SDK).
package com.huawei.hicarsdk.exception;

/** Thrown when the car host's card service does not run. */
public class RemoteServiceNotRunning extends Exception {
    public RemoteServiceNotRunning(String message) {
        super(message);
    }
}
