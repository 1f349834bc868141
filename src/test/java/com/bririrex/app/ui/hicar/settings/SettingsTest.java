/*
 * Drives the device settings screens end to end against the camera and update server started in
 * StandInTestBase: reading and saving camera parameters, formatting the SD card from settings and
 * from its own screens, auto-download and local storage choices, the firmware version check, and
 * the About, Help and Privacy pages. Each test seeds state on the camera (its parameters, files in
 * camFolder, its version). It then taps views through tap so the paused main looper runs what the
 * click posts, waits with waitFor for worker threads, and asserts what screens, dialogs, toasts
 * and the camera show. Tests that stop the camera rely on standInsUp to bring it back for the next
 * test.
 */
package com.bririrex.app.ui.hicar.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.ui.hicar.activity.FormatErrorActivity;
import com.bririrex.app.ui.hicar.activity.FormatSdcardActivity;
import com.bririrex.app.ui.hicar.activity.HicarAboutActivity;
import com.bririrex.app.ui.hicar.activity.HicarHelpActivity;
import com.bririrex.app.ui.hicar.activity.HicarMainActivity;
import com.bririrex.app.ui.hicar.activity.HicarPrivacyActivity;
import com.bririrex.app.ui.hicar.activity.HicarSettingDeviceActivity;
import com.bririrex.app.ui.hicar.activity.HicarUpdateDeviceActivity;
import com.bririrex.app.ui.hicar.activity.SdcardErrorHelpActivity;
import com.bririrex.app.ui.util.p2p.P2PManager;
import com.bririrex.app.ui.widget.dialog.FileOperateProgressDialog;
import com.bririrex.app.ui.widget.dialog.HiCarToggleTipsDialog;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.cam.ddpplugins5.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Settings, SD card format, downloads and storage, version check, About, Help, Privacy. */
public class SettingsTest extends StandInTestBase {

    @Test
    public void readSettings() throws Exception {
        // The parameters are saved on the camera before the main screen connects, so settings
        // loads these values rather than the camera's own; the assertions below pin how each one
        // shows.
        cameraParams("{\"mic_switch\":\"off\",\"osd_switch\":\"off\",\"ai_algorithm_sensitivity\":\"high\","
                + "\"gsensor_mode\":2,\"event_before_time\":15,\"event_after_time\":15,\"parking_status\":\"normal\","
                + "\"parking_power_mgr\":3,\"power_guard_value\":\"low\",\"autoStaticShutdown\":\"on\"}");
        // The main screen connects on its own, so the test only waits for the connection instead
        // of calling connect.
        HicarMainActivity main = Robolectric.buildActivity(HicarMainActivity.class).setup().get();
        waitFor(() -> P2PManager.device.isConnected);
        // standInsUp clears this flag before every test, so it is set for this test only, and
        // before settings opens.
        P2PManager.device.isConnectACC = true;
        tap(main, R.id.setting_img);
        HicarSettingDeviceActivity s = next(main, HicarSettingDeviceActivity.class);
        // related_30 is the option these seeded parameters select, so its selection marks that the
        // loaded values are on screen.
        waitFor(() -> sel(s, R.id.related_30));
        assertEquals(R.drawable.hicar_switch_off, image(s, R.id.micro_img));
        assertEquals(R.drawable.hicar_switch_off, image(s, R.id.osd_img));
        assertEquals(R.drawable.hicar_switch_on, image(s, R.id.aotuo_powr_img));
        assertTrue(sel(s, R.id.ai_algorithm_hight) && !sel(s, R.id.ai_algorithm_low));
        assertTrue(sel(s, R.id.sensor_low) && !sel(s, R.id.sensor_middle));
        assertTrue(sel(s, R.id.parking_video_mode_normal));
        assertTrue(sel(s, R.id.record_video_mode_24));
        assertTrue(sel(s, R.id.power_video_mode_low));
        assertEquals("Camera version 1.0.0", text(s, R.id.version_text));

        tap(s, R.id.osd_img);
        // Waits for both ends of the round trip, the camera's stored value and the device's cached
        // params, before checking the switch image.
        waitFor(() -> "on".equals(cam.param("osd_switch")) && P2PManager.device.params.videoOsd == 1);
        assertEquals(R.drawable.hicar_switch_on, image(s, R.id.osd_img));
        // Tapping again goes back to off, so the switch is checked in both directions.
        tap(s, R.id.osd_img);
        waitFor(() -> "off".equals(cam.param("osd_switch")));
        assertEquals(R.drawable.hicar_switch_off, image(s, R.id.osd_img));
    }

