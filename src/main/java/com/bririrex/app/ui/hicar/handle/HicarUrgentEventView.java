package com.bririrex.app.ui.hicar.handle;

import android.content.Context;
import android.content.Intent;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.framework.IMsgObserver;

/** The camera album's event clip list (the "urgent events" tab). */
public class HicarUrgentEventView extends HicarAlbumListDisplay implements IMsgObserver {

    public HicarUrgentEventView(Context context, Device dev, int fileListIndex) {
        super(context);
        initialize(dev, fileListIndex);
    }

    /**
     * Lists the device's event clips and reloads on 196611 (album changed), 197892 (a file was
     * added) and 197635 (the camera's event list changed).
     */
    public void initialize(Device dev, int fileListIndex) {
        Intent intent = new Intent();
        intent.putExtra(FILE_LIST_KEY, VAlbum.getIdByDevice(dev));
        intent.putExtra(IS_FROM_LIVE, true);
        intent.putExtra(IS_URGENT_EVENT, true);
        init(intent, fileListIndex);
        AppLib.getInstance().localResMgr.register(196611, this);
        AppLib.getInstance().localResMgr.register(197892, this);
        AppLib.getInstance().localResMgr.register(197635, this);
    }

    @Override
    public boolean msgArrival(int msg, Object obj) {
        if (msg == 196611 || msg == 197635 || msg == 197892) {
            initData(false);
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLib.getInstance().localResMgr.unRegister(this);
    }
}
