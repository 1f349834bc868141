/*
 * Shows and edits the settings of the device held by P2PManager, and runs an SD card format and a
 * version check for it. On create it binds the views and sizes them for the screen ratio. It then
 * queries the device parameters in the background and draws them through updateViews. Each option
 * click redraws its selection at once and saves one parameter through modifyDeviceParam;
 * paramsCallBack then either commits the value into params or redraws from params to undo it.
 * Format progress comes from a 500 ms timer together with devMgr result messages handled in
 * msgArrival.
 */
package com.bririrex.app.ui.hicar.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cam.ddpplugins5.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceParamInfo;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.sdk.bz.devmgr.service.DeviceService;
import com.bririrex.app.sdk.bz.statistics.StatisticsEvent;
import com.bririrex.app.sdk.bz.statistics.StatisticsMgr;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.sdk.utils.JsonUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VTimer;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.ui.hicar.AdaptiveMgr;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.p2p.P2PManager;
import com.bririrex.app.ui.util.widget.WAysnTask;
import com.bririrex.app.ui.util.widget.WeakTimerTask;
import com.bririrex.app.ui.widget.dialog.FileOperateProgressDialog;
import com.bririrex.app.ui.widget.dialog.HiCarToggleTipsDialog;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import java.text.MessageFormat;

import org.json.JSONObject;

/**
 * HiCar 设备设置界面
 */