    @Test
    public void changeSetting() throws Exception {
        // With gsensor_mode 1 the screen selects sensor_middle, as the next assertion checks.
        cameraParams("{\"gsensor_mode\":1}");
        HicarSettingDeviceActivity s = openSettings();
        assertTrue(sel(s, R.id.sensor_middle));
        tap(s, R.id.sensor_hight);
        // The camera hands numbers back as Long, so the expected 0 is a Long; an Integer 0 would
        // never equal it and the wait would time out.
        waitFor(() -> Long.valueOf(0).equals(cam.param("gsensor_mode")));
        // Finishing and opening settings again shows the choice was read back from the camera, not
        // just kept by the old screen.
        s.finish();
        HicarSettingDeviceActivity again = openSettings();
        assertTrue(sel(again, R.id.sensor_hight) && !sel(again, R.id.sensor_middle));

        // the camera does not take it: the option goes back, with a toast
        dropCamera();
        // With the camera stopped the save fails, so the test expects the save-failed toast and
        // the earlier choice to stay selected.
        tap(again, R.id.sensor_low);
        waitFor(() -> ShadowToast.showedToast(again.getString(R.string.comm_msg_save_failed)));
        assertTrue(sel(again, R.id.sensor_hight) && !sel(again, R.id.sensor_low));
    }

