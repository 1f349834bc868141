/*
 * Starts, for each test class, a camera on a loopback port picked once and an update server
 * offering version 1.2.0, and points the app at them with system properties. JUnit runs
 * CameraTestBase's @BeforeClass and @Before before the ones here, so the camera.httpPort property
 * set there is overwritten with this camera's port. camUp records whether the camera runs, so a
 * test that calls dropCamera leaves it stopped and standInsUp restarts it on the same port for the
 * next test. The other methods tap views, follow started activities and read what screens show.
 */
package com.bririrex.app.ui.hicar.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririrex.app.CameraTestBase;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.ui.hicar.activity.HicarSettingDeviceActivity;
import com.bririrex.app.ui.util.p2p.P2PManager;
import com.bririrex.standin.CameraStandIn;
import com.bririrex.standin.UpdateServerStandIn;
import com.cam.ddpplugins5.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Both stand-ins for the settings and update tests, per class: a camera on a fixed loopback port
 * (so a test can drop it and the next one bring it back) and the update server offering 1.2.0.
 */
abstract class StandInTestBase extends CameraTestBase {
    static CameraStandIn cam;
    static File camFolder;
    static UpdateServerStandIn server;
    /**
     * True while cam runs; only dropCamera clears it, and only startStandIns and standInsUp set
     * it.
     */
    static boolean camUp;

    @BeforeClass
    public static void startStandIns() throws Exception {
        camFolder = Files.createTempDirectory("td-camera").toFile();
        // The port is chosen once per class and kept, so stopping and starting cam brings it back
        // where the app already points.
        cam = new CameraStandIn(camFolder, freePort(), 0);
        cam.start();
        camUp = true;
        server = new UpdateServerStandIn("1.2.0", "Faster start-up", freePort());
        server.start();
        System.setProperty("camera.httpPort", String.valueOf(cam.getHttpPort()));
        System.setProperty("update.url", "http://127.0.0.1:" + server.getPort());
    }

    @AfterClass
    public static void stopStandIns() {
        cam.stop();
        server.stop();
        System.clearProperty("update.url");
        // NetworkContast keeps the URL in its own static field, so clearing the property alone
        // would leave it set for classes run later.
        NetworkContast.UPDATE_SERVER_URL = "";
        // Reset so classes run later start with the flag off.
        P2PManager.device.isConnectACC = false;
    }

    @Before
    public void standInsUp() throws Exception {
        if (!camUp) {
            cam.start();
            camUp = true;
        }
        // Started before every test because a test may stop it; the chunk delay and camera version
        // go back to base values, so each test begins with 1.0.0 on the camera and 1.2.0 offered.
        server.start();
        server.setChunkDelayMillis(0);
        cam.setVersion("1.0.0");
        P2PManager.device.isConnectACC = false;
    }

    static void dropCamera() {
        cam.stop();
        camUp = false;
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system choose a free loopback port; the socket closes when the block
        // ends, leaving the port for the caller to bind.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    /** Saves parameters on the camera as the app does (DEV_GENERAL_SAVE_PARAM). */
    static void cameraParams(String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + cam.getHttpPort()
                + "/vcam/cmd.cgi?cmd=DEV_GENERAL_SAVE_PARAM").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Any status but 200 fails the test at once, before a screen reads the parameters.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    /** Connects and opens settings, waiting until the camera's parameters show. */
    static HicarSettingDeviceActivity openSettings() {
        if (!P2PManager.device.isConnected) {
            connect();
        }
        HicarSettingDeviceActivity a = Robolectric.buildActivity(HicarSettingDeviceActivity.class).setup().get();
        // The screen marks these options only after the parameters come back, so any one of them
        // selected shows that loading is done.
        waitFor(() -> sel(a, R.id.related_close) || sel(a, R.id.related_10) || sel(a, R.id.related_20)
                || sel(a, R.id.related_30));
        return a;
    }

    /** The activity `from` started, which must be a `cls`, opened from its intent. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent it returns, so repeated calls walk the started
        // activities in order; the new activity is built from that intent, so its extras reach it.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    static boolean sel(Activity a, int id) {
        return a.findViewById(id).isSelected();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).isShown();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(android.app.Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The drawable resource an ImageView shows. */
    static int image(Activity a, int id) {
        // The id comes from the Robolectric shadow of the drawable, that is, the resource it was
        // created from.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        // Under the paused looper, work the click posts does not run until idle, so assertions
        // after tap see its effects.
        idle();
    }
}
