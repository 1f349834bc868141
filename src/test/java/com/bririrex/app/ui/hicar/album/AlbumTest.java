/*
 * Drives the album screens against a camera that serves the files in cameraFolder over HTTP. It
 * covers the album entry, the camera album's recording, snapshot and event tabs, playback,
 * downloading a selection, deletion, favourites, automatic download and the phone's own album.
 * Each test starts from the five camera files laid down by cameraFiles, builds activities with
 * Robolectric and advances the main looper through the inherited idle, runFor and waitFor. The
 * helpers read back what the screen shows: tab returns the display currently in the album
 * container, names gives its file list, and items, cells and headers walk that display's grid for
 * tagged cells. Static download and device flags are reset around each test, so a download starts
 * only where a test asks for one.
 */
package com.bririrex.app.ui.hicar.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bririrex.app.CameraTestBase;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.service.DeviceDownloadMgr;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.ui.hicar.activity.HicarAlbumIntoActivity;
import com.bririrex.app.ui.hicar.activity.HicarAlbumListActivity;
import com.bririrex.app.ui.hicar.activity.HicarMainActivity;
import com.bririrex.app.ui.hicar.handle.HicarAlbumListDisplay;
import com.bririrex.app.ui.util.p2p.P2PManager;
import com.bririrex.app.ui.widget.PlaySurfaceView;
import com.bririrex.app.ui.widget.RoundProgressBar;
import com.cam.ddpplugins5.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The album: its entry, the camera's files, downloads, deletes and the local album. */
public class AlbumTest extends CameraTestBase {

    /**
     * Gives every test the same camera content: two snapshots and three recordings of distinct
     * sizes. The sizes let downloaded tell a full copy from a partial one by length, and one
     * recording has the E_ prefix that the event tab lists.
     */
    @Before
    public void cameraFiles() throws Exception {
        // Empties the folder first so that files written or deleted by an earlier test cannot
        // change the lists.
        for (File f : cameraFolder.listFiles()) {
            f.delete();
        }
        write("20240101120000.mp4", 300000);
        write("20240102130000.mp4", 200000);
        write("E_20240101122000.mp4", 100000);
        fetch("A_20240101121000.jpg"); // the stand-in makes a snapshot when asked for it
        fetch("A_20240103121000.jpg");
        // Every media source reports a 10000 ms duration, which is where the player's total time
        // of 00:10 comes from, and the 00:06 after seeking to 6000.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // These three settings are static and survive between tests; clearing them means no manual
        // or automatic download is already under way when a test begins.
        DeviceDownloadMgr.isManualDownload = false;
        VParams.putParam("non_toast_cancel_download_tagboolean", false);
        P2PManager.device.isAutoDown = false;
    }

    /**
     * Switches off again the automatic download that
     * autoDownloadFetchesTheEventClipsAndSnapshotsOnly turns on, whatever that test's outcome.
     */
    @After
    public void autoDownloadOff() {
        P2PManager.device.isAutoDown = false;
    }

