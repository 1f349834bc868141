/*
 * Shows an album screen with four tabs, browsing either the files on a connected device (when the
 * ISFROM_LIVE extra is true) or local files, with each tab backed by its own list display. A tap
 * on a file in the current tab flows through mFileOnclickListener into updateContentView, which
 * shows images in a PhotoView and plays videos in a PlaySurfaceView driven by an OSD controller.
 * curClickFile, mCurrentAlbumIndex and mIsSelectMode are shared by the click handlers, the display
 * callbacks and the download and favourite buttons. Layout is resized for 3:4, 4:3, 16:9 and 24:9
 * screens. Registrations made during setup are undone in onDestroy.
 */
package com.bririrex.app.ui.hicar.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cam.ddpplugins5.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.statistics.StatisticsEvent;
import com.bririrex.app.sdk.bz.statistics.StatisticsMgr;
import com.bririrex.app.sdk.framework.DevApiTypeMgr;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.model.HttpConnInfo;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VThreadUtil;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.hicar.AdaptiveMgr;
import com.bririrex.app.ui.hicar.handle.HicarAlbumCollectModeView;
import com.bririrex.app.ui.hicar.handle.HicarAlbumImageModeView;
import com.bririrex.app.ui.hicar.handle.HicarAlbumListDisplay;
import com.bririrex.app.ui.hicar.handle.HicarAlbumUrgentModeView;
import com.bririrex.app.ui.hicar.handle.HicarAlbumVideoModeView;
import com.bririrex.app.ui.hicar.handle.HicarParkingEventView;
import com.bririrex.app.ui.hicar.handle.HicarPlayBackListView;
import com.bririrex.app.ui.hicar.handle.HicarPlayVideoController;
import com.bririrex.app.ui.hicar.handle.HicarSnapshotEventView;
import com.bririrex.app.ui.hicar.handle.HicarUrgentEventView;
import com.bririrex.app.ui.util.VCacheUtil;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.p2p.P2PManager;
import com.bririrex.app.ui.widget.PlaySurfaceView;
import com.bririrex.app.ui.widget.RoundProgressBar;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.photoview.PhotoView;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click handler for every button and tab wired in initViews and initListener, as a
 * device state listener whose disconnect callback can close the screen, and as a message observer
 * for the two message codes registered during setup.
 */
public class HicarAlbumListActivity extends HicarAbsActivity implements View.OnClickListener, IDeviceStateListener, IMsgObserver {
    private static final String TAG = "HicarAlbumListActivity";
    /**
     * Intent extra key read in initViews; true switches the whole screen to the device album, and
     * false, the default when the extra is missing, to the local album.
     */
    public static final String ISFROM_LIVE = "isfrom_live";

    /**
     * Tab positions. They are also the indexes into mAlbumViewList, the index each list display is
     * built with, and the type values that downPross compares against, so they must stay 0 to 3 in
     * this order.
     */
    private static final int INDEX_TAB_1 = 0;
    private static final int INDEX_TAB_2 = 1;
    private static final int INDEX_TAB_3 = 2;
    private static final int INDEX_TAB_4 = 3;

    private TextView mBtnAlbumVideo;
    private TextView mBtnAlbumImage;
    private TextView mBtnAlbumUrgent;
    private TextView mBtnAlbumCollect;
    private LinearLayout mVideoLayout;
    private LinearLayout mImageLayout;
    private LinearLayout mUrgentLayout;
    private LinearLayout mCollectLayout;
    private View videoLine;
    private View imageLine;
    private View urgentLine;
    private View collectLine;
    private View titleTabLayout;
    private View tabTitleLayout;

    private TextView mTvAlbumTitle;
    private LinearLayout mCtrlLayout;
    private TextView mBtnCancel;
    private TextView mBtnDelete;
    private FrameLayout mAlbumContainer;
    private PhotoView photoView;
    private TextView filteTitle;
    private TextView filteSelectTitle;

    /**
     * Holds the four tab displays at their INDEX_TAB positions; lookups by mCurrentAlbumIndex go
     * through this list, while the four fields below are used for listener setup and lifecycle
     * calls.
     */
    private List<HicarAlbumListDisplay> mAlbumViewList = new ArrayList<>();
    private HicarAlbumListDisplay mAlbum1View;
    private HicarAlbumListDisplay mAlbum2View;
    private HicarAlbumListDisplay mAlbum3View;
    private HicarAlbumListDisplay mAlbum4View;
    private View titleView;

    /**
     * Index of the tab now shown, or -1 before the first tab switch; onclickFile accepts files
     * from any tab while it is -1, and updateDownState treats -1 like the first tab.
     */
    private int mCurrentAlbumIndex = -1;

    /**
     * True while a display is in multi-select mode; set from selectNumCallBack and cleared by the
     * cancel button, and while it is true switchTabAlbum ignores tab taps.
     */
    private boolean mIsSelectMode;
    private boolean isFromLive;
    /**
     * Device taken from P2PManager in initViews; used for remote playback URLs, thumbnails, the
     * HTTP image fallback and preview status, and may be null in local mode.
     */
    private Device mDevice;

    private RelativeLayout osdRootLayout;
    private PlaySurfaceView playSurfaceView;
    private HicarPlayVideoController osdController;

    private ImageView downImgFlg;
    private View downImagBtn;
    private RoundProgressBar downProgress;
    private ImageView deleteImgBtn;
    private TextView downedTv;
    private ImageView collectImgBtn;
    private View selectClick;
    /**
     * On 3:4, 4:3 and 16:9 screens, true makes the next updateContentView call return before
     * opening the player panel, so the first file chosen after a tab switch leaves the list
     * visible; every switchTabAlbum sets it back to true.
     */
    private boolean isFistShowView = true;

    private LinearLayout rootLayout;
    private RelativeLayout fileTitleLayout;
    private RelativeLayout playFileLayout;
    private LinearLayout albumListLayout;
    /**
     * Target size for decoded image thumbnails, read once from playFileLayout's layout params in
     * updateContentView, falling back to the screen size when either value is zero.
     */
    private int fileItemWidth;
    private int fileItemHeight;

    /**
     * Per-tab download indicators for the first three tabs; downPross shows and fills the one
     * matching the reported type and hides it again once progress goes above 100.
     */
    private View downPlayBackLayout;
    private View downSnapLayout;
    private View downUrgentLayout;
    private RoundProgressBar playBackBar;
    private RoundProgressBar snapBar;
    private RoundProgressBar urgentBar;

    private TextView tvAlbumListDisplayEmpty;

