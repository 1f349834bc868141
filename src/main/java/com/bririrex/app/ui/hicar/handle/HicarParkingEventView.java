/*
 * Builds an Intent with the device's album id and the is_from_live and is_paking_event flags, then
 * passes it with the list index to the inherited init. The list reloads through initData(false) on
 * any of three local-resource messages.
 */
package com.bririrex.app.ui.hicar.handle;

import android.content.Context;
import android.content.Intent;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.framework.IMsgObserver;

public class HicarParkingEventView extends HicarAlbumListDisplay implements IMsgObserver {

    public HicarParkingEventView(Context context, Device dev,int fileListIndex) {
        super(context);
        initialize(dev, fileListIndex);
    }

    public void initialize(Device dev,int fileListIndex) {
        Intent intent = new Intent();
        intent.putExtra("file_list_key", VAlbum.getIdByDevice(dev));
        intent.putExtra("is_from_live",true);
        intent.putExtra("is_paking_event",true);
        init(intent,fileListIndex);
        AppLib.getInstance().localResMgr.register(196611,this);
        AppLib.getInstance().localResMgr.register(197892,this);
        // Adds 197635 to the two codes the mode list views register, and msgArrival handles all
        // three the same way.
        AppLib.getInstance().localResMgr.register(197635,this);

    }

    @Override
    public boolean msgArrival(int msg, Object obj) {
        if(msg == 196611 || msg == 197635|| msg == 197892){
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
