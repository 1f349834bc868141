/*
 * A list view that passes -20L and the list index to the inherited init and reloads its data on
 * local-resource messages. It registers one more code, 198657, than the image, urgent and collect
 * views.
 */
package com.bririrex.app.ui.hicar.handle;

import android.content.Context;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.utils.VLog;

public class HicarAlbumVideoModeView extends HicarAlbumListDisplay implements IMsgObserver {

    public HicarAlbumVideoModeView(Context context,int fileListIndex) {
        super(context);
        initialize(fileListIndex);
    }

    public void initialize(int fileListIndex) {
        init(-20L, fileListIndex);
        AppLib.getInstance().localResMgr.register(196611,this);
        AppLib.getInstance().localResMgr.register(197892,this);
        AppLib.getInstance().localResMgr.register(198657,this);
    }

    @Override
    public boolean msgArrival(int msg, Object obj) {
        // Every arriving code is logged before filtering; 18874386 is also accepted, though
        // initialize does not register it.
        VLog.v(TAG,"msgArrival "+msg);
        if(msg == 196611 || msg == 197892|| msg == 198657||msg == 18874386){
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