    /**
     * Order matters: initViews reads the intent and device that loadAlbumViews needs to pick the
     * display classes, initScreen assigns playFileLayout and albumListLayout used by later view
     * updates, and initListener goes last because it opens the first tab.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hicar_localbum_acvitity_layout);
        initViews();
        loadAlbumViews();
        initScreen();
        this.initListener();
        StatisticsMgr.getInstance().statisticEvent(StatisticsEvent.DRIVING_RECORD, this);
    }

    /**
     * Besides binding views, wires the player and its OSD controller, registers for device state
     * and message code 327937, and picks tab labels by mode and screen ratio; in device mode it
     * finishes the activity when no connected device is available.
     */
    private void initViews() {
        mBtnAlbumVideo = findViewById(R.id.btn_album_video);
        mBtnAlbumImage = findViewById(R.id.btn_album_image);
        mBtnAlbumUrgent = findViewById(R.id.btn_album_urgent);
        mBtnAlbumCollect = findViewById(R.id.btn_album_collect);
        videoLine = findViewById(R.id.album_video_line);
        imageLine = findViewById(R.id.album_image_line);
        urgentLine = findViewById(R.id.album_urgent_line);
        collectLine = findViewById(R.id.album_collect_line);

        tabTitleLayout = findViewById(R.id.title_tab_layout);
        mTvAlbumTitle = findViewById(R.id.tv_title);

        mCtrlLayout = findViewById(R.id.ll_ctrl_layout);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mBtnDelete = findViewById(R.id.btn_delete);

        mAlbumContainer = findViewById(R.id.fl_album_container);
        photoView = findViewById(R.id.iv_image);
        filteTitle = (TextView) findViewById(R.id.file_title);
        titleView = findViewById(R.id.title_back_layout);
        filteSelectTitle = (TextView) findViewById(R.id.file_select_title);
        titleTabLayout = findViewById(R.id.title_tab_layout);
        mVideoLayout = (LinearLayout) findViewById(R.id.layout_album_video);
        mImageLayout = (LinearLayout) findViewById(R.id.layout_album_image);
        mUrgentLayout = (LinearLayout) findViewById(R.id.layout_album_urgent);
        mCollectLayout = (LinearLayout) findViewById(R.id.layout_album_collect);
        downImgFlg = (ImageView) findViewById(R.id.btn_img);
        downImagBtn = findViewById(R.id.hicar_car_album_btn_down);
        downProgress = (RoundProgressBar) findViewById(R.id.round_progress_bar);
        deleteImgBtn = (ImageView) findViewById(R.id.hicar_car_album_btn_delete);
        collectImgBtn = (ImageView) findViewById(R.id.hicar_car_album_btn_collect);
        downedTv = (TextView) findViewById(R.id.file_downed);
        selectClick = findViewById(R.id.selete_mode_click);
        rootLayout = (LinearLayout) findViewById(R.id.root);
        fileTitleLayout = (RelativeLayout) findViewById(R.id.album_detail_title);
        downPlayBackLayout = (View) findViewById(R.id.round_progress_bar_video_layout);
        downSnapLayout = (View) findViewById(R.id.round_progress_bar_album_layout);
        downUrgentLayout = (View) findViewById(R.id.round_progress_bar_urgent_layout);
        playBackBar = (RoundProgressBar) findViewById(R.id.round_progress_bar_video);
        snapBar = (RoundProgressBar) findViewById(R.id.round_progress_bar_album);
        urgentBar = (RoundProgressBar) findViewById(R.id.round_progress_bar_urgent);
        tvAlbumListDisplayEmpty = (TextView) findViewById(R.id.tv_album_list_display_empty);
        // The detail-panel buttons and the image view share this activity's onClick, which
        // dispatches on view id.
        downImgFlg.setOnClickListener(this);
        downImagBtn.setOnClickListener(this);
        deleteImgBtn.setOnClickListener(this);
        collectImgBtn.setOnClickListener(this);
        selectClick.setOnClickListener(this);
        photoView.setOnClickListener(this);

        osdRootLayout = (RelativeLayout) findViewById(R.id.osd_root);
        playSurfaceView = (PlaySurfaceView) findViewById(R.id.play_surface_view);
        playSurfaceView.setOnPlayStateListener(playStateListener);
        // The OSD controller is built on the same media player the surface view owns, so pause and
        // play from the OSD and state callbacks from the surface act on one player.
        osdController = new HicarPlayVideoController(playSurfaceView.getMediaPlayer(), osdRootLayout);
        osdController.setOnOsdControlListener(mOsdControlListener);
        osdController.setSupportHideOsd(true);
        playSurfaceView.setPlayLoop(true);
        playSurfaceView.setSupportPause(true);
        playSurfaceView.setHwDecodeMode(true);
        // Tapping the video surface toggles the OSD. The play and pause button callbacks do
        // nothing here; the pause button image is kept in step through playStateListener and
        // onPauseVideo.
        playSurfaceView.setOnPlayClickListener(new PlaySurfaceView.OnPlayClickListener() {
            @Override
            public void onSurfaceClick(View v, PlaySurfaceView psfView) {
                if (osdController.isOsdShowing()) {
                    osdController.hideOsd();
                } else {
                    osdController.showOsd();
                }
            }

            @Override
            public void onPlayBtnClick(View v, PlaySurfaceView psfView) {
            }

            @Override
            public void onPauseBtnClick(View v, PlaySurfaceView psfView) {
            }
        });

        // Both registrations are undone in onDestroy; message 327937 is handled in msgArrival,
        // which closes the screen in device mode.
        AppLib.getInstance().devMgr.registerDeviceStateListener(this);
        AppLib.getInstance().alarmMgr.register(327937, this);

        isFromLive = getIntent().getBooleanExtra(ISFROM_LIVE, false);
        mDevice = P2PManager.getInstance().device;
        // Device mode hides the fourth tab's clickable layout, relabels the tabs, and turns the
        // select-mode action button into a download button.
        if (isFromLive) {
            mCollectLayout.setVisibility(View.GONE);
            mTvAlbumTitle.setText(R.string.into_device_album);
            mBtnAlbumVideo.setText(R.string.playback_video_list);
            mBtnAlbumImage.setText(R.string.tab_snapshot_event);
            mBtnAlbumUrgent.setText(R.string.tab_urgent_event);
            mBtnAlbumCollect.setText(R.string.hicar_parking_title);
            // The 3:4, 4:3 and 16:9 screens get shorter tab labels, replacing the ones set just
            // above.
            if (AdaptiveMgr.getInstance().isScreen3_4() || AdaptiveMgr.getInstance().isScreen4_3() || AdaptiveMgr.getInstance().isScreen16_9()) {
                mBtnAlbumVideo.setText(R.string.hicar_app_tab_short_playback);
                mBtnAlbumImage.setText(R.string.hicar_app_tab_short_piktrue);
                mBtnAlbumUrgent.setText(R.string.hicar_app_tab_short_urgent);
            }
            // Without a connected device the device album cannot be browsed, so the user is asked
            // to connect and the activity finishes.
            if (null == mDevice || !mDevice.isConnected) {
                VToast.makeLong(R.string.comm_msg_device_connect);
                VLog.v(TAG, "isFromLive ture,device error:" + mDevice);
                finish();
                return;
            } else {
                mBtnDelete.setText(R.string.comm_btn_download);
            }
        } else {
            // Local mode hides the downloaded-files hint button, whose click would otherwise open
            // showDownedDialog.
            downImgFlg.setVisibility(View.GONE);
            mTvAlbumTitle.setText(R.string.local_album);
            if (AdaptiveMgr.getInstance().isScreen3_4() || AdaptiveMgr.getInstance().isScreen4_3() || AdaptiveMgr.getInstance().isScreen16_9()) {
                mBtnAlbumVideo.setText(R.string.main_fragment_video);
                mBtnAlbumImage.setText(R.string.hicar_app_piktrue);
                mBtnAlbumUrgent.setText(R.string.hicar_app_tab_short_urgent);
                mBtnAlbumCollect.setText(R.string.hicar_collect_title);
            }
        }
    }

    /**
     * Picks device-backed or local list displays for the four tabs depending on isFromLive; device
     * displays also receive mDevice. Each display gets its tab index, which is the albumIndex
     * later matched against mCurrentAlbumIndex.
     */
    private void loadAlbumViews() {
        if (isFromLive) {
            mAlbum1View = new HicarPlayBackListView(this, mDevice, INDEX_TAB_1);
            mAlbum2View = new HicarSnapshotEventView(this, mDevice, INDEX_TAB_2);
            mAlbum3View = new HicarUrgentEventView(this, mDevice, INDEX_TAB_3);
            mAlbum4View = new HicarParkingEventView(this, mDevice, INDEX_TAB_4);
        } else {
            mAlbum1View = new HicarAlbumVideoModeView(this, INDEX_TAB_1);
            mAlbum2View = new HicarAlbumImageModeView(this, INDEX_TAB_2);
            mAlbum3View = new HicarAlbumUrgentModeView(this, INDEX_TAB_3);
            mAlbum4View = new HicarAlbumCollectModeView(this, INDEX_TAB_4);
        }

        // Adding at explicit indexes in ascending order keeps list position equal to the INDEX_TAB
        // constant; ArrayList.add at an index past the current size throws, so this order must be
        // kept.
        mAlbumViewList.add(INDEX_TAB_1, mAlbum1View);
        mAlbumViewList.add(INDEX_TAB_2, mAlbum2View);
        mAlbumViewList.add(INDEX_TAB_3, mAlbum3View);
        mAlbumViewList.add(INDEX_TAB_4, mAlbum4View);
    }

