package com.bririrex.app.ui.hicar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bririrex.app.CameraTestBase;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.DistanceData;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.service.DeviceDownloadMgr;
import com.bririrex.app.sdk.bz.hicar.HicarSdkMgr;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.utils.libvlc.EventHandler;
import com.bririrex.app.ui.hicar.activity.HicarAlbumIntoActivity;
import com.bririrex.app.ui.hicar.activity.HicarDriveActivity;
import com.bririrex.app.ui.hicar.activity.HicarMainActivity;
import com.bririrex.app.ui.hicar.activity.HicarSettingDeviceActivity;
import com.bririrex.app.ui.hicar.activity.HicarUpdateDeviceActivity;
import com.bririrex.app.ui.hicar.activity.SdcardErrorHelpActivity;
import com.bririrex.app.ui.util.p2p.P2PManager;
import com.bririrex.standin.UpdateServerStandIn;
import com.cam.ddpplugins5.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** The main screen as the car-screen host opens it, with the camera stand-in running. */
public class HicarMainActivityTest extends CameraTestBase {

    /** The player events EventHandler sends out. */
    private final List<Integer> events = new CopyOnWriteArrayList<>();
    /**
     * Every controller built by build() is kept so the closing step can reach screens a test left
     * open.
     */
    private final List<ActivityController<HicarMainActivity>> screens = new ArrayList<>();
    private final Handler eventSpy = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            events.add(msg.what);
        }
    };

    @Before
    public void listen() {
        EventHandler.getInstance().addHandler(eventSpy);
    }

    /** Closes the screens, so that no player keeps reading the camera after the test. */
    @After
    public void closeScreens() {
        EventHandler.getInstance().removeHandler(eventSpy);
        for (ActivityController<HicarMainActivity> c : screens) {
            // Screens a test has already destroyed are skipped, so destroy is not run on them a
            // second time.
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    private ActivityController<HicarMainActivity> build() {
        // setup() takes the screen through create, start and resume, which starts the connection
        // and the picture.
        ActivityController<HicarMainActivity> c = Robolectric.buildActivity(HicarMainActivity.class).setup();
        screens.add(c);
        return c;
    }

    /** Opens the screen, which connects the camera and starts the picture. */
    private ActivityController<HicarMainActivity> open() {
        // Clearing first means the LIVE_STARTED wait below sees only this screen's start.
        events.clear();
        ActivityController<HicarMainActivity> c = build();
        waitFor(() -> P2PManager.device.isConnected);
        // after the first picture the screen's SystemClock.sleep(500) (it moves Robolectric's shared
        // clock) is over before a test taps
        waitFor(() -> events.contains(EventHandler.LIVE_STARTED));
        runFor(200);
        return c;
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static int resOf(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static String started(Activity a) {
        // getNextStartedActivity takes the intent off the queue, so calling it again after another
        // click reports the next screen started.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** The text of the latest toast; a HicarToast has its text in the last child of its view. */
    private static String toastText() {
        Toast t = ShadowToast.getLatestToast();
        if (t != null && t.getView() instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) t.getView();
            // The text sits in the view's last child, index getChildCount() - 1.
            return String.valueOf(((TextView) g.getChildAt(g.getChildCount() - 1)).getText());
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static AbsMediaPlayerLib player(HicarMainActivity a) throws Exception {
        // The player is the screen's private mLib field, read through reflection.
        java.lang.reflect.Field f = HicarMainActivity.class.getDeclaredField("mLib");
        f.setAccessible(true);
        return (AbsMediaPlayerLib) f.get(a);
    }

    private static String preview() {
        return camera.lastDetail("DEV_PREVIEW_STATUS");
    }

    @Test
    public void livePictureStartsAndStops() throws Exception {
        // The trip data reference is kept so a changed reference shows the login mails were
        // handled.
        DistanceData.SingleJourneyDistance trip = P2PManager.device.singleJourneyDistance;
        connect();
        // the SD card mail comes with the trip mail, before the screen opens: only event 0 starts the blink
        waitFor(() -> P2PManager.device.singleJourneyDistance != trip);
        AppLib.getInstance().devMgr.sendPreViewStatus(P2PManager.device, 0);
        waitFor(() -> "{\"status\":0}".equals(preview()));
        // build() rather than open() is used, since this test waits for each step itself.
        ActivityController<HicarMainActivity> c = build();
        ImageView record = c.get().findViewById(R.id.video_record_img);
        // Opening the screen makes the camera receive preview status 1.
        waitFor(() -> "{\"status\":1}".equals(preview()));
        AbsMediaPlayerLib lib = player(c.get());
        waitFor(lib::isPlaying); // frames received and decoded
        waitFor(() -> events.contains(EventHandler.LIVE_STARTED));
        // The record icon reaches its second status drawable once the picture runs.
        waitFor(() -> resOf(record) == R.drawable.hicar_device_record_status_2);
        c.pause().stop();
        // The player is already stopped after pause and stop, before destroy.
        assertEquals(AbsMediaPlayerLib.PLAYER_STATUS.PLAYER_STOPPED, lib.getStatus());
        c.destroy();
        // Destroying the screen sets the preview status back to 0 on the camera.
        waitFor(() -> "{\"status\":0}".equals(preview()));
    }

    @Test
    public void liveErrorWhenCameraStops() throws Exception {
        HicarMainActivity a = open().get();
        camera.stop();
        waitFor(() -> events.contains(EventHandler.ENCOUNTERED_ERROR));
        assertFalse(player(a).isPlaying());
    }

    @Test
    public void linksAgainAfterThePowerDownMailOnResumeAndOnTheConnectButton() throws Exception {
        ActivityController<HicarMainActivity> c = open();
        camera.queueMail("MSG_PowerDown", "{}");
        waitFor(() -> !P2PManager.device.isConnected);
        camera.stop();
        c.pause().stop().restart().start().resume(); // camera off: the screen stays as it is
        runFor(500);
        assertFalse(P2PManager.device.isConnected);
        camera.start();
        events.clear();
        // With the camera back, the try_connect button alone connects and starts the picture
        // again.
        c.get().findViewById(R.id.try_connect).performClick();
        waitFor(() -> P2PManager.device.isConnected && events.contains(EventHandler.LIVE_STARTED));

        camera.queueMail("MSG_PowerDown", "{}");
        waitFor(() -> !P2PManager.device.isConnected);
        events.clear();
        // After a second power-down with the camera still on, resume by itself reconnects and
        // restarts the picture.
        c.pause().stop().restart().start().resume();
        waitFor(() -> P2PManager.device.isConnected && events.contains(EventHandler.LIVE_STARTED));
    }

    /** The add-device guide covers a new camera's first picture until its button is tapped. */
    private static void dismissGuide(HicarMainActivity a) {
        View guide = a.findViewById(R.id.gaide_all_layout);
        waitFor(() -> guide.getVisibility() == View.VISIBLE);
        a.findViewById(R.id.gaide_button).performClick();
        // Dismissing makes the guide INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, guide.getVisibility());
    }

    @Test
    public void addDeviceGuideShowsUntilDismissed() {
        ActivityController<HicarMainActivity> c = open();
        View guide = c.get().findViewById(R.id.gaide_all_layout);
        dismissGuide(c.get());
        events.clear();
        // A restart followed by a new picture and 300 ms more does not bring the guide back.
        c.pause().stop().restart().start().resume();
        waitFor(() -> events.contains(EventHandler.LIVE_STARTED));
        runFor(300);
        assertEquals(View.INVISIBLE, guide.getVisibility());
    }

    @Test
    public void connectTapsWhileAStartIsPendingStartNoSecondPlayer() throws Exception {
        HicarMainActivity a = open().get();
        AbsMediaPlayerLib lib = player(a);
        View connect = a.findViewById(R.id.try_connect);
        // Waits until no start thread is left from opening, so the count below comes from the
        // clicks only.
        waitFor(() -> starts() == 0);
        synchronized (lib) { // the pending start waits at the player's init
            connect.performClick();
            connect.performClick();
            connect.performClick();
            // Three clicks while the first start is held at the lock give one start thread, not
            // three.
            assertEquals(1, starts());
        }
        // Once the lock is released, the single pending start finishes and the player plays.
        waitFor(() -> starts() == 0 && lib.isPlaying());
    }

    /** The screen's playback starts under way. */
    private static long starts() {
        // Counts live threads in the whole JVM with that name.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("HicarMainActivity_toLive")).count();
    }

    @Test
    public void snapshotSavesAndShowsThumbnail() {
        List<Integer> added = new CopyOnWriteArrayList<>();
        // The listener counts notifications for 197892 from localResMgr; one snapshot must give
        // exactly one.
        AppLib.getInstance().localResMgr.register(197892, (what, arg) -> added.add(what));
        HicarMainActivity a = open().get();
        ImageView btn = a.findViewById(R.id.snapshot_btn);
        ImageView thumb = a.findViewById(R.id.iv_snapshot_thumb);
        btn.performClick();
        // The button's drawable changes at once on the click and goes back to hicar_picture_btn
        // after the thumbnail animation.
        assertEquals(R.drawable.hicar_pictrue_pre, resOf(btn));
        waitFor(() -> thumb.getVisibility() == View.VISIBLE);
        // The thumbnail's tag, under its own id, holds the VImage of the saved file.
        File file = new File(((VImage) thumb.getTag(R.id.iv_snapshot_thumb)).getLocalUrl());
        // The name is A_ followed by 14 digits and .jpg.
        assertTrue(file.getName().matches("A_\\d{14}\\.jpg"));
        // getParent() has no trailing slash, so one is added to compare with the trunk path for
        // channel 0.
        assertEquals(StorageMgr.getTrunkPath(P2PManager.device, 0), file.getParent() + "/");
        assertTrue(file.length() > 0);
        // The saved file must also be in the image table, looked up by its absolute path.
        assertNotNull(AppLib.getInstance().localResMgr.imageDao.queryByFilePath(file.getAbsolutePath()));
        assertEquals(1, added.size());
        runFor(500); // the thumbnail's animation ends
        assertEquals(R.drawable.hicar_picture_btn, resOf(btn));
    }

    @Test
    public void snapshotFailsWhenCameraStops() {
        HicarMainActivity a = open().get();
        ImageView btn = a.findViewById(R.id.snapshot_btn);
        camera.stop();
        btn.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // A failed snapshot leaves the button at its normal drawable and the thumbnail hidden.
        assertEquals(a.getString(R.string.snapshot_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.hicar_picture_btn, resOf(btn));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.iv_snapshot_thumb).getVisibility());
    }

    private static void touch(Activity a, int action, float... xy) {
        // Coordinates come in x,y pairs, so four values make two pointers; an odd last value is
        // dropped by the integer division.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; meta and button state are 0, precision is 1 on
        // both axes, and device, edge flags, source and flags are 0.
        MotionEvent e = MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        a.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Down and up with no looper turn between them. */
    private static void tap(Activity a) {
        touch(a, MotionEvent.ACTION_DOWN, 900, 300);
        touch(a, MotionEvent.ACTION_UP, 900, 300);
    }

    private static void twoFingerDrag(Activity a, int dy) {
        // Pointer index 1 shifted into the action bits marks the second finger as the one going
        // down or up.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(a, MotionEvent.ACTION_DOWN, 900, 300);
        touch(a, MotionEvent.ACTION_POINTER_DOWN | second, 900, 300, 1000, 300);
        // Both fingers move by the same dy, so the drag is straight up or down.
        touch(a, MotionEvent.ACTION_MOVE, 900, 300 + dy, 1000, 300 + dy);
        touch(a, MotionEvent.ACTION_POINTER_UP | second, 900, 300 + dy, 1000, 300 + dy);
        touch(a, MotionEvent.ACTION_UP, 900, 300 + dy);
    }

    private static int previewWidth(Activity a) {
        return a.findViewById(R.id.preview_layout).getLayoutParams().width;
    }

    private static int surfaceTop(Activity a) {
        return ((LinearLayout.LayoutParams) a.findViewById(R.id.surface_view).getLayoutParams()).topMargin;
    }

    @Test
    public void tapTogglesMenuDoubleTapTogglesFullScreenAndIsKept() {
        HicarMainActivity a = open().get();
        dismissGuide(a);
        View menu = a.findViewById(R.id.menun_layout);
        assertEquals(1920, previewWidth(a)); // full screen at first
        tap(a);
        // 400 ms lets a tap be taken as a single tap, which toggles the menu; a second tap 100 ms
        // after the first makes a double tap instead.
        idleFor(400);
        assertEquals(View.INVISIBLE, menu.getVisibility());
        tap(a);
        idleFor(400);
        assertEquals(View.VISIBLE, menu.getVisibility());
        tap(a);
        idleFor(100);
        tap(a);
        idleFor(400);
        assertEquals(1280, previewWidth(a)); // 16:9 in the 720 px height
        assertEquals(View.VISIBLE, menu.getVisibility());
        // Out of full screen a vertical two-finger drag leaves the picture's top margin at 0.
        twoFingerDrag(a, 60); // no dragging out of full screen
        assertEquals(0, surfaceTop(a));
        a.finish();
        idle();
        // A new screen built after this one finished starts at 1280 wide, so the choice is kept.
        assertEquals(1280, previewWidth(build().get()));
    }

    @Test
    public void twoFingerDragMovesPictureAndIsKept() {
        HicarMainActivity a = open().get();
        dismissGuide(a);
        twoFingerDrag(a, 60);
        assertEquals(60, surfaceTop(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.move_view_layout).getVisibility());
        // A 600 px drag is held to the largest offset, not 600.
        twoFingerDrag(a, 600);
        assertEquals(180, surfaceTop(a)); // half of what a 1920x1080 picture has over 720
        a.finish();
        idle();
        // A new screen opens with the same 180 px offset.
        HicarMainActivity b = open().get();
        assertEquals(180, surfaceTop(b));
        touch(b, MotionEvent.ACTION_DOWN, 900, 300); // one finger does not move it
        touch(b, MotionEvent.ACTION_MOVE, 900, 100);
        touch(b, MotionEvent.ACTION_UP, 900, 100);
        assertEquals(180, surfaceTop(b));
    }

    @Test
    public void recordBlinksAndSdcardErrorOpensHelp() {
        HicarMainActivity a = open().get();
        ImageView record = a.findViewById(R.id.video_record_img);
        View error = a.findViewById(R.id.iv_record);
        Set<Integer> shown = new HashSet<>();
        // Sixty samples 25 ms apart, about 1.5 s, must show both record drawables and no other, so
        // the icon alternates.
        for (int i = 0; i < 60; i++) {
            runFor(25);
            shown.add(resOf(record));
        }
        assertEquals(new HashSet<>(Arrays.asList(R.drawable.hicar_device_record_status_1,
                R.drawable.hicar_device_record_status_2)), shown);
        assertEquals(View.INVISIBLE, error.getVisibility());
        camera.setSdcardOk(false);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        error.performClick();
        assertEquals(SdcardErrorHelpActivity.class.getName(), started(a));
    }

    @Test
    public void menuButtonsOpenTheirScreens() {
        HicarMainActivity a = open().get();
        a.findViewById(R.id.album_img).performClick();
        assertEquals(HicarAlbumIntoActivity.class.getName(), started(a));
        a.findViewById(R.id.setting_img).performClick();
        assertEquals(HicarSettingDeviceActivity.class.getName(), started(a));
        a.findViewById(R.id.drive_des).performClick();
        assertEquals(HicarDriveActivity.class.getName(), started(a));
    }

    @Test
    public void adasWarningShowsToast() {
        HicarMainActivity a = open().get();
        // Warning type 2 gives the car_near text; type 0 gives the green_light text.
        camera.queueMail("MSG_Report_Warning", "{\"type\":2}");
        waitFor(() -> toastText() != null);
        assertEquals(a.getString(R.string.hicar_adas_car_near), toastText());
    }

    @Test
    public void adasWarningOnlyInFrontAndConnected() throws Exception {
        ActivityController<HicarMainActivity> c = open();
        // The screen is paused before the warning, so it is not in front when the warning arrives.
        c.pause();
        DistanceData.SingleJourneyDistance trip = P2PManager.device.singleJourneyDistance;
        camera.queueMail("MSG_Report_Warning", "{\"type\":1}");
        camera.queueMail("MSG_DriveInfo", "{}"); // handled after the warning
        waitFor(() -> P2PManager.device.singleJourneyDistance != trip);
        // The trip mail sent after the warning has been handled, and still no toast was shown.
        assertNull(ShadowToast.getLatestToast());
        c.resume();
        camera.queueMail("MSG_Report_Warning", "{\"type\":0}");
        waitFor(() -> toastText() != null);
        assertEquals(c.get().getString(R.string.hicar_adas_green_light), toastText());
        // With toasts reset and the device disconnected, a warning passed straight to
        // reportDeviceMsg shows no toast.
        ShadowToast.reset();
        AppLib.getInstance().devMgr.deviceDisconnected(P2PManager.device);
        HicarSdkMgr.getInstance().reportDeviceMsg(new JSONArray("[{\"type\":1}]"), P2PManager.device);
        idle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void otherUserToast() {
        HicarMainActivity a = open().get();
        camera.queueMail("MSG_OtherWifiStateChanged", "{\"other_login\":1}");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.other_user_login_this_exit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newFirmwareOpensUpdateScreen() throws Exception {
        // NetworkContast.UPDATE_SERVER_URL is a static field, so it is pointed at the local update
        // server and restored in finally even if an assert fails.
        UpdateServerStandIn server = new UpdateServerStandIn("9.0.0", "newer", 0);
        server.start();
        String old = NetworkContast.UPDATE_SERVER_URL;
        NetworkContast.UPDATE_SERVER_URL = "http://127.0.0.1:" + server.getPort();
        try {
            ActivityController<HicarMainActivity> c = open();
            HicarMainActivity a = c.get();
            // Opening the screen checks for firmware and, with 9.0.0 offered, starts
            // HicarUpdateDeviceActivity.
            waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
            assertEquals(HicarUpdateDeviceActivity.class.getName(), started(a));
            c.pause().stop().destroy(); // a closed screen opens nothing
            // Message 459009 sent to updateMgr after destroy starts nothing.
            AppLib.getInstance().updateMgr.notifyMessage(459009, null);
            idle();
            assertNull(shadowOf(a).getNextStartedActivity());
        } finally {
            NetworkContast.UPDATE_SERVER_URL = old;
            server.stop();
        }
    }

    @Test
    public void newFirmwareIgnoredWhenVersionCheckSaysNoOrScreenBehind() {
        HicarMainActivity a = open().get();
        String version = P2PManager.device.displayVersion;
        // With displayVersion set to "0.9", message 459009 starts no update screen; the old
        // version is restored afterwards.
        P2PManager.device.displayVersion = "0.9";
        AppLib.getInstance().updateMgr.notifyMessage(459009, null);
        idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        P2PManager.device.displayVersion = version;
        // With a settings screen built over the main screen, the same message again starts nothing
        // from the main screen.
        Robolectric.buildActivity(HicarSettingDeviceActivity.class).setup();
        AppLib.getInstance().updateMgr.notifyMessage(459009, null);
        idle();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void manualDownloadEndRestartsAutoDownloadOnlyWhenOn() {
        open();
        // With manual download on and auto download off, message 197634 leaves isManualDownload
        // set.
        DeviceDownloadMgr.isManualDownload = true;
        P2PManager.device.isAutoDown = false;
        AppLib.getInstance().localResMgr.notifyMessage(197634, null);
        idle();
        assertTrue(DeviceDownloadMgr.isManualDownload);
        P2PManager.device.isAutoDown = true;
        AppLib.getInstance().localResMgr.notifyMessage(197634, null);
        idle();
        // isAutoDown is set back right after the message is handled, so it is on for that one
        // message only.
        P2PManager.device.isAutoDown = false;
        // With auto download on, the message clears isManualDownload and a download manager exists
        // for the device.
        assertFalse(DeviceDownloadMgr.isManualDownload);
        assertNotNull(AppLib.getInstance().localResMgr.downMgr.getDeviceDownloadMgr(P2PManager.device));
    }

    @Test
    public void refusedLoginClosesScreen() {
        camera.setRefuseLogin(true);
        // build() rather than open() is used because a refused login never connects, so open()
        // would time out.
        HicarMainActivity a = build().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(a.getString(R.string.device_auth_fail), ShadowToast.getTextOfLatestToast());
        // A refused login shows the device_auth_fail toast, finishes the screen and leaves the
        // device unconnected.
        assertTrue(a.isFinishing());
        assertFalse(P2PManager.device.isConnected);
    }
}
