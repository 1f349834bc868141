/*
 * Shows a HiCar-mode live preview of the connected camera device on a TextureView, with a snapshot
 * button, a blinking record indicator, a tap-toggled menu and a first-run guide overlay. onCreate
 * finds the views, sizes the preview for the screen through initScreen and adapt24_9, and
 * registers for message ids and device state. onResume and connected() both call toPlaylive, which
 * starts the player through a VRunnable guarded by isPreparePlaying. mainHandler receives player
 * events from EventHandler and its own delayed messages to blink the record icon, hide the drag
 * hint and reapply the saved pan margin. Touches go through onTouchEvent to a GestureDetector that
 * toggles the menu, toggles full screen, or pans the oversized preview with two fingers.
 */
package com.bririrex.app.ui.hicar.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cam.ddpplugins5.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.service.DeviceDownloadMgr;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.hicar.HicarState;
import com.bririrex.app.sdk.bz.hicar.model.HicarCardInfo;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.statistics.StatisticsEvent;
import com.bririrex.app.sdk.bz.statistics.StatisticsMgr;
import com.bririrex.app.sdk.bz.update.service.UpdateMgr;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.player.TcpTextureViewMediaPlayer;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.libvlc.EventHandler;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.hicar.AdaptiveMgr;
import com.bririrex.app.ui.hicar.HicarCardMgr;
import com.bririrex.app.ui.hicar.HicarToast;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.p2p.P2PManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HicarMainActivity extends HicarAbsActivity implements View.OnClickListener, IMsgObserver, IDeviceStateListener {
    public final String TAG = getClass().getSimpleName();
    
    /**
     * Handler message ids: MSG_UPDATE_VIEW reapplies the pan margin, MSG_MOVE_VIEW hides the drag
     * hint, MSG_SHOW_RECORD drives the record blink loop.
     */
    private static final int MSG_UPDATE_VIEW = 100;
    private static final int MSG_MOVE_VIEW = 101;
    private static final int MSG_SHOW_RECORD = 0x11002;
    /**
     * Delay in ms before the drag hint hides; restarted on every pan step, so the hint stays up
     * until 3 s after the last move.
     */
    private static final int MMOVE_VIEW_TIME = 3 * 1000;
    private View connectLayout;
    private ImageView recordView;
    private TextureView mSurfaceView;
    private Button connectBtn;
    private ImageView snapshotView;
    private TextView recordTv;
    private ImageView recordIv;
    private View menuLayout;
    private ImageView albumImg;
    private ImageView settingImg;
    private ImageView driveDesImg;
    private EventHandler mEventHandler;
    private LinearLayout.LayoutParams surfaceViewParams;
    private RelativeLayout.LayoutParams moveViewImgParams;
    private RelativeLayout previewLayout;
    private ImageView ivSnapshotThumb;
    public Device curConnectDev;
    private TextView moveViewTv;
    private RelativeLayout moveViewArea;
    private ImageView moveViewImg;
    private RelativeLayout moveViewLayout;
    private View gaideAllLayout;
    private LinearLayout gaideLayout;
    private LinearLayout gaideOneLayout;
    private LinearLayout gaideTwoLayout;
    private LinearLayout gaideMoveLayout;
    private ImageView gaideOneImg;
    private ImageView gaideTwoImg;
    private ImageView gaideMoveImg;
    private TextView gaideOneTv;
    private TextView gaideTwoTv;
    private TextView gaideMoveTv;
    private TextView gaideBtn;
    private ImageView previewBgimg;
    private ImageView osdCover;
    
    /**
     * Created once in init and bound to mSurfaceView; toPlaylive re-runs init() on it for each
     * start and onStop stops it.
     */
    private TcpTextureViewMediaPlayer mLib = null;
    /**
     * Preview size set by adapt24_9: in full screen the width is the screen width and the height
     * is width*9/16, otherwise the height is the screen height and the width is height*16/9; both
     * are passed to the player and the surface.
     */
    private int previewParamHeight;
    private int previewParamWidth;
    
    /**
     * Set before the start thread runs and cleared in its onEnd, so overlapping toPlaylive calls
     * (onResume, connected(), the connect button) start the player only once.
     */
    private boolean isPreparePlaying = false;
    /**
     * Flips on each blink tick so the record image alternates between its two frames.
     */
    private boolean isShowRecord = false;
    /**
     * True only until the first start finishes; that first onEnd sleeps 500 ms before clearing
     * isPreparePlaying.
     */
    private boolean isFistInit = true;
    /**
     * Blocks a second snapshot until the current one fails or its thumbnail animation ends.
     */
    private boolean onActionSnapshotClick;
    
    private GestureDetector gestureDetector;
    private boolean isFullScrren = false; // 是否是全屏
    /**
     * Range depends on the screen branch: 0 down to -2*moveDistance for leftMargin, -moveDistance
     * to moveDistance for topMargin; restored from VParams by initScreen.
     */
    private int curMargin; // 当前屏幕拖拽的margin
    /**
     * Half the amount the full-screen preview height overflows the screen; initScreen forces it to
     * at least 1 because the indicator math divides by it.
     */
    private int moveDistance; // 可以偏移的距离
    /**
     * Largest offset of the small indicator frame, so its position is curMargin scaled from
     * moveDistance to this value.
     */
    private int moveViewMargin; // 默认的显示框的偏移的距离
    /**
     * True from the second pointer going down until it or the last pointer lifts; onScroll pans
     * only while it is set.
     */
    private boolean isDoublePoint=false;
    private SimpleDateFormat format;
    /**
     * Receives both messages this class posts and player events, because init adds it to
     * EventHandler; onDestroy clears its queue and removes it there.
     */
    protected WeakHandler<HicarMainActivity> mainHandler = new WeakHandler<HicarMainActivity>(this) {
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_UPDATE_VIEW:
                
                // Reapplies curMargin to the surface and maps it onto the indicator. Horizontal
                // example with moveDistance 180 and moveViewMargin 35: curMargin 0 gives -35, -180
                // gives 0, -360 gives 35. Vertical example: curMargin 90 gives -(90*35)/180 = -17
                // after integer division.
                if (AdaptiveMgr.getInstance().isScreen3_4() || AdaptiveMgr.getInstance().isScreen4_3()
                          || AdaptiveMgr.getInstance().isScreen16_9()) {
                	surfaceViewParams.leftMargin = curMargin;
                	moveViewImgParams.leftMargin = -(curMargin+moveDistance)*moveViewMargin/moveDistance;
                } else if (AdaptiveMgr.getInstance().isScreen24_9()) {
                	surfaceViewParams.topMargin=curMargin;
                	moveViewImgParams.topMargin = -curMargin*moveViewMargin/moveDistance;
                }
                moveViewImg.setLayoutParams(moveViewImgParams);
                mSurfaceView.setLayoutParams(surfaceViewParams);
                // Schedules a redraw shortly after the layout params change.
                mSurfaceView.postInvalidateDelayed(10);
                break;
            case EventHandler.LIVE_STARTED:
                // Removing a pending tick before posting keeps a single blink loop; each
                // LIVE_STARTED would otherwise add another loop and speed up the blinking.
                mainHandler.removeMessages(MSG_SHOW_RECORD);
                if (null != curConnectDev) {
                    mainHandler.sendEmptyMessage(MSG_SHOW_RECORD);
                }
                // A fresh start may lay the surface out again, so the saved pan is reapplied 50 ms
                // later when full screen is on and a margin exists.
                if (isFullScrren && curMargin!=0){
                	 mainHandler.sendEmptyMessageDelayed(MSG_UPDATE_VIEW, 50);
                }
               
                break;
            case MSG_SHOW_RECORD:
                // updateRecordImgState reposts this message, so the loop runs until its messages
                // are removed.
                updateRecordImgState();
                break;
            case EventHandler.ENCOUNTERED_ERROR:
                // media player error event
                VLog.v(TAG, "MediaPlayerEncounteredError ");
                break;
            case MSG_MOVE_VIEW:
            	// Sent MMOVE_VIEW_TIME after the last pan step, or at once when leaving full
            	// screen.
            	moveViewLayout.setVisibility(View.INVISIBLE);
            	break;
            default:
                break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The car host opened the plug-in: HiCar mode. The card manager is made before the device
        // connects, so its connect hook (HicarAdasMgr.vAdasCallBack) builds the driving card.
        HicarState.isHiCarMode = true;
        HicarCardMgr.getInstance();
        P2PManager.getInstance().init(this);
        setContentView(R.layout.hicar_mainactivity_layout);
        init();
        // Must be read before initScreen, since adapt24_9 picks sizes and moveDistance from this
        // flag; defaults to full screen.
        isFullScrren = (Boolean) VParams.getParam("screen_full_tagboolean",
                true);
        initScreen();
        // The layout params are not yet laid out here, so the restored margin is applied 50 ms
        // later through MSG_UPDATE_VIEW.
        if (isFullScrren && curMargin!=0)
        	 mainHandler.sendEmptyMessageDelayed(MSG_UPDATE_VIEW, 50);
        // When the shared device is not linked yet, this starts linking; the connected() callback
        // then starts the preview.
        if (!P2PManager.device.isConnected) {
            P2PManager.getInstance().initDeviceBaseInfo(true);
        }
        
        // hicar事件统计
        StatisticsMgr.getInstance().statisticEvent(
                StatisticsEvent.HICAR_PULL, this);
        // 真实实况统计
        StatisticsMgr.getInstance().statisticEvent(
                StatisticsEvent.REAL_TIME_VIDEO, this);
        // apithird 查询
        P2PManager.getInstance().queryDeviceApiThird();
        
        // Registers this activity for ids handled in msgArrival; init adds the alarm, device and
        // local resource ids.
        AppLib.getInstance().updateMgr.register(459009, this);
        AppLib.getInstance().phoneMgr.register(143410, 100, this);
    }
    
    private void init() {
        connectLayout = findViewById(R.id.connect_layout);
        connectBtn = (Button) findViewById(R.id.try_connect);
        recordView = (ImageView) findViewById(R.id.video_record_img);
        snapshotView = (ImageView) findViewById(R.id.snapshot_btn);
        mSurfaceView = (TextureView) findViewById(R.id.surface_view);
        recordTv = (TextView) findViewById(R.id.video_record_text);
        recordIv = (ImageView) findViewById(R.id.iv_record);
        menuLayout = findViewById(R.id.menun_layout);
        previewLayout = (RelativeLayout) findViewById(R.id.preview_layout);
        ivSnapshotThumb = (ImageView) findViewById(R.id.iv_snapshot_thumb);
        moveViewLayout = (RelativeLayout) findViewById(R.id.move_view_layout);
        moveViewTv = (TextView) findViewById(R.id.move_view_text);
        moveViewArea = (RelativeLayout) findViewById(R.id.move_view_area);
        moveViewImg = (ImageView) findViewById(R.id.move_view_img);
        albumImg = (ImageView) findViewById(R.id.album_img);
        settingImg = (ImageView) findViewById(R.id.setting_img);
        driveDesImg = (ImageView) findViewById(R.id.drive_des);
        previewBgimg = (ImageView) findViewById(R.id.preview_unconnect_img);
        gaideAllLayout = findViewById(R.id.gaide_all_layout);
        gaideLayout = (LinearLayout) findViewById(R.id.gaide_layout);
        gaideOneLayout = (LinearLayout) findViewById(R.id.gaide_one_layout);
        gaideTwoLayout = (LinearLayout) findViewById(R.id.gaide_two_layout);
        gaideMoveLayout = (LinearLayout) findViewById(R.id.gaide_move_layout);
        gaideOneImg = (ImageView) findViewById(R.id.gaide_one_img);
        gaideTwoImg = (ImageView) findViewById(R.id.gaide_two_img);
        gaideMoveImg = (ImageView) findViewById(R.id.gaide_move_img);
        gaideOneTv = (TextView) findViewById(R.id.gaide_one_text);
        gaideTwoTv = (TextView) findViewById(R.id.gaide_two_text);
        gaideMoveTv = (TextView) findViewById(R.id.gaide_move_text);
        gaideBtn = (TextView) findViewById(R.id.gaide_button);
        osdCover=(ImageView) findViewById(R.id.osd_cover);
        
        // These params are cached and changed in place by panning, double tap and the handler; the
        // casts require the surface inside a LinearLayout and the indicator inside a
        // RelativeLayout.
        surfaceViewParams = (LinearLayout.LayoutParams) mSurfaceView
                .getLayoutParams();
        moveViewImgParams = (RelativeLayout.LayoutParams) moveViewImg.getLayoutParams();
        albumImg.setOnClickListener(this);
        settingImg.setOnClickListener(this);
        connectBtn.setOnClickListener(this);
        snapshotView.setOnClickListener(this);
        gaideBtn.setOnClickListener(this);
        driveDesImg.setOnClickListener(this);
        recordTv.setOnClickListener(this);
        recordIv.setOnClickListener(this);
        
        // Fed every touch by onTouchEvent; gestureListener holds the tap, double tap and scroll
        // handling.
        gestureDetector=new GestureDetector(this, gestureListener);
        mEventHandler = EventHandler.getInstance();
        mEventHandler.addHandler(mainHandler);
        
        if (mLib == null) {
            mLib = new TcpTextureViewMediaPlayer(mSurfaceView, this);
        }
        mLib.setCachaBtimapFrame(3, 2);
        // Holds the shared P2PManager.device object, so connection and SD card state are read live
        // from it.
        curConnectDev = P2PManager.device;
        // The device is connected by initDeviceBaseInfo (onCreate); connected() then starts the
        // live picture.
        AppLib.getInstance().devMgr.registerDeviceStateListener(this);
        AppLib.getInstance().alarmMgr.register(327936, this);
        AppLib.getInstance().alarmMgr.register(327937, this);
        AppLib.getInstance().devMgr.register(264193, this);
        AppLib.getInstance().localResMgr.register(197634, this);
        updateOnlineState();
        // ADAS card hook: shows a toast only while isAlbeShowAdas is set and the device is
        // connected, with text from cardInfo.mainText and an icon chosen by getMsgShowAdas.
        HicarCardMgr.getInstance().vAdasCallBack = new VCallBack() {
			
			@Override
			public Object callBack(Object param) {
				if (!isAlbeShowAdas || curConnectDev == null || !curConnectDev.isConnected) {
					return null;
				}
				HicarCardInfo cardInfo = (HicarCardInfo) param;
				HicarToast.makeShortResource(getString(cardInfo.mainText), getMsgShowAdas(cardInfo));
				return null;
			}
		};
    }
    
    /**
    * @Description: 显示拖动界面
    * @param distanceX
    * @param distanceY
    * @Return:void
    */
    private void onScrollMoveView(float distanceX,float distanceY){
        // GestureDetector reports distance as previous minus current position, so subtracting it
        // moves the preview with the fingers. Horizontal example with moveDistance 180: leftMargin
        // -350 and distanceX 20 gives -370, clamped to -360; any positive result is clamped to 0.
        if (AdaptiveMgr.getInstance().isScreen3_4() || AdaptiveMgr.getInstance().isScreen4_3() || AdaptiveMgr.getInstance().isScreen16_9()) {
		    float maginleft = surfaceViewParams.leftMargin - distanceX;
		    if (maginleft < 0 && maginleft < -2*moveDistance) {
		        maginleft = -2*moveDistance;
			    surfaceViewParams.leftMargin = (int) maginleft;
		    } else if (maginleft > 0) {
			    maginleft = 0;
			    surfaceViewParams.leftMargin = (int) maginleft;
		    } else {
			     surfaceViewParams.leftMargin = (int) (surfaceViewParams.leftMargin - distanceX);
		    }
		    curMargin = surfaceViewParams.leftMargin;
		    moveViewImgParams.leftMargin=-(curMargin+moveDistance)*moveViewMargin/moveDistance;
		    
        } else if (AdaptiveMgr.getInstance().isScreen24_9()){
            // Vertical branch clamps topMargin to -moveDistance..moveDistance, for example 200
            // becomes 180 when moveDistance is 180.
            float maginleft = surfaceViewParams.topMargin - distanceY;
        	if(maginleft<0&&maginleft<-moveDistance){
        		maginleft=-moveDistance;
        		surfaceViewParams.topMargin=-moveDistance;
        	}else if(maginleft>0&&maginleft>moveDistance){
        		maginleft=moveDistance;
        		surfaceViewParams.topMargin=moveDistance;
        	}else{
        		surfaceViewParams.topMargin = (int) (surfaceViewParams.topMargin - distanceY);
        	}
        	curMargin=surfaceViewParams.topMargin;
        	moveViewImgParams.topMargin = -curMargin*moveViewMargin/moveDistance;
        }
        // 保存当前移动的内容
        saveDataScreenMagin(curMargin);
        mSurfaceView.setLayoutParams(surfaceViewParams);
        mSurfaceView.postInvalidateDelayed(10);
        // The hint is shown and its hide timer restarted, so it disappears MMOVE_VIEW_TIME after
        // the last pan step.
        moveViewLayout.setVisibility(View.VISIBLE);
        moveViewImg.setLayoutParams(moveViewImgParams);
        mainHandler.removeMessages(MSG_MOVE_VIEW);
	    mainHandler.sendEmptyMessageDelayed(MSG_MOVE_VIEW,MMOVE_VIEW_TIME);
    }
    
    
    /**
    * @Description: hicar adas状态获取
    * @param cardInfo
    * @Return:int
    */
    private int getMsgShowAdas(HicarCardInfo cardInfo){
    	// Maps cardStatus 0 to 4 to a toast drawable; any other status keeps the default connected
    	// drawable.
    	int showBg=R.drawable.adas_status_connected;
    	if (cardInfo.cardStatus==0) {
			showBg = R.drawable.adas_status_green_lighton_toast_24_9;

		} else if (cardInfo.cardStatus==1) {
			showBg = R.drawable.adas_status_pepole_near_toast_24_9;
		} else if (cardInfo.cardStatus==2) {
			showBg=R.drawable.adas_status_car_near_toast_24_9;
		} else if (cardInfo.cardStatus==3) {
			showBg=R.drawable.adas_status_line_ball_toast_24_9;
		}else if (cardInfo.cardStatus==4) {
			showBg=R.drawable.adas_status_car_start_toast_24_9;
		}
		
    	return showBg;
    }
    
    /**
     * Runs on each MSG_SHOW_RECORD tick and reposts it every 500 ms, so one blink cycle is 1 s.
     * With a bad SD card status the recordIv hint is shown (a click opens SdcardErrorHelpActivity)
     * and the record image is not changed; otherwise the hint hides and the image alternates.
     * curConnectDev is dereferenced, so it must be set; the LIVE_STARTED path checks that before
     * posting.
     */
    public void updateRecordImgState() {
        if (!curConnectDev.isSdcardStatsOK()) {
            recordView.setVisibility(View.VISIBLE);
            recordIv.setVisibility(View.VISIBLE);
        } else {
        	recordView.setVisibility(View.VISIBLE);
            recordIv.setVisibility(View.INVISIBLE);
        }
        mainHandler.sendEmptyMessageDelayed(MSG_SHOW_RECORD, 500);
        isShowRecord = !isShowRecord;
        if (curConnectDev.isSdcardStatsOK()) {
            recordView.setImageResource(isShowRecord?R.drawable.hicar_device_record_status_2:R.drawable.hicar_device_record_status_1);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Status 0 pairs with the status 1 sent when playLive starts.
        AppLib.getInstance().devMgr.sendPreViewStatus(curConnectDev, 0);
        if (mainHandler != null) {
            // Clearing everything drops the blink loop, the hint timer and the pending
            // snapshootTask so none of them touch views after destroy.
            mainHandler.removeCallbacksAndMessages(null);
        }
        
        if (mEventHandler != null) {
            mEventHandler.removeHandler(mainHandler);
        }
        AppLib.getInstance().alarmMgr.unRegister(this);
        AppLib.getInstance().devMgr.unRegister(this);
        AppLib.getInstance().devMgr.unRegisterDeviceStateListener(this);
        AppLib.getInstance().localResMgr.unRegister(this);
        AppLib.getInstance().updateMgr.unRegister(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // discoverNewVersion opens the update screen only while this activity is the one recorded
        // here.
        VApplication.getApplication().curActivity=this;
        moveViewLayout.setVisibility(View.INVISIBLE);
        updateOnlineState();
        // The player is stopped in onStop, so each resume starts the preview again.
        toPlaylive();
    };
    
    @Override
    protected void onStop() {
        super.onStop();
        if (mLib != null) {
            mLib.stop();
        }
    }
    
    /**
     * synchronized with the flag below so two callers cannot both pass the isPreparePlaying check.
     */
    public synchronized void toPlaylive() {
        if(isFinishing()) 
            return;
        
        // A call made while a start is pending is dropped; onEnd clears the flag. A null device
        // returns without playing; a disconnected one links again (connected() then plays).
        if(isPreparePlaying || curConnectDev == null) {
            VLog.v(TAG, "isResumePlaying:"+isPreparePlaying);
            return;
        } else if(!curConnectDev.isConnected) {
            P2PManager.getInstance().initDeviceBaseInfo(true);
            return;
        }
        if (mSurfaceView.getVisibility() != View.VISIBLE) {
            mSurfaceView.setVisibility(View.VISIBLE);
        }
        // Set here, not in the VRunnable, so a call arriving before playLive runs is already
        // dropped.
        isPreparePlaying = true;
        new VRunnable(TAG+"_toLive") {
            @Override
            public void vrun() {
                playLive(mLib, curConnectDev);
            }
            
            private void playLive(TcpTextureViewMediaPlayer player, Device device) {
                if(isFinishing()) 
                    return;
                
                try {
                    // The device is told a preview is open before the player is configured.
                    AppLib.getInstance().devMgr.sendPreViewStatus(device, 1);
                    // The port, parent size and zoom mode are set before setMediaPath; exceptions
                    // are logged inside playLive, so they do not escape vrun.
                    player.init();
                   
                    player.setAvDataPort(device.avDataPort);
                    player.setSurfaceParentWidth(previewParamWidth);
                    player.setSurfaceParentHeight(previewParamHeight);
                    player.updateZoomMode();
                    player.setMediaPath(device.ipAddrStr);
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
            }
            
            @Override
            protected void onEnd() {
            if (isFistInit) {
                    // SystemClock.sleep blocks whichever thread runs onEnd for 500 ms on the first
                    // start only.
                    SystemClock.sleep(500);
                    isFistInit = false;
            }
            isPreparePlaying = false;
            // Checked after every start, so the guide appears once the preview runs unless the
            // device's guide flag is set.
            showAddDeviceGuideCase();
            }
        }.start();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.snapshot_btn:
                onActionSnapshot();
                break;
            case R.id.iv_record:
                startActivity(new Intent(HicarMainActivity.this, SdcardErrorHelpActivity.class));
                break;
            case R.id.try_connect:
                toPlaylive();
                break;
            case R.id.drive_des:
                startActivity(new Intent(HicarMainActivity.this, HicarDriveActivity.class));
                break;
            case R.id.album_img:
                startActivity(new Intent(HicarMainActivity.this, HicarAlbumIntoActivity.class));
                break;
            case R.id.setting_img:
                startActivity(new Intent(HicarMainActivity.this, HicarSettingDeviceActivity.class));
                break;
            case R.id.gaide_button:
            	// Hides the guide and stores a per-device flag built from macAddr, the same key
            	// showAddDeviceGuideCase reads, so the guide does not show again for that device.
            	gaideAllLayout.setVisibility(View.INVISIBLE);
            	if(curConnectDev!=null){
            	    String key=String.format("hicar_add_device_guide%s_tagboolean", curConnectDev.macAddr);
            		VParams.putParam(key, true);
            	}
            	break;
            default:
                break;
        }
    }
    
    public void updateOnlineState() {
        // Resets the connect button text and hides the connect layout and the unconnected
        // background with no check of the connection state.
        connectBtn.setText(R.string.home_connect_preview);
        connectLayout.setVisibility(View.INVISIBLE);
        snapshotView.setImageResource(R.drawable.hicar_picture_btn);
        previewBgimg.setVisibility(View.INVISIBLE);
    }
    
    public void updateSnapshotBtn() {
        snapshotView.setImageResource(onActionSnapshotClick ? R.drawable.hicar_pictrue_pre : R.drawable.hicar_picture_btn);
    }
    
    public void onActionSnapshot() {
        // Ignored while a snapshot is running or the device is not connected; curConnectDev is
        // dereferenced and must be set.
        if(onActionSnapshotClick ||
           !curConnectDev.isConnected)
            return;
        onActionSnapshotClick = true;
        updateSnapshotBtn();
        snapshoot(snapshotCallback);
    }
    
    VCallBack snapshotCallback = new VCallBack() {
        
        @Override
        public Object callBack(final Object param) {
            // Called on the main thread, posted by snapshoot's onEnd; param is the saved VImage or
            // null on any failure.
            if(isFinishing()) 
                return param;
            
            // Failure path resets the flag at once; the success path resets it only when the
            // thumbnail animation ends.
            if(param == null) {
                VToast.makeLong(R.string.snapshot_failed);
                onActionSnapshotClick = false;
                updateSnapshotBtn();
            }
            else {
                VImage vImage = (VImage)param;
                // Cancels a pending hide so an earlier snapshot's timer cannot hide this thumbnail
                // early.
                mainHandler.removeCallbacks(snapshootTask);
                AnimationSet snapAnim = new AnimationSet(false);
                // Scale factors make the thumbnail start at the preview's size and shrink to its
                // own size over 200 ms, pivoted at its bottom-right corner; a 1920x1080 preview
                // and a 320x180 thumbnail start at 6x in both directions.
                float scaleWidth = mSurfaceView.getWidth() * 1.0f / ivSnapshotThumb.getWidth();
                float scaleHeight = mSurfaceView.getHeight() * 1.0f / ivSnapshotThumb.getHeight();
                ScaleAnimation anim = new ScaleAnimation(scaleWidth, 1, scaleHeight, 1, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 1);
                anim.setDuration(200);
                snapAnim.addAnimation(anim);
                snapAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        
                    }
                    
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        
                    }
                    
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        onActionSnapshotClick = false;
                        updateSnapshotBtn();
                    }
                });
                ivSnapshotThumb.setAnimation(snapAnim);
                ivSnapshotThumb.setVisibility(View.INVISIBLE);
                // The VImage is kept on the view under its own id as the tag key.
                ivSnapshotThumb.setTag(ivSnapshotThumb.getId(), vImage);
                ivSnapshotThumb.setVisibility(View.VISIBLE);
                ivSnapshotThumb.setImageDrawable(new BitmapDrawable(getResources(), vImage.getLocalUrl()));
                // The thumbnail hides 2 s after it appears.
                mainHandler.postDelayed(snapshootTask, 2 * 1000);
                VLog.v(TAG, "snapshoot success:" + vImage.getLocalUrl());
            }
            return param;
        }
    };
    
    public void snapshoot(final VCallBack callback) {
        // Created once and reused; it gives a 14-digit timestamp so each snapshot gets a new name
        // unless two are taken within one second.
        if (format == null) {
            format = new SimpleDateFormat("yyyyMMddHHmmss");
        }
        new VRunnable(TAG+"_snapshoot") {
            // These initializers run when the VRunnable is constructed on the calling thread, so
            // the name, local path and device URL are fixed at call time and share one file name.
            VImage savedImage = null;
            String fileName = "A_" + format.format(new Date()) + ".jpg";
            String filePath = StorageMgr.getTrunkPath(curConnectDev, 0)
                    + fileName;
            String fileUrl = "http://"+curConnectDev.ipAddrStr+":"+NetworkContast.HTTP_PORT+"/" + fileName;
            
            @Override
            protected void onEnd() {
                // The result is handed to the main thread and dropped if the activity is
                // finishing.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing())
                            return;
                        
                        callback.callBack(savedImage);
                    }
                });
            }
            
            @Override
            public void vrun() {
                HttpDownloader downloader = new HttpDownloader(true, 1*25);
                downloader.bandwidthMode = 1;
                DownloadProgressListener listener = new DownloadProgressListener() {
                    
                    @Override
                    public void onStopped(String msg) {
                        
                    }
                    @Override
                    public void onStart(long fileSize) {
                        VLog.v(TAG, "snapshoot;download capture img onStart");
                    }
                    
                    @Override
                    public void onFinish(String downloadPath) {
                        VLog.v(TAG, "snapshoot;download capture img onFinish");
                    }
                    
                    @Override
                    public void onDownloadSize(long fileSize) {
                    }
                    
                    @Override
                    public void onDownError(TransportException e) {
                        VLog.v(TAG, "snapshoot;download capture img onDownError");
                        // Deleting the partial file makes the exists check below fail, so
                        // savedImage stays null and the callback shows the failure toast.
                        FileUtils.deleteFile(filePath);
                    }
                    
                    @Override
                    public boolean isInterrupt() {
                        // Never asks the download to stop early.
                        return false;
                    }
                };
                try {
                    File imgFile = new File(filePath);
                    downloader.downloadFile(fileUrl, imgFile, listener,
                            true);
                    // Only a file that exists after the download is registered with localResMgr;
                    // its result is cast to VImage and other listeners are then notified.
                    if (imgFile.exists()) {
                        savedImage = (VImage) AppLib.getInstance().localResMgr
                                .saveDownFile(imgFile, false, curConnectDev);
                        AppLib.getInstance().localResMgr.notifyMessage(
                                197892, null);
                    }
                } catch (Exception e) {
                    VLog.e(TAG, e);
                }
            }
        }.start();
        
    }
    
    private Runnable snapshootTask = new Runnable() {
        
        @Override
        public void run() {
            // Posted 2 s after a successful snapshot; removed again if another snapshot succeeds
            // first.
            ivSnapshotThumb.setVisibility(View.INVISIBLE);
        }
    };
    
    @Override
    public boolean msgArrival(int msgId, Object arg1) {
        switch (msgId) {
        // Both ids are registered on alarmMgr; the loop is restarted with one pending tick, the
        // same way LIVE_STARTED does.
        case 327936:
        case 327937:
            mainHandler.removeMessages(MSG_SHOW_RECORD);
	        mainHandler.sendEmptyMessage(MSG_SHOW_RECORD);
            break;
            
        case 459009:
        	// discoverNewVersion runs unless UpdateMgr.isLower returns true for the current
        	// device's displayVersion and version.
        	if(!UpdateMgr.isLower(AppLib.getInstance().devMgr.getCurConnectDev().displayVersion, AppLib.getInstance().devMgr.getCurConnectDev().version)){
        	   discoverNewVersion();
        	}
        	break;
        
        case 143410:
            VToast.makeLong(R.string.device_auth_fail);
            break;
        case 264193:
            VToast.makeLong(R.string.other_user_login_this_exit);
            break;
        case 197634:
                // After a download finishes, automatic downloading starts again only for an
                // auto-download device when the last download was manual; clearing the flag first
                // keeps it from starting twice.
                if(curConnectDev!= null && curConnectDev.isAutoDown && DeviceDownloadMgr.isManualDownload){
					VLog.v(TAG, "downfile finish,aotu down start");
					DeviceDownloadMgr.isManualDownload = false;
					AppLib.getInstance().localResMgr.downMgr.start(null);
				}
            break;
        default:
            break;
        }
        // Every id is passed on to the parent class; the return value is always false.
        super.msgArrival(msgId, arg1);
        return false;
    }

    @Override
    public void connected(Device device) {
        // toPlaylive touches views, so it is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toPlaylive();
            }
        });
    }

    @Override
    public void disconnected(Device device) {
    }

    private void discoverNewVersion() {
		// Opens the update screen only if this activity is the current one recorded in onResume.
		if (VApplication.getApplication().curActivity instanceof HicarMainActivity) {			
			startActivity(new Intent(HicarMainActivity.this, HicarUpdateDeviceActivity.class));
		}
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		
    	@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
    		// Taps toggle the menu only while the player exists and the device is connected;
    		// otherwise the event is not consumed.
    		if(mLib!=null&&curConnectDev != null&&curConnectDev.isConnected) {
    			VLog.v(TAG, "onSingleTapConfirmed");
    			menuLayout.setVisibility(menuLayout.getVisibility()==View.VISIBLE?View.INVISIBLE:View.VISIBLE);
    			return true;
    		}
			return false;
		}
    	@Override
		public boolean onDoubleTap(MotionEvent e) {
    		if(mLib!=null&&curConnectDev != null&&curConnectDev.isConnected) {
    			// Toggling full screen recomputes the preview size, pushes it to the player and
    			// the surface, and stores the flag for the next onCreate.
    			isFullScrren = !isFullScrren;
    			VLog.v(TAG, "onDoubleTap isFullScrren:" +isFullScrren);
    			initScreen();
                mLib.setSurfaceParentWidth(previewParamWidth);
                mLib.setSurfaceParentHeight(previewParamHeight);
                surfaceViewParams.width = previewParamWidth;
                surfaceViewParams.height = previewParamHeight;
                mSurfaceView.setLayoutParams(surfaceViewParams);
                mSurfaceView.postInvalidateDelayed(10);
                VParams.putParam("screen_full_tagboolean", isFullScrren);
                // Entering full screen hides the hint after 3 s and reapplies the saved pan;
                // leaving it hides the hint at once, and adapt24_9 has already zeroed the margins.
                if (isFullScrren){
                	mainHandler.sendEmptyMessageDelayed(MSG_MOVE_VIEW, MMOVE_VIEW_TIME);
        	        if (curMargin!=0)
        	        	 mainHandler.sendEmptyMessageDelayed(MSG_UPDATE_VIEW, 50);
    			}else{
    				mainHandler.sendEmptyMessage(MSG_MOVE_VIEW);
    			}
                return true;
    		}
            return false;
    	}
    	
    	@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
    		// Panning exists only in full screen, where the preview is larger than the screen.
    		if(!isFullScrren) {
                return false;
            }
    		if(mLib!=null&&curConnectDev != null&&curConnectDev.isConnected){
    			// A one-finger scroll is still consumed while connected but does not move the
    			// preview.
    			if(isDoublePoint){
    			    onScrollMoveView(distanceX, distanceY);
    			}
    			return true;
    		}
			return false;
    	}
    };
    
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		VLog.v(TAG, "onTouchEvent event:" +event.getAction());
		// second pointer down / up, or all pointers up
		if (event.getAction()==MotionEvent.ACTION_POINTER_2_DOWN){
			isDoublePoint=true;
		}else if(event.getAction()==MotionEvent.ACTION_POINTER_2_UP||event.getAction()==MotionEvent.ACTION_UP){
			isDoublePoint=false;
		}
		// Every touch goes to the detector when it exists; its result replaces the default
		// handling.
		if (gestureDetector != null) {
            return gestureDetector.onTouchEvent(event);
        }
		return super.onTouchEvent(event);
	}
    
    private void initScreen(){
    	// adapt24_9 sets moveDistance only in full screen, so outside it the previous value stays;
    	// a screen taller than the full-screen preview gives a negative value, also forced to 1
    	// here.
    	adapt24_9();
    	if(moveDistance<=0)
    		moveDistance=1;
        curMargin=getDataScreenMagin();
	}
    
    private void adapt24_9 () {
	    float RecordTv_text_size = 38;//文字大小
	    float MoveViewTv_text_size = 42;//文字大小
	    float MoveViewTv_padding = 20;//margin
	    // Applies the 24:9 drawables and scaled sizes with no check of the screen ratio; the pan
	    // code checks the ratio to pick an axis.
	    osdCover.setBackgroundResource(R.drawable.hicar_menu_24_9_bg);
	    recordTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(RecordTv_text_size));
	    moveViewTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(MoveViewTv_text_size));
	    moveViewTv.setText(R.string.hicar_move_view_up_info);
	    int moveViewTvPadding = AdaptiveMgr.getInstance().getScaleheigth(MoveViewTv_padding);
	    moveViewTv.setPadding(moveViewTvPadding*2, moveViewTvPadding, moveViewTvPadding*2, moveViewTvPadding);
		AdaptiveMgr.setOldRelativeParamsSite(moveViewImg, 230, 98);
		AdaptiveMgr.setOldRelativeParamsSite(moveViewArea, 235, 132);
		moveViewImg.setBackgroundResource(R.drawable.hicar_gaide_kuang24_9);
		moveViewMargin=AdaptiveMgr.getInstance().getScaleheigth(35);
		RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) previewLayout.getLayoutParams();
		// The preview is centred, so in full screen it overflows the screen equally at the top and
		// bottom.
		params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		if(isFullScrren){
			// Example: a 2400x900 screen gives a 2400x1350 preview and moveDistance (1350-900)/2 =
			// 225.
			previewParamWidth=AdaptiveMgr.getInstance().screen_w;
			previewParamHeight=previewParamWidth*9/16;
			moveDistance=(previewParamHeight-AdaptiveMgr.getInstance().screen_h)/2;
		}else{
			// Example: a 720 px tall screen gives a 1280x720 preview; margins are zeroed so no pan
			// carries over.
			previewParamHeight=AdaptiveMgr.getInstance().screen_h;
			previewParamWidth=previewParamHeight*16/9;
			surfaceViewParams.topMargin=0;
			surfaceViewParams.leftMargin=0;
		}
		params.height= previewParamHeight;
		params.width= previewParamWidth;
	    // The menu width follows the preview width.
	    AdaptiveMgr.setOldRelativeParamsSite(menuLayout, previewParamWidth, AdaptiveMgr.WRAP_CONTENT);
	    previewLayout.setLayoutParams(params);
	    
	    AdaptiveMgr.setLinearParamsSite(albumImg, 146, 146);
	    AdaptiveMgr.setLinearParamsSite(settingImg, 146, 146);
	    LinearLayout.LayoutParams lparams=AdaptiveMgr.setLinearParamsSite(snapshotView, 136, 136);
	    
	    
	    lparams.leftMargin=AdaptiveMgr.getInstance().getScaleheigth(85);
	    lparams.rightMargin=lparams.leftMargin;

	    RelativeLayout.LayoutParams params1 = AdaptiveMgr.setOldRelativeParamsSite(recordView, 128, 36);
	    params1.leftMargin = AdaptiveMgr.getInstance().getScaleheigth(30);
	    params1.rightMargin = AdaptiveMgr.getInstance().getScaleheigth(30);
	    params1.topMargin=AdaptiveMgr.getInstance().getScaleheigth(30);
		connectBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(46));
	    RelativeLayout.LayoutParams gaideLayoutParams= AdaptiveMgr.setOldRelativeParamsSite(gaideLayout, AdaptiveMgr.MATCH_PARENT, AdaptiveMgr.WRAP_CONTENT);
	    gaideLayoutParams.bottomMargin=AdaptiveMgr.getInstance().getScaleheigth(100);
	    AdaptiveMgr.setLinearParamsSite(gaideOneImg, 266, 234);
	    AdaptiveMgr.setLinearParamsSite(gaideTwoImg, 266, 234);
	    AdaptiveMgr.setLinearParamsSite(gaideMoveImg, 266, 234);
	    LinearLayout.LayoutParams Gaideparams= AdaptiveMgr.setOldLinearParamsSite(gaideTwoLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
	    Gaideparams.leftMargin = AdaptiveMgr.getInstance().getScaleWight(190);
	    Gaideparams.rightMargin = AdaptiveMgr.getInstance().getScaleWight(190);
		int textSize=AdaptiveMgr.getInstance().getScaleheigth(42);
		gaideBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		int padding=AdaptiveMgr.getInstance().getScaleheigth(20);
		
		connectBtn.setPadding(4*padding,padding, 4*padding, padding);
		gaideBtn.setPadding(4*padding,padding, 4*padding, padding);
		gaideOneTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		gaideTwoTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		gaideMoveTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		previewBgimg.setBackgroundResource(R.drawable.hicar_home_bg24_9);
		gaideOneImg.setImageResource(R.drawable.hicar_home_gaide_one24_9);
		gaideTwoImg.setImageResource(R.drawable.hicar_home_gaide_two24_9);
		gaideMoveImg.setImageResource(R.drawable.hicar_home_gaide_move24_9);
		connectBtn.setMinWidth(AdaptiveMgr.getInstance().getScaleWight(500));
	}
    
    //增加了引导  
    private void showAddDeviceGuideCase(){
        // Called from the start VRunnable's onEnd, so the view change is posted to the UI thread;
        // curConnectDev must be set. The flag defaults to false, so the guide shows until the
        // guide button stores true for this macAddr.
        String formatkey=String.format("hicar_add_device_guide%s_tagboolean", curConnectDev.macAddr);
        boolean isFirst=(Boolean) VParams.getParam(formatkey, false);
        if (isFirst)
        	return;
        runOnUiThread(new Runnable() {
			@Override
			public void run() {
				gaideAllLayout.setVisibility(View.VISIBLE);
			}
		});
    }
    
    private int getDataScreenMagin(){
    	// One key for both pan axes and all devices; 0 when nothing was saved means no pan.
    	int margin=(Integer) VParams.getParam("screen_full_magin24_9_tagint", 0);
    	VLog.v(TAG, "getDataScreenMagin:" +margin );
    	return margin;
    }
    
    private void saveDataScreenMagin(int margin){
    	
    	VLog.v(TAG, "saveDataScreenMagin:"+margin);
    	VParams.putParam("screen_full_magin24_9_tagint", margin);
    }
}