    /**
     * Hooks the tab layouts, back title, cancel and action buttons to onClick and gives every
     * display the shared select and click callbacks. Only the first three displays get the
     * download listener, matching the three tab indicators handled in downPross.
     */
    private void initListener() {
        findViewById(R.id.title_back_layout).setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnDelete.setOnClickListener(this);
        mVideoLayout.setOnClickListener(this);
        mImageLayout.setOnClickListener(this);
        mUrgentLayout.setOnClickListener(this);
        mCollectLayout.setOnClickListener(this);

        mAlbum1View.setOnFileSelectListener(mFileSelectListener);
        mAlbum2View.setOnFileSelectListener(mFileSelectListener);
        mAlbum3View.setOnFileSelectListener(mFileSelectListener);
        mAlbum4View.setOnFileSelectListener(mFileSelectListener);

        mAlbum1View.setFileOnclickListener(mFileOnclickListener);
        mAlbum2View.setFileOnclickListener(mFileOnclickListener);
        mAlbum3View.setFileOnclickListener(mFileOnclickListener);
        mAlbum4View.setFileOnclickListener(mFileOnclickListener);
        mAlbum1View.setDownFileLitsener(downFileLitsener);
        mAlbum2View.setDownFileLitsener(downFileLitsener);
        mAlbum3View.setDownFileLitsener(downFileLitsener);

        // Simulates a tap on the first tab so switchTabAlbum runs with mCurrentAlbumIndex at -1,
        // attaching the first display and asking it to show its current file.
        mVideoLayout.performClick();

        // Registers for message 143393, which msgArrival answers by refreshing the download and
        // favourite buttons through the global handler.
        AppLib.getInstance().localResMgr.register(143393, this);
    }

    /**
     * Reports select-mode changes from any display; entering select mode swaps the tab bar and
     * back title for the control bar with a count, and leaving it restores them.
     */
    private HicarAlbumListDisplay.IFileSelectListener mFileSelectListener = new HicarAlbumListDisplay.IFileSelectListener() {

        @Override
        public void selectNumCallBack(int selectNum, boolean selectMode, boolean selectStatus) {
            mIsSelectMode = selectMode;
            if (mIsSelectMode) {
                tabTitleLayout.setVisibility(View.INVISIBLE);
                mCtrlLayout.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.INVISIBLE);
                selectClick.setVisibility(View.VISIBLE);
                // The count fills the first placeholder of the localized template through
                // MessageFormat, so selectNum 3 yields that template with 3 in place.
                filteSelectTitle.setText(MessageFormat.format(getString(R.string.hicar_comm_title_choice_nums), selectNum));
                // A shown video is stopped when selection starts, so it does not keep playing
                // behind the selection bar.
                if (curClickFile != null && curClickFile.isVideoFile()) {
                    playSurfaceView.stop();
                }
                // tabTitleLayout and titleTabLayout refer to the same view, so on these ratios
                // INVISIBLE becomes GONE and the space the tab bar held collapses.
                if (AdaptiveMgr.getInstance().isScreen3_4() || AdaptiveMgr.getInstance().isScreen4_3()
                        || AdaptiveMgr.getInstance().isScreen16_9()) {
                    titleTabLayout.setVisibility(View.GONE);
                }

            } else {
                tabTitleLayout.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                mCtrlLayout.setVisibility(View.GONE);
                // Resets the title to the album name for the current mode.
                mTvAlbumTitle.setText(isFromLive ? R.string.into_device_album : R.string.local_album);
                selectClick.setVisibility(View.GONE);
                titleTabLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * File now shown in the detail panel; the download, delete and favourite buttons act on it,
     * and it stays set across tab switches until another file is clicked.
     */
    private VBaseFile curClickFile;
    /**
     * Playback position saved in onPause and used by mediaCtrlPlay to resume; -1 until the first
     * pause of a video.
     */
    private long lastPlayPos = -1;
    /**
     * Receives file taps and list changes from the displays; reports tagged with a tab other than
     * the current one are dropped, so a background tab cannot replace the shown file.
     */
    private HicarAlbumListDisplay.IFileOnclickListener mFileOnclickListener = new HicarAlbumListDisplay.IFileOnclickListener() {

        @Override
        public void onclickFile(int albumIndex, int fileIndex, VBaseFile file, boolean autoPlay, boolean hasLast, boolean hasNext) {
            VLog.v(TAG, "onclickFile:" + albumIndex + " " + fileIndex + " " + mCurrentAlbumIndex);
            if (isFinishing()) {
                return;
            }

            // While mCurrentAlbumIndex is still -1, a file from any tab is accepted.
            if (albumIndex == mCurrentAlbumIndex || mCurrentAlbumIndex == -1) {
                curClickFile = file;
                // Progress is reset before the new file is shown, so the round bar never carries
                // over the previous file's download.
                downProgress.setProgress(0);
                updateContentView(file, autoPlay, fileIndex);
                // hasLast and hasNext enable the OSD's previous and next buttons for this file's
                // place in its list.
                osdController.updateLastBtn(hasLast);
                osdController.updateNextBtn(hasNext);
            }
        }

        // Refreshes the title counter, OSD navigation buttons and download state after the current
        // list changes, without reloading the content; ignored in select mode, for other tabs,
        // when fileIndex is -1 or nothing is shown. The time shown comes from curClickFile, not
        // from the file argument.
        @Override
        public void upListFile(int albumIndex, int fileIndex, VBaseFile file, boolean hasLast, boolean hasNext) {
            if (albumIndex == mCurrentAlbumIndex && fileIndex != -1 && curClickFile != null && !mIsSelectMode) {
                // Example: fileIndex 4 in a list of 12 files gives the suffix "  (5/12)"; the
                // index is zero-based and the shown position one-based.
                filteTitle.setText(TimeUtils.format(curClickFile.getCreateTime(), "yyyy-MM-dd  HH:mm:ss", true)
                        + "  (" + (fileIndex + 1) + "/" + mAlbumViewList.get(mCurrentAlbumIndex).fileList.size() + ")");
                osdController.updateLastBtn(hasLast);
                osdController.updateNextBtn(hasNext);
                updateDownState();
            }
        }
    };

    /**
     * OSD previous and next delegate to the display of the current tab, so they need
     * mCurrentAlbumIndex to already be 0 to 3.
     */
    private HicarPlayVideoController.OnOsdControlListener mOsdControlListener = new HicarPlayVideoController.OnOsdControlListener() {
        @Override
        public void onSwitchLastVideo(View view) {
            mAlbumViewList.get(mCurrentAlbumIndex).playLastFile();
        }

        @Override
        public void onPauseVideo(View view) {
            // Toggles the player and sets the OSD icon to the opposite action: while playing it
            // pauses and shows the play icon, otherwise it plays and shows the pause icon. Nothing
            // happens when the surface has no player.
            AbsMediaPlayerLib mediaPlayer = playSurfaceView.getMediaPlayer();
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    osdController.updatePauseButton(R.drawable.hicar_player_sel_slide_play);
                } else {
                    mediaPlayer.play();
                    osdController.updatePauseButton(R.drawable.hicar_player_sel_slide_pause);
                }
            }
        }

        @Override
        public void onSwitchNextVideo(View view) {
            mAlbumViewList.get(mCurrentAlbumIndex).playNextFile();
        }
    };

