/*
 * A playback file list for one device. It builds an Intent carrying the device's album id and a
 * play_back_list flag for the inherited init. It reloads on two local-resource messages and on
 * successful playback-list updates from liveMgr. When the device has a PlaybackMgr, it also
 * receives thumbnail updates and repaints them on the UI thread; onDestroy removes all three
 * registrations.
 */
package com.bririrex.app.ui.hicar.handle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.livemgr.service.ILiveStateListener;
import com.bririrex.app.sdk.bz.livemgr.service.PlaybackMgr;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.decoder.CacheBitmap;

import java.util.List;

public class HicarPlayBackListView extends HicarAlbumListDisplay
implements PlaybackMgr.UpdateThumbListener,IMsgObserver {
    PlaybackMgr playbackMgr;

    public HicarPlayBackListView(Context context, Device dev,int fileListIndex) {
        super(context);
        initialize(dev, fileListIndex);
    }

    public void initialize(Device dev,int fileListIndex) {
        Intent intent = new Intent();
        intent.putExtra("file_list_key", VAlbum.getIdByDevice(dev));
        intent.putExtra("play_back_list",true);
        init(intent,fileListIndex);
        AppLib.getInstance().localResMgr.register(196611,this);
        AppLib.getInstance().localResMgr.register(197892,this);
        //回放列表变化监听
        AppLib.getInstance().liveMgr.registeLiveListener(3,new ILiveStateListener() {
            @Override
            public void liveVideoStarted(int resultCode, int liveChannel) {

            }

            @Override
            public void liveVideoEnd(int playState, int channelId) {

            }

            @Override
            public void playbackListUpdate(int resultCode, Object resultData) {
                if (resultCode==0) {
                    VLog.v(HicarAlbumListDisplay.TAG, "receive playback video list changed");
                    initData(false);
                }
            }

            @Override
            public void recFrameData(int liveChannel,CacheBitmap bitmap) {

            }
        });
        // A null device skips the thumbnail listener and leaves playbackMgr null, which onDestroy
        // checks before unregistering.
        if(null != dev) {
            playbackMgr = AppLib.getInstance().liveMgr.getDevPlaybackMgr(dev);
            if (playbackMgr!=null) {
                playbackMgr.registerUpdateThumbListener(this, true);
            }
        }
    }

    @Override
    public boolean msgArrival(int msg, Object obj) {
        if(msg == 196611 || msg == 197892){
            initData(false);
        }
        return false;
    }

    @Override
    public void updateThumb(List<PlaybackMgr.ThumbInfo> infos) {
        // The repaint is posted through runOnUiThread. If context is not an Activity, or the
        // Activity is finishing, the update is dropped and the list is not repainted.
        if (context instanceof Activity) {
            Activity aty = (Activity) context;
            if (aty.isFinishing()) {
                return;
            }
            aty.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyUpdateThumb();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLib.getInstance().localResMgr.unRegister(this);
        AppLib.getInstance().liveMgr.unRegisteLiveListener(3);
        if (playbackMgr!=null) {
            playbackMgr.unRegisterUpdateThumbListener(this);
        }
    }


}