    @Test
    public void albumEntryOpensCameraAlbumOnlyWhenConnectedWithGoodCard() {
        // Before any connect, the camera entry shows its third info text and a tap on it only
        // toasts the connect message and starts nothing. The local entry still opens the list,
        // without the isfrom_live flag.
        HicarAlbumIntoActivity a = Robolectric.buildActivity(HicarAlbumIntoActivity.class).setup().get();
        assertEquals(a.getString(R.string.hicar_app_camera_album_info3),
                ((TextView) a.findViewById(R.id.camera_album_text_info)).getText().toString());
        a.findViewById(R.id.camera_album_layout).performClick();
        idle();
        assertEquals(a.getString(R.string.comm_msg_device_connect), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        a.findViewById(R.id.local_album_layout).performClick();
        Intent local = shadowOf(a).getNextStartedActivity();
        assertEquals(HicarAlbumListActivity.class.getName(), local.getComponent().getClassName());
        assertFalse(local.getBooleanExtra("isfrom_live", false));

        // Once connected, the camera entry text turns white. A bad card greys it and blocks the
        // tap with a device exception toast, and a good card re-enables it so the tap opens the
        // list with isfrom_live set.
        connect();
        HicarAlbumIntoActivity b = Robolectric.buildActivity(HicarAlbumIntoActivity.class).setup().get();
        TextView cameraText = b.findViewById(R.id.camera_album_text);
        assertEquals(b.getColor(R.color.white_full), cameraText.getCurrentTextColor());
        camera.setSdcardOk(false);
        // The card state reaches the screen asynchronously, so the colour is polled rather than
        // read once.
        waitFor(() -> cameraText.getCurrentTextColor() == b.getColor(R.color.gray_6d));
        b.findViewById(R.id.camera_album_layout).performClick();
        idle();
        assertEquals(b.getString(R.string.dialog_device_exception_title), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(b).getNextStartedActivity());
        camera.setSdcardOk(true);
        waitFor(() -> cameraText.getCurrentTextColor() == b.getColor(R.color.white_full));
        b.findViewById(R.id.camera_album_layout).performClick();
        Intent cam = shadowOf(b).getNextStartedActivity();
        assertEquals(HicarAlbumListActivity.class.getName(), cam.getComponent().getClassName());
        assertTrue(cam.getBooleanExtra("isfrom_live", false));
    }

    @Test
    public void cameraAlbumListsPlaysAndShowsTheCameraFiles() {
        HicarAlbumListActivity a = openCameraAlbum();
        HicarAlbumListDisplay tab = tab(a);
        // Newest first, by the time in the name; the E_ recording is absent here because it is
        // listed in the event tab.
        assertEquals("[20240102130000.mp4, 20240101120000.mp4]", names(tab));
        // The cells and their cover thumbnails load after the file list, so both the count and the
        // covers are awaited; covered alone would pass on an empty grid.
        waitFor(() -> items(tab).size() == 2 && covered(items(tab)));
        assertEquals("[2024-01-02, 2024-01-01]", headers(tab).toString());
        // The time is taken from the name, so 20240102130000 shows as 13:00:00 in the first cell.
        assertEquals("13:00:00", ((TextView) items(tab).get(0).findViewById(R.id.tv_time)).getText().toString());

        PlaySurfaceView player = a.findViewById(R.id.play_surface_view);
        String url = "http://127.0.0.1:" + NetworkContast.HTTP_PORT + "/";
        // Opening the tab starts playing the newest recording straight from the camera's HTTP
        // address.
        assertEquals(url + "20240102130000.mp4", player.getPlayingUrl());
        items(tab).get(1).performClick();
        runFor(300);
        assertEquals(url + "20240101120000.mp4", player.getPlayingUrl());
        assertTrue(player.getMediaPlayer().isPlaying());
        // The title joins the date, the time and the position in the list, here the second of two.
        assertEquals("2024-01-01  12:00:00  (2/2)", text(a, R.id.file_title));
        assertEquals("00:10", text(a, R.id.tv_total_video_time));
        SeekBar bar = a.findViewById(R.id.time_seek_bar);
        // Replays a user drag: the listener is told that tracking starts, the progress moves to
        // 6000 ms and tracking stops, which is when the seek happens.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(6000);
        drag.onStopTrackingTouch(bar);
        runFor(100);
        assertEquals("00:06", text(a, R.id.tv_current_video_time));
        // The same button pauses and resumes.
        a.findViewById(R.id.iv_pause_video).performClick();
        assertFalse(player.getMediaPlayer().isPlaying());
        a.findViewById(R.id.iv_pause_video).performClick();
        assertTrue(player.getMediaPlayer().isPlaying());
        // Last steps to the newer recording at index 0 and next returns to the older one, matching
        // the list order.
        a.findViewById(R.id.iv_last_video).performClick();
        runFor(100);
        assertEquals(url + "20240102130000.mp4", player.getPlayingUrl());
        a.findViewById(R.id.iv_next_video).performClick();
        runFor(100);
        assertEquals(url + "20240101120000.mp4", player.getPlayingUrl());

        a.findViewById(R.id.layout_album_image).performClick();
        HicarAlbumListDisplay snaps = tab(a);
        waitFor(() -> items(snaps).size() == 2);
        assertEquals("[A_20240103121000.jpg, A_20240101121000.jpg]", names(snaps));
        items(snaps).get(1).performClick();
        ImageView photo = a.findViewById(R.id.iv_image);
        waitFor(() -> photo.getDrawable() != null);
        assertEquals(View.VISIBLE, photo.getVisibility());
        // A snapshot replaces the video surface with the image view.
        assertEquals(View.GONE, player.getVisibility());

        a.findViewById(R.id.layout_album_urgent).performClick();
        waitFor(() -> items(tab(a)).size() == 1);
        assertEquals("[E_20240101122000.mp4]", names(tab(a)));

        // Losing the camera closes the camera album.
        AppLib.getInstance().devMgr.deviceDisconnected(P2PManager.device);
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void downloadFetchesSelectedFilesWithProgressRingsIntoTheLocalAlbum() throws Exception {
        HicarAlbumListActivity a = openCameraAlbum();
        a.findViewById(R.id.layout_album_image).performClick();
        HicarAlbumListDisplay snaps = tab(a);
        waitFor(() -> items(snaps).size() == 2);
        // A long press starts the selection with the first snapshot, and a plain click adds the
        // second.
        items(snaps).get(0).performLongClick();
        items(snaps).get(1).performClick();
        assertEquals("2 selected", text(a, R.id.file_select_title));
        List<Integer> batchEnds = new CopyOnWriteArrayList<>();
        // Records each message with id 143393, so that the number of finished batches can be
        // counted.
        AppLib.getInstance().localResMgr.register(143393, (what, arg) -> batchEnds.add(what));
        // In the camera album, the selection's btn_delete starts the download of the selected
        // files.
        a.findViewById(R.id.btn_delete).performClick();
        // Steps the main looper one task at a time and checks the rings after every step, to catch
        // one that is visibly part way. When the looper has nothing to run it sleeps 5 ms so the
        // downloads can progress. The loop stops once both files are complete and the looper is
        // idle, or after 10 seconds.
        boolean ringSeen = false;
        long end = System.currentTimeMillis() + 10000;
        while (!(downloaded(snaps.fileList) && shadowOf(Looper.getMainLooper()).isIdle())
                && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            // cells reads the grid as it stands, without the measure and layout pass that items
            // forces.
            for (View cell : cells(snaps)) {
                RoundProgressBar ring = cell.findViewById(R.id.round_progress_bar);
                ringSeen |= ring.getVisibility() == View.VISIBLE && ring.getProgress() > 0;
            }
        }
        // Lets messages posted after the last download run before the checks.
        runFor(300);
        assertTrue(ringSeen);
        // the batch ends once, after its last file: automatic download may start again
        assertEquals(1, batchEnds.size());
        assertFalse(DeviceDownloadMgr.isManualDownload);
        assertEquals("[A_20240103121000.jpg, A_20240101121000.jpg]", names(snaps));
        assertTrue(downloaded(snaps.fileList));
        // Each downloaded cell shows its download mark.
        for (View cell : items(snaps)) {
            assertEquals(View.VISIBLE, cell.findViewById(R.id.tv_file_item_download).getVisibility());
        }

        // A file removed from the camera after it was listed cannot be fetched. The download fails
        // with a toast, leaves no local file and keeps the download button visible.
        a.findViewById(R.id.layout_album_urgent).performClick();
        waitFor(() -> items(tab(a)).size() == 1);
        new File(cameraFolder, "E_20240101122000.mp4").delete();
        items(tab(a)).get(0).performClick();
        a.findViewById(R.id.hicar_car_album_btn_down).performClick();
        waitFor(() -> ("Could not download E_20240101122000.mp4").equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(tab(a).fileList.get(0).getIsDownFinish());
        assertFalse(new File(tab(a).fileList.get(0).getLocalUrl()).exists());
        assertEquals(View.VISIBLE, a.findViewById(R.id.hicar_car_album_btn_down).getVisibility());

        // The two snapshots downloaded above now appear in the phone's album.
        HicarAlbumListActivity local = openLocalAlbum();
        local.findViewById(R.id.layout_album_image).performClick();
        waitFor(() -> tab(local).fileList.size() == 2);
        assertEquals("[A_20240103121000.jpg, A_20240101121000.jpg]", names(tab(local)));
    }

    @Test
    public void deleteAsksThenRemovesTheSelectedFiles() throws Exception {
        // Two local recordings in folder 1; the newer one is kept for the checks after deletion.
        VBaseFile video = saveLocal("20240105100000.mp4", 1, true);
        saveLocal("20240104100000.mp4", 1, true);
        HicarAlbumListActivity a = openLocalAlbum();
        HicarAlbumListDisplay videos = tab(a);
        waitFor(() -> items(videos).size() == 2);
        items(videos).get(0).performLongClick();
        // Deletion asks first, and the file is still on disk while the question is open.
        a.findViewById(R.id.btn_delete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.album_con_confirm_delete_file),
                ((TextView) ask.findViewById(R.id.dlg_simple_des)).getText().toString());
        assertTrue(new File(video.getLocalUrl()).exists());
        // Confirming replaces the question with a progress dialog, which ends by reporting that
        // all files were deleted.
        ask.findViewById(R.id.dlg_simple_confirm).performClick();
        idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertNotNull(progress.findViewById(R.id.dlg_progress_bar));
        waitFor(() -> videos.fileList.size() == 1);
        assertEquals("[20240104100000.mp4]", names(videos));
        assertEquals(1, items(videos).size());
        // Both the file and its database row are gone, and only the other recording stays listed.
        assertFalse(new File(video.getLocalUrl()).exists());
        assertNull(AppLib.getInstance().localResMgr.videoDao.queryByFilePath(video.getLocalUrl()));
        assertEquals(a.getString(R.string.album_msg_all_file_deleted),
                ((TextView) progress.findViewById(R.id.dlg_progress_des)).getText().toString());
    }

    @Test
    public void localAlbumListsPlaysShowsAndMarksFavourites() throws Exception {
        // A recording, an event clip in folder 2 and a snapshot copied from the camera; the first
        // tab lists both videos, newest first.
        VBaseFile video = saveLocal("20240105100000.mp4", 1, true);
        saveLocal("E_20240105120000.mp4", 2, true);
        saveLocal("A_20240101121000.jpg", 0, false);
        HicarAlbumListActivity a = openLocalAlbum();
        waitFor(() -> items(tab(a)).size() == 2);
        assertEquals("[E_20240105120000.mp4, 20240105100000.mp4]", names(tab(a)));
        PlaySurfaceView player = a.findViewById(R.id.play_surface_view);
        items(tab(a)).get(1).performClick();
        runFor(300);
        assertEquals(video.getLocalUrl(), player.getPlayingUrl());
        assertTrue(player.getMediaPlayer().isPlaying());

        // The favourite button marks the playing video in the video database.
        a.findViewById(R.id.hicar_car_album_btn_collect).performClick();
        assertTrue(AppLib.getInstance().localResMgr.videoDao.queryByFilePath(video.getLocalUrl()).getIsFave());
        a.findViewById(R.id.layout_album_image).performClick();
        waitFor(() -> items(tab(a)).size() == 1);
        assertEquals("[A_20240101121000.jpg]", names(tab(a)));
        items(tab(a)).get(0).performClick();
        ImageView shown = a.findViewById(R.id.iv_image);
        waitFor(() -> shown.getDrawable() != null);
        assertEquals(View.GONE, player.getVisibility());
        // the whole 16:9 snapshot shows, and its title beside the delete and favourite buttons
        assertEquals(16 / 9f, shown.getDrawable().getIntrinsicWidth() / (float) shown.getDrawable().getIntrinsicHeight(), 0.02f);
        // The title has room beside the buttons, here more than 200 pixels of width.
        assertTrue(a.findViewById(R.id.file_title).getWidth() > 200);
        a.findViewById(R.id.layout_album_urgent).performClick();
        waitFor(() -> items(tab(a)).size() == 1);
        assertEquals("[E_20240105120000.mp4]", names(tab(a)));

        // The favourites tab shows only the marked recording. Unmarking it there empties the list,
        // shows the empty favourites text and clears the flag in the database.
        a.findViewById(R.id.layout_album_collect).performClick();
        waitFor(() -> items(tab(a)).size() == 1);
        assertEquals("[20240105100000.mp4]", names(tab(a)));
        a.findViewById(R.id.hicar_car_album_btn_collect).performClick();
        runFor(200);
        assertEquals("[]", names(tab(a)));
        assertEquals(a.getString(R.string.no_collect_file_yet), text(a, R.id.tv_album_list_display_empty));
        assertFalse(AppLib.getInstance().localResMgr.videoDao.queryByFilePath(video.getLocalUrl()).getIsFave());
    }

    @Test
    public void cameraAlbumEndsWithoutTheCameraOrOnACardError() {
        // Opening the camera album with isfrom_live but no connected camera finishes it at once,
        // with the connect toast.
        Intent intent = new Intent(AppLib.getInstance().context, HicarAlbumListActivity.class);
        intent.putExtra("isfrom_live", true);
        HicarAlbumListActivity a = Robolectric.buildActivity(HicarAlbumListActivity.class, intent).setup().get();
        idle();
        assertTrue(a.isFinishing());
        assertEquals(a.getString(R.string.comm_msg_device_connect), ShadowToast.getTextOfLatestToast());

        HicarAlbumListActivity b = openCameraAlbum();
        // A card error while the camera album is open also finishes it, with the device exception
        // toast.
        camera.setSdcardOk(false);
        waitFor(b::isFinishing);
        assertEquals(b.getString(R.string.dialog_device_exception_title), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraListFollowsTheCameraAndThePhone() throws Exception {
        // A recording stamped with the current time, so its date header reads Today.
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".mp4";
        write(now, 1000);
        connect();
        long album = VAlbum.getIdByDevice(P2PManager.device);
        // Runs the camera's playback query and waits until the image database holds this camera's
        // album.
        AppLib.getInstance().liveMgr.queryPlaybackList(P2PManager.device);
        waitFor(() -> AppLib.getInstance().localResMgr.imageDao.hasAlbum(album));
        runFor(1000); // the query ends with the thumbnails; the album's own query must not meet it
        new File(cameraFolder, "A_20240101121000.jpg").delete(); // gone from the camera, never downloaded
        new File(saveLocal("A_20240103121000.jpg", 0, false).getLocalUrl()).delete(); // download removed
        // A local copy of the oldest recording makes it count as downloaded.
        saveLocal("20240101120000.mp4", 1, true);

        // Three recordings now, including the one stamped with the current time.
        HicarAlbumListActivity a = openCameraAlbum(3);
        HicarAlbumListDisplay recs = tab(a);
        assertEquals("[" + now + ", 20240102130000.mp4, 20240101120000.mp4]", names(recs));
        List<View> cells = items(recs);
        assertEquals("[Today, 2024-01-02, 2024-01-01]", headers(recs).toString());
        // Download marks follow the phone: the 2024-01-02 recording has no local copy and the
        // 2024-01-01 one does.
        assertEquals(View.GONE, cells.get(1).findViewById(R.id.tv_file_item_download).getVisibility());
        assertEquals(View.VISIBLE, cells.get(2).findViewById(R.id.tv_file_item_download).getVisibility());
        a.findViewById(R.id.layout_album_image).performClick();
        // The snapshot that left the camera and was never fetched drops out. The one whose
        // download was removed stays, shown as not downloaded and offering the download button
        // again.
        waitFor(() -> tab(a).fileList.size() == 1);
        assertEquals("[A_20240103121000.jpg]", names(tab(a)));
        assertFalse(tab(a).fileList.get(0).getIsDownFinish());
        assertEquals(View.VISIBLE, a.findViewById(R.id.hicar_car_album_btn_down).getVisibility());
    }

    @Test
    public void autoDownloadFetchesTheEventClipsAndSnapshotsOnly() {
        // Automatic download is switched on before the connect, so it runs as part of the connect.
        P2PManager.device.isAutoDown = true;
        connect();
        long album = VAlbum.getIdByDevice(P2PManager.device);
        // Waits until both snapshots and exactly one downloaded, undeleted video are recorded for
        // this camera's album.
        waitFor(() -> AppLib.getInstance().localResMgr.imageDao.queryAllByAlbumId(album).size() == 2
                && AppLib.getInstance().localResMgr.videoDao.queryDownAndUnDelByAlbumId(album).size() == 1);
        HicarAlbumListActivity a = openLocalAlbum();
        waitFor(() -> tab(a).fileList.size() == 1);
        // Only the E_ clip was fetched; the two plain recordings were not.
        assertEquals("[E_20240101122000.mp4]", names(tab(a)));
        a.findViewById(R.id.layout_album_image).performClick();
        waitFor(() -> tab(a).fileList.size() == 2);
        assertEquals("[A_20240103121000.jpg, A_20240101121000.jpg]", names(tab(a)));
    }

    @Test
    public void deletingThePhoneCopyKeepsTheCameraFileListed() throws Exception {
        connect();
        // A phone copy of the newer snapshot, made after connecting.
        VBaseFile copy = saveLocal("A_20240103121000.jpg", 0, false);
        HicarAlbumListActivity a = openCameraAlbum();
        a.findViewById(R.id.layout_album_image).performClick();
        waitFor(() -> items(tab(a)).size() == 2);
        items(tab(a)).get(0).performClick();
        // Deletes, from the camera album, the snapshot that has a phone copy.
        a.findViewById(R.id.hicar_car_album_btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_simple_confirm).performClick();
        // Deleting removes only the phone copy. After things settle, both snapshots are still
        // listed, and the first is back to not downloaded with its download button shown.
        waitFor(() -> !new File(copy.getLocalUrl()).exists());
        runFor(500);
        assertEquals("[A_20240103121000.jpg, A_20240101121000.jpg]", names(tab(a)));
        assertFalse(tab(a).fileList.get(0).getIsDownFinish());
        assertEquals(View.VISIBLE, a.findViewById(R.id.hicar_car_album_btn_down).getVisibility());
    }

    @Test
    public void phoneAlbumAfterARestartWithTheCameraOffListsTheLastCameraFiles() throws Exception {
        // Snapshots are saved while the camera is connected; then the device and the camera are
        // dropped.
        connect();
        saveLocal("A_20240101121000.jpg", 0, false);
        saveLocal("A_20240103121000.jpg", 0, false);
        dropDevice();
        camera.stop();
        P2PManager.device.macAddr = null; // a new start knows no camera yet
        ActivityController<HicarMainActivity> start = Robolectric.buildActivity(HicarMainActivity.class).setup();
        HicarMainActivity main = start.get();
        // Goes from the main screen to the album entry and then the local album, building each
        // activity from the intent the previous one started, as taps would.
        main.findViewById(R.id.album_img).performClick();
        HicarAlbumIntoActivity into = Robolectric.buildActivity(HicarAlbumIntoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        into.findViewById(R.id.local_album_layout).performClick();
        HicarAlbumListActivity a = Robolectric.buildActivity(HicarAlbumListActivity.class,
                shadowOf(into).getNextStartedActivity()).setup().get();
        a.findViewById(R.id.layout_album_image).performClick();
        waitFor(() -> tab(a).fileList.size() == 2);
        // The snapshots saved before the restart are still listed, even though no camera is known.
        assertEquals("[A_20240103121000.jpg, A_20240101121000.jpg]", names(tab(a)));
        start.pause().stop().destroy(); // its player would play in the next tests
    }

    private HicarAlbumListActivity openCameraAlbum() {
        // Two recordings, because the E_ clip is not in the first tab.
        return openCameraAlbum(2);
    }

    /** Opens the camera album as the album entry does and waits for its recordings. */
    private HicarAlbumListActivity openCameraAlbum(int recordings) {
        // The camera album needs a connected camera; otherwise it finishes at once.
        connect();
        Intent intent = new Intent(AppLib.getInstance().context, HicarAlbumListActivity.class);
        intent.putExtra("isfrom_live", true);
        HicarAlbumListActivity a = Robolectric.buildActivity(HicarAlbumListActivity.class, intent).setup().get();
        // The file list fills asynchronously, so the expected count must match what the first tab
        // will hold.
        waitFor(() -> tab(a).fileList.size() == recordings);
        return a;
    }

    /**
     * Without the isfrom_live extra, the list activity shows the phone's album.
     */
    private HicarAlbumListActivity openLocalAlbum() {
        HicarAlbumListActivity a = Robolectric.buildActivity(HicarAlbumListActivity.class,
                new Intent(AppLib.getInstance().context, HicarAlbumListActivity.class)).setup().get();
        // Lets the album's first load post its results before the caller reads them.
        idle();
        return a;
    }

    /** A file put into the local album as a finished download (a snapshot is the camera's picture). */
    private static VBaseFile saveLocal(String name, int folder, boolean video) throws Exception {
        // The folder index goes straight to StorageMgr.getTrunkPath; the tests use 0 for
        // snapshots, 1 for recordings and 2 for the E_ clip.
        File f = new File(StorageMgr.getTrunkPath(P2PManager.device, folder), name);
        if (video) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                // A recording is 1000 zero bytes, enough for a file that exists.
                out.write(new byte[1000]);
            }
        } else {
            // The snapshot must already be in cameraFolder under the same name; copying it gives a
            // real image of the same size as the camera's.
            Files.copy(new File(cameraFolder, name).toPath(), f.toPath());
        }
        // Registers the file as a finished download of this device and returns the stored entry.
        return (VBaseFile) AppLib.getInstance().localResMgr.saveDownFile(f, video, P2PManager.device);
    }

    /**
     * True only when each file is marked finished and its local copy is exactly as long as the
     * camera file. A missing local file has length 0, so a 300000-byte recording with no copy
     * fails.
     */
    private static boolean downloaded(List<VBaseFile> files) {
        for (VBaseFile f : files) {
            long onCamera = new File(cameraFolder, f.getName()).length();
            if (!f.getIsDownFinish() || new File(f.getLocalUrl()).length() != onCamera) {
                return false;
            }
        }
        // An empty list counts as not downloaded, so the download loop cannot stop before the list
        // has loaded.
        return !files.isEmpty();
    }

    /**
     * The album container holds the current tab's display as its first child; callers fetch it
     * again after switching tabs instead of keeping an older one.
     */
    private static HicarAlbumListDisplay tab(Activity a) {
        return (HicarAlbumListDisplay) ((ViewGroup) a.findViewById(R.id.fl_album_container)).getChildAt(0);
    }

    /**
     * Renders the file names in list order, such as [a.mp4, b.mp4], for one-line comparisons.
     */
    private static String names(HicarAlbumListDisplay tab) {
        List<String> names = new ArrayList<>();
        for (VBaseFile f : tab.fileList) {
            names.add(f.getName());
        }
        return names.toString();
    }

    /** The grid's file cells, in order. */
    private static List<View> items(HicarAlbumListDisplay tab) {
        // Measures the grid at exactly 1200 by 2000 and lays it out, so its adapter creates the
        // cells before they are collected; a grid that has never been laid out has no children.
        ViewGroup grid = tab.findViewById(R.id.gridview);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1200, 2000);
        List<View> cells = new ArrayList<>();
        // File cells are told apart by their tv_time child.
        collect(grid, cells, R.id.tv_time);
        return cells;
    }

    /** The grid's file cells as they are now. */
    private static List<View> cells(HicarAlbumListDisplay tab) {
        List<View> cells = new ArrayList<>();
        collect(tab.findViewById(R.id.gridview), cells, R.id.tv_time);
        return cells;
    }

    /**
     * Date headers are the tagged views that hold date_tv; their texts come back in grid order,
     * such as [2024-01-02, 2024-01-01].
     */
    private static List<String> headers(HicarAlbumListDisplay tab) {
        List<View> cells = new ArrayList<>();
        collect(tab.findViewById(R.id.gridview), cells, R.id.date_tv);
        List<String> dates = new ArrayList<>();
        for (View v : cells) {
            dates.add(((TextView) v.findViewById(R.id.date_tv)).getText().toString());
        }
        return dates;
    }

    /**
     * Depth-first search: a tagged view containing childId is taken whole without looking inside
     * it, and any other group is searched child by child in order. The results therefore follow
     * the grid's order.
     */
    private static void collect(View v, List<View> out, int childId) {
        if (v.getTag() != null && v.findViewById(childId) != null) {
            out.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out, childId);
            }
        }
    }

    /**
     * True when every cell's cover image has a drawable; an empty list also gives true.
     */
    private static boolean covered(List<View> cells) {
        for (View v : cells) {
            if (((ImageView) v.findViewById(R.id.file_cover_img)).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Writes size zero bytes into cameraFolder under the given name.
     */
    private static void write(String name, int size) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(cameraFolder, name))) {
            out.write(new byte[size]);
        }
    }

    /**
     * Requests the file from the camera's HTTP port and reads the whole reply, discarding it; the
     * request itself is what counts.
     */
    private static void fetch(String name) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + camera.getHttpPort() + "/" + name).openStream()) {
            in.readAllBytes();
        }
    }
}