    /**
     * Keeps the OSD pause button in step with player state: playing shows the pause icon, while
     * end and pause both show the play icon.
     */
    private PlaySurfaceView.OnPlayStateListener playStateListener = new PlaySurfaceView.OnPlayStateListener() {

        @Override
        public void onPlaying(AbsMediaPlayerLib mediaPlayer) {
            osdController.updatePauseButton(R.drawable.hicar_player_sel_slide_pause);
        }

        @Override
        public void onPlayEnd(AbsMediaPlayerLib mediaPlayer) {
            osdController.updatePauseButton(R.drawable.hicar_player_sel_slide_play);
        }

        @Override
        public void onPlayPause(AbsMediaPlayerLib mediaPlayer) {
            osdController.updatePauseButton(R.drawable.hicar_player_sel_slide_play);
        }

    };

    /**
     * Shows one file in the detail panel. A null file shows the empty placeholder. A video goes to
     * the surface view, played from local storage when fully downloaded, else from a device
     * playback URL behind a cover image. An image is decoded through loadImage into the photo
     * view. On 3:4, 4:3 and 16:9 screens it also swaps the list for the player panel.
     */
    private void updateContentView(VBaseFile file, boolean autoPlay, int fileIndex) {
        if (file == null) {
            // Null means the tab has nothing to show; updateTitle picks the empty text for the
            // current tab and mode.
            findViewById(R.id.album_lay_empt).setVisibility(View.VISIBLE);
            updateTitle(mCurrentAlbumIndex);
            // On these ratios, an empty list closes an open player panel and brings back the list
            // and tab bar, since nothing is left to play.
            if (mAlbumViewList.get(mCurrentAlbumIndex).fileList.isEmpty()
                    && (AdaptiveMgr.getInstance().isScreen3_4() || AdaptiveMgr.getInstance().isScreen4_3()
                    || AdaptiveMgr.getInstance().isScreen16_9()) && playFileLayout.getVisibility() == View.VISIBLE) {
                playFileLayout.setVisibility(View.GONE);
                albumListLayout.setVisibility(View.VISIBLE);
                titleTabLayout.setVisibility(View.VISIBLE);
            }
            return;
        }

        // A non-null file with index -1 is ignored, leaving the panel as it was.
        if (fileIndex == -1) {
            return;
        }

        filteTitle.setText(TimeUtils.format(file.getCreateTime(), "yyyy-MM-dd  HH:mm:ss", true)
                + "  (" + (fileIndex + 1) + "/" + mAlbumViewList.get(mCurrentAlbumIndex).fileList.size() + ")");
        findViewById(R.id.album_lay_empt).setVisibility(View.GONE);

        // Moving from a visible video to an image stops playback first; moving to another video
        // goes straight to the next playVideo call.
        if (playSurfaceView.getVisibility() == View.VISIBLE && !file.isVideoFile()) {
            playSurfaceView.stop();
        }
        if ((AdaptiveMgr.getInstance().isScreen3_4() || AdaptiveMgr.getInstance().isScreen4_3()
                || AdaptiveMgr.getInstance().isScreen16_9())) {
            // On these screens the first file after a tab switch only gets its title set, so
            // opening a tab does not jump straight into the player; the early return also skips
            // updateDownState.
            if (isFistShowView) {
                isFistShowView = false;
                return;
            } else if (playFileLayout.getVisibility() == View.GONE) {
                playFileLayout.setVisibility(View.VISIBLE);
                albumListLayout.setVisibility(View.GONE);
                titleTabLayout.setVisibility(View.GONE);
                downImgFlg.setVisibility(View.GONE);
            }
        }
        if (file.isVideoFile()) {
            photoView.setVisibility(View.GONE);
            osdController.updateFileTyep(true);
            playSurfaceView.setVisibility(View.VISIBLE);
            // A download flagged finished whose local file still exists plays from local storage;
            // otherwise the cover is shown and the video is played from the device URL, or not
            // started at all when mDevice is null.
            if (file.getIsDownFinish() && new File(file.getLocalUrl()).exists()) {
                playSurfaceView.playVideo(file.getLocalUrl(), 0);
            } else {
                playSurfaceView.setPlaybackCover(getVideoCover(file), true);
                if (mDevice != null) {
                    // The first tab in device mode uses the one-argument URL form; every other tab
                    // uses the two-argument form with true.
                    if (isFromLive && mCurrentAlbumIndex == INDEX_TAB_1) {
                        String playUrl = mDevice.getCurOprDev().getPlayBackFileUrl(file.getName());
                        playSurfaceView.playVideo(playUrl, 0);
                    } else {
                        String playUrl = mDevice.getCurOprDev().getPlayBackFileUrl(file.getName(), true);
                        playSurfaceView.playVideo(playUrl, 0);
                    }
                }
            }
            // A file that should not auto-play is started and then paused right away, so it waits
            // for the user to press play.
            if (!autoPlay) {
                playSurfaceView.pause();
            }

        } else {
            playSurfaceView.setVisibility(View.GONE);
            photoView.setVisibility(View.VISIBLE);
            osdController.updateFileTyep(false);
            // Example: with zero layout params on a 1280 by 720 screen, thumbnails are decoded for
            // 1280 by 720. The size is kept after the first image, so later images reuse it.
            if (fileItemWidth == 0 || fileItemHeight == 0) {
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) playFileLayout.getLayoutParams();
                fileItemWidth = linearParams.width;
                fileItemHeight = linearParams.height;
            }
            if (fileItemWidth == 0 || fileItemHeight == 0) {
                fileItemWidth = AdaptiveMgr.getInstance().screen_w;
                fileItemHeight = AdaptiveMgr.getInstance().screen_h;
            }
            loadImage(file.getLocalUrl());
        }
        // Reached for videos and images alike, but not on the early returns above.
        updateDownState();
    }

    /**
     * Sets the detail panel's download, progress, downloaded-label, delete and favourite buttons
     * for curClickFile. In device mode a file counts as downloaded only when it is flagged
     * finished and its local file exists; local files are always treated as downloaded.
     */
    public void updateDownState() {
        if (isFromLive) {
            if (curClickFile == null) {
                return;
            }
            boolean isDowned = curClickFile.getIsDownFinish() && new File(curClickFile.getLocalUrl()).exists();

            // The first tab, or no tab yet, shows a downloaded label once the file is local and
            // never a delete button; the other device tabs show delete instead of the label.
            if (mCurrentAlbumIndex == INDEX_TAB_1 || mCurrentAlbumIndex == -1) {
                downImagBtn.setVisibility(isDowned ? View.GONE : View.VISIBLE);
                downProgress.setVisibility(isDowned ? View.GONE : View.VISIBLE);
                downedTv.setVisibility(isDowned ? View.VISIBLE : View.GONE);
                deleteImgBtn.setVisibility(View.GONE);
            } else {
                downImagBtn.setVisibility(isDowned ? View.GONE : View.VISIBLE);
                downProgress.setVisibility(isDowned ? View.GONE : View.VISIBLE);
                deleteImgBtn.setVisibility(isDowned ? View.VISIBLE : View.GONE);
                downedTv.setVisibility(View.GONE);
            }
            updateCollectImgBtn(isDowned, curClickFile);
        } else {
            downImagBtn.setVisibility(View.GONE);
            downProgress.setVisibility(View.GONE);
            deleteImgBtn.setVisibility(View.VISIBLE);
            updateCollectImgBtn(true, curClickFile);
            downedTv.setVisibility(View.GONE);
        }
    }

    /**
     * Finds a cover image path for a video by trying, in order, the cached thumbnail path, a file
     * in the device's new-folder path, and a thumbnail looked up by the video's start time; a
     * found path is stored on the file, so the next call returns at the first check.
     */
    private String getVideoCover(VBaseFile vFile) {

        if (new File(vFile.getCacheImgUrl()).exists()) {
            return vFile.getCacheImgUrl();
        }
        // Without a device only the cached path can be given back, even though that file was just
        // found missing.
        if (mDevice == null) {
            return vFile.getCacheImgUrl();
        }
        String cacheUrl = AppLib.getInstance().liveMgr.getNewFolderFilePath(mDevice, vFile.getName(), false);
        if (cacheUrl != null) {
            File lf = new File(cacheUrl);
            if (lf.exists()) {
                vFile.setCacheImgUrl(cacheUrl);
                return vFile.getCacheImgUrl();
            }
        }
        // Rear-camera files of an associated device are looked up through the slave device's
        // playback manager. The cast needs a VVideo. Multiplying by 1000L makes the product a
        // long, so 1700 becomes 1700000 without int overflow for large start times.
        if (mDevice.isAssociated() && VBaseFile.isRearCamFile(vFile.getName())) {
            cacheUrl = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice.getSlaveDev()).getThumbImgByTime(((VVideo) vFile).startTime * 1000L);
        } else {
            cacheUrl = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDevice).getThumbImgByTime(((VVideo) vFile).startTime * 1000L);
        }
        // An empty lookup keeps the previous cached path, which is then returned unchanged.
        if (!StringUtils.isEmpty(cacheUrl)) {
            vFile.setCacheImgUrl(cacheUrl);
        }
        return vFile.getCacheImgUrl();
    }

    /**
     * Decodes the image in the task's doBackground step and shows it in doPost. If decoding gives
     * null in device mode, Glide loads the file by name over HTTP from the device instead; in
     * local mode a null result leaves the photo view unchanged.
     */
    private void loadImage(final String localUrl) {
        new VTask() {

            @Override
            protected Object doBackground(Object param) {
                return loadBitmap(param);
            }

            @Override
            protected void doPost(Object param) {
                showBitmap((Bitmap) param);
            }

            protected Bitmap loadBitmap(Object param) {
                Bitmap bitmap = null;
                try {
                    bitmap = getBitmap(localUrl);
                } catch (OutOfMemoryError e) {
                    // An out-of-memory error yields a null bitmap, which sends showBitmap to the
                    // HTTP fallback.
                    System.gc();
                }
                return bitmap;
            }

            protected void showBitmap(Bitmap bitmap) {
                if (null != bitmap) {
                    photoView.setImageBitmap(bitmap);
                } else {
                    if (mDevice != null && isFromLive) {
                        // The URL is built from the protocol, the device's IP address, the HTTP
                        // port and only the file name from localUrl, so the local directory part
                        // is dropped.
                        HttpConnInfo hci = new HttpConnInfo();
                        hci.httpUrlPre = DevApiTypeMgr.getInstance().getHttpUrlPre(mDevice.devApiType);
                        hci.ipAddr = mDevice.ipAddrStr;
                        hci.port = NetworkContast.HTTP_PORT;
                        String url = hci.protol + "://" + hci.ipAddr + ":" + hci.port + "/" + FileUtils.getFileName(localUrl);
                        Glide.with(HicarAlbumListActivity.this).load(url).into(photoView);
                    }
                }
            }
        };
    }

    /**
     * Tries a thumbnail scaled to fileItemWidth by fileItemHeight first; on null it looks the path
     * up in the image database and decodes that record's cache image at full size. On
     * out-of-memory it clears the bitmap cache, requests GC and retries the thumbnail once; a
     * second failure returns null.
     */
    private Bitmap getBitmap(String url) {
        String path = url;

        Bitmap bitmap = null;
        try {
            bitmap = ImgUtils.getImageThumbnail(path, fileItemWidth, fileItemHeight);
            VLog.v(TAG, "getImageThumbnail bitmap = " + bitmap);
            if (null == bitmap) {
                VImage vImage = AppLib.getInstance().localResMgr.imageDao.queryByFilePath(url);
                if (null != vImage) {
                    vImage.updateCacheImgUrl();
                    path = vImage.getCacheImgUrl();
                    bitmap = BitmapFactory.decodeFile(path);
                }
            }
        } catch (OutOfMemoryError e) {
            VCacheUtil.cacheBitmap.releaseImgCache();
            System.gc();
            try {
                bitmap = ImgUtils.getImageThumbnail(url, fileItemWidth, fileItemHeight);
            } catch (OutOfMemoryError e2) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Handles every click this activity registered, by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_album_video:
            case R.id.layout_album_image:
            case R.id.layout_album_urgent:
            case R.id.layout_album_collect: {
                switchTabAlbum(v.getId());
                break;
            }
            // On these ratios, back first closes an open player panel, stopping playback, and
            // returns to the list; only a back press with the panel closed finishes.
            case R.id.title_back_layout: {
                if (AdaptiveMgr.getInstance().isScreen3_4() || AdaptiveMgr.getInstance().isScreen4_3()
                        || AdaptiveMgr.getInstance().isScreen16_9()) {
                    if (playFileLayout.getVisibility() == View.VISIBLE) {
                        playFileLayout.setVisibility(View.GONE);
                        albumListLayout.setVisibility(View.VISIBLE);
                        titleTabLayout.setVisibility(View.VISIBLE);
                        playSurfaceView.stop();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
                break;
            }
            case R.id.btn_img: {
                showDownedDialog();
                break;
            }
            // Clears the flag here and tells the current display to leave select mode.
            case R.id.btn_cancel: {
                mIsSelectMode = false;
                mAlbumViewList.get(mCurrentAlbumIndex).exitSelectMode();
                break;
            }
            // The control-bar action button downloads in device mode and deletes in local mode,
            // passing null rather than curClickFile, unlike the detail-panel buttons below.
            case R.id.btn_delete: {
                if (isFromLive) {
                    mAlbumViewList.get(mCurrentAlbumIndex).downFile(null);
                } else {
                    mAlbumViewList.get(mCurrentAlbumIndex).doDelete(null, delFileCallBack);
                }
                break;
            }
            case R.id.iv_image: {
                if (osdController.isOsdShowing()) {
                    osdController.hideOsd();
                } else {
                    osdController.showOsd();
                }
                break;
            }
            // Detail-panel buttons act on curClickFile alone; delete stops the player before the
            // file is removed.
            case R.id.hicar_car_album_btn_down: {
                mAlbumViewList.get(mCurrentAlbumIndex).downFile(curClickFile);
                break;
            }
            case R.id.hicar_car_album_btn_delete: {
                playSurfaceView.stop();
                mAlbumViewList.get(mCurrentAlbumIndex).doDelete(curClickFile, delFileCallBack);
                break;
            }
            // Toggles favourite on the shown file, saves it through the video or image DAO and
            // refreshes the button. In the favourites tab an unfavourited file is dropped from the
            // list and the first file is shown; in local mode the other tabs also reload the
            // favourites tab so it matches.
            case R.id.hicar_car_album_btn_collect:
                if (curClickFile == null) {
                    return;
                }
                curClickFile.setIsFave(!curClickFile.getIsFave());
                if (curClickFile instanceof VImage) {
                    collectImage();
                } else if (curClickFile instanceof VVideo) {
                    collectVideo();
                }
                updateCollectImgBtn(true, curClickFile);
                if (mCurrentAlbumIndex == INDEX_TAB_4 && !curClickFile.getIsFave()) {
                    mAlbumViewList.get(mCurrentAlbumIndex).fileList.remove(curClickFile);
                    mAlbumViewList.get(mCurrentAlbumIndex).playFirstFile();
                }
                mAlbumViewList.get(mCurrentAlbumIndex).notifyUpdateThumb();
                if (!isFromLive && mCurrentAlbumIndex != INDEX_TAB_4) {
                    mAlbumViewList.get(INDEX_TAB_4).initData(false);
                }
                break;
        }

    }

    private void collectVideo() {
        AppLib.getInstance().localResMgr.videoDao.update((VVideo) curClickFile);
    }

    private void collectImage() {
        AppLib.getInstance().localResMgr.imageDao.update((VImage) curClickFile);
    }

    /**
     * Runs after deletes; in local mode a delete from any tab but favourites reloads the
     * favourites tab, since the deleted file may have been listed there.
     */
    private VCallBack delFileCallBack = new VCallBack() {

        @Override
        public Object callBack(Object param) {
            if (!isFromLive && mCurrentAlbumIndex != INDEX_TAB_4) {
                mAlbumViewList.get(INDEX_TAB_4).initData(false);
            }
            return null;
        }
    };

    /**
     * Maps the tapped layout id to a tab, ignoring taps in select mode and repeat taps on the
     * current tab. It then swaps that display into the container, stops the player, asks the
     * display to show its current file, and marks only the chosen tab label and underline.
     */
    private void switchTabAlbum(int layoutId) {
        if (mIsSelectMode) {
            return;
        }
        // Set before the repeat-tab check, so even an ignored tap on the current tab re-arms the
        // first-file skip.
        isFistShowView = true;
        // An id matching no tab layout falls back to the first tab.
        int selectIndex = INDEX_TAB_1;
        if (layoutId == R.id.layout_album_video) {
            selectIndex = INDEX_TAB_1;
        } else if (layoutId == R.id.layout_album_image) {
            selectIndex = INDEX_TAB_2;
        } else if (layoutId == R.id.layout_album_urgent) {
            selectIndex = INDEX_TAB_3;
        } else if (layoutId == R.id.layout_album_collect) {
            selectIndex = INDEX_TAB_4;
        }
        if (mCurrentAlbumIndex == selectIndex) {
            return;
        }
        mCurrentAlbumIndex = selectIndex;
        // Only one display is attached at a time; the others stay in mAlbumViewList, detached.
        mAlbumContainer.removeAllViews();
        mAlbumContainer.addView(mAlbumViewList.get(selectIndex));
        // Stopping before playCurrentFile keeps the old tab's video from running under the new
        // tab's content.
        playSurfaceView.stop();
        mAlbumViewList.get(selectIndex).playCurrentFile();
        mBtnAlbumVideo.setSelected(false);
        mBtnAlbumImage.setSelected(false);
        mBtnAlbumUrgent.setSelected(false);
        mBtnAlbumCollect.setSelected(false);

        videoLine.setVisibility(View.INVISIBLE);
        imageLine.setVisibility(View.INVISIBLE);
        urgentLine.setVisibility(View.INVISIBLE);
        collectLine.setVisibility(View.INVISIBLE);

        if (selectIndex == INDEX_TAB_1) {
            mBtnAlbumVideo.setSelected(true);
            videoLine.setVisibility(View.VISIBLE);
        } else if (selectIndex == INDEX_TAB_2) {
            mBtnAlbumImage.setSelected(true);
            imageLine.setVisibility(View.VISIBLE);
        } else if (selectIndex == INDEX_TAB_3) {
            mBtnAlbumUrgent.setSelected(true);
            urgentLine.setVisibility(View.VISIBLE);
        } else if (selectIndex == INDEX_TAB_4) {
            mBtnAlbumCollect.setSelected(true);
            collectLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tears down the OSD handler, the player, the four displays and the three manager
     * registrations; in device mode it then sends preview status 0, the counterpart of the 1 sent
     * in onResume.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (osdController != null) {
            osdController.unregisterEventHandler();
        }
        playSurfaceView.destory();
        if (mAlbum1View != null) {
            mAlbum1View.onDestroy();
            mAlbum1View = null;
        }
        if (mAlbum2View != null) {
            mAlbum2View.onDestroy();
            mAlbum2View = null;
        }
        if (mAlbum3View != null) {
            mAlbum3View.onDestroy();
            mAlbum3View = null;
        }
        if (mAlbum4View != null) {
            mAlbum4View.onDestroy();
            mAlbum4View = null;
        }
        AppLib.getInstance().devMgr.unRegisterDeviceStateListener(this);
        AppLib.getInstance().localResMgr.unRegister(this);
        AppLib.getInstance().alarmMgr.unRegister(this);
        if (isFromLive && null != mDevice) {
            AppLib.getInstance().devMgr.sendPreViewStatus(mDevice, 0);
        }
    }

    /**
     * For a shown video, saves the OSD's current play time to lastPlayPos and pauses, then
     * forwards onPause to each display.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (curClickFile != null && curClickFile.isVideoFile() && osdController != null) {
            lastPlayPos = osdController.getCurrentPlayTime();
            playSurfaceView.pause();
            VLog.v(TAG, "onPause lastPlayPos:" + lastPlayPos);
        }
        if (mAlbum1View != null) {
            mAlbum1View.onPause();
        }
        if (mAlbum2View != null) {
            mAlbum2View.onPause();
        }
        if (mAlbum3View != null) {
            mAlbum3View.onPause();
        }
        if (mAlbum4View != null) {
            mAlbum4View.onPause();
        }
    }

    /**
     * Information dialog with only a confirm button, opened from the downloaded-files hint button;
     * confirm does nothing beyond the adapter's default.
     */
    private void showDownedDialog() {
        SimpleDialog attention = new SimpleDialog(this);
        attention.setSimpleDes(getString(R.string.hicar_app_camera_album_info2));
        attention.setSimpleConfirmTxt(getString(R.string.comm_btn_confirm1));
        attention.setSimpleCancelVisible(false);
        attention.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog dialog) {
                super.onConfirm(dialog);
            }

        });
        attention.show();
    }

    @Override
    public void connected(Device device) {
    }

    /**
     * Any device disconnect ends the screen in device mode; the device argument is not compared
     * with mDevice.
     */
    @Override
    public void disconnected(Device device) {
        if (isFromLive && !isFinishing()) {
            finish();
        }
    }

    /**
     * Marks this activity as the application's current one, sends preview status 1 in device mode,
     * and resumes a shown video from lastPlayPos through mediaCtrlPlay.
     */
    @Override
    protected void onResume() {
        super.onResume();
        VApplication.getApplication().curActivity = this;
        if (isFromLive && null != mDevice) {
            AppLib.getInstance().devMgr.sendPreViewStatus(mDevice, 1);
        }
        if (curClickFile != null && curClickFile.isVideoFile() && playSurfaceView != null) {
            mediaCtrlPlay();
        }
    }

    /**
     * Waits 200 ms in the task's background step, then replays the surface view's current URL from
     * lastPlayPos; after a pause at 15000, for example, it restarts that URL at 15000.
     */
    private void mediaCtrlPlay() {
        new VTask<Object, Object>() {
            @Override
            protected Object doBackground(Object param) {
                VThreadUtil.sleep(200);
                return null;
            }

            @Override
            protected void doPost(Object param) {
                if (playSurfaceView != null) {
                    playSurfaceView.playVideo(playSurfaceView.getPlayingUrl(), lastPlayPos);
                }
            }
        };
    }

    /**
     * Handles the two registered codes: 143393 refreshes the download state through the global
     * handler, and 327937 shows an exception toast and finishes in device mode. It always returns
     * false.
     */
    @Override
    public boolean msgArrival(int what, Object msgObj) {
        super.msgArrival(what, msgObj);
        if (what == 143393) {
            AppLib.getInstance().globalHandler.post(new Runnable() {

                @Override
                public void run() {
                    updateDownState();
                }
            });
        } else if (what == 327937) {
            if (isFromLive) {
                VToast.makeShort(R.string.dialog_device_exception_title);
                finish();
            }
        }
        return false;
    }

    /**
     * Assigns playFileLayout and albumListLayout, which updateContentView and onClick use, then
     * applies at most one ratio-specific layout; a screen matching no ratio keeps the XML sizes.
     */
    private void initScreen() {
        AdaptiveMgr.getInstance().initTitleScreen((ViewGroup) findViewById(R.id.title_back_layout));
        playFileLayout = (RelativeLayout) findViewById(R.id.play_file_layout);
        albumListLayout = (LinearLayout) findViewById(R.id.album_list_layout);
        if (AdaptiveMgr.getInstance().isScreen3_4()) {
            adapt3_4();
        } else if (AdaptiveMgr.getInstance().isScreen4_3()) {
            adapt4_3();
        } else if (AdaptiveMgr.getInstance().isScreen16_9()) {
            adapt16_9();
        } else if (AdaptiveMgr.getInstance().isScreen24_9()) {
            adapt24_9();
        }
    }

    /**
     * 3:4 layout: the player panel starts hidden and spans the width at 16:9, so screen_w 1000
     * gives a height of 1000*9/16 = 562 after integer division. Tabs get width 160 with scaled
     * margins, and the root padding is cleared.
     */
    private void adapt3_4() {
        mBtnAlbumVideo.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(46));
        mBtnAlbumImage.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(46));
        mBtnAlbumUrgent.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(46));
        mBtnAlbumCollect.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(46));
        playFileLayout.setVisibility(View.GONE);
        filteTitle.setVisibility(View.GONE);
        mTvAlbumTitle.setVisibility(View.GONE);
        int screenWight = AdaptiveMgr.getInstance().screen_w;
        int playFileWight = AdaptiveMgr.MATCH_PARENT;
        int playFileHeigth = screenWight * 9 / 16;
        LinearLayout.LayoutParams playFileParams = AdaptiveMgr.setNowLinearParamsSite(playFileLayout, playFileWight,
                playFileHeigth);
        playFileParams.rightMargin = 0;
        LinearLayout.LayoutParams videoParams = AdaptiveMgr.setOldLinearParamsSite(mVideoLayout, 160, AdaptiveMgr.WRAP_CONTENT);
        videoParams.leftMargin = AdaptiveMgr.getInstance().getScaleWight(80);
        LinearLayout.LayoutParams imageParams = AdaptiveMgr.setOldLinearParamsSite(mImageLayout, 160, AdaptiveMgr.WRAP_CONTENT);
        imageParams.leftMargin = AdaptiveMgr.getInstance().getScaleWight(70);
        LinearLayout.LayoutParams urgentParams = AdaptiveMgr.setOldLinearParamsSite(mUrgentLayout, 160, AdaptiveMgr.WRAP_CONTENT);
        urgentParams.leftMargin = AdaptiveMgr.getInstance().getScaleWight(70);
        LinearLayout.LayoutParams collectParams = AdaptiveMgr.setOldLinearParamsSite(mCollectLayout, 160, AdaptiveMgr.WRAP_CONTENT);
        collectParams.leftMargin = AdaptiveMgr.getInstance().getScaleWight(70);
        mBtnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleWight(40));
        mBtnDelete.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleWight(40));
        downedTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(30));
        AdaptiveMgr.setOldRelativeParamsSite(downImagBtn, 102, 102);
        AdaptiveMgr.setOldRelativeParamsSite(downImgFlg, 90, 90);
        AdaptiveMgr.setOldRelativeParamsSite(deleteImgBtn, 100, 100);
        AdaptiveMgr.setOldRelativeParamsSite(collectImgBtn, 100, 100);
        rootLayout.setPadding(0, 0, 0, 0);

        AdaptiveMgr.setOldRelativeParamsSite(osdRootLayout, AdaptiveMgr.MATCH_PARENT, 82);
        AdaptiveMgr.setOldRelativeParamsSite(fileTitleLayout, AdaptiveMgr.MATCH_PARENT, 82);

    }

    /**
     * Same arrangement as 3:4 with narrower tabs (130), equal margins (50) and smaller action text
     * (38); the panel height is again screen_w*9/16, so 1024 gives 576.
     */
    private void adapt4_3() {
        mBtnAlbumVideo.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(46));
        mBtnAlbumImage.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(46));
        mBtnAlbumUrgent.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(46));
        mBtnAlbumCollect.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(46));
        playFileLayout.setVisibility(View.GONE);
        filteTitle.setVisibility(View.GONE);
        mTvAlbumTitle.setVisibility(View.GONE);

        int screenWight = AdaptiveMgr.getInstance().screen_w;
        int playFileWight = AdaptiveMgr.MATCH_PARENT;
        int playFileHeigth = screenWight * 9 / 16;
        LinearLayout.LayoutParams playFileParams = AdaptiveMgr.setNowLinearParamsSite(playFileLayout, playFileWight,
                playFileHeigth);
        playFileParams.rightMargin = 0;
        LinearLayout.LayoutParams videoParams = AdaptiveMgr.setOldLinearParamsSite(mVideoLayout, 130, AdaptiveMgr.WRAP_CONTENT);
        videoParams.leftMargin = AdaptiveMgr.getInstance().getScaleWight(50);
        LinearLayout.LayoutParams imageParams = AdaptiveMgr.setOldLinearParamsSite(mImageLayout, 130, AdaptiveMgr.WRAP_CONTENT);
        imageParams.leftMargin = AdaptiveMgr.getInstance().getScaleWight(50);
        LinearLayout.LayoutParams urgentParams = AdaptiveMgr.setOldLinearParamsSite(mUrgentLayout, 130, AdaptiveMgr.WRAP_CONTENT);
        urgentParams.leftMargin = AdaptiveMgr.getInstance().getScaleWight(50);
        LinearLayout.LayoutParams collectParams = AdaptiveMgr.setOldLinearParamsSite(mCollectLayout, 130, AdaptiveMgr.WRAP_CONTENT);
        collectParams.leftMargin = AdaptiveMgr.getInstance().getScaleWight(50);
        mBtnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleWight(38));
        mBtnDelete.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleWight(38));
        downedTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(30));
        AdaptiveMgr.setOldRelativeParamsSite(downImagBtn, 102, 102);
        AdaptiveMgr.setOldRelativeParamsSite(downImgFlg, 90, 90);
        AdaptiveMgr.setOldRelativeParamsSite(deleteImgBtn, 100, 100);
        AdaptiveMgr.setOldRelativeParamsSite(collectImgBtn, 100, 100);
        rootLayout.setPadding(0, 0, 0, 0);

        AdaptiveMgr.setOldRelativeParamsSite(osdRootLayout, AdaptiveMgr.MATCH_PARENT, 82);
        AdaptiveMgr.setOldRelativeParamsSite(fileTitleLayout, AdaptiveMgr.MATCH_PARENT, 82);

    }

    /**
     * The player panel takes the height left after subtracting 144 and 72 and keeps 16:9, so
     * screen_h 1080 gives height 864 and width 864*16/9 = 1536. Text and icons are larger than on
     * the other ratios.
     */
    private void adapt16_9() {
        mBtnAlbumVideo.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(74));
        mBtnAlbumImage.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(74));
        mBtnAlbumUrgent.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(74));
        mBtnAlbumCollect.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(74));
        playFileLayout.setVisibility(View.GONE);
        filteTitle.setVisibility(View.GONE);
        mTvAlbumTitle.setVisibility(View.GONE);
        int screenHeigth = AdaptiveMgr.getInstance().screen_h;
        int playFileHeigth = screenHeigth - 144 - 72;
        int playFileWidth = playFileHeigth * 16 / 9;
        LinearLayout.LayoutParams playFileParams = AdaptiveMgr.setNowLinearParamsSite(playFileLayout, playFileWidth,
                playFileHeigth);
        playFileParams.rightMargin = 0;
        LinearLayout.LayoutParams videoParams = AdaptiveMgr.setOldLinearParamsSite(mVideoLayout, 260, AdaptiveMgr.WRAP_CONTENT);
        videoParams.leftMargin = AdaptiveMgr.getInstance().getScaleWight(120);
        LinearLayout.LayoutParams imageParams = AdaptiveMgr.setOldLinearParamsSite(mImageLayout, 260, AdaptiveMgr.WRAP_CONTENT);
        imageParams.leftMargin = AdaptiveMgr.getInstance().getScaleWight(90);
        LinearLayout.LayoutParams urgentParams = AdaptiveMgr.setOldLinearParamsSite(mUrgentLayout, 260, AdaptiveMgr.WRAP_CONTENT);
        urgentParams.leftMargin = AdaptiveMgr.getInstance().getScaleWight(90);
        LinearLayout.LayoutParams collectParams = AdaptiveMgr.setOldLinearParamsSite(mCollectLayout, 260, AdaptiveMgr.WRAP_CONTENT);
        collectParams.leftMargin = AdaptiveMgr.getInstance().getScaleWight(90);
        mBtnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleWight(60));
        mBtnDelete.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleWight(60));
        downedTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(52));
        AdaptiveMgr.setOldRelativeParamsSite(downImagBtn, 164, 164);
        AdaptiveMgr.setOldRelativeParamsSite(downImgFlg, 140, 140);
        AdaptiveMgr.setOldRelativeParamsSite(deleteImgBtn, 160, 160);
        AdaptiveMgr.setOldRelativeParamsSite(collectImgBtn, 160, 160);
        rootLayout.setPadding(0, 0, 0, 0);

        AdaptiveMgr.setOldRelativeParamsSite(osdRootLayout, AdaptiveMgr.MATCH_PARENT, 150);
        AdaptiveMgr.setOldRelativeParamsSite(fileTitleLayout, AdaptiveMgr.MATCH_PARENT, 150);

    }

    /**
     * 24:9 layout keeps the player panel visible from the start and sets no panel size; only text
     * sizes, tab widths, margins and icon sizes change, and the file title stays visible.
     */
    private void adapt24_9() {
        mBtnAlbumVideo.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        mBtnAlbumImage.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        mBtnAlbumUrgent.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        mBtnAlbumCollect.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        playFileLayout.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams videoParams = AdaptiveMgr.setOldLinearParamsSite(mVideoLayout, 188, AdaptiveMgr.WRAP_CONTENT);
        videoParams.leftMargin = AdaptiveMgr.getInstance().getScaleWight(130);
        LinearLayout.LayoutParams imageParams = AdaptiveMgr.setOldLinearParamsSite(mImageLayout, 188, AdaptiveMgr.WRAP_CONTENT);
        imageParams.leftMargin = AdaptiveMgr.getInstance().getScaleWight(80);
        LinearLayout.LayoutParams urgentParams = AdaptiveMgr.setOldLinearParamsSite(mUrgentLayout, 188, AdaptiveMgr.WRAP_CONTENT);
        urgentParams.leftMargin = AdaptiveMgr.getInstance().getScaleWight(80);
        LinearLayout.LayoutParams collectParams = AdaptiveMgr.setOldLinearParamsSite(mCollectLayout, 188, AdaptiveMgr.WRAP_CONTENT);
        collectParams.leftMargin = AdaptiveMgr.getInstance().getScaleWight(80);
        mBtnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleWight(40));
        mBtnDelete.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleWight(40));
        downedTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(30));
        filteTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleWight(34));
        AdaptiveMgr.setOldRelativeParamsSite(downImgFlg, 110, 110);
        AdaptiveMgr.setOldRelativeParamsSite(deleteImgBtn, 74, 74);
        AdaptiveMgr.setOldRelativeParamsSite(collectImgBtn, 74, 74);

        AdaptiveMgr.setOldRelativeParamsSite(osdRootLayout, AdaptiveMgr.MATCH_PARENT, 108);
        AdaptiveMgr.setOldRelativeParamsSite(fileTitleLayout, AdaptiveMgr.MATCH_PARENT, 108);

    }

    /**
     * Shows the favourite button, with the filled or empty icon from the file's favourite flag,
     * only when the file counts as downloaded and is non-null; otherwise hides it.
     */
    public void updateCollectImgBtn(boolean isDown, VBaseFile selectImage) {
        if (isDown && selectImage != null) {
            collectImgBtn.setVisibility(View.VISIBLE);
            collectImgBtn.setImageResource(selectImage.getIsFave() ? R.drawable.hicar_car_album_btn_collect
                    : R.drawable.hicar_car_album_btn_uncollect);
        } else {
            collectImgBtn.setVisibility(View.GONE);
        }

    }

    /**
     * Sets the empty-list text for the given tab and mode; an index outside 0 to 3, such as -1,
     * leaves the previous text.
     */
    private void updateTitle(int index) {
        if (isFromLive) {
            if (index == INDEX_TAB_1) {
                tvAlbumListDisplayEmpty.setText(getString(R.string.no_playback_file_yet));
            } else if (index == INDEX_TAB_2) {
                tvAlbumListDisplayEmpty.setText(getString(R.string.no_snapt_file_yet));
            } else if (index == INDEX_TAB_3) {
                tvAlbumListDisplayEmpty.setText(getString(R.string.no_urgent_file_yet));
            } else if (index == INDEX_TAB_4) {
                tvAlbumListDisplayEmpty.setText(getString(R.string.no_paking_file_yet));
            }
        } else {
            if (index == INDEX_TAB_1) {
                tvAlbumListDisplayEmpty.setText(getString(R.string.no_video_file_yet));
            } else if (index == INDEX_TAB_2) {
                tvAlbumListDisplayEmpty.setText(getString(R.string.no_photo_file_yet));
            } else if (index == INDEX_TAB_3) {
                tvAlbumListDisplayEmpty.setText(getString(R.string.no_urgent_file_yet));
            } else if (index == INDEX_TAB_4) {
                tvAlbumListDisplayEmpty.setText(getString(R.string.no_collect_file_yet));
            }
        }
    }

    /**
     * Receives download progress, where values up to 100 are progress and values above 100 mark
     * completion. Example: 40 fills the matching bars to 40; 101 flags the shown file finished,
     * resets the tab bar to 0, hides it and refreshes the buttons.
     */
    private HicarAlbumListDisplay.DownFileLitsener downFileLitsener = new HicarAlbumListDisplay.DownFileLitsener() {

        @Override
        public void downPross(int type, int pross, VBaseFile file) {
            // Matching by local path rather than object identity lets a report for an equal file
            // update the shown one.
            if (curClickFile != null && curClickFile.getLocalUrl().equals(file.getLocalUrl())) {
                if (pross > 100) {
                    curClickFile.setIsDownFinish(true);
                }
                downProgress.setProgress(pross);
            }
            // Only the first three tab types have indicators, so a report of any other type
            // changes only the shown file's bar.
            if (type == INDEX_TAB_1) {
                if (pross > 100) {
                    playBackBar.setProgress(0);
                    downPlayBackLayout.setVisibility(View.INVISIBLE);
                    updateDownState();
                } else {
                    playBackBar.setProgress(pross);
                    downPlayBackLayout.setVisibility(View.VISIBLE);
                }

            } else if (type == INDEX_TAB_2) {
                if (pross > 100) {
                    snapBar.setProgress(0);
                    downSnapLayout.setVisibility(View.INVISIBLE);
                    updateDownState();
                } else {
                    snapBar.setProgress(pross);
                    downSnapLayout.setVisibility(View.VISIBLE);
                }

            } else if (type == INDEX_TAB_3) {
                if (pross > 100) {
                    urgentBar.setProgress(0);
                    downUrgentLayout.setVisibility(View.INVISIBLE);
                    updateDownState();
                } else {
                    urgentBar.setProgress(pross);
                    downUrgentLayout.setVisibility(View.VISIBLE);
                }

            }
        }
    };

}
