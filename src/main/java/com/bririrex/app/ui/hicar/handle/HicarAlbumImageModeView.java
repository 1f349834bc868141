/*
 * A list view that hands -10L and the given list index to the inherited init, then reloads its
 * data with initData(false) whenever message 196611 or 197892 arrives from localResMgr.
 */
package com.bririrex.app.ui.hicar.handle;

import android.content.Context;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.framework.IMsgObserver;

public class HicarAlbumImageModeView extends HicarAlbumListDisplay implements IMsgObserver {

    public HicarAlbumImageModeView(Context context,int fileListIndex) {
        super(context);
        initialize(fileListIndex);
    }

    public void initialize(int fileListIndex) {
        init(-10L, fileListIndex);
        // Both codes are registered against this same observer, and msgArrival treats them alike.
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
        AppLib.getInstance().localResMgr.unRegister(this);
    }

}
