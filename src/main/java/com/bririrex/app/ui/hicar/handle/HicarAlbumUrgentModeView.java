/*
 * A list view that passes -30L and the list index to the inherited init, and calls initData(false)
 * to reload whenever localResMgr delivers message 196611 or 197892.
 */
package com.bririrex.app.ui.hicar.handle;

import android.content.Context;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.framework.IMsgObserver;

public class HicarAlbumUrgentModeView extends HicarAlbumListDisplay implements IMsgObserver {

    public HicarAlbumUrgentModeView(Context context,int fileListIndex) {
        super(context);
        initialize(fileListIndex);
    }

    public void initialize(int fileListIndex) {
        init(-30L, fileListIndex);
        AppLib.getInstance().localResMgr.register(196611,this);
        AppLib.getInstance().localResMgr.register(197892,this);

    }

    @Override
    public boolean msgArrival(int msg, Object obj) {
        if(msg == 196611 || msg == 197892){
            initData(false);
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the parent's onDestroy and removes this observer, so the two registrations
        // made in initialize end here.
        AppLib.getInstance().localResMgr.unRegister(this);
    }


}
