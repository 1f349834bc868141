package com.bririrex.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.ui.util.p2p.P2PManager;
import com.bririrex.standin.CameraStandIn;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Base of the tests that need the camera: one camera stand-in per test JVM on free loopback ports, the
 * settings pointing the program at it before the application starts, and a clean device per test.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w1920dp-h720dp-land-mdpi")
public abstract class CameraTestBase {

    protected static CameraStandIn camera;
    protected static File cameraFolder;

    @BeforeClass
    public static void startCamera() throws Exception {
        if (camera == null) {
            cameraFolder = Files.createTempDirectory("camera").toFile();
            camera = new CameraStandIn(cameraFolder, 0, 0);
            camera.start();
        }
        System.setProperty("camera.ip", "127.0.0.1");
        System.setProperty("camera.httpPort", String.valueOf(camera.getHttpPort()));
    }

    @Before
    public void cameraUp() throws Exception {
        camera.start();
        camera.setRefuseLogin(false);
        camera.setSdcardOk(true);
    }

    /** The device is dropped after each test, so the next one connects afresh. */
    @After
    public void dropDevice() {
        if (AppLib.getInstance().devMgr != null) {
            AppLib.getInstance().devMgr.deviceDisconnected(P2PManager.device);
        }
        P2PManager.device.isConnected = false;
        idle();
    }

    /** Connects the current device to the camera stand-in as the main screen does. */
    protected static void connect() {
        P2PManager.getInstance().init(RuntimeEnvironment.getApplication());
        P2PManager.getInstance().initDeviceBaseInfo(true);
        waitFor(() -> P2PManager.device.isConnected);
    }

    /** Runs what the main looper has due now. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets worker threads and the main looper run until the condition holds (at most 10 s). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    Assert.fail("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** Keeps the main looper and the workers running for the given time. */
    protected static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
