/*
 * Shows a device's album files as a grid grouped under date headers, where the user can select,
 * download or delete files and step through them one at a time. init reads the device and list
 * key, sets up the grid and its adapter, starts the loads and registers for download callbacks.
 * InitLoadDataTask fetches a capped first batch and LoadDataTask the full list. Both pass their
 * list through doSection before it replaces fileList. Download callbacks arrive as uiHandler
 * messages that update visible rows, the per-type downloaded maps and the manual batch in
 * tempUnDownFileList. fileList, selectSet, onclickFile and onclickIndex are shared by all of these
 * paths, so init must run before any other call.
 */
package com.bririrex.app.ui.hicar.handle;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.bumptech.glide.Glide;
import com.cam.ddpplugins5.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.FileDownloadListener;
import com.bririrex.app.sdk.bz.albummgr.mode.FileLoadInfo;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.albummgr.mode.VBaseFile;
import com.bririrex.app.sdk.bz.albummgr.mode.VImage;
import com.bririrex.app.sdk.bz.albummgr.mode.VVideo;
import com.bririrex.app.sdk.bz.albummgr.service.DeviceDownloadMgr;
import com.bririrex.app.sdk.bz.albummgr.service.DownloadMgr;
import com.bririrex.app.sdk.bz.albummgr.service.LocalResService;
import com.bririrex.app.sdk.bz.ddsport.service.SportUtils;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.utils.bean.VItemTask;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.handlerview.AbsHandlerView;
import com.bririrex.app.ui.hicar.AdaptiveMgr;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.DrawableUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.p2p.P2PManager;
import com.bririrex.app.ui.util.widget.WeakVTask;
import com.bririrex.app.ui.widget.RoundProgressBar;
import com.bririrex.app.ui.widget.dialog.FileOperateProgressDialog;
import com.bririrex.app.ui.widget.dialog.SimpleDialog;
import com.bririrex.app.ui.widget.gridview.StickyGrid.StickyGridHeadersGridView;
import com.bririrex.app.ui.widget.gridview.StickyGrid.StickyGridHeadersSimpleAdapter;

import java.io.File;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * @Description 相册日列表视图显示
 */
public class HicarAlbumListDisplay extends AbsHandlerView implements IMsgObserver {
    public final static String TAG= "HicarAlbumListDisplay";
    /**
     * Row cap passed to every "top size" query in InitLoadDataTask and to getDevPlaybackFiles in
     * the first quick load; LoadDataTask makes the same queries without a cap.
     */
    public final static int PRE_LOAD_FILE_SIZE = 40;
    /**
     * Keys of the Intent extras read by init(Intent, int). FILE_LIST_KEY chooses the list to load,
     * and the boolean flags choose which branch the load tasks take.
     */
    public final static String FILE_LIST_KEY = "file_list_key";
    public static final String IS_FROM_LIVE = "is_from_live";
    public static final String IS_SNAPSHOT_EVENT = "is_snapshot_event";
    public static final String IS_URGENT_EVENT = "is_urgent_event";
    public static final String IS_PAKING_EVENT = "is_paking_event";
    public static final String PLAY_BACK_LIST = "play_back_list";
    /**
     * Reassigned by the adapt methods to 3 or 4 columns, then used by initViewHeight to derive the
     * item width from the grid width.
     */
    public int NUM_COLUMN = 3; // 列数目
    /**
     * Message codes sent by downloadListener to uiHandler; each one maps to exactly one onDown*
     * method.
     */
    private static final int DOWN_PROGRESS = 1;
    private static final int DOWN_CANCEL = 2;
    private static final int DOWN_ERROR = 3;
    private static final int DOWN_FINISH = 4;
    private StickyGridHeadersGridView albumGridView; // 照片组
    private ThumbListAdapter dayListAdapter; // 照片组适配器
    private long albumId;
    /**
     * Created in iniGlobalVariables, so it is null until init runs; holds the files picked in
     * select mode and the files of a delete.
     */
    private HashSet<VBaseFile> selectSet; // 选中文件集合
    /**
     * Horizontal space taken from the grid width before dividing it by NUM_COLUMN. The adapt
     * methods replace it with a scaled value.
     */
    private int gridSpace = 60;
    public Context context;
    /**
     * Receives the download callbacks as messages and runs the matching onDown* method. Any
     * exception thrown while updating is logged, so one bad update does not stop later messages.
     */
    public WeakHandler<HicarAlbumListDisplay> uiHandler= new WeakHandler<HicarAlbumListDisplay>(this) {
        @Override
        public void handleMessage(Message msg) {
            // Only live and playback lists show download state, so messages for any other album
            // list are dropped here.
            if(!isFromLive && !isPlayBackList)
                return;
            try {
                switch (msg.what) {
                    case DOWN_PROGRESS:
                        onDownProgress((FileLoadInfo)msg.obj);
                        break;
                    case DOWN_CANCEL:
                        onDownCancel((FileLoadInfo)msg.obj);
                        break;
                    case DOWN_ERROR:
                        onDownError((FileLoadInfo)msg.obj);
                        break;
                    case DOWN_FINISH:
                        onDownFinish((FileLoadInfo)msg.obj);
                        break;
                }
            } catch (Exception e) {
                VLog.e(TAG, e);
            }
        }
    };
    /**
     * Both tasks are created lazily by initData and reused for every later load.
     */
    private LoadDataTask loadTask;
    private InitLoadDataTask initTask;
    private DownloadMgr downMgr;
    /**
     * Keyed by file type, for example TYPE_SNAPSHOT or TYPE_EVENT. onDownFinish fills it, the live
     * loads merge it into their results, and getDownloadedEventList subtracts it from download
     * requests.
     */
    protected SparseArray<List<VBaseFile>> downloadedImageMap;
    protected SparseArray<List<VBaseFile>> downloadedVideoMap;
    /**
     * The files of the current manual download batch. onDownFinish and onDownError remove entries
     * as files end, and the batch is finished when it becomes empty.
     */
    private List<VBaseFile> tempUnDownFileList;
    private LocalResService resMgr;
    private boolean isSelectMode= false;
    private boolean isFromLive= false, isSnapshotEvent= false;
    private boolean isUrgentEvent= false;
    private boolean isShowDownDlg= false;
    public boolean isPlayBackList;
    /**
     * Set in onDestroy and checked by both load tasks before they touch the view, so results that
     * arrive late are dropped.
     */
    private boolean isDestroy= false;
    /**
     * Set when a load returns no files. The next non-empty load uses it to detect a switch from
     * empty to filled, and then plays the first file.
     */
    private boolean isNoComeFile;
    private Device mDev;
    private long associateDevFileListKey = VAlbum.NUKNOWN_ID; // 当前列表如果是分体机,对应的从设备文件列表id
    /**
     * For a non-live list the negative keys -10, -20, -30 and -40 choose which query runs. For
     * live snapshot lists it is the album id passed to the queries.
     */
    private Long fileListKey= VAlbum.NUKNOWN_ID;
    /**
     * The fileList entry for the file that is downloading now. It is cached so later progress
     * callbacks skip the search, and it is cleared once finish or cancel has been reported.
     */
    private VBaseFile downBaseFile;
    private DownFileLitsener downFileLitsener;
    private FileOperateProgressDialog progressDialog;
    /**
     * Midnight at the start of the day init ran. Files created after it, or with no create time,
     * are labelled as today.
     */
    private long todayTime;
    /**
     * Non-zero only between downFile starting a batch and reset(); the download handlers test it
     * to decide whether this view owns the batch.
     */
    private int tempUnDownFileSize;
    /**
     * The value 212 means "not yet computed"; initViewHeight replaces both values once the grid
     * has a width.
     */
    private int fileItemWidth= 212, fileItemHeight= 142; // 相册item 宽高
    protected IFileSelectListener selectListener;
    protected IFileSelectTypeListener selectTypeListener;
    protected IFileOnclickListener onclickListener;
    private int imageSelectNum= 0, videoSelectNum= 0; // 选择的图片和视频文件数量

    private VBaseFile onclickFile; // 点击的文件
    /**
     * onclickIndex is the position of onclickFile in fileList, and updateSelectFileIndex
     * re-derives it after each reload. fileListIndex is passed back to every listener so the host
     * knows which list is reporting.
     */
    private int onclickIndex, fileListIndex;

    /**
     * Built on first use by formatDateTime and reused after that.
     */
    private SimpleDateFormat simpleDateFormat;
    public List<VBaseFile> fileList = new ArrayList<>();
    /**
     * Every Holder task joins this group, so onDestroy can stop all of them with one call.
     */
    private String itemTaskGroupName= VItemTask.obtainGroupName();
    /**
     * Maps a date label to its section number; doSection rebuilds it on every load.
     */
    private Map<String, Integer> sectionMap= new ArrayMap<>();
    /**
     * True until the first non-empty load plays the first file. onDestroy sets it back to true.
     */
    private boolean isFistOnclick = true;

    /**
     * All three constructors inflate the same layout into this view. The grid inside it is looked
     * up only in init.
     */
    public HicarAlbumListDisplay(Context context) {
        super(context);
        this.context= context;
        inflate(context, R.layout.hicar_album_day_list_view_content_layout, this);
    }

