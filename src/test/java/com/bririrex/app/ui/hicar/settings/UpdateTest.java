/*
 * Runs the firmware update flow against the camera and update server from StandInTestBase, which
 * set the camera to 1.0.0 and offer 1.2.0 before each test. Connecting makes the app ask the
 * update server, after which updateMgr holds the offer; the update screen then downloads the
 * package from the server, sends it to the camera, counts down and waits for the camera to report
 * the new version. The tests cover the check from the main screen, a full update, the failure and
 * cancel paths, which camera and server the app addresses, and the ordering rules of
 * UpdateMgr.isLower.
 */
package com.bririrex.app.ui.hicar.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.update.service.UpdateMgr;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.ui.hicar.activity.HicarMainActivity;
import com.bririrex.app.ui.hicar.activity.HicarSettingDeviceActivity;
import com.bririrex.app.ui.hicar.activity.HicarUpdateDeviceActivity;
import com.bririrex.app.ui.util.p2p.P2PManager;
import com.bririrex.standin.UpdateServerStandIn;
import com.cam.ddpplugins5.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The firmware update against the camera and update server stand-ins. */
public class UpdateTest extends StandInTestBase {

    /** Connects (which asks the update server) and opens the update screen. */
    private static HicarUpdateDeviceActivity openUpdate() {
        connect();
        // The screen is built only after updateMgr holds the offered 1.2.0, so it opens with the
        // offer loaded.
        waitFor(() -> "1.2.0".equals(AppLib.getInstance().updateMgr.getUpdateInfo().version));
        return Robolectric.buildActivity(HicarUpdateDeviceActivity.class).setup().get();
    }

    @Test
    public void check() {
        // The main screen connects and, finding 1.0.0 below the offered 1.2.0, starts the update
        // screen by itself.
        HicarMainActivity main = Robolectric.buildActivity(HicarMainActivity.class).setup().get();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        HicarUpdateDeviceActivity update = next(main, HicarUpdateDeviceActivity.class);
        assertEquals("New version: 1.2.0", text(update, R.id.tv_new_version));
        assertEquals("The update is 256.0 KB. Downloading it may use mobile data.",
                text(update, R.id.tv_update_device_flow_tips));
        assertEquals("Faster start-up", text(update, R.id.tv_new_version_des));
        assertTrue(shown(update, R.id.tv_update_now));

        // With the camera at the offered version, a reconnect makes the update screen show the
        // current version and no update button.
        cam.setVersion("1.2.0");
        AppLib.getInstance().devMgr.deviceDisconnected(P2PManager.device);
        connect();
        HicarUpdateDeviceActivity same = Robolectric.buildActivity(HicarUpdateDeviceActivity.class).setup().get();
        assertEquals("Current version: 1.2.0", text(same, R.id.tv_new_version));
        assertFalse(shown(same, R.id.tv_update_now));
    }

    @Test
    public void update() {
        // The 10 ms chunk delay slows the download enough for in-between percentages to show.
        server.setChunkDelayMillis(10);
        HicarUpdateDeviceActivity u = openUpdate();
        final List<String> titles = new CopyOnWriteArrayList<>();
        ((TextView) u.findViewById(R.id.tv_downloading_or_uploading_title)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { }
            public void afterTextChanged(Editable s) {
                titles.add(s.toString());
            }
        });
        tap(u, R.id.tv_update_now);
        waitFor(() -> shown(u, R.id.tv_update_now_cancel));
        // The countdown shows while the camera still reports 1.0.0, so nothing is applied until it
        // ends.
        assertEquals("Cancel (6 s)", text(u, R.id.tv_update_now_cancel));
        // The patterns accept 1 to 99 only, so each proves a partial percentage was shown, not
        // just 0 or 100.
        assertTrue(titles.toString(), titles.stream().anyMatch(t -> t.matches("Downloading \\(([1-9]|[1-9]\\d)%\\)")));
        assertTrue(titles.toString(), titles.stream().anyMatch(t -> t.matches("Sending to the camera \\(([1-9]|[1-9]\\d)%\\)")));
        assertTrue(titles.contains("Sending to the camera (100%)"));
        assertEquals("1.0.0", cam.getVersion());