public class HicarSettingDeviceActivity extends HicarAbsActivity
        implements View.OnClickListener, IDeviceStateListener, IMsgObserver {

    private static final String TAG = "HicarSettingDeviceActivity";

    /**
     * Private keyFunction tags for the two on/off switches. In this class the keyFunction codes
     * are only passed through modifyDeviceParam to paramsCallBack, which uses them to pick the
     * field to commit or redraw. They are never sent to the device, but they must stay distinct
     * from each other and from the public codes below.
     */
    private static final int ACTION_MICRO = 13;
    private static final int ACTION_OSD = 14;

    // 车机参数
    public static final int AI_ALGORITHM = 15;// ai报警
    /**
     * The remaining keyFunction codes, 6 to 11 plus AI_ALGORITHM at 15. Each option click pairs
     * one of them with the chosen option value when calling modifyDeviceParam, and paramsCallBack
     * switches on the code to decide what the value means. Renumbering them is harmless as long as
     * no two codes become equal.
     */
    public static final int AUTO_POWR_VIDEO = 11;
    public static final int BATTERY_PROTECT = 8;
    public static final int CAR_STATIC_PARKING = 6;
    public static final int COLLISION_SENSITIVITY_ADJUST = 9;
    public static final int RECORD_DURATION = 7;
    public static final int RELATED_VIDEO = 10;
    /**
     * Setting rows bound in init. The adapt methods give them fixed heights per screen ratio, and
     * several of them take this activity as their click listener.
     */
    private RelativeLayout autoconnectLayout, devicesLayout, aboutLayout, microLayout, osdLayout, checkLayout,
            downVerLayout, helpLayout, formatLayout, rlAutoDownload;
    /**
     * Option buttons in this list are plain TextViews whose selected state marks the current
     * choice. Each update method first clears every button of its group and then selects at most
     * one, so a group never shows two selections.
     */
    private TextView autoconnectTitle, devicesTitle, aboutTitle, microTitle, algorithmTitle, gsensorTitle, formatTitle,
            parking15Title, relatedVidoTitle, videoDurationTitle, batteryTitle, aiAlgorithmHight,
            aiAlgorithmLow, aiAlgorithmOff, carStallSuoshi, carStallNormal, carStallSleep, batteryProtectHigth,
            batteryProtectMiddle, batteryProtectLow, sensorHight, sensorMiddle, sensorLow, sensorOff, relatedClose,
            related10, related20, related30, powerMode15min, powerMode1h, powerMode6h,
            powerMode24h, powerModeOff, videoDurationInfo, batteryInfo, gsensorInfo, algorithmInfo, versionTv;
    /**
     * Switch images that show on or off by swapping between the hicar_switch_on and
     * hicar_switch_off drawables. Click handlers draw the intended new state before the device
     * answers.
     */
    private ImageView wifiImgBtn, arrowDev, arrowAbout, arrowFormat, micaroImg, osdImg, autoDownImg, aotuoPowrImg;
    private TextView tabApp, tabCommon, tabPark;
    private LinearLayout allLayout, recordLayout1, recordLayout2;
    /**
     * Containers whose visibility follows the queried parameters: aiInstallLayout is hidden for a
     * negative AI sensitivity, and recordDurationLayout and batteryProtectLayout are shown or
     * hidden by the show methods below.
     */
    private View tabCommonLayout, tabParkLayout, aiInstallLayout, batteryProtectLayout, recordDurationLayout;
    private RelativeLayout aotuoPowrLayout;
    /**
     * Created and shown when the version check row is clicked, and dismissed when message 459011
     * arrives in msgArrival.
     */
    private WaitingDialog versionCheckDialog;
    private ImageView checkNewFlg;
    private ImageView ivAutoDownload;
    private TextView tvAppStorageManager1;
    private TextView tvAppStorageManager5;
    private TextView tvAppStorageManager10;
    private TextView tvAppStorageManager999;
    private TextView mTvTitle;
    /**
     * 50,000 ms of simulated progress, split into 100 timer steps: startFormatTimer uses a period
     * of 50000 / 100 = 500 ms. After the step that reaches 100, the timer decides between success
     * and failure if no result message has ended the format first.
     */
    private static final int STORAGE_FORMAT_PROGRESS_DURATION = 50 * 1000;

    /**
     * Non-null only while format progress is running. stopFormatTimer cancels it, sets it to null
     * and resets the progress counter.
     */
    private VTimer mStorageFormatTimer;
    /**
     * Created in storageFormat's onPreExecute. It is set back to null by the dismiss-timeout
     * callbacks of formatSuccess and formatFailure, so the null checks elsewhere guard against a
     * dialog that has already closed.
     */
    private FileOperateProgressDialog mStorageFormatDialog;
    /**
     * Set to true by message 263171. The timer's last tick reads it to choose between
     * formatSuccess and formatFailure.
     */
    private boolean mIsFormatSuccess;
    /**
     * Tick counter for the format timer. Each tick post-increments it, values 0 to 99 are shown as
     * percent, and 100 ends the run; stopFormatTimer puts it back to 0.
     */
    private int mFormatProgress;

    /**
     * Recomputed by showParkingLayout: false when parkingModeACC is empty, otherwise a copy of
     * mDevice.isConnectACC. When true, it switches the parking title text and the label of the
     * last record-duration button.
     */
    private boolean isConnectACC = false;
    /**
     * The three fields below are set in initData. params is assigned mDevice.params, so it refers
     * to the same object, and any write through params changes the device's own parameter object.
     */
    private DeviceService mDevMgr;
    private DeviceParamInfo params;
    private Device mDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init must run before initScreen and initData, because both of those read the view fields
        // it binds. The statistics event is sent once per creation.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hicar_setting_device_activity_layout);

        init();
        // 根据屏幕动态调整
        initScreen();
        initData();
        // 统计
        StatisticsMgr.getInstance().statisticEvent(StatisticsEvent.MORE, this);
    }

    /**
     * Binds every view by id and sets this activity as the click listener, so onClick receives all
     * rows, switches and option buttons. It also registers for two devMgr messages and for device
     * state callbacks; onDestroy removes these registrations.
     */
    private void init() {
        View title = findViewById(R.id.title_back_layout);
        // The title bar is passed to AdaptiveMgr for ratio-based sizing, and then the same view is
        // looked up again to attach the back click.
        AdaptiveMgr.getInstance().initTitleScreen((ViewGroup) title);
        findViewById(R.id.title_back_layout).setOnClickListener(this);
        allLayout = (LinearLayout) findViewById(R.id.all_layout);
        tabCommonLayout = findViewById(R.id.tab_commont_layout);
        tabParkLayout = findViewById(R.id.tab_parking_layout);
        tabApp = (TextView) findViewById(R.id.app_tab_text);
        tabCommon = (TextView) findViewById(R.id.baseset_tab_text);
        tabPark = (TextView) findViewById(R.id.park_tab_text);
        autoconnectLayout = (RelativeLayout) findViewById(R.id.hicar_auto_layout);
        devicesLayout = (RelativeLayout) findViewById(R.id.connect_layout);
        // The device row is hidden on creation, but the adapt methods still size it.
        devicesLayout.setVisibility(View.GONE);
        aboutLayout = (RelativeLayout) findViewById(R.id.about_layout);
        microLayout = (RelativeLayout) findViewById(R.id.micro_layout);
        formatLayout = (RelativeLayout) findViewById(R.id.format_layout);
        osdLayout = (RelativeLayout) findViewById(R.id.osd_layout);
        checkLayout = (RelativeLayout) findViewById(R.id.check_layout);
        checkNewFlg = (ImageView) findViewById(R.id.check_new_flg);
        downVerLayout = (RelativeLayout) findViewById(R.id.down_ver_layout);
        versionTv = (TextView) findViewById(R.id.version_text);
        helpLayout = (RelativeLayout) findViewById(R.id.help_layout);
        autoconnectTitle = (TextView) findViewById(R.id.auto_connect);
        devicesTitle = (TextView) findViewById(R.id.device_text);
        aboutTitle = (TextView) findViewById(R.id.about_text);
        microTitle = (TextView) findViewById(R.id.micro_text);
        algorithmTitle = (TextView) findViewById(R.id.algorithm_text);
        gsensorTitle = (TextView) findViewById(R.id.gsensor_text);
        algorithmInfo = (TextView) findViewById(R.id.algorithm_info);
        gsensorInfo = (TextView) findViewById(R.id.gsensor_info);
        formatTitle = (TextView) findViewById(R.id.format_text);
        parking15Title = (TextView) findViewById(R.id.parking_video_text);
        relatedVidoTitle = (TextView) findViewById(R.id.related_text);
        videoDurationTitle = (TextView) findViewById(R.id.video_duration_text);
        videoDurationInfo = (TextView) findViewById(R.id.video_duration_info);
        batteryTitle = (TextView) findViewById(R.id.battery_text);
        batteryInfo = (TextView) findViewById(R.id.battery_info);
        arrowDev = (ImageView) findViewById(R.id.device_arrow);
        arrowAbout = (ImageView) findViewById(R.id.about_arrow);
        arrowFormat = (ImageView) findViewById(R.id.format_arrow);
        // aiAlgorithm
        aiInstallLayout = findViewById(R.id.algorithm_layout);
        aiAlgorithmHight = (TextView) findViewById(R.id.ai_algorithm_hight);
        aiAlgorithmLow = (TextView) findViewById(R.id.ai_algorithm_low);
        aiAlgorithmOff = (TextView) findViewById(R.id.ai_algorithm_off);
        // sensor
        sensorHight = (TextView) findViewById(R.id.sensor_hight);
        sensorMiddle = (TextView) findViewById(R.id.sensor_middle);
        sensorLow = (TextView) findViewById(R.id.sensor_low);
        sensorOff = (TextView) findViewById(R.id.sensor_off);
        // relate
        relatedClose = (TextView) findViewById(R.id.related_close);
        related10 = (TextView) findViewById(R.id.related_10);
        related20 = (TextView) findViewById(R.id.related_20);
        related30 = (TextView) findViewById(R.id.related_30);
        wifiImgBtn = (ImageView) findViewById(R.id.wifi_btn);
        micaroImg = (ImageView) findViewById(R.id.micro_img);
        osdImg = (ImageView) findViewById(R.id.osd_img);
        autoDownImg = (ImageView) findViewById(R.id.down_ver_img);

        aotuoPowrImg = (ImageView) findViewById(R.id.aotuo_powr_img);

        aotuoPowrLayout = (RelativeLayout) findViewById(R.id.auto_powr_layout);
        // park
        carStallSuoshi = (TextView) findViewById(R.id.parking_video_mode_suoshi);
        carStallNormal = (TextView) findViewById(R.id.parking_video_mode_normal);
        carStallSleep = (TextView) findViewById(R.id.parking_video_mode_sleep);
        // record duration
        powerMode15min = (TextView) findViewById(R.id.record_video_mode_15);
        powerMode1h = (TextView) findViewById(R.id.record_video_mode_1);
        powerMode6h = (TextView) findViewById(R.id.record_video_mode_6);
        powerMode24h = (TextView) findViewById(R.id.record_video_mode_24);
        powerModeOff = (TextView) findViewById(R.id.record_video_mode_off);
        recordDurationLayout = findViewById(R.id.record_video_mode_layout);
        // power
        batteryProtectHigth = (TextView) findViewById(R.id.power_video_mode_hight);
        batteryProtectMiddle = (TextView) findViewById(R.id.power_video_mode_middle);
        batteryProtectLow = (TextView) findViewById(R.id.power_video_mode_low);
        batteryProtectLayout = findViewById(R.id.power_video_mode_layout);
        // 统一加载后两行
        recordLayout1 = (LinearLayout) findViewById(R.id.record_layout1);
        recordLayout2 = (LinearLayout) findViewById(R.id.record_layout2);

        rlAutoDownload = (RelativeLayout) findViewById(R.id.rl_auto_download);
        ivAutoDownload = (ImageView) findViewById(R.id.iv_auto_download);
        tvAppStorageManager1 = (TextView) findViewById(R.id.tv_app_storage_manager_1);
        tvAppStorageManager5 = (TextView) findViewById(R.id.tv_app_storage_manager_5);
        tvAppStorageManager10 = (TextView) findViewById(R.id.tv_app_storage_manager_10);
        tvAppStorageManager999 = (TextView) findViewById(R.id.tv_app_storage_manager_999);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText(R.string.activity_title_setting);

        // aiAlgorithm
        aiAlgorithmHight.setOnClickListener(this);
        aiAlgorithmLow.setOnClickListener(this);
        aiAlgorithmOff.setOnClickListener(this);
        aotuoPowrImg.setOnClickListener(this);
        // sensor
        sensorHight.setOnClickListener(this);
        sensorMiddle.setOnClickListener(this);
        sensorLow.setOnClickListener(this);
        sensorOff.setOnClickListener(this);
        // relate
        relatedClose.setOnClickListener(this);
        related10.setOnClickListener(this);
        related20.setOnClickListener(this);
        related30.setOnClickListener(this);

        autoconnectLayout.setOnClickListener(this);
        micaroImg.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        formatLayout.setOnClickListener(this);
        osdImg.setOnClickListener(this);
        checkLayout.setOnClickListener(this);
        autoDownImg.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        // park
        carStallSuoshi.setOnClickListener(this);
        carStallNormal.setOnClickListener(this);
        carStallSleep.setOnClickListener(this);
        // record duration
        powerMode15min.setOnClickListener(this);
        powerMode1h.setOnClickListener(this);
        powerMode6h.setOnClickListener(this);
        powerMode24h.setOnClickListener(this);
        powerModeOff.setOnClickListener(this);
        // power
        batteryProtectHigth.setOnClickListener(this);
        batteryProtectMiddle.setOnClickListener(this);
        batteryProtectLow.setOnClickListener(this);

        ivAutoDownload.setOnClickListener(this);
        tvAppStorageManager1.setOnClickListener(this);
        tvAppStorageManager5.setOnClickListener(this);
        tvAppStorageManager10.setOnClickListener(this);
        tvAppStorageManager999.setOnClickListener(this);

        // sd 卡格式化成功 / 失败消息
        AppLib.getInstance().devMgr.register(263171, this);
        AppLib.getInstance().devMgr.register(263170, this);
        // Makes devMgr call connected and disconnected on this activity.
        AppLib.getInstance().devMgr.registerDeviceStateListener(this);
    }

    /**
     * The device comes from the P2PManager singleton and its params are used as loaded. Until
     * QueryDeviceParamTask finishes and calls updateViews, the option buttons and switches keep
     * their layout defaults, except the auto-download switch, which is drawn here.
     */
    private void initData() {
        mDevMgr = AppLib.getInstance().devMgr;
        mDevice = P2PManager.getInstance().device;
        params = mDevice.params;
        versionTv.setText(MessageFormat.format(getString(R.string.about_device_version), mDevice.displayVersion));
        // The task may finish this activity if both query attempts fail or the reply lacks
        // osd_switch.
        SystemUtils.asyncTaskExec(new QueryDeviceParamTask(this));
        // A disconnected device hides both setting tabs. The next line hides the parking tab in
        // every case, and showParkingLayout never makes it visible again.
        if (!mDevice.isConnected) {
            tabCommonLayout.setVisibility(View.GONE);
            tabParkLayout.setVisibility(View.GONE);
        }
        tabParkLayout.setVisibility(View.GONE);
        // The red flag is shown when updateMgr.isLower reports that the device displayVersion is
        // lower than the version in the cached update info. The check row's click refreshes that
        // info.
        checkNewFlg.setVisibility(AppLib.getInstance().updateMgr
                .isLower(P2PManager.getInstance().device.displayVersion,
                        AppLib.getInstance().updateMgr.getUpdateInfo().version) ? View.VISIBLE : View.GONE);
        // The auto-download switch is drawn only here and in toggleAutoDownload, because
        // updateViews does not touch it.
        ivAutoDownload.setImageResource(P2PManager.getInstance().device.isAutoDown
                ? R.drawable.hicar_switch_on : R.drawable.hicar_switch_off);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this activity as VApplication's curActivity on every resume, not only on
        // creation.
        VApplication.getApplication().curActivity = HicarSettingDeviceActivity.this;
    }

    @Override
    public void onClick(View view) {
        // Option cases share one pattern. If the clicked option already equals params, the method
        // returns and nothing is sent. Otherwise it redraws the selection ahead of the reply and
        // calls modifyDeviceParam with a keyFunction and a value. paramsCallBack commits that
        // value on success or redraws from params on failure, so params always holds the last
        // confirmed state.
        GeneralParam param = null;
        switch (view.getId()) {
            case R.id.title_back_layout:
                finish();
                break;
            case R.id.micro_img:
                // The switch is drawn as the opposite of the confirmed isOpenMIC. For example,
                // with isOpenMIC false it sends "on" and shows on, and on success paramsCallBack
                // flips isOpenMIC to true. The value -1 is unused because toggles flip instead of
                // storing a value.
                param = new GeneralParam.Builder().param("mic_switch", !params.isOpenMIC ? "on" : "off").build();
                micaroImg.setImageResource(
                        !params.isOpenMIC ? R.drawable.hicar_switch_on : R.drawable.hicar_switch_off);
                modifyDeviceParam(ACTION_MICRO, param, -1);
                break;
            case R.id.about_layout:
                startActivity(new Intent(this, HicarAboutActivity.class));
                break;
            case R.id.osd_img:
                // videoOsd uses 1 for on; 0 (na) and 2 (off) both count as off, so a click from
                // either of those sends "on".
                param = new GeneralParam.Builder().param("osd_switch", params.videoOsd != 1 ? "on" : "off").build();
                osdImg.setImageResource(
                        params.videoOsd != 1 ? R.drawable.hicar_switch_on : R.drawable.hicar_switch_off);
                modifyDeviceParam(ACTION_OSD, param, -1);
                break;
            case R.id.ai_algorithm_hight:
                // AI sensitivity codes are 2 for high, 1 for low and 0 for off, matching the
                // mapping in queryParams. The early return keeps a click on the already-selected
                // button from sending a save.
                if (params.aiAlgorithmSensitivity == 2) {
                    return;
                }
                param = new GeneralParam.Builder().param("ai_algorithm_sensitivity", "high").build();
                updateAialgorithm(2);
                modifyDeviceParam(AI_ALGORITHM, param, 2);
                break;
            case R.id.ai_algorithm_low:
                if (params.aiAlgorithmSensitivity == 1) {
                    return;
                }
                param = new GeneralParam.Builder().param("ai_algorithm_sensitivity", "low").build();
                updateAialgorithm(1);
                modifyDeviceParam(AI_ALGORITHM, param, 1);
                break;
            case R.id.ai_algorithm_off:
                if (params.aiAlgorithmSensitivity == 0) {
                    return;
                }
                param = new GeneralParam.Builder().param("ai_algorithm_sensitivity", "off").build();
                updateAialgorithm(0);
                modifyDeviceParam(AI_ALGORITHM, param, 0);
                break;
            case R.id.sensor_off:
                // gsensor_mode is sent as a number, not a string. The off button maps to 3, low to
                // 2, middle to 1 and high to 0, the same order updateSensor uses to select
                // buttons.
                if (params.gSensor == 3) {
                    return;
                }
                param = new GeneralParam.Builder().param("gsensor_mode", 3).build();
                updateSensor(3);
                modifyDeviceParam(COLLISION_SENSITIVITY_ADJUST, param, 3);
                break;
            case R.id.sensor_low:
                if (params.gSensor == 2) {
                    return;
                }
                param = new GeneralParam.Builder().param("gsensor_mode", 2).build();
                updateSensor(2);
                modifyDeviceParam(COLLISION_SENSITIVITY_ADJUST, param, 2);
                break;
            case R.id.sensor_middle:
                if (params.gSensor == 1) {
                    return;
                }
                param = new GeneralParam.Builder().param("gsensor_mode", 1).build();
                updateSensor(1);
                modifyDeviceParam(COLLISION_SENSITIVITY_ADJUST, param, 1);
                break;
            case R.id.sensor_hight:
                if (params.gSensor == 0) {
                    return;
                }
                param = new GeneralParam.Builder().param("gsensor_mode", 0).build();
                updateSensor(0);
                modifyDeviceParam(COLLISION_SENSITIVITY_ADJUST, param, 0);
                break;
            case R.id.related_close:
                // The current selection is recomputed from the before/after pair instead of being
                // stored, so a pair such as (5,10) reads as index 0 and makes this close click a
                // no-op.
                if (initFetchVideoModeNew(mDevice.params) == 0) {
                    return;
                }
                // Index 0 gives the pair {0,0}; both event_before_time and event_after_time are
                // sent together in one GeneralParam.
                int[] time = getFetchVideoModeValueNew(0);
                String[] strIds = new String[]{"event_before_time", "event_after_time"};
                Integer[] values = new Integer[]{time[0], time[1]};
                updateRelatedVidio(0);
                param = new GeneralParam.Builder().params(strIds, values).build();
                modifyDeviceParam(RELATED_VIDEO, param, 0);
                break;
            case R.id.related_10:
                if (1 == initFetchVideoModeNew(mDevice.params)) {
                    return;
                }
                // Index 1 gives {5,5}, so the device receives 5 for both the before and the after
                // time.
                int[] time10 = getFetchVideoModeValueNew(1);
                String[] strIds10 = new String[]{"event_before_time", "event_after_time"};
                Integer[] params10 = new Integer[]{time10[0], time10[1]};
                updateRelatedVidio(1);
                param = new GeneralParam.Builder().params(strIds10, params10).build();
                modifyDeviceParam(RELATED_VIDEO, param, 1);
                break;
            case R.id.related_20:
                if (2 == initFetchVideoModeNew(mDevice.params)) {
                    return;
                }
                // Index 2 gives {10,10}. On success paramsCallBack writes 10 into both eventBefore
                // and eventAfter.
                int[] time20 = getFetchVideoModeValueNew(2);
                String[] strIds20 = new String[]{"event_before_time", "event_after_time"};
                Integer[] params20 = new Integer[]{time20[0], time20[1]};
                updateRelatedVidio(2);
                param = new GeneralParam.Builder().params(strIds20, params20).build();
                modifyDeviceParam(RELATED_VIDEO, param, 2);
                break;
            case R.id.related_30:
                if (3 == initFetchVideoModeNew(mDevice.params)) {
                    return;
                }
                // Index 3 gives {15,15}, the largest pair that getFetchVideoModeValueNew knows.
                int[] time30 = getFetchVideoModeValueNew(3);
                String[] strIds30 = new String[]{"event_before_time", "event_after_time"};
                Integer[] params30 = new Integer[]{time30[0], time30[1]};
                updateRelatedVidio(3);
                param = new GeneralParam.Builder().params(strIds30, params30).build();
                modifyDeviceParam(RELATED_VIDEO, param, 3);
                break;
            case R.id.format_layout:
                // Formatting requires a connected device. A format already in progress, marked by
                // resStatis.isSDcardFormating, is refused with the format-fail toast instead of
                // starting a second one.
                if (mDevice == null || !mDevice.isConnected) {
                    VToast.makeLong(R.string.comm_msg_device_connect);
                    return;
                }

                if (!mDevice.resStatis.isSDcardFormating) {
                    handleFormatSDCard();
                } else {
                    VToast.makeLong(R.string.storage_msg_dev_sdcard_format_fail);
                }
                break;// 车辆静止时录像模式
            case R.id.parking_video_mode_suoshi:
                // Parking has two schemes chosen by parkingModeACC. When it is empty, the device
                // uses the parking_mode_switch on/off, where parkingMode 1 is on and 2 is off. The
                // saved value is that code, while updateParking takes the button index (0 for this
                // button). On success paramsCallBack stores the code directly.
                if (StringUtils.isEmpty(params.parkingModeACC)) {
                    if (params.parkingMode == 1) {
                        return;
                    }
                    param = new GeneralParam.Builder().param("parking_mode_switch", "on").build();
                    updateParking(0);
                    modifyDeviceParam(CAR_STATIC_PARKING, param, 1);
                    return;
                }
                // With a non-empty parkingModeACC, parking_status strings are used.
                // getCarStallMode maps timelapse, normal and hibernate to 0, 1 and 2, and the same
                // index is both drawn and saved.
                if (getCarStallMode() == 0) {
                    return;
                }
                param = new GeneralParam.Builder().param("parking_status", "timelapse").build();
                updateParking(0);
                modifyDeviceParam(CAR_STATIC_PARKING, param, 0);
                break;
            case R.id.parking_video_mode_normal:
                if (StringUtils.isEmpty(params.parkingModeACC)) {
                    // In the switch scheme this button means off, code 2; it is drawn as index 1
                    // and saved as value 2.
                    if (params.parkingMode == 2) {
                        return;
                    }
                    param = new GeneralParam.Builder().param("parking_mode_switch", "off").build();
                    updateParking(1);
                    modifyDeviceParam(CAR_STATIC_PARKING, param, 2);
                    return;
                }
                if (getCarStallMode() == 1) {
                    return;
                }
                param = new GeneralParam.Builder().param("parking_status", "normal").build();
                updateParking(1);
                modifyDeviceParam(CAR_STATIC_PARKING, param, 1);
                break;
            case R.id.parking_video_mode_sleep:
                // This button has no switch-scheme branch and always sends parking_status
                // hibernate. In the switch scheme, showParkingLayout hides it. When a hibernate
                // save succeeds, showRecordDurationLayout hides the duration row.
                if (getCarStallMode() == 2) {
                    return;
                }
                param = new GeneralParam.Builder().param("parking_status", "hibernate").build();
                updateParking(2);
                modifyDeviceParam(CAR_STATIC_PARKING, param, 2);
                break;
            case R.id.record_video_mode_15://录像时长15min
                // parking_power_mgr takes 0 to 4 for the 15 min, 1 h, 6 h, 24 h and off buttons,
                // the same indices updateRecord selects.
                if (params.parkingPower == 0) {
                    return;
                }
                param = new GeneralParam.Builder().param("parking_power_mgr", 0).build();
                updateRecord(0);
                modifyDeviceParam(RECORD_DURATION, param, 0);
                break;
            case R.id.record_video_mode_1:
                if (params.parkingPower == 1) {
                    return;
                }
                param = new GeneralParam.Builder().param("parking_power_mgr", 1).build();
                updateRecord(1);
                modifyDeviceParam(RECORD_DURATION, param, 1);
                break;
            case R.id.record_video_mode_6:
                if (params.parkingPower == 2) {
                    return;
                }
                param = new GeneralParam.Builder().param("parking_power_mgr", 2).build();
                updateRecord(2);
                modifyDeviceParam(RECORD_DURATION, param, 2);
                break;
            case R.id.record_video_mode_24:
                if (params.parkingPower == 3) {
                    return;
                }
                param = new GeneralParam.Builder().param("parking_power_mgr", 3).build();
                updateRecord(3);
                modifyDeviceParam(RECORD_DURATION, param, 3);
                break;
            case R.id.record_video_mode_off:
                if (params.parkingPower == 4) {
                    return;
                }
                param = new GeneralParam.Builder().param("parking_power_mgr", 4).build();
                updateRecord(4);
                modifyDeviceParam(RECORD_DURATION, param, 4);
                break;
            case R.id.power_video_mode_hight:
                // powerGuardValue is a float. The codes 0, 1 and 2 stand for high, mid and low,
                // and the strings sent are high, mid and low to match the parsing in queryParams.
                if (params.powerGuardValue == 0) {
                    return;
                }
                param = new GeneralParam.Builder().param("power_guard_value", "high").build();
                updatepower(0);
                modifyDeviceParam(BATTERY_PROTECT, param, 0);
                break;
            case R.id.power_video_mode_middle:
                if (params.powerGuardValue == 1) {
                    return;
                }
                param = new GeneralParam.Builder().param("power_guard_value", "mid").build();
                updatepower(1);
                modifyDeviceParam(BATTERY_PROTECT, param, 1);
                break;
            case R.id.power_video_mode_low:
                if (params.powerGuardValue == 2) {
                    return;
                }
                param = new GeneralParam.Builder().param("power_guard_value", "low").build();
                updatepower(2);
                modifyDeviceParam(BATTERY_PROTECT, param, 2);
                break;
            case R.id.aotuo_powr_img:
                // Turning auto shutdown on (any value other than 1) saves at once. Turning it off
                // from 1 first asks through showAutoPowerDlg, whose confirm calls the same
                // toggleAutoPower.
                if (params.autoStaticShutdown != 1) {
                    toggleAutoPower();
                } else {
                    showAutoPowerDlg();
                }
                break;
            case R.id.check_layout:
                // Starts an update-info refresh and registers for 459011 only now, so msgArrival
                // sees that message only after this click. msgArrival unregisters again on the
                // first arrival.
                AppLib.getInstance().updateMgr.asynUpdateAllUpdateVerInfo();
                versionCheckDialog = WaitingDialog.createGeneralDialog(this, getString(R.string.comm_waiting));
                versionCheckDialog.show();
                // 版本信息查询结果消息
                AppLib.getInstance().updateMgr.register(459011, this);
                break;
            case R.id.down_ver_img:
                // This switch is local to the app: it flips the device object's flag and persists
                // it through devDao.update, without sending anything to the device.
                P2PManager.getInstance().device.isAutoDownFileOnBgRun = !P2PManager.getInstance().device
                        .isAutoDownFileOnBgRun;
                autoDownImg.setImageResource(P2PManager.getInstance().device.isAutoDownFileOnBgRun
                        ? R.drawable.hicar_switch_on : R.drawable.hicar_switch_off);
                AppLib.getInstance().devMgr.devDao.update(P2PManager.getInstance().device);
                break;
            case R.id.iv_auto_download:
                // Turning auto download on applies at once; turning it off first shows a
                // confirmation whose confirm runs toggleAutoDownload.
                if (!P2PManager.getInstance().device.isAutoDown) {
                    toggleAutoDownload();
                } else {
                    showAutoDownloadImageAndVideoDlg();
                }
                break;
            case R.id.tv_app_storage_manager_1:
                // Storage caps are indices 0 to 3. Choosing a smaller index than the current
                // localMaxStorage asks for confirmation first, while the current or a larger index
                // applies at once. For example, with localMaxStorage 2, tapping this button (0)
                // shows the dialog, but tapping the index-2 button applies directly.
                if (mDevice.localMaxStorage > 0) {
                    showStorageChangeDlg(0);
                } else {
                    updateMaxStorage(0);
                }
                break;
            case R.id.tv_app_storage_manager_5:
                if (mDevice.localMaxStorage > 1) {
                    showStorageChangeDlg(1);
                } else {
                    updateMaxStorage(1);
                }
                break;
            case R.id.tv_app_storage_manager_10:
                if (mDevice.localMaxStorage > 2) {
                    showStorageChangeDlg(2);
                } else {
                    updateMaxStorage(2);
                }
                break;
            case R.id.tv_app_storage_manager_999:
                // Index 3 is the top index, so no current value is larger and this choice never
                // asks.
                updateMaxStorage(3);
                break;
            case R.id.help_layout:
                startActivity(new Intent(this, HicarHelpActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Redraws the selection, stores the new index on the device, persists it through
     * devDao.update, and then calls localResMgr.deleteLocalFile for the P2PManager device. Both
     * the confirm dialog and the direct click paths end here.
     */
    private void updateMaxStorage(int storage) {
        updateStorage(storage);
        mDevice.localMaxStorage = storage;
        AppLib.getInstance().devMgr.devDao.update(mDevice);
        AppLib.getInstance().localResMgr.deleteLocalFile(P2PManager.getInstance().device);
    }

    /**
     * Flips isAutoDown on the shared device and persists it. It then sends liveMgr message 393473
     * with a null payload and redraws the switch from the new value.
     */
    private void toggleAutoDownload() {
        P2PManager.getInstance().device.isAutoDown = !P2PManager.getInstance().device.isAutoDown;
        AppLib.getInstance().devMgr.devDao.update(P2PManager.getInstance().device);
        AppLib.getInstance().liveMgr.notifyMessage(393473, null);
        ivAutoDownload.setImageResource(P2PManager.getInstance().device.isAutoDown ? R.drawable.hicar_switch_on
                : R.drawable.hicar_switch_off);
    }

    /**
     * Sends the opposite of the confirmed autoStaticShutdown (1 means on) and draws that state
     * ahead of the reply. Value -1 is unused because paramsCallBack flips the field on success and
     * redraws from it on failure.
     */
    private void toggleAutoPower() {
        GeneralParam param = new GeneralParam.Builder()
                .param("autoStaticShutdown", params.autoStaticShutdown != 1 ? "on" : "off").build();
        aotuoPowrImg
                .setImageResource(params.autoStaticShutdown != 1 ? R.drawable.hicar_switch_on : R.drawable.hicar_switch_off);
        // 自动关机
        modifyDeviceParam(AUTO_POWR_VIDEO, param, -1);
    }

    /**
     * Called from QueryDeviceParamTask.doPost after a successful query. It redraws every switch
     * and option group from params, then recomputes the parking, record-duration and battery rows,
     * and finally the storage buttons from mDevice.
     */
    private void updateViews() {
        micaroImg.setImageResource(params.isOpenMIC ? R.drawable.hicar_switch_on : R.drawable.hicar_switch_off);
        osdImg.setImageResource(params.videoOsd == 1 ? R.drawable.hicar_switch_on : R.drawable.hicar_switch_off);
        autoDownImg.setImageResource(mDevice.isAutoDownFileOnBgRun ? R.drawable.hicar_switch_on : R.drawable.hicar_switch_off);
        aotuoPowrImg.setImageResource(params.autoStaticShutdown == 1 ? R.drawable.hicar_switch_on : R.drawable.hicar_switch_off);
        // ai
        updateAialgorithm(params.aiAlgorithmSensitivity);
        updateSensor(params.gSensor);
        // The related index is derived from the before/after pair each time; it is not stored in
        // params.
        updateRelatedVidio(initFetchVideoModeNew(params));

        // showParkingLayout must run before the record row is drawn, because it sets isConnectACC,
        // which updateRecord reads for the off-button label.
        showParkingLayout();
        showRecordDurationLayout();
        showBatteryProtectLayout();

        updateStorage(mDevice.localMaxStorage);
    }

    /**
     * 描述：设置要初始化要显示的 time brfore after
     */
    public static int initFetchVideoModeNew(DeviceParamInfo p) {
        // Maps the before/after pair to a button index: (5,5) gives 1, (10,10) gives 2 and (15,15)
        // gives 3. The pair (0,0) and any other pair, such as (5,10), give 0, so an unmatched pair
        // shows as closed. This method and getFetchVideoModeValueNew are inverses only for these
        // four pairs.
        int vbe = 0;
        if (!(p.eventBefore == 0 && p.eventAfter == 0)) {
            if (p.eventBefore == 5 && p.eventAfter == 5) {
                vbe = 1;
            } else if (p.eventBefore == 10 && p.eventAfter == 10) {
                vbe = 2;
            } else if (p.eventBefore == 15 && p.eventAfter == 15) {
                vbe = 3;
            }
        }
        return vbe;
    }

    // ==========设备断开
    @Override
    public void connected(Device device) {

    }

    @Override
    public void disconnected(Device device) {
        // The view changes are posted to AppLib's globalHandler, so they run on that handler's
        // thread. A toast is shown and both setting tabs are hidden; the activity stays open.
        AppLib.getInstance().globalHandler.post(new Runnable() {
            @Override
            public void run() {
                VToast.makeLong(getString(R.string.device_msg_disconncet2));
                tabCommonLayout.setVisibility(View.GONE);
                tabParkLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Receives the outcome of one save: the keyFunction tag, faultNo (0 means saved) and the value
     * passed to modifyDeviceParam.
     */
    public interface SaveParamsCallBack {
        public void saveParamsCallBack(int keyFunction, int faultNo, int value);
    }

    /**
     * Keeps params as the last state confirmed by the device. A success commits the new value into
     * params; a failure leaves params alone and redraws the affected group from it, undoing the
     * optimistic redraw made in onClick.
     */
    private SaveParamsCallBack paramsCallBack = new SaveParamsCallBack() {
        @Override
        public void saveParamsCallBack(int keyFunction, int faultNo, int value) {
            if (faultNo == 0) {
                switch (keyFunction) {
                    case ACTION_MICRO:
                        // The two switches flip the confirmed value instead of storing the value
                        // argument (which is -1). This relies on the click having sent the
                        // opposite of the same field.
                        params.isOpenMIC = !params.isOpenMIC;
                        break;
                    case ACTION_OSD:
                        // 1 (on) becomes 2 (off), and any other code becomes 1. Only 1 is drawn
                        // as on.
                        params.videoOsd = params.videoOsd == 1 ? 2 : 1;
                        break;
                    case AI_ALGORITHM:
                        params.aiAlgorithmSensitivity = value;
                        break;
                    case COLLISION_SENSITIVITY_ADJUST:
                        params.gSensor = value;
                        break;
                    case RELATED_VIDEO:
                        // The index is turned back into a pair and written through mDevice.params,
                        // which is the same object as params. For example, value 2 stores
                        // eventBefore 10 and eventAfter 10.
                        int[] time = getFetchVideoModeValueNew(value);
                        mDevice.params.eventBefore = time[0];
                        mDevice.params.eventAfter = time[1];
                        break;
                    case AUTO_POWR_VIDEO:
                        // 1 becomes 2 and any other code becomes 1, the same pattern as the OSD
                        // flip.
                        params.autoStaticShutdown = params.autoStaticShutdown == 1 ? 2 : 1;
                        break;
                    case CAR_STATIC_PARKING:
                        // In the switch scheme, the stored value is the code 1 or 2. Otherwise the
                        // index 0 to 2 is turned into its parking_status string, and the duration
                        // row is re-evaluated because hibernate hides it.
                        if (StringUtils.isEmpty(params.parkingModeACC)) {
                            params.parkingMode = value;
                        } else {
                            updateCarStallMode(value);
                            showRecordDurationLayout();
                        }
                        break;
                    case RECORD_DURATION:
                        params.parkingPower = value;
                        break;
                    case BATTERY_PROTECT:
                        params.powerGuardValue = value;
                        break;
                    default:
                        break;
                }
            } else {
                // Failure branch: params still hold the old values, so each group is simply
                // redrawn from them.
                switch (keyFunction) {
                    case ACTION_MICRO:
                        micaroImg.setImageResource(
                                params.isOpenMIC ? R.drawable.hicar_switch_on : R.drawable.hicar_switch_off);
                        break;
                    case ACTION_OSD:
                        osdImg.setImageResource(
                                params.videoOsd == 1 ? R.drawable.hicar_switch_on : R.drawable.hicar_switch_off);
                        break;
                    case AI_ALGORITHM:
                        updateAialgorithm(params.aiAlgorithmSensitivity);
                        break;
                    case COLLISION_SENSITIVITY_ADJUST:
                        updateSensor(params.gSensor);
                        break;
                    case RELATED_VIDEO:
                        updateRelatedVidio(initFetchVideoModeNew(params));
                        break;
                    case AUTO_POWR_VIDEO:
                        aotuoPowrImg.setImageResource(params.autoStaticShutdown == 1 ? R.drawable.hicar_switch_on : R.drawable.hicar_switch_off);
                        break;
                    case CAR_STATIC_PARKING:
                        if (StringUtils.isEmpty(params.parkingModeACC)) {
                            // parkingMode 1 (on) maps back to button index 0, and any other code
                            // maps to index 1.
                            updateParking(params.parkingMode != 1 ? 1 : 0);
                        } else {
                            updateParking(getCarStallMode());
                        }
                        break;
                    case RECORD_DURATION:
                        updateRecord(params.parkingPower);
                        break;
                    case BATTERY_PROTECT:
                        // The float is cast to int; a voltage such as 12.5 becomes 12, but
                        // updatepower ignores the model argument when powerGuardValue is 5 or
                        // more.
                        updatepower((int) params.powerGuardValue);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * 设置单个参数
     */
    public void modifyDeviceParam(final int keyFunction, final GeneralParam param, final int value) {
        // The background step saves through devMgr.generalSaveParams and returns the reply's
        // faultNo. doPost shows a save-failed toast for any non-zero faultNo and then hands the
        // tag, faultNo and value to paramsCallBack for commit or undo.
        new VTask<Void, Integer>() {
            @Override
            protected Integer doBackground(Void v) {
                RspMsg msg = AppLib.getInstance().devMgr.generalSaveParams(mDevice, param);
                return msg.faultNo;
            }

            @Override
            protected void doPost(Integer faultNo) {
                if (faultNo != 0) {
                    VToast.makeShort(R.string.comm_msg_save_failed);
                }
                if (paramsCallBack != null) {
                    paramsCallBack.saveParamsCallBack(keyFunction, faultNo, value);
                }
            }
        };
    }

    /**
     * 描述：AI报警灵敏度
     */
    private void updateAialgorithm(int now) {
        // A negative value (the "na" reply maps to -1) hides the whole AI row and returns with
        // nothing selected. Values above 2 also leave every button cleared.
        aiAlgorithmHight.setSelected(false);
        aiAlgorithmLow.setSelected(false);
        aiAlgorithmOff.setSelected(false);

        if (now < 0) {
            aiInstallLayout.setVisibility(View.GONE);
            return;
        } else if (now == 2) {
            aiAlgorithmHight.setSelected(true);
        } else if (now == 1) {
            aiAlgorithmLow.setSelected(true);
        } else if (now == 0) {
            aiAlgorithmOff.setSelected(true);
        }
    }

    /**
     * 描述：碰撞感度
     */
    private void updateSensor(int now) {
        // A negative value (gsensor_mode missing from the reply defaults to -1) or a value above 3
        // leaves all four buttons unselected.
        sensorHight.setSelected(false);
        sensorMiddle.setSelected(false);
        sensorLow.setSelected(false);
        sensorOff.setSelected(false);
        if (now < 0) {
            return;
        }
        if (now == 0) {
            sensorHight.setSelected(true);
        } else if (now == 1) {
            sensorMiddle.setSelected(true);
        } else if (now == 2) {
            sensorLow.setSelected(true);
        } else if (now == 3) {
            sensorOff.setSelected(true);
        }
    }

    /**
     * 描述：关联视频
     */
    private void updateRelatedVidio(int now) {
        // Index 0 selects the close button; a negative index or one above 3 clears all four
        // buttons.
        relatedClose.setSelected(false);
        related10.setSelected(false);
        related20.setSelected(false);
        related30.setSelected(false);
        if (now < 0) {
            return;
        }
        if (now == 0) {
            relatedClose.setSelected(true);
        } else if (now == 1) {
            related10.setSelected(true);
        } else if (now == 2) {
            related20.setSelected(true);
        } else if (now == 3) {
            related30.setSelected(true);
        }
    }

    /**
     * 描述：数据转换view
     */
    public static int[] getFetchVideoModeValueNew(int vbe) {
        // Turns a button index into a {before, after} pair: 0 gives {0,0}, 1 gives {5,5}, 2 gives
        // {10,10} and 3 gives {15,15}. Any other index returns the freshly created array, whose
        // elements Java initialises to 0, so it matches index 0.
        int[] times = new int[2];
        if (vbe == 0) {
            times[0] = 0;
            times[1] = 0;
        } else if (vbe == 1) {
            times[0] = 5;
            times[1] = 5;
        } else if (vbe == 2) {
            times[0] = 10;
            times[1] = 10;
        } else if (vbe == 3) {
            times[0] = 15;
            times[1] = 15;
        }
        return times;
    }

    /**
     * The confirmation text depends on VerConstant.supportFormatReboot for this device. The
     * confirm color is set, and a back press cancels; only the confirm callback starts
     * storageFormat.
     */
    private void handleFormatSDCard() {
        String text = VerConstant.supportFormatReboot(mDevice) ? getString(
                R.string.storage_con_dev_sdcard_format_confirm_emmc)
                : getString(R.string.storage_con_dev_sdcard_format_confirm);
        SimpleDialog dialog = new SimpleDialog(HicarSettingDeviceActivity.this);
        dialog.setSimpleDes(text);
        dialog.setSimpleConfirmColor(getResources().getColor(R.color.color_C52524));
        dialog.isBackCancel = true;
        dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {

            @Override
            public void onConfirm(SimpleDialog dialog) {
                super.onConfirm(dialog);
                storageFormat();
            }

        });
        dialog.show();
    }

    private void storageFormat() {
        // Run through SystemUtils.asyncTaskExec. onPreExecute shows the progress dialog before the
        // background format request is sent, so the user sees 0% while waiting for the device.
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Object, Integer>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showStorageFormatDialog();
            }

            @Override
            protected Integer doInBackground(Object[] params) {
                RspMsg rspMsg = AppLib.getInstance().devMgr.formatDeviceSDCard(mDevice);
                return rspMsg.faultNo;
            }

            @Override
            protected void onPostExecute(Integer faultNo) {
                super.onPostExecute(faultNo);
                // A zero faultNo only means the format was accepted. The in-progress flag is set
                // and the timer begins driving the percentage until a result message arrives or
                // 100 ticks pass. A non-zero faultNo goes straight to formatFailure.
                if (faultNo == 0) {
                    mDevice.resStatis.isSDcardFormating = true;
                    startFormatTimer();
                } else {
                    formatFailure();
                    VToast.makeLong(R.string.storage_msg_dev_sdcard_format_fail);
                }
            }
        });
    }

    private void startFormatTimer() {
        // The first run happens without delay, then every 500 ms (STORAGE_FORMAT_PROGRESS_DURATION
        // / 100). Each run of StorageFormatTimerTask posts one progress step to the UI handler.
        mStorageFormatTimer = new VTimer("storage_format_timer");
        mStorageFormatTimer.schedule(new StorageFormatTimerTask(this), 0,
                STORAGE_FORMAT_PROGRESS_DURATION / 100);
    }

    /**
     * Does nothing, including not resetting mFormatProgress, when no timer is running, so calling
     * it twice is harmless.
     */
    private void stopFormatTimer() {
        if (mStorageFormatTimer != null) {
            mStorageFormatTimer.cancel();
            mStorageFormatTimer = null;
            mFormatProgress = 0;
        }
    }

    /**
     * Starts the dialog at 0% with its close control hidden, so it ends only through
     * formatSuccess, formatFailure or onDestroy.
     */
    private void showStorageFormatDialog() {
        mStorageFormatDialog = new FileOperateProgressDialog(HicarSettingDeviceActivity.this);
        mStorageFormatDialog.setCloseVisible(false);
        mStorageFormatDialog.setProgressTitle(MessageFormat.format(getString(R.string.operate_file_percent), 0));
        mStorageFormatDialog.setProgressDes(R.string.dialog_operate_storage_format);
        mStorageFormatDialog.show();
    }

    /**
     * The null check covers ticks that arrive after a dismiss callback has already cleared the
     * dialog field.
     */
    private void updateStorageFormatDialog(int percent) {
        if (mStorageFormatDialog != null) {
            mStorageFormatDialog.setProgress(percent, MessageFormat.format(
                    getString(R.string.operate_file_percent), percent));
        }
    }

    /**
     * Clears the in-progress flag so a later format click is allowed, and stops the timer. If the
     * dialog is still showing, it switches the dialog to a centred failure text, dismisses it
     * after the timeout of 3, and then clears the field.
     */
    private void formatFailure() {
        mDevice.resStatis.isSDcardFormating = false;
        stopFormatTimer();
        if (mStorageFormatDialog != null && mStorageFormatDialog.isShowing()) {
            mStorageFormatDialog.setProgressTitleVisible(false);
            mStorageFormatDialog.setProgressVisible(false);
            mStorageFormatDialog.setProgressDesGravity(Gravity.CENTER);
            mStorageFormatDialog.setProgressDes(R.string.dialog_content_format_failure1);
            mStorageFormatDialog.setDismissTimeOut(3);
            mStorageFormatDialog.dismissTimeOut(new VCallBack() {
                @Override
                public Object callBack(Object param) {
                    mStorageFormatDialog = null;
                    return null;
                }
            });
        }
    }

    /**
     * After the success text times out, the device is reported disconnected through
     * devMgr.deviceDisconnected. The in-progress flag is cleared, so a later format is allowed.
     */
    private void formatSuccess() {
        mDevice.resStatis.isSDcardFormating = false;
        stopFormatTimer();
        // The success message and the timer's final tick can both lead here. The first call stops
        // the timer, and the text swap happens only while the dialog is still showing.
        if (mStorageFormatDialog != null && mStorageFormatDialog.isShowing()) {
            mStorageFormatDialog.setProgressTitleVisible(false);
            mStorageFormatDialog.setProgressVisible(false);
            mStorageFormatDialog.setProgressDesGravity(Gravity.CENTER);
            mStorageFormatDialog.setProgressDes(R.string.storage_msg_dev_sdcard_format_and_reset_ok_emmc);
            mStorageFormatDialog.setDismissTimeOut(3);
            mStorageFormatDialog.dismissTimeOut(new VCallBack() {
                @Override
                public Object callBack(Object param) {
                    mStorageFormatDialog = null;
                    AppLib.getInstance().devMgr.deviceDisconnected(mDevice);
                    return null;
                }
            });
        }
    }

    @Override
    public boolean msgArrival(int msgId, Object o) {
        // The superclass handler runs first. This method always returns false, whatever the
        // message id.
        super.msgArrival(msgId, o);
        switch (msgId) {
            // Handlers only post the work to globalUiHanlder, so dialog and timer changes run on
            // that handler's thread, the same one the timer ticks post to.
            case 263170:
                VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                    @Override
                    public void run() {
                        formatFailure();
                    }
                });
                break;
            case 263171:
                // The flag is set before posting, so a timer tick that reaches 100 before the
                // posted runnable runs also takes the success path.
                mIsFormatSuccess = true;
                VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                    @Override
                    public void run() {
                        formatSuccess();
                    }
                });
                break;
            case 459011:
                // The dialog exists because 459011 is registered only in the check-row click.
                // Unregistering right away means repeated checks each register afresh.
                versionCheckDialog.dismiss();
                AppLib.getInstance().updateMgr.unRegister(459011, this);
                // If the device version is not lower than the update info version, a
                // latest-version toast is shown; otherwise the update screen is opened.
                if (!AppLib.getInstance().updateMgr.isLower(P2PManager.getInstance().device.displayVersion,
                        AppLib.getInstance().updateMgr.getUpdateInfo().version)) {
                    VToast.makeShort(R.string.is_the_latest);
                } else {
                    startActivity(new Intent(this, HicarUpdateDeviceActivity.class));
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Timer task for format progress. Its base class supplies the activity as the argument to
     * doWork, which touches fields only inside a runnable posted to the UI handler.
     */
    private static final class StorageFormatTimerTask extends WeakTimerTask<HicarSettingDeviceActivity> {

        StorageFormatTimerTask(HicarSettingDeviceActivity m) {
            super(m);
        }

        @Override
        protected void doWork(final HicarSettingDeviceActivity m) {
            VApplication.getApplication().globalUiHanlder.post(new Runnable() {
                @Override
                public void run() {
                    // Post-increment: the first tick shows 0 and the hundredth shows 99. The 101st
                    // tick reads 100 and ends the run, which takes about 101 × 500 ms, roughly 50
                    // s, after the format started.
                    int currentProgress = m.mFormatProgress++;
                    if (currentProgress < 100) {
                        m.updateStorageFormatDialog(currentProgress);
                    } else {
                        // A success message seen earlier means success here; otherwise the run
                        // ends as a failure after 100 steps.
                        if (m.mIsFormatSuccess) {
                            m.formatSuccess();
                        } else {
                            m.formatFailure();
                        }
                    }
                }
            });

        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a progress dialog still showing and drops both devMgr registrations made in
        // init, and a version check's updateMgr registration.
        super.onDestroy();
        // Only a dialog that is still showing is dismissed; the timer itself is not cancelled
        // here.
        if (mStorageFormatDialog != null && mStorageFormatDialog.isShowing()) {
            mStorageFormatDialog.dismiss();
        }
        AppLib.getInstance().devMgr.unRegister(this);
        AppLib.getInstance().devMgr.unRegisterDeviceStateListener(this);
        AppLib.getInstance().updateMgr.unRegister(this);
    }

    /**
     * Background query of the device parameters. doInBackground runs queryParams off the UI
     * thread, and doPost then either draws the result through updateViews or finishes the
     * activity.
     */
    private static final class QueryDeviceParamTask extends WAysnTask<HicarSettingDeviceActivity> {

        QueryDeviceParamTask(HicarSettingDeviceActivity t) {
            super(t);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return queryParams(params);
        }

        protected Integer queryParams(Object... params) {
            HicarSettingDeviceActivity t = getT();
            // The keys requested in one call. Each one read below must appear here, or its optInt
            // or optString default is used instead.
            String[] parms = new String[]{"osd_switch", "default_user", "parking_power_mgr", "power_guard_value",
                    "gsensor_mode", "mic_switch", "parking_mode_switch", "parking_status", "ai_algorithm_switch",
                    "ai_algorithm_sensitivity", "timelapse_rec_switch", "autoStaticShutdown", "event_after_time",
                    "event_before_time"};
            // One retry: a non-zero faultNo on the first call triggers a second identical query,
            // and only the second result is checked.
            RspMsg rspMsg = t.mDevMgr.generalQueryParams(t.mDevice, parms);
            if (rspMsg.faultNo != 0) {
                rspMsg = t.mDevMgr.generalQueryParams(t.mDevice, parms);
            }
            if (rspMsg.faultNo == 0) {
                JSONObject obj = JsonUtils.unpackGeneralRes2Comm(((JsonRspMsg) rspMsg).jsonRstData);
                VLog.v(TAG, "QueryDeviceParamTask" + obj.toString());
                // A reply that is empty or lacks osd_switch is treated as a failure, and -1 makes
                // doPost finish the activity.
                if (StringUtils.isEmpty(obj.toString()) || !obj.has("osd_switch")) {
                    return -1;
                }
                // params is re-pointed at the device's own params object before being filled, so
                // updateViews and the click handlers read these new values.
                t.params = t.mDevice.params;
                // A missing default_user defaults to a single space. Only a change against the
                // stored bindedPhoneFlag updates the device and sends devMgr message 262401 with
                // the device.
                String bindedPhoneFlag = obj.optString("default_user", " ");
                if (!bindedPhoneFlag.equals(t.mDevice.bindedPhoneFlag)) {
                    t.mDevice.bindedPhoneFlag = bindedPhoneFlag;
                    // notify
                    t.mDevMgr.notifyMessage(262401, t.mDevice);
                }
                // mic_switch is true only for "on". The na/on/off switches map to 0, 1 and 2, so a
                // switch field is drawn as on only for code 1.
                t.params.isOpenMIC = JsonUtils.turn2Boolean(obj, "mic_switch", "on");
                t.params.aiAlgorithmSwitch = JsonUtils.turnString2Int(obj, "ai_algorithm_switch",
                        new String[]{"na", "on", "off"}, new int[]{0, 1, 2});
                // Sensitivity mapping: "na" gives -1, which hides the AI row in updateAialgorithm;
                // "off" gives 0, "low" 1 and "high" 2, matching the onClick values.
                t.params.aiAlgorithmSensitivity = JsonUtils.turnString2Int(obj, "ai_algorithm_sensitivity",
                        new String[]{"na", "off", "low", "high"}, new int[]{-1, 0, 1, 2});
                // A missing gsensor_mode gives -1, which leaves every collision button unselected.
                t.params.gSensor = obj.optInt("gsensor_mode", -1);
                t.params.videoOsd = JsonUtils.turnString2Int(obj, "osd_switch", new String[]{"na", "on", "off"},
                        new int[]{0, 1, 2});
                // Missing event times default to 0, which initFetchVideoModeNew reads as the close
                // option.
                t.params.eventBefore = obj.optInt("event_before_time");
                t.params.eventAfter = obj.optInt("event_after_time");
                // A missing parking_power_mgr gives -1, which makes showRecordDurationLayout hide
                // the duration row.
                t.params.parkingPower = obj.optInt("parking_power_mgr", -1);
                t.params.parkingMode = JsonUtils.turnString2Int(obj, "parking_mode_switch",
                        new String[]{"na", "on", "off"}, new int[]{0, 1, 2});
                // 延时录像
                t.params.timelapseRecMode = JsonUtils.turnString2Int(obj, "timelapse_rec_switch",
                        new String[]{"na", "on", "off"}, new int[]{0, 1, 2});
                // 关机

                t.params.autoStaticShutdown = JsonUtils.turnString2Int(obj, "autoStaticShutdown",
                        new String[]{"na", "on", "off"}, new int[]{0, 1, 2});

                // A missing parking_status becomes the empty string, which selects the on/off
                // switch scheme for parking everywhere else in this class.
                t.params.parkingModeACC = obj.optString("parking_status", "");

                // BatteryProtect
                String powerGuardValue = obj.optString("power_guard_value");
                // A missing or empty power_guard_value leaves powerGuardValue as it was. Otherwise
                // the named levels high, mid and low map to 0, 1 and 2, and "na" maps to -1.
                if (!StringUtils.isEmpty(powerGuardValue)) {
                    t.params.powerGuardValue = JsonUtils.turnString2Int(obj, "power_guard_value",
                            new String[]{"high", "mid", "low", "na"}, new int[]{0, 1, 2, -1});

                    if (powerGuardValue.equals("high")
                            || powerGuardValue.equals("mid")
                            || powerGuardValue.equals("low")
                            || powerGuardValue.equals("na")
                            ) {
                        // 描述：档位值，已在上面转换
                    } else {
                        // Any other string is parsed as a float voltage. For example, "11.8"
                        // becomes 11.8f, which updatepower then shows as 11.8V because it is at
                        // least 5.
                        t.params.powerGuardValue = Float.parseFloat(powerGuardValue);
                    }
                }
                return 0;
            }

            return -1;
        }

        @Override
        protected void doPost(Object o) {
            // Only an Integer result is handled: 0 draws the views and anything else finishes the
            // activity.
            if (o instanceof Integer) {
                Integer rsp = (Integer) o;
                HicarSettingDeviceActivity t = getT();
                if (rsp == 0) {
                    t.updateViews();
                } else {
                    VLog.v(TAG, "query device param failed");
                    t.finish();
                }
            }
        }
    }

    /**
     * Chooses between the two parking schemes and sets isConnectACC, which updateRecord and the
     * parking title read afterwards.
     */
    private void showParkingLayout() {
        if (StringUtils.isEmpty(params.parkingModeACC)) {
            isConnectACC = false;
            // In the switch scheme, the parking tab is hidden when parkingPower is negative or
            // powerGuardValue is non-negative. Otherwise, for example with parkingPower 1 and
            // powerGuardValue -1, the sleep button is hidden and on or normal is selected.
            if (!(params.parkingPower >= 0) || params.powerGuardValue >= 0) {
                tabParkLayout.setVisibility(View.GONE);
            } else {
                carStallSleep.setVisibility(View.GONE);
                updateParking(params.parkingMode != 1 ? 1 : 0);
            }
        } else {
            // In the status scheme, the device's ACC flag is copied and the selection comes from
            // the parking_status string.
            isConnectACC = mDevice.isConnectACC;
            updateParking(getCarStallMode());
        }
        if (isConnectACC) {// acc 通电
            parking15Title.setText(R.string.device_setting_car_stall);
        }
    }

    private void showRecordDurationLayout() {
        // parkingModeACC is never null after a successful query, because queryParams defaults it
        // to an empty string. Hibernate hides the duration row whatever parkingPower is, and a
        // negative parkingPower hides it too.
        if (!params.parkingModeACC.equals("hibernate")) {
            if (params.parkingPower >= 0) {
                recordDurationLayout.setVisibility(View.VISIBLE);
                updateRecord(params.parkingPower);
            } else {
                recordDurationLayout.setVisibility(View.GONE);
            }
        } else {
            recordDurationLayout.setVisibility(View.GONE);
        }
    }

    private void showBatteryProtectLayout() {
        // && binds tighter than ||, so the row shows either when powerGuardValue is non-negative
        // and parkingModeACC is empty, or when the device has ACC and parkingModeACC is non-empty.
        // For example, "normal" with isConnectACC false hides it even when powerGuardValue is 1.
        if ((params.powerGuardValue >= 0) && TextUtils.isEmpty(params.parkingModeACC)
                || mDevice.isConnectACC && !TextUtils.isEmpty(params.parkingModeACC)) {
            // 电源bat
            batteryProtectLayout.setVisibility(View.VISIBLE);
            updatepower((int) params.powerGuardValue);
        } else {
            batteryProtectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the parking_status string into a button index. An unknown string falls to 0, the same
     * as timelapse, so an unknown status reads as timelapse and a click on that button is ignored.
     */
    private int getCarStallMode() {
        int mode;
        switch (params.parkingModeACC) {
            case "timelapse":
                mode = 0;
                break;
            case "normal":
                mode = 1;
                break;
            case "hibernate":
                mode = 2;
                break;
            default:
                mode = 0;
                break;
        }
        return mode;
    }

    /**
     * Inverse of getCarStallMode for 0 to 2. Any other value leaves parkingModeACC unchanged.
     */
    private void updateCarStallMode(int value) {
        switch (value) {
            case 0:
                params.parkingModeACC = "timelapse";
                break;
            case 1:
                params.parkingModeACC = "normal";
                break;
            case 2:
                params.parkingModeACC = "hibernate";
                break;
            default:
                break;
        }
    }

    /**
     * Index 0 selects the first parking button, 1 normal and 2 sleep; negative or larger values
     * leave all three cleared.
     */
    private void updateParking(int now) {
        carStallSuoshi.setSelected(false);
        carStallNormal.setSelected(false);
        carStallSleep.setSelected(false);
        if (now < 0) {
            return;
        }

        if (now == 0) {
            carStallSuoshi.setSelected(true);
        } else if (now == 1) {
            carStallNormal.setSelected(true);
        } else if (now == 2) {
            carStallSleep.setSelected(true);
        }
    }

    /**
     * Selects one of the five duration buttons. With ACC set, the last button is relabelled with
     * the 48 h string each time this runs; nothing here sets the label back.
     */
    private void updateRecord(int now) {
        powerMode15min.setSelected(false);
        powerMode1h.setSelected(false);
        powerMode6h.setSelected(false);
        powerMode24h.setSelected(false);
        powerModeOff.setSelected(false);

        if (now < 0) {
            return;
        }

        if (now == 0) {
            powerMode15min.setSelected(true);
        } else if (now == 1) {
            powerMode1h.setSelected(true);
        } else if (now == 2) {
            powerMode6h.setSelected(true);
        } else if (now == 3) {
            powerMode24h.setSelected(true);
        } else if (now == 4) {
            powerModeOff.setSelected(true);
        }

        if (isConnectACC) {// acc 通电
            powerModeOff.setText(R.string.hicar_record_video_mode_48h);
        }
    }

    /**
     * When VerConstant.modeMatchMethod returns one of two fixed model strings, the high button is
     * fixed to read 12V and disabled, the other two are hidden, and the model argument is ignored.
     */
    private void updatepower(int model) {
        if (VerConstant.modeMatchMethod(mDevice).equals("DDPai mola_E5") ||
                VerConstant.modeMatchMethod(mDevice).equals("DDPai mola_E3")) {
            //  描述：只支持12v
            batteryProtectHigth.setText("12V");
            batteryProtectHigth.setEnabled(false);
            batteryProtectMiddle.setVisibility(View.GONE);
            batteryProtectLow.setVisibility(View.GONE);
            return;
        }

        // A value of 5 or more is a voltage rather than a level code: the number is shown on the
        // disabled high button (12.0f shows as "12.0V") and the other two buttons are hidden.
        if (params.powerGuardValue >= 5f) {
            batteryProtectHigth.setText(params.powerGuardValue + "V");
            batteryProtectHigth.setEnabled(false);
            batteryProtectMiddle.setVisibility(View.GONE);
            batteryProtectLow.setVisibility(View.GONE);

        } else {
            // Level codes: 0 selects high, 1 middle and 2 low; a negative model, such as -1 from
            // "na", leaves all three cleared.
            batteryProtectHigth.setSelected(false);
            batteryProtectMiddle.setSelected(false);
            batteryProtectLow.setSelected(false);

            if (model < 0) {
                return;
            }

            if (model == 0) {
                batteryProtectHigth.setSelected(true);
            } else if (model == 1) {
                batteryProtectMiddle.setSelected(true);
            } else if (model == 2) {
                batteryProtectLow.setSelected(true);
            }
        }
    }

    /**
     * Storage index 0 to 3 selects one of the four buttons. There is no negative guard, and any
     * other value simply leaves all four unselected.
     */
    private void updateStorage(int storage) {
        tvAppStorageManager1.setSelected(false);
        tvAppStorageManager5.setSelected(false);
        tvAppStorageManager10.setSelected(false);
        tvAppStorageManager999.setSelected(false);
        if (storage == 0) {
            tvAppStorageManager1.setSelected(true);
        } else if (storage == 1) {
            tvAppStorageManager5.setSelected(true);
        } else if (storage == 2) {
            tvAppStorageManager10.setSelected(true);
        } else if (storage == 3) {
            tvAppStorageManager999.setSelected(true);
        }
    }

    /**
     * At most one adapt method runs, checked in the order 3:4, 4:3, 16:9, 24:9. A screen matching
     * none of them keeps the sizes from the layout XML.
     */
    private void initScreen() {
        if (AdaptiveMgr.getInstance().isScreen3_4()) {// 3:4
            adapt3_4();
        } else if (AdaptiveMgr.getInstance().isScreen4_3()) {// 4:3
            adapt4_3();
        } else if (AdaptiveMgr.getInstance().isScreen16_9()) {// 16:9
            adapt16_9();
        } else if (AdaptiveMgr.getInstance().isScreen24_9()) {// 24:9
            adapt24_9();
        }
    }

    /**
     * Sizes for 3:4 screens: text heights come from AdaptiveMgr.getScaleheigth, and the side and
     * bottom padding come from getScaleWight(37). Rows get a height of 120 and option buttons are
     * laid out in three- and four-per-row grids.
     */
    private void adapt3_4() {
        tabApp.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(30));
        tabCommon.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(30));
        tabPark.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(30));

        allLayout.setPadding(AdaptiveMgr.getInstance().getScaleWight(37), 0,
                AdaptiveMgr.getInstance().getScaleWight(37), AdaptiveMgr.getInstance().getScaleWight(37) / 2);

        AdaptiveMgr.setOldLinearParamsSite(autoconnectLayout, AdaptiveMgr.MATCH_PARENT, 120);
        AdaptiveMgr.setOldLinearParamsSite(devicesLayout, AdaptiveMgr.MATCH_PARENT, 120);
        AdaptiveMgr.setOldLinearParamsSite(aboutLayout, AdaptiveMgr.MATCH_PARENT, 120);
        AdaptiveMgr.setOldLinearParamsSite(microLayout, AdaptiveMgr.MATCH_PARENT, 120);
        AdaptiveMgr.setOldLinearParamsSite(formatLayout, AdaptiveMgr.MATCH_PARENT, 120);
        AdaptiveMgr.setOldLinearParamsSite(checkLayout, AdaptiveMgr.MATCH_PARENT, 120);
        AdaptiveMgr.setOldLinearParamsSite(helpLayout, AdaptiveMgr.MATCH_PARENT, 120);

        autoconnectTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(38));
        devicesTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(38));
        autoconnectTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(38));
        aboutTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(38));
        microTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(38));
        algorithmTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(38));
        gsensorTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(38));
        formatTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(38));
        parking15Title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(38));
        relatedVidoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(38));
        videoDurationTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(38));
        batteryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(38));

        gsensorInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(34));
        algorithmInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(34));
        videoDurationInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(34));
        batteryInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(34));
        versionTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(34));

        aiAlgorithmHight.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        aiAlgorithmLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        aiAlgorithmOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        carStallSuoshi.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        carStallNormal.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        carStallSleep.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        batteryProtectHigth.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        batteryProtectMiddle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        batteryProtectLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        sensorHight.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        sensorMiddle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        sensorLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        sensorOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        relatedClose.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        related10.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        related20.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        related30.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        powerMode15min.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        powerMode1h.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        powerMode6h.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        powerMode24h.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        powerModeOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));

        AdaptiveMgr.setOldRelativeParamsSite(arrowDev, 100, 100);
        AdaptiveMgr.setOldRelativeParamsSite(arrowAbout, 100, 100);
        AdaptiveMgr.setOldRelativeParamsSite(arrowFormat, 100, 100);

        // Three-per-row width: (screen_w - 2 × padding) / 3, with the middle button carrying both
        // side margins. For example, screen_w 1080 and padding 20 give (1080 - 40) / 3 = 346, and
        // 3 × 346 + 40 = 1078.
        int padding = AdaptiveMgr.getInstance().getScaleWight(20);
        int singleHeight = AdaptiveMgr.getInstance().getScaleheigth(76);
        int singleWidth = (AdaptiveMgr.getInstance().screen_w - padding * 2) / 3;
        LinearLayout.LayoutParams current = AdaptiveMgr.setNowLinearParamsSite(aiAlgorithmHight, singleWidth, singleHeight);
        current = AdaptiveMgr.setNowLinearParamsSite(aiAlgorithmLow, singleWidth, singleHeight);
        current.leftMargin = padding;
        current.rightMargin = padding;
        current = AdaptiveMgr.setNowLinearParamsSite(aiAlgorithmOff, singleWidth, singleHeight);

        current = AdaptiveMgr.setNowLinearParamsSite(carStallSuoshi, singleWidth, singleHeight);
        current = AdaptiveMgr.setNowLinearParamsSite(carStallNormal, singleWidth, singleHeight);
        current.leftMargin = padding;
        current.rightMargin = padding;
        current = AdaptiveMgr.setNowLinearParamsSite(carStallSleep, singleWidth, singleHeight);

        current = AdaptiveMgr.setNowLinearParamsSite(batteryProtectHigth, singleWidth, singleHeight);
        current = AdaptiveMgr.setNowLinearParamsSite(batteryProtectMiddle, singleWidth, singleHeight);
        current.leftMargin = padding;
        current.rightMargin = padding;
        current = AdaptiveMgr.setNowLinearParamsSite(batteryProtectLow, singleWidth, singleHeight);

        // Four-per-row width: (screen_w - 3 × padding) / 4. The second button has left and right
        // margins and the third a right margin, giving three gaps. For example, 1080 and 20 give
        // 255, and 4 × 255 + 60 = 1080.
        singleWidth = (AdaptiveMgr.getInstance().screen_w - padding * 3) / 4;
        current = AdaptiveMgr.setNowLinearParamsSite(sensorHight, singleWidth, singleHeight);
        current = AdaptiveMgr.setNowLinearParamsSite(sensorMiddle, singleWidth, singleHeight);
        current.leftMargin = padding;
        current.rightMargin = padding;
        current = AdaptiveMgr.setNowLinearParamsSite(sensorLow, singleWidth, singleHeight);
        current.rightMargin = padding;
        current = AdaptiveMgr.setNowLinearParamsSite(sensorOff, singleWidth, singleHeight);

        singleWidth = (AdaptiveMgr.getInstance().screen_w - padding * 3) / 4;
        current = AdaptiveMgr.setNowLinearParamsSite(relatedClose, singleWidth, singleHeight);
        current = AdaptiveMgr.setNowLinearParamsSite(related10, singleWidth, singleHeight);
        current.leftMargin = padding;
        current.rightMargin = padding;
        current = AdaptiveMgr.setNowLinearParamsSite(related20, singleWidth, singleHeight);
        current.rightMargin = padding;
        current = AdaptiveMgr.setNowLinearParamsSite(related30, singleWidth, singleHeight);

        // Record duration uses two rows of three: 15 min, 1 h, 6 h in recordLayout1, then 24 h and
        // off in recordLayout2. The off button carries the margins there, so the second row's
        // spacing matches the first.
        singleWidth = (AdaptiveMgr.getInstance().screen_w - padding * 2) / 3;
        current = AdaptiveMgr.setNowLinearParamsSite(powerMode15min, singleWidth, singleHeight);
        current = AdaptiveMgr.setNowLinearParamsSite(powerMode1h, singleWidth, singleHeight);
        current.leftMargin = padding;
        current.rightMargin = padding;
        current = AdaptiveMgr.setNowLinearParamsSite(powerMode6h, singleWidth, singleHeight);
        current = AdaptiveMgr.setNowLinearParamsSite(powerMode24h, singleWidth, singleHeight);
        current = AdaptiveMgr.setNowLinearParamsSite(powerModeOff, singleWidth, singleHeight);
        current.leftMargin = padding;
        current.rightMargin = padding;
        // The record_video_none view is sized like a button, filling the third slot of the second
        // row so it lines up with the first.
        AdaptiveMgr.setNowLinearParamsSite(findViewById(R.id.record_video_none), singleWidth, singleHeight);

        // The second record row gets a height of 100 and a top margin of getScaleheigth(18) to
        // separate it from the first.
        current = AdaptiveMgr.setOldLinearParamsSite(recordLayout2, AdaptiveMgr.MATCH_PARENT, 100);
        current.topMargin = AdaptiveMgr.getInstance().getScaleheigth(18);

    }

    /**
     * Same structure as the 3:4 layout, with rows of 128, titles of 40, info text of 36 and arrows
     * of 110. Button padding and height are the same 20 and 76 before scaling.
     */
    private void adapt4_3() {
        tabApp.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(30));
        tabCommon.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(30));
        tabPark.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(30));

        allLayout.setPadding(AdaptiveMgr.getInstance().getScaleWight(37), 0,
                AdaptiveMgr.getInstance().getScaleWight(37), AdaptiveMgr.getInstance().getScaleWight(37) / 2);

        AdaptiveMgr.setOldLinearParamsSite(autoconnectLayout, AdaptiveMgr.MATCH_PARENT, 128);
        AdaptiveMgr.setOldLinearParamsSite(devicesLayout, AdaptiveMgr.MATCH_PARENT, 128);
        AdaptiveMgr.setOldLinearParamsSite(aboutLayout, AdaptiveMgr.MATCH_PARENT, 128);
        AdaptiveMgr.setOldLinearParamsSite(microLayout, AdaptiveMgr.MATCH_PARENT, 128);
        AdaptiveMgr.setOldLinearParamsSite(formatLayout, AdaptiveMgr.MATCH_PARENT, 128);
        AdaptiveMgr.setOldLinearParamsSite(checkLayout, AdaptiveMgr.MATCH_PARENT, 128);
        AdaptiveMgr.setOldLinearParamsSite(helpLayout, AdaptiveMgr.MATCH_PARENT, 128);

        autoconnectTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        devicesTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        autoconnectTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        aboutTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        microTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        algorithmTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        gsensorTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        formatTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        parking15Title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        relatedVidoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        videoDurationTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        batteryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));

        gsensorInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(36));
        algorithmInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(36));
        videoDurationInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(36));
        batteryInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(36));
        versionTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(36));

        aiAlgorithmHight.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        aiAlgorithmLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        aiAlgorithmOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        carStallSuoshi.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        carStallNormal.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        carStallSleep.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        batteryProtectHigth.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        batteryProtectMiddle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        batteryProtectLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        sensorHight.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        sensorMiddle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        sensorLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        sensorOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        relatedClose.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        related10.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        related20.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        related30.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        powerMode15min.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        powerMode1h.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        powerMode6h.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        powerMode24h.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));
        powerModeOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(40));

        AdaptiveMgr.setOldRelativeParamsSite(arrowDev, 110, 110);
        AdaptiveMgr.setOldRelativeParamsSite(arrowAbout, 110, 110);
        AdaptiveMgr.setOldRelativeParamsSite(arrowFormat, 110, 110);

        int padding = AdaptiveMgr.getInstance().getScaleWight(20);
        int singleHeight = AdaptiveMgr.getInstance().getScaleheigth(76);
        int singleWidth = (AdaptiveMgr.getInstance().screen_w - padding * 2) / 3;
        LinearLayout.LayoutParams current = AdaptiveMgr.setNowLinearParamsSite(aiAlgorithmHight, singleWidth, singleHeight);
        current = AdaptiveMgr.setNowLinearParamsSite(aiAlgorithmLow, singleWidth, singleHeight);
        current.leftMargin = padding;
        current.rightMargin = padding;
        current = AdaptiveMgr.setNowLinearParamsSite(aiAlgorithmOff, singleWidth, singleHeight);

        current = AdaptiveMgr.setNowLinearParamsSite(carStallSuoshi, singleWidth, singleHeight);
        current = AdaptiveMgr.setNowLinearParamsSite(carStallNormal, singleWidth, singleHeight);
        current.leftMargin = padding;
        current.rightMargin = padding;
        current = AdaptiveMgr.setNowLinearParamsSite(carStallSleep, singleWidth, singleHeight);

        current = AdaptiveMgr.setNowLinearParamsSite(batteryProtectHigth, singleWidth, singleHeight);
        current = AdaptiveMgr.setNowLinearParamsSite(batteryProtectMiddle, singleWidth, singleHeight);
        current.leftMargin = padding;
        current.rightMargin = padding;
        current = AdaptiveMgr.setNowLinearParamsSite(batteryProtectLow, singleWidth, singleHeight);

        singleWidth = (AdaptiveMgr.getInstance().screen_w - padding * 3) / 4;
        current = AdaptiveMgr.setNowLinearParamsSite(sensorHight, singleWidth, singleHeight);
        current = AdaptiveMgr.setNowLinearParamsSite(sensorMiddle, singleWidth, singleHeight);
        current.leftMargin = padding;
        current.rightMargin = padding;
        current = AdaptiveMgr.setNowLinearParamsSite(sensorLow, singleWidth, singleHeight);
        current.rightMargin = padding;
        current = AdaptiveMgr.setNowLinearParamsSite(sensorOff, singleWidth, singleHeight);

        singleWidth = (AdaptiveMgr.getInstance().screen_w - padding * 3) / 4;
        current = AdaptiveMgr.setNowLinearParamsSite(relatedClose, singleWidth, singleHeight);
        current = AdaptiveMgr.setNowLinearParamsSite(related10, singleWidth, singleHeight);
        current.leftMargin = padding;
        current.rightMargin = padding;
        current = AdaptiveMgr.setNowLinearParamsSite(related20, singleWidth, singleHeight);
        current.rightMargin = padding;
        current = AdaptiveMgr.setNowLinearParamsSite(related30, singleWidth, singleHeight);

        singleWidth = (AdaptiveMgr.getInstance().screen_w - padding * 2) / 3;
        current = AdaptiveMgr.setNowLinearParamsSite(powerMode15min, singleWidth, singleHeight);
        current = AdaptiveMgr.setNowLinearParamsSite(powerMode1h, singleWidth, singleHeight);
        current.leftMargin = padding;
        current.rightMargin = padding;
        current = AdaptiveMgr.setNowLinearParamsSite(powerMode6h, singleWidth, singleHeight);
        current = AdaptiveMgr.setNowLinearParamsSite(powerMode24h, singleWidth, singleHeight);
        current = AdaptiveMgr.setNowLinearParamsSite(powerModeOff, singleWidth, singleHeight);
        current.leftMargin = padding;
        current.rightMargin = padding;
        AdaptiveMgr.setNowLinearParamsSite(findViewById(R.id.record_video_none), singleWidth, singleHeight);

        current = AdaptiveMgr.setOldLinearParamsSite(recordLayout2, AdaptiveMgr.MATCH_PARENT, 100);
        current.topMargin = AdaptiveMgr.getInstance().getScaleheigth(18);
    }

    /**
     * 16:9 sizing uses the largest values: padding 80 around the content, rows of 200, titles of
     * 60, padding between buttons of 33 and button height of 130, all scaled through AdaptiveMgr.
     */
    private void adapt16_9() {
        tabApp.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(52));
        tabCommon.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(52));
        tabPark.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(52));
        allLayout.setPadding(AdaptiveMgr.getInstance().getScaleWight(80), 0,
                AdaptiveMgr.getInstance().getScaleWight(80), AdaptiveMgr.getInstance().getScaleWight(80) / 2);

        AdaptiveMgr.setOldLinearParamsSite(autoconnectLayout, AdaptiveMgr.MATCH_PARENT, 200);
        AdaptiveMgr.setOldLinearParamsSite(devicesLayout, AdaptiveMgr.MATCH_PARENT, 200);
        AdaptiveMgr.setOldLinearParamsSite(aboutLayout, AdaptiveMgr.MATCH_PARENT, 200);
        AdaptiveMgr.setOldLinearParamsSite(microLayout, AdaptiveMgr.MATCH_PARENT, 200);
        AdaptiveMgr.setOldLinearParamsSite(formatLayout, AdaptiveMgr.MATCH_PARENT, 200);
        AdaptiveMgr.setOldLinearParamsSite(checkLayout, AdaptiveMgr.MATCH_PARENT, 200);
        AdaptiveMgr.setOldLinearParamsSite(helpLayout, AdaptiveMgr.MATCH_PARENT, 200);

        autoconnectTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(60));
        devicesTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(60));
        autoconnectTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(60));
        aboutTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(60));
        microTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(60));
        algorithmTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(60));
        gsensorTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(60));
        formatTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(60));
        parking15Title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(60));
        relatedVidoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(60));
        videoDurationTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(60));
        batteryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(60));

        gsensorInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(54));
        algorithmInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(54));
        videoDurationInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(54));
        batteryInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(54));
        versionTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(54));

        aiAlgorithmHight.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(60));
        aiAlgorithmLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(60));
        aiAlgorithmOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(60));
        carStallSuoshi.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(60));
        carStallNormal.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(60));
        carStallSleep.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(60));
        batteryProtectHigth.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(60));
        batteryProtectMiddle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(60));
        batteryProtectLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(60));
        sensorHight.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(60));
        sensorMiddle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(60));
        sensorLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(60));
        sensorOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(60));
        relatedClose.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(60));
        related10.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(60));
        related20.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(60));
        related30.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(60));
        powerMode15min.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(60));
        powerMode1h.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(60));
        powerMode6h.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(60));
        powerMode24h.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(60));
        powerModeOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(60));

        AdaptiveMgr.setOldRelativeParamsSite(arrowDev, 170, 170);
        AdaptiveMgr.setOldRelativeParamsSite(arrowAbout, 170, 170);
        AdaptiveMgr.setOldRelativeParamsSite(arrowFormat, 170, 170);

        int padding = AdaptiveMgr.getInstance().getScaleWight(33);
        int singleHeight = AdaptiveMgr.getInstance().getScaleheigth(130);
        int singleWidth = (AdaptiveMgr.getInstance().screen_w - padding * 2) / 3;
        LinearLayout.LayoutParams current = AdaptiveMgr.setNowLinearParamsSite(aiAlgorithmHight, singleWidth, singleHeight);
        current = AdaptiveMgr.setNowLinearParamsSite(aiAlgorithmLow, singleWidth, singleHeight);
        current.leftMargin = padding;
        current.rightMargin = padding;
        current = AdaptiveMgr.setNowLinearParamsSite(aiAlgorithmOff, singleWidth, singleHeight);

        current = AdaptiveMgr.setNowLinearParamsSite(carStallSuoshi, singleWidth, singleHeight);
        current = AdaptiveMgr.setNowLinearParamsSite(carStallNormal, singleWidth, singleHeight);
        current.leftMargin = padding;
        current.rightMargin = padding;
        current = AdaptiveMgr.setNowLinearParamsSite(carStallSleep, singleWidth, singleHeight);

        current = AdaptiveMgr.setNowLinearParamsSite(batteryProtectHigth, singleWidth, singleHeight);
        current = AdaptiveMgr.setNowLinearParamsSite(batteryProtectMiddle, singleWidth, singleHeight);
        current.leftMargin = padding;
        current.rightMargin = padding;
        current = AdaptiveMgr.setNowLinearParamsSite(batteryProtectLow, singleWidth, singleHeight);

        singleWidth = (AdaptiveMgr.getInstance().screen_w - padding * 3) / 4;
        current = AdaptiveMgr.setNowLinearParamsSite(sensorHight, singleWidth, singleHeight);
        current = AdaptiveMgr.setNowLinearParamsSite(sensorMiddle, singleWidth, singleHeight);
        current.leftMargin = padding;
        current.rightMargin = padding;
        current = AdaptiveMgr.setNowLinearParamsSite(sensorLow, singleWidth, singleHeight);
        current.rightMargin = padding;
        current = AdaptiveMgr.setNowLinearParamsSite(sensorOff, singleWidth, singleHeight);

        singleWidth = (AdaptiveMgr.getInstance().screen_w - padding * 3) / 4;
        current = AdaptiveMgr.setNowLinearParamsSite(relatedClose, singleWidth, singleHeight);
        current = AdaptiveMgr.setNowLinearParamsSite(related10, singleWidth, singleHeight);
        current.leftMargin = padding;
        current.rightMargin = padding;
        current = AdaptiveMgr.setNowLinearParamsSite(related20, singleWidth, singleHeight);
        current.rightMargin = padding;
        current = AdaptiveMgr.setNowLinearParamsSite(related30, singleWidth, singleHeight);
        singleWidth = (AdaptiveMgr.getInstance().screen_w - padding * 2) / 3;

        current = AdaptiveMgr.setNowLinearParamsSite(powerMode15min, singleWidth, singleHeight);
        current = AdaptiveMgr.setNowLinearParamsSite(powerMode1h, singleWidth, singleHeight);
        current.leftMargin = padding;
        current.rightMargin = padding;
        current = AdaptiveMgr.setNowLinearParamsSite(powerMode6h, singleWidth, singleHeight);
        current = AdaptiveMgr.setNowLinearParamsSite(powerMode24h, singleWidth, singleHeight);
        current = AdaptiveMgr.setNowLinearParamsSite(powerModeOff, singleWidth, singleHeight);
        current.leftMargin = padding;
        current.rightMargin = padding;
        // The placeholder's height adds 20 unscaled pixels to the scaled button height.
        AdaptiveMgr.setNowLinearParamsSite(findViewById(R.id.record_video_none), singleWidth, singleHeight + 20);

        // On this ratio the second record row wraps its content instead of taking a fixed height,
        // with a top margin of getScaleheigth(30).
        current = AdaptiveMgr.setOldLinearParamsSite(recordLayout2, AdaptiveMgr.MATCH_PARENT, AdaptiveMgr.WRAP_CONTENT);
        current.topMargin = AdaptiveMgr.getInstance().getScaleheigth(30);
    }

    /**
     * 24:9 sizing for wide screens. The five record-duration buttons are placed on a single row by
     * moving two of them out of recordLayout2, and the four storage buttons are sized here only,
     * so other ratios keep their XML sizes.
     */
    private void adapt24_9() {
        tabApp.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(36));
        tabCommon.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(36));
        tabPark.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(36));
        allLayout.setPadding(AdaptiveMgr.getInstance().getScaleWight(62), 0,
                AdaptiveMgr.getInstance().getScaleWight(62), AdaptiveMgr.getInstance().getScaleWight(62) / 2);

        AdaptiveMgr.setOldLinearParamsSite(autoconnectLayout, AdaptiveMgr.MATCH_PARENT, 144);
        AdaptiveMgr.setOldLinearParamsSite(devicesLayout, AdaptiveMgr.MATCH_PARENT, 144);
        AdaptiveMgr.setOldLinearParamsSite(aboutLayout, AdaptiveMgr.MATCH_PARENT, 144);
        AdaptiveMgr.setOldLinearParamsSite(formatLayout, AdaptiveMgr.MATCH_PARENT, 144);
        AdaptiveMgr.setOldLinearParamsSite(checkLayout, AdaptiveMgr.MATCH_PARENT, 144);
        AdaptiveMgr.setOldLinearParamsSite(helpLayout, AdaptiveMgr.MATCH_PARENT, 144);

        autoconnectTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(48));
        devicesTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(48));
        autoconnectTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(48));
        aboutTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(48));
        microTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(48));
        algorithmTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(48));
        gsensorTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(48));
        formatTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(48));
        parking15Title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(48));
        relatedVidoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(48));
        videoDurationTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(48));
        batteryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(48));

        gsensorInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(42));
        algorithmInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(42));
        videoDurationInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(42));
        batteryInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(42));
        versionTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(42));

        aiAlgorithmHight.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(50));
        aiAlgorithmLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(50));
        aiAlgorithmOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(50));
        carStallSuoshi.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(50));
        carStallNormal.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(50));
        carStallSleep.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(50));
        batteryProtectHigth.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(50));
        batteryProtectMiddle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(50));
        batteryProtectLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(50));
        sensorHight.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(50));
        sensorMiddle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(50));
        sensorLow.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(50));
        sensorOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(50));
        relatedClose.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(50));
        related10.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(50));
        related20.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(50));
        related30.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(50));
        powerMode15min.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(50));
        powerMode1h.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(50));
        powerMode6h.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(50));
        powerMode24h.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(50));
        powerModeOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, AdaptiveMgr.getInstance().getScaleheigth(50));

        AdaptiveMgr.setOldRelativeParamsSite(arrowDev, 110, 110);
        AdaptiveMgr.setOldRelativeParamsSite(arrowAbout, 110, 110);
        AdaptiveMgr.setOldRelativeParamsSite(arrowFormat, 110, 110);

        int padding = AdaptiveMgr.getInstance().getScaleWight(23);
        int singleHeight = AdaptiveMgr.getInstance().getScaleheigth(84);
        int singleWidth = (AdaptiveMgr.getInstance().screen_w - padding * 2) / 3;
        LinearLayout.LayoutParams current = AdaptiveMgr.setNowLinearParamsSite(aiAlgorithmHight, singleWidth, singleHeight);
        current = AdaptiveMgr.setNowLinearParamsSite(aiAlgorithmLow, singleWidth, singleHeight);
        current.leftMargin = padding;
        current.rightMargin = padding;
        current = AdaptiveMgr.setNowLinearParamsSite(aiAlgorithmOff, singleWidth, singleHeight);

        current = AdaptiveMgr.setNowLinearParamsSite(carStallSuoshi, singleWidth, singleHeight);
        current = AdaptiveMgr.setNowLinearParamsSite(carStallNormal, singleWidth, singleHeight);
        current.leftMargin = padding;
        current.rightMargin = padding;
        current = AdaptiveMgr.setNowLinearParamsSite(carStallSleep, singleWidth, singleHeight);

        current = AdaptiveMgr.setNowLinearParamsSite(batteryProtectHigth, singleWidth, singleHeight);
        current = AdaptiveMgr.setNowLinearParamsSite(batteryProtectMiddle, singleWidth, singleHeight);
        current.leftMargin = padding;
        current.rightMargin = padding;
        current = AdaptiveMgr.setNowLinearParamsSite(batteryProtectLow, singleWidth, singleHeight);

        singleWidth = (AdaptiveMgr.getInstance().screen_w - padding * 3) / 4;
        current = AdaptiveMgr.setNowLinearParamsSite(sensorHight, singleWidth, singleHeight);
        current = AdaptiveMgr.setNowLinearParamsSite(sensorMiddle, singleWidth, singleHeight);
        current.leftMargin = padding;
        current.rightMargin = padding;
        current = AdaptiveMgr.setNowLinearParamsSite(sensorLow, singleWidth, singleHeight);
        current.rightMargin = padding;
        current = AdaptiveMgr.setNowLinearParamsSite(sensorOff, singleWidth, singleHeight);

        singleWidth = (AdaptiveMgr.getInstance().screen_w - padding * 3) / 4;
        current = AdaptiveMgr.setNowLinearParamsSite(relatedClose, singleWidth, singleHeight);
        current = AdaptiveMgr.setNowLinearParamsSite(related10, singleWidth, singleHeight);
        current.leftMargin = padding;
        current.rightMargin = padding;
        current = AdaptiveMgr.setNowLinearParamsSite(related20, singleWidth, singleHeight);
        current.rightMargin = padding;
        current = AdaptiveMgr.setNowLinearParamsSite(related30, singleWidth, singleHeight);

        // Five buttons and four paddings fill one row.
        singleWidth = (AdaptiveMgr.getInstance().screen_w - padding * 4) / 5;
        current = AdaptiveMgr.setNowLinearParamsSite(powerMode15min, singleWidth, singleHeight);
        // For example, screen_w 1920 and padding 20 give (1920 - 80) / 5 = 368. The margins on 1 h
        // and on 24 h give the four gaps, so 5 × 368 + 80 = 1920.
        current = AdaptiveMgr.setNowLinearParamsSite(powerMode1h, singleWidth, singleHeight);
        current.leftMargin = padding;
        current.rightMargin = padding;
        current = AdaptiveMgr.setNowLinearParamsSite(powerMode6h, singleWidth, singleHeight);
        current = AdaptiveMgr.setNowLinearParamsSite(powerMode24h, singleWidth, singleHeight);
        current.leftMargin = padding;
        current.rightMargin = padding;
        current = AdaptiveMgr.setNowLinearParamsSite(powerModeOff, singleWidth, singleHeight);

        // Each button is removed from recordLayout2 before being added to recordLayout1, because
        // Android rejects adding a view that still has a parent. The two buttons go to positions 3
        // and 4, and the emptied second row is hidden.
        recordLayout2.setVisibility(View.GONE);
        recordLayout2.removeView(powerMode24h);
        recordLayout1.addView(powerMode24h, 3);
        recordLayout2.removeView(powerModeOff);
        recordLayout1.addView(powerModeOff, 4);

        // The storage buttons use the four-per-row formula with the same margin pattern as the
        // sensor and related groups.
        singleWidth = (AdaptiveMgr.getInstance().screen_w - padding * 3) / 4;
        current = AdaptiveMgr.setNowLinearParamsSite(tvAppStorageManager1, singleWidth, singleHeight);
        current = AdaptiveMgr.setNowLinearParamsSite(tvAppStorageManager5, singleWidth, singleHeight);
        current.leftMargin = padding;
        current.rightMargin = padding;
        current = AdaptiveMgr.setNowLinearParamsSite(tvAppStorageManager10, singleWidth, singleHeight);
        current.rightMargin = padding;
        current = AdaptiveMgr.setNowLinearParamsSite(tvAppStorageManager999, singleWidth, singleHeight);
    }

    /**
     * Confirmation shown before auto shutdown is turned off: dismiss closes the dialog without
     * saving, and confirm runs toggleAutoPower and then closes it.
     */
    private void showAutoPowerDlg() {
        final HiCarToggleTipsDialog dialog = new HiCarToggleTipsDialog(this);
        dialog.tvDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleAutoPower();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Confirmation shown before auto download is turned off, with its own tip text. Only the
     * confirm button calls toggleAutoDownload.
     */
    private void showAutoDownloadImageAndVideoDlg() {
        final HiCarToggleTipsDialog dialog = new HiCarToggleTipsDialog(this);
        dialog.setSimpleTipText(getString(R.string.title_download_img_video_tips));
        dialog.tvDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleAutoDownload();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Confirmation shown before the storage cap is lowered. The chosen index is captured as a
     * final variable, so confirm applies exactly that index through updateMaxStorage, while
     * dismiss leaves the stored cap unchanged.
     */
    private void showStorageChangeDlg(final int storage) {
        final HiCarToggleTipsDialog dialog = new HiCarToggleTipsDialog(this);
        dialog.setSimpleTipText(getString(R.string.title_storage_change));
        dialog.tvDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateMaxStorage(storage);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