    @Test
    public void formatFromSettings() throws Exception {
        // A file in camFolder is a recording on the camera; its removal is how the test sees the
        // format happen.
        File video = new File(camFolder, "20240101120000.mp4");
        assertTrue(video.createNewFile());
        HicarSettingDeviceActivity s = openSettings();
        tap(s, R.id.format_layout);
        SimpleDialog ask = (SimpleDialog) ShadowDialog.getLatestDialog();
        assertEquals(s.getString(R.string.storage_con_dev_sdcard_format_confirm), text(ask, R.id.dlg_simple_des));
        // The file is still there while only the confirmation is shown, so nothing is formatted
        // before confirm.
        assertTrue(video.exists());
        ask.findViewById(R.id.dlg_simple_confirm).performClick();
        // The click's work is posted to the paused main looper; idling lets the progress dialog
        // appear before getLatestDialog reads it.
        idle();
        FileOperateProgressDialog progress = (FileOperateProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("0%", text(progress, R.id.dlg_progress_title));
        assertEquals(s.getString(R.string.dialog_operate_storage_format), text(progress, R.id.dlg_progress_des));
        waitFor(() -> text(progress, R.id.dlg_progress_des)
                .equals(s.getString(R.string.storage_msg_dev_sdcard_format_and_reset_ok_emmc)));
        assertFalse(video.exists());
        // The title has moved off 0% once the format finished.
        assertNotEquals("0%", text(progress, R.id.dlg_progress_title));
        // The progress dialog closes by itself after the success text.
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void formatSdcardScreen() throws Exception {
        assertTrue(new File(camFolder, "20240101130000.mp4").createNewFile());
        // This screen is opened directly rather than through the main screen, so the test connects
        // first.
        connect();
        SdcardErrorHelpActivity help = Robolectric.buildActivity(SdcardErrorHelpActivity.class).setup().get();
        tap(help, R.id.tv_format_sdcard);
        FormatSdcardActivity format = next(help, FormatSdcardActivity.class);
        tap(format, R.id.tv_confirm);
        // The formatting panel shows as soon as confirm is tapped, before the camera answers.
        assertTrue(shown(format, R.id.ll_formating));
        waitFor(() -> shadowOf(format).peekNextStartedActivity() != null);
        next(format, HicarMainActivity.class);
        assertEquals(format.getString(R.string.title_format_success), ShadowToast.getTextOfLatestToast());
        // Every file in camFolder is gone after a successful format.
        assertEquals(0, camFolder.list().length);

        // The back control on the format error screen returns to the main screen.
        FormatErrorActivity error = Robolectric.buildActivity(FormatErrorActivity.class).setup().get();
        tap(error, R.id.title_back_layout);
        next(error, HicarMainActivity.class);
    }

    @Test
    public void formatFailures() throws Exception {
        HicarSettingDeviceActivity s = openSettings();
        tap(s, R.id.format_layout);
        // The confirmation is taken while the camera is still up and only then the camera is
        // stopped, so it is the format request itself that fails.
        Dialog ask = ShadowDialog.getLatestDialog();
        dropCamera();
        ask.findViewById(R.id.dlg_simple_confirm).performClick();
        idle();
        FileOperateProgressDialog progress = (FileOperateProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> text(progress, R.id.dlg_progress_des).equals(s.getString(R.string.dialog_content_format_failure1)));
        assertTrue(ShadowToast.showedToast(s.getString(R.string.storage_msg_dev_sdcard_format_fail)));

        FormatSdcardActivity format = Robolectric.buildActivity(FormatSdcardActivity.class).setup().get();
        tap(format, R.id.tv_confirm);
        // With the camera down the format screen swaps the formatting panel for the error panel.
        waitFor(() -> shown(format, R.id.rl_error));
        assertFalse(shown(format, R.id.ll_formating));
        // next consumes started intents in order, so these two calls also check that the error
        // screen opened before the main screen.
        tap(format, R.id.tv_go);
        next(format, FormatErrorActivity.class);
        tap(format, R.id.tv_error_cancel);
        next(format, HicarMainActivity.class);
    }

    @Test
    public void formatScreenTimesOut() throws Exception {
        File video = new File(camFolder, "20240101140000.mp4");
        assertTrue(video.createNewFile());
        connect();
        FormatSdcardActivity format = Robolectric.buildActivity(FormatSdcardActivity.class).setup().get();
        tap(format, R.id.tv_confirm);
        // The video vanishing means the camera ran the format; runFor then lets the app handle
        // whatever came back before the camera is stopped.
        waitFor(() -> !video.exists());
        runFor(300);
        // the camera took the format and went away: no result comes, and after the wait the error panel shows
        dropCamera();
        // Each runFor(500) moves the main looper in 20 ms steps alongside real time, so the loop
        // gives the screen's own timeout up to about 60 s and stops early once the error panel
        // shows.
        for (long end = System.currentTimeMillis() + 60000; !shown(format, R.id.rl_error) && System.currentTimeMillis() < end; ) {
            runFor(500);
        }
        assertTrue(shown(format, R.id.rl_error));
        assertFalse(shown(format, R.id.ll_formating));
        // After the timeout no screen is started, neither the main screen nor the error screen.
        assertNull(shadowOf(format).getNextStartedActivity());
    }

    @Test
    public void downloadsAndStorage() throws Exception {
        connect();
        Device dev = P2PManager.device;
        // Both auto-download flags off and localMaxStorage 1 are written through devDao, so the
        // settings screen opens with them as stored values.
        dev.isAutoDown = false;
        dev.isAutoDownFileOnBgRun = false;
        dev.localMaxStorage = 1;
        AppLib.getInstance().devMgr.devDao.update(dev);
        // Two 700 MB files whose names sort by time; the storage change below is expected to
        // remove the older and keep the newer.
        File older = album("20240101080000.mp4");
        File newer = album("20240102080000.mp4");
        HicarSettingDeviceActivity s = openSettings();
        // A stored localMaxStorage of 1 shows as tv_app_storage_manager_5 selected.
        assertTrue(sel(s, R.id.tv_app_storage_manager_5));
        tap(s, R.id.iv_auto_download);
        tap(s, R.id.down_ver_img);
        // A fresh Device loaded by macAddr reads the flags from devDao, so this checks what was
        // saved, not the device held in memory.
        Device kept = new Device();
        kept.macAddr = dev.macAddr;
        AppLib.getInstance().devMgr.devDao.load(kept);
        assertTrue(kept.isAutoDown && kept.isAutoDownFileOnBgRun);

        tap(s, R.id.tv_app_storage_manager_1);
        HiCarToggleTipsDialog ask = (HiCarToggleTipsDialog) ShadowDialog.getLatestDialog();
        assertEquals(s.getString(R.string.title_storage_change), text(ask, R.id.dlg_toggle_tips_text));
        // The choice is not applied while the tips dialog is only shown.
        assertEquals(1, dev.localMaxStorage);
        ask.tvConfirm.performClick();
        // Confirming removes the older album file and keeps the newer; the stored value then reads
        // 0.
        waitFor(() -> !older.exists());
        assertTrue(newer.exists());
        assertTrue(sel(s, R.id.tv_app_storage_manager_1));
        AppLib.getInstance().devMgr.devDao.load(kept);
        assertEquals(0, kept.localMaxStorage);
    }

    /** A downloaded video of 700 MB (a sparse file) in the device's local album. */
    private static File album(String name) throws Exception {
        // The file goes in the folder StorageMgr.getTrunkPath returns for the current device.
        File f = new File(StorageMgr.getTrunkPath(P2PManager.device, 1), name);
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            // 700L << 20 is 700 × 1,048,576 = 734,003,200 bytes; setLength only sets the size, so
            // no data is written.
            raf.setLength(700L << 20);
        }
        // saveDownFile records the file with the local resource manager, so the storage logic
        // behind the settings screen knows of it.
        AppLib.getInstance().localResMgr.saveDownFile(f, true, P2PManager.device);
        return f;
    }

    @Test
    public void versionCheck() throws Exception {
        // The camera reports the same version the update server offers, so the check should find
        // nothing newer.
        cam.setVersion("1.2.0");
        HicarSettingDeviceActivity s = openSettings();
        // a screen left before the result comes does nothing with it
        List<Integer> results = new CopyOnWriteArrayList<>();
        // Every callback registered under 459011 is collected, so the test can tell when the check
        // from the screen below has finished.
        AppLib.getInstance().updateMgr.register(459011, (what, arg) -> results.add(what));
        ActivityController<HicarSettingDeviceActivity> left = Robolectric.buildActivity(HicarSettingDeviceActivity.class).setup();
        left.get().findViewById(R.id.check_layout).performClick();
        // The screen is destroyed right after its check starts; once the result arrives, no
        // up-to-date toast appears from it.
        left.pause().stop().destroy();
        waitFor(() -> !results.isEmpty());
        assertFalse(ShadowToast.showedToast(s.getString(R.string.is_the_latest)));

        tap(s, R.id.check_layout);
        waitFor(() -> ShadowToast.showedToast(s.getString(R.string.is_the_latest)));
        // With nothing newer, no update screen is started.
        assertNull(shadowOf(s).getNextStartedActivity());

        cam.setVersion("1.0.0");
        // Disconnecting and connecting again makes the app read the camera's version 1.0.0, now
        // below the offered 1.2.0.
        AppLib.getInstance().devMgr.deviceDisconnected(P2PManager.device);
        connect();
        tap(s, R.id.check_layout);
        waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
        HicarUpdateDeviceActivity update = next(s, HicarUpdateDeviceActivity.class);
        assertEquals("New version: 1.2.0", text(update, R.id.tv_new_version));
    }

    @Test
    public void aboutHelpPrivacy() throws Exception {
        HicarSettingDeviceActivity s = openSettings();
        tap(s, R.id.about_layout);
        HicarAboutActivity about = next(s, HicarAboutActivity.class);
        // "1.0.0" is the camera version that standInsUp sets before each test.
        assertEquals("v1.0.5.3", text(about, R.id.app_version_tv));
        assertEquals("1.0.0", text(about, R.id.terminal_version_tv));
        tap(about, R.id.title_back_layout);
        assertTrue(about.isFinishing());

        tap(s, R.id.help_layout);
        HicarHelpActivity help = next(s, HicarHelpActivity.class);
        // The help text is found by what is shown anywhere in the window, not by a view id.
        assertTrue(shows(help.getWindow().getDecorView(), help.getString(R.string.lbl_connect_help)));
        tap(help, R.id.title_back_layout);
        assertTrue(help.isFinishing());

        HicarPrivacyActivity privacy = Robolectric.buildActivity(HicarPrivacyActivity.class).setup().get();
        assertTrue(shows(privacy.getWindow().getDecorView(), privacy.getString(R.string.lbl_privacy_text)));
        tap(privacy, R.id.title_back_layout);
        assertTrue(privacy.isFinishing());
    }

    /**
     * Depth-first search of the view tree for a shown TextView with exactly the given text; a view
     * that neither matches nor is a ViewGroup ends the loop at once and yields false. isShown also
     * needs every ancestor visible, so hidden branches never match.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