        // Moves the main looper 7 s, past the 6 s countdown; the camera then reports 1.2.0, and
        // the screen and the device's displayVersion follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        waitFor(() -> "1.2.0".equals(cam.getVersion()));
        waitFor(() -> text(u, R.id.tv_new_version).equals("Current version: 1.2.0"));
        assertEquals("1.2.0", P2PManager.device.displayVersion);
    }

    @Test
    public void errors() throws Exception {
        HicarUpdateDeviceActivity u = openUpdate();
        // The package path is taken up front so its removal after a cancelled download can be
        // checked.
        String pkg = AppLib.getInstance().updateMgr.getUpdateInfo().localFilePath;
        // the update server is gone: download error, back to the start
        server.stop();
        tap(u, R.id.tv_update_now);
        waitFor(() -> u.getString(R.string.update_device_download_error_tips).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(u, R.id.tv_update_now));
        assertFalse(shown(u, R.id.tv_update_cancel));

        // cancel a download under way: it stops and leaves no package
        server.start();
        // 50 ms per chunk keeps the download running long enough for the cancel to land mid-way;
        // runFor then lets worker threads end before the package is checked.
        server.setChunkDelayMillis(50);
        tap(u, R.id.tv_update_now);
        ProgressBar bar = u.findViewById(R.id.progressBar_downloading_or_uploading);
        waitFor(() -> bar.getProgress() > 0);
        tap(u, R.id.tv_update_cancel);
        assertTrue(shown(u, R.id.tv_update_now));
        runFor(2500);
        assertFalse(new File(pkg).exists());

        // cancel an upload under way (the camera still reading it): back to "update", no countdown, no upgrade
        server.setChunkDelayMillis(0);
        // The camera reads the upload slowly so the cancel lands while the title shows a nonzero
        // sending percentage.
        cam.setUploadDelayMillis(30);
        tap(u, R.id.tv_update_now);
        waitFor(() -> text(u, R.id.tv_downloading_or_uploading_title).matches("Sending to the camera \\([1-9]\\d*%\\)"));
        tap(u, R.id.tv_update_cancel);
        runFor(2500);
        // Running past the 6 s countdown shows that no upgrade follows the cancelled upload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        runFor(500);
        assertTrue(shown(u, R.id.tv_update_now));
        assertEquals("1.0.0", cam.getVersion());
        cam.setUploadDelayMillis(0);

        // the camera dropped: the upload fails
        dropCamera();
        waitFor(() -> !P2PManager.device.isConnected);
        // reset clears earlier toasts, so the wait below ends only on a toast from this attempt.
        ShadowToast.reset();
        tap(u, R.id.tv_update_now);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(u.getString(R.string.upload_device_update_package_error_isconnect_false_tips),
                ShadowToast.getTextOfLatestToast());
        // The package kept from the download still passes isUpdateFwCorrect with argument 1 after
        // the failed send.
        assertTrue(AppLib.getInstance().updateMgr.isUpdateFwCorrect(AppLib.getInstance().updateMgr.getUpdateInfo(), 1));
        assertTrue(shown(u, R.id.tv_update_now));
    }

    @Test
    public void isolation() throws Exception {
        HicarSettingDeviceActivity s = openSettings();
        waitFor(() -> "1.2.0".equals(AppLib.getInstance().updateMgr.getUpdateInfo().version));
        // The app addresses the loopback camera on cam's port and the server from update.url, both
        // set in StandInTestBase.
        assertEquals("127.0.0.1", P2PManager.device.ipAddrStr);
        assertEquals(cam.getHttpPort(), NetworkContast.HTTP_PORT);
        assertEquals("http://127.0.0.1:" + server.getPort(), NetworkContast.UPDATE_SERVER_URL);
        // Created with port 0; its real port is read with getPort after start.
        UpdateServerStandIn other = new UpdateServerStandIn("2.0.0", "", 0);
        other.start();
        try {
            System.setProperty("update.url", "http://127.0.0.1:" + other.getPort());
            // GlobalConfig.init reads update.url again, so the next check goes to the server
            // offering 2.0.0.
            GlobalConfig.init(RuntimeEnvironment.getApplication());
            tap(s, R.id.check_layout);
            waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
            assertEquals("New version: 2.0.0", text(next(s, HicarUpdateDeviceActivity.class), R.id.tv_new_version));
        } finally {
            // The finally restores the property and stops the other server even when an assertion
            // fails.
            System.setProperty("update.url", "http://127.0.0.1:" + server.getPort());
            other.stop();
        }
    }

    @Test
    public void versionOrder() {
        // Segments compare as numbers, so 9 is below 10 and "002" counts as 2; a missing segment
        // acts like 0, so "1.0" is below "1.0.1" but not below "1.0.0".
        assertTrue(UpdateMgr.isLower("1.0.9", "1.0.10"));
        assertFalse(UpdateMgr.isLower("1.0.10", "1.0.9"));
        assertTrue(UpdateMgr.isLower("1.0", "1.0.1"));
        assertFalse(UpdateMgr.isLower("1.0", "1.0.0"));
        // A leading v or V on either side does not stop the comparison.
        assertTrue(UpdateMgr.isLower("v1.0.5.3", "V1.0.6"));
        assertTrue(UpdateMgr.isLower("1.0.002", "1.0.10"));
        assertFalse(UpdateMgr.isLower("1.2.0", "1.2.0"));
        // Equal versions, a null first version or an empty second one all give false.
        assertFalse(UpdateMgr.isLower(null, "1.2.0"));
        assertFalse(UpdateMgr.isLower("1.2.0", ""));
    }
}