    public HicarAlbumListDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context= context;
        inflate(context, R.layout.hicar_album_day_list_view_content_layout, this);
    }

    public HicarAlbumListDisplay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context= context;
        inflate(context, R.layout.hicar_album_day_list_view_content_layout, this);
    }

    public void setDownFileLitsener(DownFileLitsener downFileLitsener) {
        this.downFileLitsener = downFileLitsener;
    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void refreshUI() {
        // Runs only the full LoadDataTask. The capped preload is used only when initData(true) is
        // called from init.
        initData(false);
    }

    public void updateListAdapter() {
        // Posted to the application's global UI handler, so it may be called from any thread.
        // dayListAdapter must already exist, which means init has run.
        VApplication.getApplication().globalUiHanlder.post(new Runnable() {

            @Override
            public void run() {
                dayListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onResume() {
        // Clears the flag that onPause sets, so download error toasts can show again.
        VParams.putParam("non_toast_cancel_download_tagboolean", false);
    }

    @Override
    public void onPause() {
        // The flag stops onDownError from toasting while the screen is paused. The cast requires
        // the view's context to be an Activity; only when it is finishing is the shared thumbnail
        // work redone.
        VParams.putParam("non_toast_cancel_download_tagboolean", true);
        if(((Activity)context).isFinishing()) {
            AppLib.getInstance().localResMgr.redothumbUtil();
        }
    }

    @Override
    public void onDestroy() {
        // isDestroy is set first so that any load result posted afterwards is ignored. The view
        // then stops its item tasks, the handler, the download listener and the message observer
        // registered in initDownloadListener.
        isDestroy= true;
        isFistOnclick= true;
        VItemTask.destroyTaskGroup(itemTaskGroupName);
        uiHandler.destroy();
        if(downMgr!= null) {
            downMgr.unRegisterListener(downloadListener);
        }
        AppLib.getInstance().localResMgr.unRegister(this);
    }

    /**
     * Entry point that must run before any other public method. It stores the key and index,
     * creates the shared collections, takes the device from P2PManager, derives albumId from it,
     * wires the grid and adapter, starts both loads and registers for download events.
     */
    public void init(long fileListKey, int fileListIndex) {
        this.fileListIndex= fileListIndex;
        this.fileListKey= fileListKey;
        iniGlobalVariables();
        mDev = P2PManager.getInstance().device;
        albumId= VAlbum.getIdByDevice(mDev);
        VLog.v(TAG, "init fileListKey=" + fileListKey + " albumId:" + albumId+ " index:"+ fileListIndex + " mDev = " + mDev);
        VLog.v(TAG, "init mDev = " + mDev);
        // isFromLive is set only by init(Intent, int), so a direct call to this overload keeps
        // whatever flags were set before.
        if(isFromLive){
            // When this condition fails, associateDevFileListKey keeps NUKNOWN_ID, and the load
            // tasks gate every associate query on VAlbum.isContain of that key.
            if(mDev!= null && mDev.isAssociated() && mDev.isAssociaParentSelf()){// 分体机取从设备文件列表id
                Device slaveDev= mDev.getSlaveDev();
                if (slaveDev!= null) {
                    associateDevFileListKey= VAlbum.getIdByDevice(slaveDev);
                }
            }
        }
        albumGridView = (StickyGridHeadersGridView) findViewById(R.id.gridview);
        albumGridView.setOnHeaderClickListener(new StickyGridHeadersGridView.OnHeaderClickListener(){
            @Override
            public void onHeaderClick(AdapterView<?> parent, View view, long id){
                // getHeaderId numbers sections from 1, and the clicked id is compared with them
                // after adding 1. Only cached header holders are searched; the first match scrolls
                // the grid to that header's first item, and if nothing matches the click does
                // nothing.
                long temp = id + 1;
                List<HeaderViewHolder> headerCache = dayListAdapter.getAllHeaderCacheView();
                if(headerCache != null && !headerCache.isEmpty()){
                    for(HeaderViewHolder holder : headerCache){
                        if(holder.section == temp){
                            albumGridView.smoothScrollToPosition(holder.position);
                            break;
                        }
                    }
                }

            }
        });

        // Runs before the adapter is set, so NUM_COLUMN and gridSpace are in place when
        // initViewHeight sizes the first items.
        initScreen();
        dayListAdapter = new ThumbListAdapter();
        albumGridView.setAdapter(dayListAdapter);
        // 初始化数据
        initData(true);
        // 初始化下载监听
        initDownloadListener();
    }

    public void init(Intent intent, int fileListIndex)
    {
        // A null intent returns before init, leaving the view uninitialised. A null bundle keeps
        // the earlier key and flags. Bundle.getLong returns 0 when FILE_LIST_KEY is absent.
        if (intent == null)return;
        Bundle bundle = intent.getExtras();
        if (bundle != null)
        {
            fileListKey = bundle.getLong(FILE_LIST_KEY);
            isFromLive= bundle.getBoolean(IS_FROM_LIVE, false);
            isSnapshotEvent= bundle.getBoolean(IS_SNAPSHOT_EVENT, false);
            isUrgentEvent= bundle.getBoolean(IS_URGENT_EVENT, false);
            isPlayBackList= bundle.getBoolean(PLAY_BACK_LIST, false);
        }
        init(fileListKey, fileListIndex);
    }

    /**
     * Each init creates new collections, so selections and downloaded maps from an earlier init
     * are discarded.
     */
    private void iniGlobalVariables(){
        resMgr= AppLib.getInstance().localResMgr;
        downMgr= resMgr.downMgr;
        selectSet= new HashSet<>();
        tempUnDownFileList= new ArrayList<>();
        downloadedImageMap= new SparseArray<>();
        downloadedVideoMap= new SparseArray<>();
        todayTime= TimeUtils.weeHours(new Date(), 0).getTime();
    }

    /**
     * @mothod 初始化加载数据
     * @param isFirstLoad 是否第一次加载 第一次加载 加载缓存数据
     */
    public void initData(boolean isFirstLoad) {
        // On the first load both tasks start: a capped preload for a quick first screen and the
        // full load. Each builds its own list and calls doSection, and onInitLoadFinished keeps
        // the preload only while fileList is still empty.
        if(isFirstLoad){
            if(initTask == null){
                initTask = new InitLoadDataTask(this);
            }
            initTask.startVTask();
        }
        if(loadTask == null){
            loadTask= new LoadDataTask(this);
        }
        loadTask.startVTask();
    }

    public void notifyUpdateThumb(){
        if(dayListAdapter != null){
            dayListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Synchronized because both load tasks call it and it rebuilds the shared sectionMap and
     * timeSlotMap. In order, it removes duplicates keeping first positions, reverses the list,
     * assigns date labels and section numbers, marks associate files, then sorts by date and time.
     */
    private synchronized void doSection(List<VBaseFile> sourceList) {
        // A file downloaded in this session comes from the downloaded maps and again from the
        // store: it is listed once.
        List<VBaseFile> unique = new ArrayList<>(new LinkedHashSet<>(sourceList));
        sourceList.clear();
        sourceList.addAll(unique);
        // Sections are numbered in the order their dates first appear after the reversal. For
        // example, dates A, B, A get sections 1, 2, 1, and sorting later keeps equal dates
        // adjacent so each header covers one block.
        Collections.reverse(sourceList);
        sectionMap.clear();
        int section = 1;
        timeSlotMap.clear();
        for(VBaseFile file : sourceList){
            // 下载中文件 文件选中状态显示
            setFileCheck(file);
            //获取文件时间
            file.setDatetime(getFileDate(file));
            //获取时间 判断section
            String dateStr = getFileDate(file);
            // The date label is stored on the file because DayAndTimeComparator and getHeaderView
            // both read it back through getDatetime.
            if(!sectionMap.containsKey(dateStr)){
                file.setSection(section);
                sectionMap.put(dateStr, section);
                section++;
            } else{
                int tempSection = sectionMap.get(dateStr);
                file.setSection(tempSection);
            }
            // In a live list on a device that supports the post camera, each file not yet marked
            // as an associate file is marked and saved through its DAO. Any file that is not a
            // video is cast to VImage.
            if(isFromLive && !file.getIsAssociateFile() && mDev!= null && VerConstant.isSupportPostCam(mDev)){
                file.setIsAssociateFile(true);
                if(file.isVideoFile()) {
                    AppLib.getInstance().localResMgr.videoDao.update((VVideo)file);
                } else {
                    AppLib.getInstance().localResMgr.imageDao.update((VImage)file);
                }
            }
        }
        listStringHashMap.clear();
        // Sorting after numbering moves sections but leaves their numbers unchanged, so the number
        // only groups rows and does not give their order.
        Collections.sort(sourceList, new DayAndTimeComparator());
    }

    /**
     * @mothod 下载中文件 文件选中状态显示
     */
    private void setFileCheck(VBaseFile file) {
        // Marks the file checked when the device's download manager still has it queued, so rows
        // rebuilt after a reload keep showing download state. Only live and playback lists with a
        // device do this.
        DeviceDownloadMgr deviceDownloadMgr = null;
        if((isFromLive || isPlayBackList) && mDev != null){
            deviceDownloadMgr = AppLib.getInstance().localResMgr.downMgr.getDeviceDownloadMgr(mDev);
        }
        if(deviceDownloadMgr == null){
            return;
        }
        List<VBaseFile> downFileList = deviceDownloadMgr.getDownFileList();
        if(downFileList.isEmpty())
            return;

        for(VBaseFile f : downFileList){
            if(f.equals(file)){
                file.setIsCheck(true);
            }
        }
    }

    /**
     * 下载文件
     */
    public void downFile(VBaseFile baseFile){
        // mDev must be non-null here. With a slave device the download goes ahead when either
        // device is connected; without one, mDev itself must be connected. Otherwise a toast is
        // shown and select mode ends.
        Device dev = mDev.getSlaveDev();
        if(dev != null){
            if(!dev.isConnected && !mDev.isConnected){
                VToast.makeShort(R.string.comm_msg_device_connect);
                exitSelectMode();
                return;
            }
        } else if(!mDev.isConnected){
            VToast.makeShort(R.string.comm_msg_device_connect);
            exitSelectMode();
            return;
        }

        // With nothing selected and no single file given, every file in fileList is checked and
        // selected, so the call downloads the whole list.
        if(selectSet.size() == 0 && baseFile == null){
            Iterator<VBaseFile> it = fileList.iterator();
            while(it.hasNext()){
                VBaseFile file = it.next();
                file.setIsCheck(true);
                selectSet.add(file);
            }
        }

        // Stays false when every requested file has already finished downloading; in that case
        // select mode simply ends with nothing queued.
        boolean realSelectSize = false;
        if(baseFile == null){
            Iterator<VBaseFile> iterator = selectSet.iterator();
            while (iterator.hasNext()) {
                VBaseFile file = iterator.next();
                if(!file.getIsDownFinish()){
                    file.setIsCheck(true);
                    realSelectSize = true;
                }
            }
        } else{
            realSelectSize = !baseFile.getIsDownFinish();
        }

        if(!realSelectSize){
            exitSelectMode();
            return;
        }
        // 所选文件未全部下载完成 可以下载文件
        if(baseFile == null){
            // The batch is a copy of the whole selection, so exitSelectMode clearing selectSet at
            // the end leaves the batch intact.
            tempUnDownFileList = new ArrayList<>(selectSet.size());
            tempUnDownFileList.addAll(selectSet);
        } else{
            baseFile.setIsCheck(true);
            tempUnDownFileList = new ArrayList<>(1);
            tempUnDownFileList.add(baseFile);
            // Refreshes the rows so updateDownFileProgress shows the progress bar for the newly
            // checked single file.
            dayListAdapter.notifyDataSetChanged();
        }

        String desc = getString(R.string.dialog_operate_file_download);
        String des = MessageFormat.format(this.getString(R.string.dialog_operate_file_des),desc);
        showOperateFileDialog(des, true);
        // When no manual batch is running and the device downloads automatically, the automatic
        // download is stopped before start() marks the manual batch.
        if(!DeviceDownloadMgr.isManualDownload && isAutoDown()){
            downMgr.stop(mDev);
        }
        start();
        // Files already recorded as downloaded during this session are removed. If nothing is
        // left, the batch finishes at once and the dialog closes without tips.
        tempUnDownFileList.removeAll(getDownloadedEventList());
        if(tempUnDownFileList == null || tempUnDownFileList.isEmpty()){
            VLog.v(TAG, "all file is downloaded, close operate dialog");
            finishDownload();
            dismissOperateFileDialog(false, "");
        } else{
            // Recording a non-zero size makes this view the owner of the batch; the dialog starts
            // at 0 of N, for example 0 of 5.
            tempUnDownFileSize = tempUnDownFileList.size();
            updateOperateFileDialog(0, 0, tempUnDownFileList.size());
            // Asks the device's currently connected unit to enable super download on a pool
            // thread, while the batch is queued straight away on this thread.
            VThreadPool.start(new SuperDownloadRunnable("super_download",mDev,true));
            downMgr.download(tempUnDownFileList);
        }
        exitSelectMode();
    }

    /**
     * Concatenates the downloaded images and videos of TYPE_SNAPSHOT and TYPE_EVENT. Downloaded
     * files of any other type are not included, and absent or empty entries are skipped.
     */
    private List<VBaseFile> getDownloadedEventList() {
        List<VBaseFile> downloadedList = new ArrayList<>();
        List<VBaseFile> urgent_list = downloadedImageMap.get(VBaseFile.TYPE_SNAPSHOT);
        List<VBaseFile> paking_list = downloadedImageMap.get(VBaseFile.TYPE_EVENT);
        List<VBaseFile> snapshot_urgent_list = downloadedVideoMap.get(VBaseFile.TYPE_SNAPSHOT);
        List<VBaseFile> snapshot_paking_list = downloadedVideoMap.get(VBaseFile.TYPE_EVENT);
        if(urgent_list != null && !urgent_list.isEmpty()){
            downloadedList.addAll(urgent_list);
        }
        if(paking_list != null && !paking_list.isEmpty()){
            downloadedList.addAll(paking_list);
        }
        if(snapshot_urgent_list != null && !snapshot_urgent_list.isEmpty()){
            downloadedList.addAll(snapshot_urgent_list);
        }
        if(snapshot_paking_list != null && !snapshot_paking_list.isEmpty()){
            downloadedList.addAll(snapshot_paking_list);
        }
        VLog.v(TAG, "downloaded list size = " + downloadedList.size());
        return downloadedList;
    }

    public HashMap<Long, Integer> listStringHashMap = new HashMap<>();
    private SparseArray<String> timeSlotMap= new SparseArray<>();
    private SparseArray<String> startTimeMap = new SparseArray<>();

    /**
     * A null file gives an empty label. A file with createTime 0 or less, or after todayTime, gets
     * the localised "today" string; any other file gets a yyyy-MM-dd date.
     */
    private String getFileDate(VBaseFile file){
        String  fileDate = "";
        if(file == null){
            return fileDate;
        }
        if(file.getCreateTime() <= todayTime &&
                file.getCreateTime() > 0 ){
            fileDate = formatDateTime(file.getCreateTime(), true);
        } else {
            fileDate = context.getString(R.string.date_comm_today);
        }
        return fileDate;
    }

    /**
     * The time zone is chosen only when the formatter is first built, so later calls ignore the
     * flag. The only caller passes true, which keeps the default zone.
     */
    private String formatDateTime(long timeMillis, boolean real) {
        if(simpleDateFormat == null){
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            if(!real){
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
            }
        }
        return simpleDateFormat.format(timeMillis);
    }

    public void selectAll() {
        // Returns early when the counts already match, which includes an empty list. The check
        // compares sizes only, not the actual members.
        if (selectSet.size() == fileList.size()) {
            return;
        }
        Iterator<VBaseFile> it = fileList.iterator();
        while (it.hasNext()) {
            VBaseFile file = it.next();
            // 已选中的文件不重复计数
            if(!selectSet.add(file)){
                continue;
            }
            if(file.isVideoFile()){
                videoSelectNum++;
            } else{
                imageSelectNum++;
            }
        }
        updateSelectNum();
        dayListAdapter.notifyDataSetChanged();
    }

    /**
     * @mothod 取消文件全选操作
     */
    public    void selectCancel() {
        // Does nothing when the selection is already empty. Otherwise updateSelectNum zeroes the
        // image and video counters because the set is now empty.
        if (selectSet.size() == 0) {
            return;
        }
        selectSet.clear();
        updateSelectNum();
        dayListAdapter.notifyDataSetChanged();
    }

    /**
     * @mothod 更新文件选择数量
     */
    private void updateSelectNum() {
        // isAll is true only when the selection is non-empty and the same size as fileList; 5 of 5
        // gives true, and 0 of 0 gives false. The type breakdown is sent only in select mode.
        int selectNum = selectSet.size();
        imageSelectNum= selectNum!= 0? imageSelectNum : 0;
        videoSelectNum= selectNum!= 0? videoSelectNum : 0;
        if (selectListener != null) {
            selectListener.selectNumCallBack(selectNum, isSelectMode, selectNum == 0 || fileList.size() == 0? false : selectNum == fileList.size());
        }
        if(isSelectMode() && selectTypeListener != null){
            selectTypeListener.selectFileType(selectNum, imageSelectNum, videoSelectNum);
        }
    }

    /**
     * @mothod 进入选择模式
     */
    public void intoSelectMode(View v) {
        // Ignored when select mode is already on or the list is empty. Thumbnail work stops while
        // selecting and exitSelectMode redoes it.
        if (isSelectMode || isEmpty()) {
            return;
        }
        isSelectMode = true;
        if(resMgr != null && resMgr.thumbUtil != null){
            resMgr.thumbUtil.stop();
        }
        updateSelectNum();
        if(v != null){
            // Because isSelectMode is already true, this click goes through itemOnclickListener's
            // select branch, so the long-pressed item becomes the first selection.
            v.performClick();
        }
        dayListAdapter.notifyDataSetChanged();
    }

    /**
     * @mothod 退出选择模式
     */
    public void exitSelectMode() {
        // Clearing selectSet followed by updateSelectNum also resets the image and video counters
        // to zero.
        if (!isSelectMode) {
            return;
        }
        isSelectMode = false;
        selectSet.clear();
        resMgr.redothumbUtil();
        updateSelectNum();
        dayListAdapter.notifyDataSetChanged();
    }

    /**
     * @mothod 删除多个文件
     */
    public void doDelete(VBaseFile file, final VCallBack callBack) {
        // A single file may be passed instead of a selection. The delete itself runs only after
        // the user confirms in the dialog.
        if (selectSet.isEmpty() && file == null) {
            VToast.makeLong(R.string.album_msg_select_zero);
            return;
        }
        final SimpleDialog dialog = new SimpleDialog(context);
        dialog.setSimpleDes(R.string.album_con_confirm_delete_file);
        dialog.isBackCancel = true;
        dialog.setSimpleDialogClickListener(new SimpleDialog.OnSimpleDialogClickListenerAdapter() {
            @Override
            public void onConfirm(SimpleDialog dialog) {
                super.onConfirm(dialog);
                doDeleteFiles(file, callBack);
            }
        });
        dialog.show();
    }

    private void doDeleteFiles(VBaseFile file, final VCallBack callBack){
        new VTask() {

            private HashSet<VBaseFile> files;

            @Override
            protected void doPre() {
                String dec = MessageFormat.format(getString(R.string.dialog_operate_file_des),getString(R.string.dialog_operate_file_delete));
                showOperateFileDialog(dec, false);
                // The selection, plus any single file, is copied into files so the deletion and
                // its progress maths use a fixed set.
                files= new HashSet<>();
                if(file != null){
                    selectSet.add(file);
                }
                files.addAll(selectSet);
            }

            @Override
            protected Object doBackground(Object params) {
                resMgr.deleteFiles(files, new VCallBack() {

                    @Override
                    public Object callBack(Object resultBean) {
                        int result = (int)resultBean;
                        // Progress is the count deleted so far over the total, for example 3 of 4
                        // gives 75. The dialog update goes through runOnUi.
                        int percent = (int) (result * 1.0f / files.size() * 100);
                        updateOperateFileDialog(percent,result,files.size());
                        return null;
                    }
                });
                return null;
            }

            @Override
            protected void doPost(Object aVoid) {
                // Each deleted file is removed from fileList (a camera album keeps the camera's
                // file, now not downloaded) and from both downloaded maps under its own type, so
                // a later download or reload does not treat it as downloaded.
                dayListAdapter.notifyDataSetInvalidated();
                // The callback runs only when at least one deleted file was a favourite.
                boolean isFave = false;
                boolean isFindOnclickFile= false;
                Iterator<VBaseFile> it = selectSet.iterator();
                while (it.hasNext())
                {
                    VBaseFile f = it.next();
                    if (!isFave && f.getIsFave()) {
                        isFave = true;
                    }
                    if(f.equals(onclickFile)){
                        isFindOnclickFile= true;
                    }
                    if (!isFromLive) {
                        fileList.remove(f);
                    }
                    List<VBaseFile> downloadedList = downloadedImageMap.get(f.getType());
                    if(downloadedList != null && !downloadedList.isEmpty()){
                        List<VBaseFile> tempDeleteFile = new ArrayList<>();
                        for(VBaseFile baseFile : downloadedList){
                            if(baseFile.equals(f)){
                                tempDeleteFile.add(baseFile);
                            }
                        }
                        if(!tempDeleteFile.isEmpty()){
                            downloadedList.removeAll(tempDeleteFile);
                        }
                        downloadedImageMap.put(f.getType(), downloadedList);
                    }

                    List<VBaseFile> videoFile = downloadedVideoMap.get(f.getType());
                    if(videoFile != null && !videoFile.isEmpty()){
                        List<VBaseFile> tempDeleteFile = new ArrayList<>();
                        for(VBaseFile baseFile : videoFile){
                            if(baseFile.equals(f)){
                                tempDeleteFile.add(baseFile);
                            }
                        }
                        if(!tempDeleteFile.isEmpty()){
                            videoFile.removeAll(tempDeleteFile);
                        }
                        downloadedVideoMap.put(f.getType(), videoFile);
                    }
                }
                // If the list is now empty the host is told no file is shown. If the clicked file
                // was deleted, playback moves to the first remaining file.
                if(fileList.isEmpty()){
                    onclickFile= null;
                    onclickListener.onclickFile(fileListIndex, -1, null, false, false, false);
                } else if(isFindOnclickFile) {
                    playFirstFile();
                }
                if (isFave && callBack != null) {
                    callBack.callBack(null);
                }

                selectSet.clear();
                dayListAdapter.notifyDataSetChanged();

                String des = getString(R.string.album_msg_all_file_deleted);
                dismissOperateFileDialog(true, des);
                exitSelectMode();
            }
        };
    }

    /**
     * 初始化下载监听
     */
    private void initDownloadListener() {
        // 文件下载回调
        downMgr.registerListener(downloadListener);
        // Subscribes to the same message id that onDownFinish sends, and msgArrival answers it by
        // reloading the full list.
        AppLib.getInstance().localResMgr.register(197892, this);
    }

    /**
     * Forwards every callback except onStart as a message carrying its FileLoadInfo, and uiHandler
     * dispatches it to the matching onDown* method.
     */
    private final FileDownloadListener downloadListener = new FileDownloadListener() {

        @Override
        public void onStart(FileLoadInfo info) {
        }

        @Override
        public void onFinish(FileLoadInfo info) {
            uiHandler.sendMessage(uiHandler.obtainMessage(DOWN_FINISH, info));
        }

        @Override
        public void onDownloadSizeChanged(FileLoadInfo info) {
            uiHandler.sendMessage(uiHandler.obtainMessage(DOWN_PROGRESS, info));
        }

        @Override
        public void onDownError(FileLoadInfo info) {
            uiHandler.sendMessage(uiHandler.obtainMessage(DOWN_ERROR, info));
        }

        @Override
        public void onCanceled(FileLoadInfo info) {
            uiHandler.sendMessage(uiHandler.obtainMessage(DOWN_CANCEL, info));
        }
    };

    /**
     * @param info 当前下载的文件
     * @mothod 文件下载进度
     */
    private void onDownProgress(FileLoadInfo info) {
        // 锁定文件就不显示了
        if (info.isLockFile())
            return;
        // Files are matched by local path. The search runs only when the cached downBaseFile is
        // for another file, and it tags the found file with fileListIndex so downPross can report
        // which list it belongs to.
        if (!(downBaseFile != null && info.localPath.equals(downBaseFile.getLocalUrl()))) {
            Iterator<VBaseFile> it = fileList.iterator();
            while (it.hasNext()) {
                VBaseFile f = it.next();
                if (f != null && info.localPath.equals(f.getLocalUrl())) {
                    downBaseFile = f;
                    downBaseFile.setFileAttr(fileListIndex);
                    break;
                }
            }
        }
        final int progress = info.getProgress();
        if (downBaseFile != null && downFileLitsener != null) {
            if (info.localPath.equals(downBaseFile.getLocalUrl())) {
                downFileLitsener.downPross(downBaseFile.getFileAttr(), progress, downBaseFile);
            }
        }

        // Only rows that currently have a holder can be updated. The matching row shows the
        // progress, and other rows that still show progress above 0 hide their bar and icon.
        for (Holder holder : dayListAdapter.getAllCacheView()) {
            if (holder.file != null && info.localPath.equals(holder.file.getLocalUrl())) {
                holder.downloadProgressBar.setProgress(progress);
                holder.downloadIcon.setVisibility(View.VISIBLE);
            } else {
                if(holder.downloadProgressBar.getProgress() > 0){
                    holder.downloadProgressBar.setVisibility(View.GONE);
                    holder.downloadIcon.setVisibility(View.GONE);
                }

            }
        }

    }

    /**
     * @param info 当前下载的文件
     * @mothod 文件下载结束
     */
    private void onDownFinish(FileLoadInfo info) {
        // Each visible row of the finished file, unless it is a lock file, is unchecked, marked
        // finished and added once by name to its type's downloaded map. The reload message then
        // rebuilds the list.
        for (Holder holder : dayListAdapter.getAllCacheView()) {
            if (holder.file != null && info.localPath.equals(holder.file.getLocalUrl())
                    && !info.isLockFile()) {
                holder.downloadProgressBar.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.GONE);
                holder.file.setIsCheck(false);
                holder.file.setIsDownFinish(true);
                if(holder.file.isVideoFile()){
                    List<VBaseFile> list = downloadedVideoMap.get(holder.file.getType());
                    if(list == null){
                        list = new ArrayList<>();
                    }
                    // 同名文件不重复添加
                    if(!isContains(list, holder.file)){
                        list.add(holder.file);
                        downloadedVideoMap.put(holder.file.getType(), list);
                    }
                } else{
                    List<VBaseFile> list = downloadedImageMap.get(holder.file.getType());
                    if(list == null){
                        list = new ArrayList<>();
                    }
                    if(!isContains(list, holder.file)){
                        list.add(holder.file);
                        downloadedImageMap.put(holder.file.getType(), list);
                    }
                }
                AppLib.getInstance().localResMgr.notifyMessage(197892,null);
            }
        }

        // A progress of 101, above 100, tells the listener the download ended, and downBaseFile is
        // cleared for the next file.
        if (downBaseFile != null && downFileLitsener != null) {
            if (info.localPath.equals(downBaseFile.getLocalUrl())) {
                downFileLitsener.downPross(downBaseFile.getFileAttr(),
                        101, downBaseFile);
                downBaseFile = null;
            }
        }

        // 手动下载 需要监听所选文件状态 动态关闭下载提示框
        // Only the tab that started the batch (tempUnDownFileSize set) ends it.
        if(DeviceDownloadMgr.isManualDownload && tempUnDownFileSize > 0){
            // The batch is iterated through a copy so entries can be removed from it inside the
            // loop. Entries are matched by local path, which must be non-null.
            List<VBaseFile> tempFileList = new ArrayList<>();
            tempFileList.addAll(tempUnDownFileList);
            for(VBaseFile baseFile : tempFileList){
                if(baseFile != null && baseFile.getLocalUrl().equals(info.localPath)){
                    tempUnDownFileList.remove(baseFile);
                }
            }
            VLog.v(TAG, "remove after tempUnDownFileList size = " + tempUnDownFileList.size());
            if(tempUnDownFileList.isEmpty()){
                finishDownload();
                // 回放，手动下载时 自动播放视频
                playCurrentFile();
            }
        }
    }

    /**
     * Matches by file name instead of equals, so a second file with the same name is treated as
     * already recorded.
     */
    private boolean isContains(List<VBaseFile> list, VBaseFile baseFile){
        boolean isContains = false;
        for(VBaseFile f : list){
            if(f.getName().equals(baseFile.getName())){
                isContains = true;
                break;
            }
        }
        return isContains;
    }

    /**
     * The matching rows lose their progress and check mark. The listener then gets the same 101
     * signal as on finish, so it stops showing progress.
     */
    private void onDownCancel(FileLoadInfo info) {
        for (Holder holder : dayListAdapter.getAllCacheView()) {
            if (holder.file != null && info.localPath.equals(holder.file.getLocalUrl())) {
                holder.downloadProgressBar.setProgress(0);
                holder.file.setIsCheck(false);
                VLog.v(TAG, "download cancel");
            }
        }
        dayListAdapter.notifyDataSetChanged();
        if (!(downBaseFile != null && info.localPath.equals(downBaseFile.getLocalUrl()))) {
            Iterator<VBaseFile> it = fileList.iterator();
            while (it.hasNext()) {
                VBaseFile f = it.next();
                if (f != null && info.localPath.equals(f.getLocalUrl())) {
                    downBaseFile = f;
                    downBaseFile.setFileAttr(fileListIndex);
                    break;
                }
            }
        }

        if (downBaseFile != null && downFileLitsener != null) {
            if (info.localPath.equals(downBaseFile.getLocalUrl())) {

                downFileLitsener.downPross(downBaseFile.getFileAttr(),
                        101, downBaseFile);
                downBaseFile = null;
            }
        }
    }

    /**
     * A failed file is removed from the batch like a finished one, so a batch with errors still
     * ends through finishDownload.
     */
    private void onDownError(FileLoadInfo info) {
        // 手动下载 需要监听所选文件状态 动态关闭下载提示框
        // Only the tab that started the batch (tempUnDownFileSize set) ends it.
        if(DeviceDownloadMgr.isManualDownload && tempUnDownFileSize > 0){
            List<VBaseFile> tempFileList = new ArrayList<>();
            tempFileList.addAll(tempUnDownFileList);
            for(VBaseFile baseFile : tempFileList){
                if(baseFile != null && baseFile.getLocalUrl().equals(info.localPath)){
                    tempUnDownFileList.remove(baseFile);
                }
            }
            if(tempUnDownFileList.isEmpty()){
                finishDownload();
            }
        }

        for (Holder holder : dayListAdapter.getAllCacheView()) {
            if (holder.file != null && info.localPath.equals(holder.file.getLocalUrl())) {
                holder.downloadProgressBar.setProgress(0);
            }
        }
        // No toast while the flag is true; it is set by onPause() and cleared by onResume(),
        // start() and reset(). Every tab view hears the error, so only the current tab (the one
        // added to the screen) toasts.
        if(!(boolean)VParams.getParam("non_toast_cancel_download_tagboolean", false) && getParent() != null)
            VToast.makeShort(MessageFormat.format(context.getString(R.string.download_msg_fiel_down_error),
                    FileUtils.getFileName(info.localPath)));
    }

    /**
     * @mothod 重新开启自动下载参数
     */
    private void restartAutoDownload(){
        // Automatic downloading resumes only when no manual batch is active, the list is not a
        // playback list and the device has auto download on. Callers run reset() first so the
        // manual flag is already false.
        if(!DeviceDownloadMgr.isManualDownload && !isPlayBackList && isAutoDown()){
            autoDownload();
        }
    }

    /**
     * @mothod 自动下载
     */
    protected void autoDownload() {
        // Files recorded as downloaded this session are removed first. getUnDownList then checks
        // every remaining file but queues only the unfinished ones.
        List<VBaseFile> tempList = new ArrayList<>(fileList.size());
        tempList.addAll(fileList);
        tempList.removeAll(getDownloadedEventList());
        VLog.v(TAG, "autoDownload FileList:"+tempList.size());
        if(!tempList.isEmpty()){
            downMgr.download(getUnDownList(tempList));
        }
    }

    private List<VBaseFile> getUnDownList(List<VBaseFile> tempList){
        List<VBaseFile> files = new ArrayList<>();
        for(VBaseFile f : tempList){
            f.setIsCheck(true);
            if(!f.getIsDownFinish()){
                files.add(f);
            }
        }
        return files;
    }

    /**
     * @mothod 取消文件下载
     */
    private void cancelDownload() {
        // Cancels the whole current batch, clears the manual state, and then lets automatic
        // downloading resume if it applies.
        downMgr.canel(tempUnDownFileList);
        reset();
        restartAutoDownload();
    }

    /**
     * @mothod 文件下载完成
     */
    private void finishDownload() {
        // After the state reset, the dialog shows the finish text before its timed dismissal, and
        // a message with its own id goes to the local resource manager.
        reset();
        restartAutoDownload();
        String des = getString(R.string.dialog_download_finish_des);
        dismissOperateFileDialog(true, des);
        AppLib.getInstance().localResMgr.notifyMessage(143393,null);

    }

    /**
     * @mothod 判断当前设备是否开启自动下载
     */
    private boolean isAutoDown() {
        // Reads the connected device's auto-download setting, so mDev must be non-null.
        return mDev.isAutoDown;
    }

    /**
     * @mothod 开启手动下载流程
     */
    private void start() {
        // Marks a manual batch as running, which the finish and error handlers check, and
        // re-enables error toasts.
        DeviceDownloadMgr.isManualDownload= true;
        VParams.putParam("non_toast_cancel_download_tagboolean", false);
    }

    /**
     * @mothod 重置变量
     */
    private void reset() {
        // Clears the batch and its owner marker, ends manual mode and re-enables error toasts.
        tempUnDownFileSize = 0;
        DeviceDownloadMgr.isManualDownload= false;
        tempUnDownFileList.clear();
        VParams.putParam("non_toast_cancel_download_tagboolean", false);
    }

    /**
     * @mothod 显示文件操作（删除/下载）弹框
     */
    private void showOperateFileDialog(String des, boolean isShowCancel) {
        // isShowDownDlg turns off only the download dialog (the one with a cancel button); the
        // delete dialog always shows.
        if(!isShowDownDlg && isShowCancel)
            return;
        // A new dialog is built on every call and replaces the reference to any earlier one.
        progressDialog= new FileOperateProgressDialog(context);
        progressDialog.setMax(100);
        progressDialog.setProgressDes(des);
        progressDialog.setCloseVisible(isShowCancel);
        // Pressing the dialog's close button cancels the batch. The back key both dismisses and
        // cancels, and returning false lets the dialog's normal key handling run too.
        progressDialog.setCloseCallback(new VCallBack() {
            @Override
            public Object callBack(Object taskId) {
                cancelDownload();
                return null;
            }

        });
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissOperateFileDialog(false, "");
                    cancelDownload();
                }
                return false;
            }
        });
        progressDialog.show();
    }

    /**
     * @mothod 更新文件操作（删除/下载）弹框
     */
    private void updateOperateFileDialog(final int progress, final int result, final int size) {
        // Goes through runOnUi because the delete progress callback calls it. The text shows done
        // and total, such as 3 and 4, and nothing changes once the dialog is gone.
        runOnUi(new Runnable() {

            @Override
            public void run() {
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.setProgress(progress,  MessageFormat.format(getString(R.string.dialog_file_download_batch_title), result, size));
                }
            }
        });
    }

    /**
     * @mothod 关闭文件操作（删除/下载）弹框
     */
    private void dismissOperateFileDialog(final boolean isShowTips, final String tips) {
        // With tips, the dialog swaps to the finish view and closes itself after a timeout;
        // without tips it closes at once. The reference is cleared only if the dialog was showing.
        runOnUi(new Runnable() {

            @Override
            public void run() {
                if(progressDialog != null && progressDialog.isShowing()){
                    if(isShowTips){
                        progressDialog.changeViewsWhenFinish(tips);
                        progressDialog.dismissTimeOut();
                    } else{
                        progressDialog.dismiss();
                    }
                    progressDialog= null;
                }
            }
        });
    }

    public void setOnFileSelectListener(IFileSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setOnFileSelectTypeListener(IFileSelectTypeListener selectTypeListener) {
        this.selectTypeListener = selectTypeListener;
    }

    public void setFileOnclickListener(IFileOnclickListener onclickListener) {
        this.onclickListener = onclickListener;
    }

    /**
     * Implemented by the host to mirror download progress. This class always passes fileListIndex
     * as FileAttr and sends 101 on both finish and cancel.
     */
    public interface DownFileLitsener {
        /**
         * <p>
         * 下载进度条
         * </p>
         *
         * @param FileAttr 文件在Adapter中的类型
         * @param Progress 文件下载的进度，如果进度大于100代表下载完成
         * @param downBaseFile 文件的base类
         */
        void downPross(int FileAttr, int Progress, VBaseFile downBaseFile);
    }

    /**
     * isAll is true only when the whole non-empty list is selected.
     */
    public interface IFileSelectListener
    {
        /**
         * <p>
         * 文件被选择回调
         * </p>
         *
         * @param selectNum 文件被选择的数量
         * @param isSelectMode 是否进入了选择模式
         */
        void selectNumCallBack(int selectNum, boolean isSelectMode, boolean isAll);
    }

    public interface IFileSelectTypeListener
    {
        /**
         * <p>
         * 文件被选择回调
         * </p>
         *
         * @param selectNum 文件被选择的数量
         * @param imageSelectNum 文件图片被选择的数量
         * @param videoSelectNum 文件视频被选择的数量
         */
        void selectFileType(int selectNum, int imageSelectNum, int videoSelectNum);
    }

    /**
     * onclickFile gets index -1 and a null file when the list has no file to show. hasLastFile and
     * hasNextFile are derived as index != 0 and index < size - 1.
     */
    public interface IFileOnclickListener
    {
        /**
         * <p>
         * 文件被点击回调
         * </p>
         *
         * @param fileListIndex 文件列表索引
         * @param onclickIndex 文件点击时索引
         * @param onclickFile 点击的文件
         * @param isSwitch 是否是切换
         */
        void onclickFile(int fileListIndex, int onclickIndex, VBaseFile onclickFile, boolean isSwitch, boolean hasLastFile, boolean hasNextFile);

        /**
         * <p>
         * 文件被点击回调
         * </p>
         *
         * @param fileListIndex 文件列表索引
         * @param onclickIndex 文件点击时索引
         * @param onclickFile 点击的文件
         */
        void upListFile(int fileListIndex, int onclickIndex, VBaseFile onclickFile, boolean hasLastFile, boolean hasNextFile);

    }

    /**
     * section and position are rewritten on each header bind and are read by the header click
     * listener in init.
     */
    private static class HeaderViewHolder{
        TextView dateText;
        int section;
        int position;
    }

    /**
     * Reads fileList directly, so every replacement of fileList is followed by a notify call.
     * cacheViews keeps every item holder ever created, and the download handlers reach visible
     * rows through it.
     */
    private class ThumbListAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter
    {

        private int itemHeight;
        private HashSet<Holder> cacheViews = new HashSet<>();
        private HashSet<HeaderViewHolder> headerCacheViews = new HashSet<>();

        @Override
        public long getHeaderId(int position) {
            // Rows with the same section share one header. This works because the sort keeps equal
            // date labels next to each other.
            return fileList.get(position).getSection() ;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder headerViewHolder;
            if (convertView == null) {
                headerViewHolder = new HeaderViewHolder();
                headerCacheViews.add(headerViewHolder);
                View view = View.inflate(context, R.layout.hicar_album_header_list_item, null);
                headerViewHolder.dateText = (TextView) view
                        .findViewById(R.id.date_tv);
                view.setTag(headerViewHolder);
                convertView = view;
            }else {
                headerViewHolder = (HeaderViewHolder) convertView.getTag();
            }
            // With an empty list the recycled header is returned unbound, since fileList.get would
            // fail.
            if(fileList.isEmpty()){
                return convertView;
            }
            headerViewHolder.section = fileList.get(position).getSection();
            headerViewHolder.position = position;
            headerViewHolder.dateText.setText(fileList.get(position).getDatetime());

            initScreen(null,headerViewHolder);

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return fileList.size();
        }

        @Override
        public VBaseFile getItem(int position) {
            // Returns null for a position past the end instead of throwing.
            if(position < fileList.size())
                return fileList.get(position);
            else
                return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            View view;
            if (convertView == null) {
                holder = new Holder();
                // Each new holder is recorded so the download callbacks can find it later.
                cacheViews.add(holder);
                view = View.inflate(context, R.layout.hicar_album_grid_list_item, null);
                holder.downloadProgressBar = (RoundProgressBar) view
                        .findViewById(R.id.round_progress_bar);
                holder.downloadIcon = (ImageView) view
                        .findViewById(R.id.iv_file_item_download);
                holder.downloadText = (TextView) view
                        .findViewById(R.id.tv_file_item_download);
                holder.timeText = (TextView) view
                        .findViewById(R.id.tv_time);
                holder.itemImageLayout = (RelativeLayout) view
                        .findViewById(R.id.item_image_layout);
                holder.fileCoverImg = (ImageView) view
                        .findViewById(R.id.file_cover_img);
                holder.selectTagImg = (ImageView) view
                        .findViewById(R.id.select_tag_img_new);
                holder.durationText = (TextView) view
                        .findViewById(R.id.video_durationg_txt);
                holder.fileSelectImg = (ImageView) view
                        .findViewById(R.id.file_select_img);
                holder.selectModeImg = (ImageView) view
                        .findViewById(R.id.file_select_mode);
                holder.collectTagImg = (ImageView) view
                        .findViewById(R.id.collect_tag_img);
                // 初始化 item view 宽高
                initViewHeight(view, holder);
                // 长按响应监听器
                view.setOnLongClickListener(itemOnLongClickListener);
                // 点击响应器
                view.setOnClickListener(itemOnclickListener);

                initScreen(holder, null);

                view.setTag(holder);
                convertView = view;
            } else {
                holder = (Holder) convertView.getTag();
                view = convertView;
            }
            // Every bind rewrites the holder's file and position, so a recycled row always
            // describes its current item.
            VBaseFile f = getItem(position);

            holder.position = position;
            holder.file = f;
            // 更新文件封面
            updateCover(holder,f);
            // 更新文件下载合集
            updateDownFileProgress(holder,f);
            // 更新文件下载状态标签
            updateDownloadedTag(holder, f);
            // 更新文件选择
            updateFileSelected(holder, f);
            // 更新文件时长
            updateDuration(holder, f);
            // 更新事件tag
            updateFileTag(holder, f);
            //更新收藏状态
            updateCollectTag(holder);
            return view;
        }

        /**
         * Item size is computed once, as soon as the grid has a width. For example, a grid 1080
         * wide with gridSpace 60 and 3 columns gives (1080 - 60) / 3 = 340 wide and 340 * 9 / 13 =
         * 235 high in integer maths. Until then the defaults 212 by 142 are used.
         */
        private void initViewHeight(View convertView, Holder holder) {
            if(albumGridView.getWidth() != 0){
                if(fileItemWidth == 212){
                    fileItemWidth = (albumGridView.getWidth() - gridSpace) / NUM_COLUMN;
                    fileItemHeight = fileItemWidth * 9 / 13;
                    VLog.v(TAG ,"initViewHeight:"+fileItemWidth+" "+fileItemHeight+" albumGridView:"+albumGridView.getWidth());
                }

            }
            ViewGroup.LayoutParams layoutParams = holder.itemImageLayout.getLayoutParams();
            layoutParams.width = fileItemWidth;
            layoutParams.height = fileItemHeight;
            holder.itemImageLayout.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams fileCoverLayoutParams = holder.fileCoverImg.getLayoutParams();
            fileCoverLayoutParams.width = fileItemWidth;
            fileCoverLayoutParams.height = fileItemHeight;
            holder.fileCoverImg.setLayoutParams(fileCoverLayoutParams);

            if(itemHeight == 0){
                // Measured once with unspecified size constraints, and only for the first item
                // view inflated.
                convertView.measure(0,0);
                itemHeight = convertView.getMeasuredHeight();
            }

            LinearLayout.LayoutParams textviewParams = (LinearLayout.LayoutParams) holder.timeText
                    .getLayoutParams();
            textviewParams.topMargin =DisplayUtils.dip2px(holder.timeText.getContext(), 2);
            textviewParams.bottomMargin =DisplayUtils.dip2px(holder.timeText.getContext(), 2);
            holder.timeText.setLayoutParams(textviewParams);

        }

        private void updateCover(Holder holder, VBaseFile file){
            // The holder's cover task finds the cover path in its doBackground step and shows it
            // in doPost.
            holder.fileCoverTask.start(file);
        }

        /**
         * 更新文件下载合集
         */
        private void updateDownFileProgress(Holder holder, VBaseFile f) {
            // A finished file hides its bar and drops its check mark. An unfinished, checked file
            // in a live or playback list shows the bar reset to 0.
            if(f == null)
                return;
            if (f.getIsDownFinish()) {
                holder.downloadProgressBar.setVisibility(View.GONE);
                f.setIsCheck(false);
            } else {
                if((isFromLive || isPlayBackList) && f.getIsCheck()){
                    holder.downloadProgressBar.setVisibility(View.VISIBLE);
                    holder.downloadProgressBar.setProgress(0);
                }
            }

        }

        /**
         * 更新文件下载状态标签
         */
        private void updateDownloadedTag(Holder holder, VBaseFile f) {
            // A finished file whose local file no longer exists on disk is shown as not
            // downloaded, with the download icon only while checked. Lists that are neither live
            // nor playback keep the recycled visibility.
            if (isFromLive) {
                if(!holder.file.getIsDownFinish()) {
                    holder.downloadIcon.setVisibility(holder.file.getIsCheck() ? View.VISIBLE : View.GONE);
                    holder.downloadText.setVisibility(View.GONE);
                } else {
                    if(new File(holder.file.getLocalUrl()).exists()){
                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.downloadText.setVisibility(View.VISIBLE);
                    } else {
                        holder.downloadIcon.setVisibility(holder.file.getIsCheck() ? View.VISIBLE : View.GONE);
                        holder.downloadText.setVisibility(View.GONE);
                    }
                }
            } else if (isPlayBackList) {
                if(!holder.file.getIsDownFinish()) {
                    holder.downloadIcon.setVisibility(holder.file.getIsCheck() ? View.VISIBLE : View.GONE);
                    holder.downloadText.setVisibility(View.GONE);
                } else {
                    if(new File(holder.file.getLocalUrl()).exists()){
                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.downloadText.setVisibility(View.VISIBLE);
                    } else {
                        holder.downloadIcon.setVisibility(holder.file.getIsCheck() ? View.VISIBLE : View.GONE);
                        holder.downloadText.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * 更新文件选择标签
         */
        private void updateFileSelected(Holder holder, VBaseFile f) {
            // Playback lists hide the tag first, but select mode below may show it again.
            if (isPlayBackList)
                holder.selectTagImg.setVisibility(View.GONE);
            if (isSelectMode) {
                holder.selectTagImg.setVisibility(View.VISIBLE);
                if (selectSet.contains(f)) {
                    holder.selectTagImg.setImageResource(R.drawable.hicar_album_file_select);
                    holder.selectModeImg.setVisibility(View.GONE);
                } else {
                    holder.selectTagImg.setImageResource(R.drawable.hicar_album_file_unselect);
                    holder.selectModeImg.setVisibility(View.VISIBLE);
                }
            } else {
                holder.selectTagImg.setVisibility(View.GONE);
                holder.selectModeImg.setVisibility(View.GONE);
            }
        }

        /**
         * 更新视频文件播放时长
         */
        private void updateDuration (Holder holder,VBaseFile f) {
            // Video rows load their duration through the holder's task. The time label falls back
            // to a time parsed from the file name when createTime is 0 or less.
            if (f.isVideoFile())
            {
                holder.durationText.setVisibility(View.VISIBLE);
                holder.videoDurationTask.start((VVideo)f);
            } else {
                holder.durationText.setVisibility(View.GONE);
            }
            long time = 0;
            if(f.getCreateTime() > 0){
                time = f.getCreateTime();
            } else {
                time = SportUtils.getVideoCreateTimeByName(SportUtils.getVideoNameNoExByPath(f.getName()));
            }

            holder.timeText.setText(SportUtils.getStringTimeSlot("HH:mm:ss", time));
        }

        /**
         * 更新事件tag
         */
        private void updateFileTag(Holder holder,VBaseFile f) {

            // Only associate or tag files are checked for a rear-camera name, which gets the left
            // drawable. The file-selected mark appears only on the clicked file and only outside
            // select mode.
            if (f.getIsAssociateFile() || VBaseFile.isTagFile(f.getLocalUrl()))
                setFileTag(holder, f);
            else
            {
                DrawableUtils.updateNonDrawable(context, holder.timeText);
            }
            if(f.equals(onclickFile) && !isSelectMode()){
                holder.fileSelectImg.setVisibility(View.VISIBLE);
            } else{
                holder.fileSelectImg.setVisibility(View.GONE);
            }
        }

        private void setFileTag(Holder holder,VBaseFile f)
        {
            if (VBaseFile.isRearCamFile(f.getName()))
            {
                DrawableUtils.updateLeftDrawable(context, holder.timeText,
                        R.drawable.ic_camera_behind_playbacklist);
            }
        }

        private void updateCollectTag(Holder holder){
            // The favourite mark is shown only for downloaded favourites.
            if(!holder.file.getIsDownFinish()){
                holder.collectTagImg.setVisibility(View.GONE);
            } else{
                holder.collectTagImg.setVisibility(holder.file.getIsFave()? View.VISIBLE: View.GONE);
            }
        }

        /**
         * 获取视图缓存内容
         */
        private List<Holder> getAllCacheView() {
            // Returns a copy so callers iterate a snapshot instead of the live set.
            ArrayList<Holder> holderList = new ArrayList<Holder>();
            holderList.addAll(cacheViews);
            return holderList;
        }

        private List<HeaderViewHolder> getAllHeaderCacheView(){
            ArrayList<HeaderViewHolder> holderList = new ArrayList<HeaderViewHolder>();
            holderList.addAll(headerCacheViews);
            return holderList;
        }

    }

    /**
     * Each holder keeps its own duration and cover tasks and reuses them on every bind. Both tasks
     * belong to the group that onDestroy destroys.
     */
    public class Holder
    {
        RelativeLayout itemImageLayout;
        ImageView fileCoverImg; // 文件封面
        TextView durationText; // 视频时长
        TextView downloadText, timeText;
        RoundProgressBar downloadProgressBar;
        ImageView downloadIcon; // 下载标签
        ImageView selectTagImg, selectModeImg;
        ImageView fileSelectImg; // 文件点击选择标识
        ImageView collectTagImg; // 收藏标识
        VBaseFile file;
        int position;

        private VItemTask<VVideo, String> videoDurationTask= new VItemTask<VVideo, String>(itemTaskGroupName) {

            protected void setDuration(String duration) {
                durationText.setText(duration);
            }

            protected String getDuration(VVideo param) {
                return param.getShowDuration();
            }

            @Override
            protected void doPost(String duration) {
                setDuration(duration);
            }

            @Override
            protected String doBackground(VVideo param) {
                return getDuration(param);
            }
        };
        private VItemTask<VBaseFile, String> fileCoverTask= new VItemTask<VBaseFile, String>(itemTaskGroupName) {

            // Playback lists try, in order, the cached image, a file in the live folder, and a
            // thumbnail taken by start time from the right playback manager. Playback files are
            // cast to VVideo. Other lists refresh the cache path and use it only if the file
            // exists.
            protected String getCoverPath(VBaseFile file) {
                if (file == null || file.getLocalUrl() == null) {
                    return null;
                }
                if (isPlayBackList) {
                    if (new File(file.getCacheImgUrl()).exists()) {
                        return file.getCacheImgUrl();
                    }
                    // 先去原文件夹查缓存图片是否存在,然后再设置
                    String path = AppLib.getInstance().liveMgr.getNewFolderFilePath(mDev, file.getName(), false);
                    if (path != null && new File(path).exists()) {
                        file.setCacheImgUrl(path);
                        return file.getCacheImgUrl();
                    }

                    String thumbImgPath= "";
                    // Rear-camera files on an associated device take their thumbnail from the
                    // slave device's playback manager; all other files use mDev's.
                    if (mDev.isAssociated() && VBaseFile.isRearCamFile(file.getName())) {
                        // startTime is multiplied by 1000L, so the product is computed as a long
                        // before it is passed to getThumbImgByTime.
                        thumbImgPath = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDev.getSlaveDev()).getThumbImgByTime(((VVideo) file).startTime * 1000L);
                    } else {
                        thumbImgPath = AppLib.getInstance().liveMgr.getDevPlaybackMgr(mDev).getThumbImgByTime(((VVideo) file).startTime * 1000L);
                    }
                    if (!StringUtils.isEmpty(thumbImgPath)) {
                        file.setCacheImgUrl(thumbImgPath);
                    } else {
                        return null;
                    }
                    return file.getCacheImgUrl();
                }
                file.updateCacheImgUrl();
                if (new File(file.getCacheImgUrl()).exists()) {
                    return file.getCacheImgUrl();
                }
                return null;
            }

            // A finishing or destroyed activity skips the Glide load. A null path clears the
            // image, so a recycled row does not keep another file's cover.
            protected void showCover(String path) {
                if (path != null) {
                    if (context instanceof Activity) {
                        if (((Activity) context).isFinishing()) {
                            return;
                        }
                        if (((Activity) context).isDestroyed()) {
                            return;
                        }
                    }
                    Glide.with(context).load(path).into(fileCoverImg);
                } else {
                    try {
                        VLog.v(TAG,"fileCoverImg is null");
                        fileCoverImg.setImageDrawable(null);
                    } catch (Exception e) {
                        VLog.e(TAG, e);
                    }
                }
            }

            @Override
            protected void doPost(String coverPath) {
                showCover(coverPath);
            }

            @Override
            protected String doBackground(VBaseFile param) {
                return getCoverPath(param);
            }
        };
    }

    /**
     * Static, so a queued run does not hold the view. It applies the flag to the device's current
     * connected unit and only logs the result.
     */
    private static final class SuperDownloadRunnable extends VRunnable {
        Device device;
        boolean isOpen;
        SuperDownloadRunnable(String name,Device dev,boolean isSuperDown) {
            super(name);
            this.device = dev;
            this.isOpen = isSuperDown;
        }

        @Override
        public void vrun() {
            boolean ret= AppLib.getInstance().devMgr.setSuperDownloadEnable(device.getCurConnectDev(),isOpen);
            VLog.v(TAG,"isOpenSuperDownload = "+isOpen+", result = "+ret);
        }
    }

    private class DayAndTimeComparator implements Comparator<VBaseFile> {

        /**
         * Orders by date label, newest first, and yyyy-MM-dd labels compare in calendar order.
         * Within one date the createTime values are compared as decimal strings, newest first,
         * which matches numeric order when both have the same number of digits, as two 13-digit
         * millisecond times do.
         */
        @Override
        public int compare(VBaseFile lhs, VBaseFile rhs) {
            if (rhs.getDatetime().compareTo(lhs.getDatetime()) == 0) {
                String lhsTime = String.valueOf(lhs.getCreateTime());
                String rhsTime = String.valueOf(rhs.getCreateTime());
                return rhsTime.compareTo(lhsTime);
            }
            else if (rhs.getDatetime().compareTo(lhs.getDatetime()) > 0) {
                return 1;
            } else if (rhs.getDatetime().compareTo(lhs.getDatetime()) < 0) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    public boolean isEmpty() {
        return fileList.isEmpty();
    }

    public boolean isSelectMode() {
        return isSelectMode;
    }

    @Override
    public boolean msgArrival(int msgId, Object arg) {
        switch (msgId) {
            case 197892:
                initData(false);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * @mothod 长按item事件监听
     */
    private OnLongClickListener itemOnLongClickListener = new OnLongClickListener()
    {
        // Consumes the long press so no click follows it, and enters select mode with this item.
        @Override
        public boolean onLongClick(View v)
        {
            intoSelectMode(v);
            return true;
        }
    };

    /**
     * @mothod 点击item事件监听
     */
    private OnClickListener itemOnclickListener = new OnClickListener()
    {
        // In select mode a click toggles the file and adjusts the image or video counter.
        // Otherwise it records the clicked file and index and tells the host with isSwitch true.
        @Override
        public void onClick(View v)
        {
            Holder holder = (Holder)v.getTag();
            if (isSelectMode) {
                if (selectSet.contains(holder.file)) {
                    selectSet.remove(holder.file);
                    holder.selectTagImg.setImageResource(R.drawable.hicar_album_file_unselect);
                    holder.selectModeImg.setVisibility(View.VISIBLE);
                    if (holder.file.isVideoFile()) videoSelectNum--;
                    else imageSelectNum--;
                } else {
                    selectSet.add(holder.file);
                    holder.selectTagImg.setImageResource(R.drawable.hicar_album_file_select);
                    holder.selectModeImg.setVisibility(View.GONE);
                    if (holder.file.isVideoFile()) videoSelectNum++;
                    else imageSelectNum++;
                }
                updateSelectNum();
            } else {
                onclickIndex= holder.position;
                onclickFile= holder.file;
                onclickListener.onclickFile(fileListIndex, onclickIndex, onclickFile, true,
                        onclickIndex != 0, onclickIndex < fileList.size() - 1);
                dayListAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * After a reload, finds the clicked file's new position in fileList. If the file is not there,
     * it searches the download batch instead, and onclickIndex then refers to that list. If
     * neither has it, playback moves to the first file.
     */
    public void updateSelectFileIndex() {
        boolean isFind= false;
        if(onclickFile == null){
            return;
        }
        for (int pos = 0; pos < fileList.size(); pos++) {
            if (fileList.get(pos).equals(onclickFile)) {
                onclickIndex= pos;
                isFind= true;
                break;
            }
        }
        if(!isFind && tempUnDownFileList != null){
            for (int pos = 0; pos < tempUnDownFileList.size(); pos++) {
                if (tempUnDownFileList.get(pos).equals(onclickFile)) {
                    onclickIndex= pos;
                    isFind= true;
                    break;
                }
            }
        }
        // 更新播放窗口标签
        VLog.v(TAG, "updateSelectFileIndex isfind：" + isFind + " , " + fileListIndex + " , " + onclickIndex);
        if(isFind){
            onclickListener.upListFile(fileListIndex, onclickIndex, null, onclickIndex != 0, onclickIndex < fileList.size() - 1);
        }else{
            isFistOnclick = false;
            playFirstFile();
        }
    }

    /**
     * hasNextFile is true only when the list has more than one file; a list of 1 gives false.
     */
    public void playFirstFile() {
        if(fileList == null || fileList.isEmpty()){
            onclickFile= null;
            onclickListener.onclickFile(fileListIndex, -1, null, false, false, false);
        } else {
            onclickIndex= 0;
            onclickFile= fileList.get(onclickIndex);
            onclickListener.onclickFile(fileListIndex, onclickIndex, onclickFile, false,
                    false, fileList.size() - 1 > 0);
        }
    }

    public void playNextFile(){
        // Stops at the last file; with 3 files and index 2, the check 3 > 2 returns without any
        // change.
        if(onclickIndex +1 > fileList.size() -1){
            return;
        }

        onclickIndex++;
        onclickFile= fileList.get(onclickIndex);
        onclickListener.onclickFile(fileListIndex, onclickIndex, onclickFile, true, onclickIndex != 0,
                onclickIndex < fileList.size() - 1);
        dayListAdapter.notifyDataSetChanged();
    }

    public void playLastFile(){
        // Stops at index 0 and does nothing there.
        if(onclickIndex - 1 < 0){
            return;
        }

        onclickIndex--;
        onclickFile= fileList.get(onclickIndex);
        onclickListener.onclickFile(fileListIndex, onclickIndex, onclickFile, true, onclickIndex != 0,
                onclickIndex < fileList.size() - 1);
        dayListAdapter.notifyDataSetChanged();
    }

    public void playCurrentFile(){
        if(fileList == null || fileList.isEmpty()){
            onclickFile= null;
            onclickListener.onclickFile(fileListIndex, -1, null, false, false, false);
            return;
        }
        // An index past the end, left over from a longer list, returns silently without notifying
        // the host.
        if(onclickIndex > fileList.size() -1){
            return;
        }
        onclickFile= fileList.get(onclickIndex);
        onclickListener.onclickFile(fileListIndex, onclickIndex, onclickFile, false, onclickIndex != 0,
                onclickIndex < fileList.size() - 1);
        dayListAdapter.notifyDataSetChanged();
    }

    /**
     * Static with a weak reference, so a pending load does not keep the view alive. The list is
     * built in doBackground and applied in doPost.
     */
    private static class LoadDataTask extends WeakVTask<HicarAlbumListDisplay> {

        LoadDataTask(HicarAlbumListDisplay display) {
            super(display);
        }

        @Override
        protected List<VBaseFile> doBackground(Object param) {
            return loadFileList(param);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void doPost(Object result) {
            onLoadFinished((List<VBaseFile>) result);
        }

        protected List<VBaseFile> loadFileList(Object param) {
            HicarAlbumListDisplay display= weakRef.get();
            List<VBaseFile> files= new ArrayList<>();
            // In a live list, each enabled event flag adds its downloaded map entries, the store
            // queries and the associate-device queries, images first and then videos. Snapshot
            // queries use fileListKey and urgent queries use albumId; both blocks can run.
            if(display.isFromLive){
                // 事件回看图片列表
                if (display.isSnapshotEvent) {
                    List<VBaseFile> local_downloaded = display.downloadedImageMap.get(VBaseFile.TYPE_SNAPSHOT);
                    if(local_downloaded != null && !local_downloaded.isEmpty()){
                        files.addAll(local_downloaded);
                    }
                    List<VImage> medialist = display.resMgr.imageDao
                            .queryImageByAlbumIdAndType(display.fileListKey, VBaseFile.TYPE_SNAPSHOT);
                    files.addAll(medialist);

                    // 分体机
                    if (VAlbum.isContain(display.associateDevFileListKey, true)) {
                        List<VImage> associat_urgent_medialist = display.resMgr.imageDao
                                .queryImageByAlbumIdAndType(display.associateDevFileListKey, VBaseFile.TYPE_SNAPSHOT);
                        files.addAll(associat_urgent_medialist);
                    }

                    // 本地已下载视频文件
                    List<VBaseFile> video_local_downloaded = display.downloadedVideoMap.get(VBaseFile.TYPE_SNAPSHOT);
                    if(video_local_downloaded != null && !video_local_downloaded.isEmpty()){
                        files.addAll(video_local_downloaded);
                    }

                    // 事件回看视频列表
                    List<VVideo> videoList = display.resMgr.videoDao
                            .queryVideoByAlbumIdAndType(display.fileListKey, VBaseFile.TYPE_SNAPSHOT);
                    files.addAll(videoList);

                    // 分体机
                    if (VAlbum.isContain(display.associateDevFileListKey, true)) {
                        List<VVideo> associate_urgent_videoList = display.resMgr.videoDao
                                .queryVideoByAlbumIdAndType(display.associateDevFileListKey, VBaseFile.TYPE_SNAPSHOT);
                        files.addAll(associate_urgent_videoList);
                    }
                }
                if(display.isUrgentEvent){
                    List<VBaseFile> local_downloaded = display.downloadedImageMap.get(VBaseFile.TYPE_EVENT);
                    if(local_downloaded != null && !local_downloaded.isEmpty()){
                        files.addAll(local_downloaded);
                    }
                    // 图片
                    List<VImage> medialist = display.resMgr.imageDao.queryImageByAlbumIdAndType(display.albumId, VBaseFile.TYPE_EVENT);
                    files.addAll(medialist);

                    if (VAlbum.isContain(display.associateDevFileListKey, true)) {
                        List<VImage> associate_parking_medialist = display.resMgr.imageDao
                                .queryImageByAlbumIdAndType(display.associateDevFileListKey, VBaseFile.TYPE_EVENT);
                        files.addAll(associate_parking_medialist);
                    }

                    // 视频
                    List<VBaseFile> video_local_downloaded = display.downloadedVideoMap.get(VBaseFile.TYPE_EVENT);
                    if(video_local_downloaded != null && !video_local_downloaded.isEmpty()){
                        files.addAll(video_local_downloaded);
                    }
                    List<VVideo> videoList = display.resMgr.videoDao.queryVideoByAlbumIdAndType(display.albumId, VBaseFile.TYPE_EVENT);
                    files.addAll(videoList);

                    // 分体机
                    if (VAlbum.isContain(display.associateDevFileListKey, true)) {
                        List<VVideo> associate_parking_videoList = display.resMgr.videoDao
                                .queryVideoByAlbumIdAndType(display.associateDevFileListKey, VBaseFile.TYPE_EVENT);
                        files.addAll(associate_parking_videoList);
                    }
                }
            } else if(display.isPlayBackList){
                // 回放文件列表
                List<VBaseFile> list= AppLib.getInstance().liveMgr.getDevPlaybackFiles(
                        display.mDev, 0, false);
                // Passes 0 for the size here, where the preload passes PRE_LOAD_FILE_SIZE.
                files.addAll(list);
            }else{
                // 全部图片
                if(display.fileListKey == -10L){
                    // The branches read full, uncapped lists for keys -10 to -40, and any other
                    // key loads nothing.
                    files.addAll(display.resMgr.imageDao.queryAllByAlbumId(display.albumId));
                } else if(display.fileListKey == -20L){ // 全部视频
                    files.addAll(display.resMgr.videoDao.queryDownAndUnDelByAlbumId(display.albumId));
                } else if(display.fileListKey == -30L){ // 混合视图（已下载的）
                    files.addAll(display.resMgr.imageDao.queryAllExistByType(VBaseFile.TYPE_EVENT, display.albumId));
                    files.addAll(display.resMgr.videoDao.queryAllExistByType(VBaseFile.TYPE_EVENT, display.albumId));
                } else if(display.fileListKey == -40L){ // 收藏文件列表（已下载的）
                    files.addAll(display.resMgr.imageDao.queryAllExistFave(true, display.albumId));
                    files.addAll(display.resMgr.videoDao.queryAllExistFave(true, display.albumId));
                }
            }
            // Duplicates from the downloaded maps and the store are merged here before the list
            // reaches the UI.
            display.doSection(files);
            return files;
        }

        /**
         * An empty result hides the grid, tells the host no file is shown when a first click is
         * pending or files existed before, and swaps in the empty list only if the old one had
         * items. A non-empty result replaces the list and plays the first file on first load or
         * after an empty-to-filled switch.
         */
        protected void onLoadFinished(List<VBaseFile> result) {
            HicarAlbumListDisplay display= weakRef.get();
            if(display == null || display.isDestroy)
                return;
            VLog.v(TAG, "doWeakPostinit mList size=" + result.size()+" albumId:"+display.albumId);
            boolean isEmpty = result.isEmpty();
            boolean isSwitch = false;
            if(isEmpty){ // 当前列表文件全部删除 初始化显示要预览的文件
                display.isNoComeFile = true;
                display.albumGridView.setVisibility(View.GONE);
                if(display.onclickListener != null && (display.isFistOnclick || !display.fileList.isEmpty())){
                    display.onclickFile= null;
                    display.onclickListener.onclickFile(display.fileListIndex, -1, null, false, false, false);
                }
                // 删除当前所有文件 首先清除原有缓存数据
                if(!display.fileList.isEmpty()){
                    display.dayListAdapter.notifyDataSetInvalidated();
                    display.fileList= result;
                    display.dayListAdapter.notifyDataSetChanged();
                }
                return;
            } else if(display.isNoComeFile) {
                display.isNoComeFile = false;
                isSwitch = display.fileList.isEmpty();
            }
            display.albumGridView.setVisibility(View.VISIBLE);
            // Invalidating before the swap makes the grid drop views bound to the old list.
            display.dayListAdapter.notifyDataSetInvalidated();
            display.fileList= result;
            display.dayListAdapter.notifyDataSetChanged();
            // 首次进入点击选择控制
            if(display.onclickListener != null && (display.isFistOnclick || isSwitch)){
                display.isFistOnclick = false;
                display.playFirstFile();
            }
            // Runs after playFirstFile, so a freshly set onclickFile is found at index 0 and
            // reported to the host.
            display.updateSelectFileIndex();
        }
    }

    /**
     * 初始加载数据
     */
    private static class InitLoadDataTask extends WeakVTask<HicarAlbumListDisplay>{

        /**
         * Same flow as LoadDataTask but with capped queries, and the snapshot and urgent branches
         * exclude each other here. For playback lists it also asks the live manager to query the
         * device's playback list.
         */
        InitLoadDataTask(HicarAlbumListDisplay display) {
            super(display);
        }

        @Override
        protected List<VBaseFile> doBackground(Object param) {
            return loadInitFileList(param);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void doPost(Object result) {
            onInitLoadFinished((List<VBaseFile>) result);
        }


        protected List<VBaseFile> loadInitFileList(Object param) {
            HicarAlbumListDisplay display= weakRef.get();
            List<VBaseFile> files = new ArrayList<>();
            if(display.isFromLive){
                if (display.isSnapshotEvent) {
                    // 本地已下载图片文件

                    List<VBaseFile> local_downloaded = display.downloadedImageMap.get(VBaseFile.TYPE_SNAPSHOT);
                    if(local_downloaded != null && !local_downloaded.isEmpty()){
                        files.addAll(local_downloaded);
                    }

                    // 图片
                    List<VImage> medialist = display.resMgr.imageDao
                            .queryTopSizeByAlbumIdAndType(display.fileListKey, PRE_LOAD_FILE_SIZE, VBaseFile.TYPE_SNAPSHOT);
                    files.addAll(medialist);

                    // 分体机
                    if (VAlbum.isContain(display.associateDevFileListKey, true)) {
                        List<VImage>  associate_urgent_medialist = display.resMgr.imageDao
                                .queryTopSizeByAlbumIdAndType(display.associateDevFileListKey, PRE_LOAD_FILE_SIZE, VBaseFile.TYPE_SNAPSHOT);
                        files.addAll(associate_urgent_medialist);
                    }

                    // 本地已下载视频文件
                    List<VBaseFile> video_local_downloaded = display.downloadedVideoMap.get(VBaseFile.TYPE_SNAPSHOT);
                    if(video_local_downloaded != null && !video_local_downloaded.isEmpty()){
                        files.addAll(video_local_downloaded);
                    }

                    // 视频列表
                    List<VVideo> videoList = display.resMgr.videoDao
                            .queryTopSizeByAlbumIdAndType(display.fileListKey, PRE_LOAD_FILE_SIZE,VBaseFile.TYPE_SNAPSHOT);
                    files.addAll(videoList);

                    // 分体机
                    if (VAlbum.isContain(display.associateDevFileListKey, true)) {
                        List<VVideo> associate_urgent_videoList = display.resMgr.videoDao
                                .queryTopSizeByAlbumIdAndType(display.associateDevFileListKey,PRE_LOAD_FILE_SIZE, VBaseFile.TYPE_SNAPSHOT);
                        files.addAll(associate_urgent_videoList);
                    }

                } else if (display.isUrgentEvent) {
                    // 本地已下载事件文件

                    List<VBaseFile> local_downloaded = display.downloadedImageMap.get(VBaseFile.TYPE_EVENT);
                    if(local_downloaded != null && !local_downloaded.isEmpty()){
                        files.addAll(local_downloaded);
                    }

                    // 图片
                    List<VImage> medialist = display.resMgr.imageDao
                            .queryTopSizeByAlbumIdAndType(display.albumId, PRE_LOAD_FILE_SIZE, VBaseFile.TYPE_EVENT);
                    files.addAll(medialist);

                    // 分体机
                    if (VAlbum.isContain(display.associateDevFileListKey, true)) {
                        List<VImage> associate_parking_medialist = display.resMgr.imageDao
                                .queryTopSizeByAlbumIdAndType(display.associateDevFileListKey,PRE_LOAD_FILE_SIZE, VBaseFile.TYPE_EVENT);
                        files.addAll(associate_parking_medialist);
                    }

                    // 视频
                    List<VBaseFile> video_local_downloaded = display.downloadedVideoMap.get(VBaseFile.TYPE_EVENT);
                    if(video_local_downloaded != null && !video_local_downloaded.isEmpty()){
                        files.addAll(video_local_downloaded);
                    }

                    List<VVideo> videoList = display.resMgr.videoDao
                            .queryTopSizeByAlbumIdAndType(display.albumId,PRE_LOAD_FILE_SIZE, VBaseFile.TYPE_EVENT);
                    files.addAll(videoList);

                    // 分体机
                    if (VAlbum.isContain(display.associateDevFileListKey, true)) {
                        List<VVideo> associate_parking_videoList = display.resMgr.videoDao
                                .queryTopSizeByAlbumIdAndType(display.associateDevFileListKey,PRE_LOAD_FILE_SIZE, VBaseFile.TYPE_EVENT);
                        files.addAll(associate_parking_videoList);
                    }
                }
            } else if(display.isPlayBackList){
                List<VBaseFile> tempFiles = AppLib.getInstance().liveMgr.getDevPlaybackFiles(display.mDev,
                        PRE_LOAD_FILE_SIZE, false);
                files.addAll(tempFiles);
                AppLib.getInstance().liveMgr.queryPlaybackList(display.mDev);
            } else{
                if(display.fileListKey == -10L){ // 全部图片
                    // Key -10 uses queryUndownAndDelByAlbumId here, while the full load uses
                    // queryAllByAlbumId.
                    files.addAll(display.resMgr.imageDao.queryUndownAndDelByAlbumId(display.albumId, PRE_LOAD_FILE_SIZE));
                } else if(display.fileListKey == -20L){ // 全部视频
                    files.addAll(display.resMgr.videoDao.queryDownAndUnDelByAlbumId(display.albumId, PRE_LOAD_FILE_SIZE));
                } else if(display.fileListKey == -30L){ // 混合视图（已下载的）
                    files.addAll(display.resMgr.imageDao.queryTopSizeExistByType(VBaseFile.TYPE_EVENT, display.albumId, PRE_LOAD_FILE_SIZE));
                    files.addAll(display.resMgr.videoDao.queryTopSizeExistByType(VBaseFile.TYPE_EVENT, display.albumId, PRE_LOAD_FILE_SIZE));
                } else if(display.fileListKey == -40L){ // 收藏文件列表（已下载的）
                    files.addAll(display.resMgr.imageDao.queryTopSizeExistFave(true, PRE_LOAD_FILE_SIZE, display.albumId));
                    files.addAll(display.resMgr.videoDao.queryTopSizeExistFave(true, PRE_LOAD_FILE_SIZE, display.albumId));
                }
            }
            display.doSection(files);
            return files;
        }

        protected void onInitLoadFinished(List<VBaseFile> result) {
            HicarAlbumListDisplay display= weakRef.get();
            if(display == null || display.isDestroy)
                return;
            display.dayListAdapter.notifyDataSetInvalidated();
            // The preload fills fileList only while it is empty, so if the full load finishes
            // first its result is kept. It never plays a file; that is done by onLoadFinished.
            if(display.fileList.size() <= 0){
                display.fileList= result;
            }
            if(display.fileList.isEmpty()){
                display.albumGridView.setVisibility(View.GONE);
                return;
            }
            display.albumGridView.setVisibility(View.VISIBLE);
            display.dayListAdapter.notifyDataSetChanged();
        }
    }


    /**
     * The aspect checks run in order and the first match wins. When none match, the field defaults
     * of 3 columns and a gap of 60 remain.
     */
    private void initScreen(){
        if(AdaptiveMgr.getInstance().isScreen3_4()){
            adapt3_4(null,null);
        }else  if(AdaptiveMgr.getInstance().isScreen4_3()) {
            adapt4_3(null,null);
        }else if(AdaptiveMgr.getInstance().isScreen16_9()) {
            adapt16_9(null,null);
        }else if(AdaptiveMgr.getInstance().isScreen24_9()){
            adapt24_9(null,null);
        }
    }

    /**
     * Same selection as the no-argument version, with the row or header holder passed on so its
     * views can be adapted as well.
     */
    private void initScreen(Holder holder, HeaderViewHolder header){
        if(AdaptiveMgr.getInstance().isScreen3_4()){
            adapt3_4(holder,header);
        }else  if(AdaptiveMgr.getInstance().isScreen4_3()) {
            adapt4_3(holder,header);
        }else if(AdaptiveMgr.getInstance().isScreen16_9()) {
            adapt16_9(holder,header);
        }else if(AdaptiveMgr.getInstance().isScreen24_9()){
            adapt24_9(holder,header);
        }
    }

    /**
     * Each adapt method sets the column count on the grid and a gap scaled by AdaptiveMgr from a
     * fixed design value. Only the 4:3 version also resizes the select tag and header text.
     */
    private void adapt3_4(Holder holder,HeaderViewHolder header){
        NUM_COLUMN = 3;
        albumGridView.setNumColumns(NUM_COLUMN);
        gridSpace = AdaptiveMgr.getInstance().getScaleWight(90);
    }

    private void  adapt4_3(Holder holder,HeaderViewHolder header){
        NUM_COLUMN = 3;
        albumGridView.setNumColumns(NUM_COLUMN);
        gridSpace = AdaptiveMgr.getInstance().getScaleWight(80);
        if(holder != null) {
            //布局宽，高
            AdaptiveMgr.setOldRelativeParamsSite(holder.selectTagImg,56,56);
        }

        if(header != null) {
            // Header text is sized in pixels taken from the scaled height of 37.
            header.dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX,AdaptiveMgr.getInstance().getScaleheigth(37));
        }
    }

    private void  adapt16_9(Holder holder,HeaderViewHolder header){
        // 16:9 screens use 4 columns with a larger scaled gap of 221, which narrows each item in
        // initViewHeight.
        NUM_COLUMN = 4;
        albumGridView.setNumColumns(NUM_COLUMN);
        gridSpace = AdaptiveMgr.getInstance().getScaleWight(221);
    }

    private void  adapt24_9(Holder holder,HeaderViewHolder header){
        NUM_COLUMN = 3;
        albumGridView.setNumColumns(NUM_COLUMN);
        gridSpace = AdaptiveMgr.getInstance().getScaleWight(60);
    }

}
