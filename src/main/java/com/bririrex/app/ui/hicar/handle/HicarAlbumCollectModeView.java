/*
 * A list view that passes -40L and the given list index to the inherited init, then reloads its
 * data through initData(false) whenever either of two local-resource messages, 196611 or 197892,
 * arrives.
 */
package com.bririrex.app.ui.hicar.handle;

import android.content.Context;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.framework.IMsgObserver;

public class HicarAlbumCollectModeView extends HicarAlbumListDisplay implements IMsgObserver {

    public HicarAlbumCollectModeView(Context context,int fileListIndex) {
        super(context);
        initialize(fileListIndex);
    }

    public void initialize(int fileListIndex) {
        init(-40L, fileListIndex);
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
        // Unregisters from localResMgr after the parent teardown, so no later reload message
        // reaches a destroyed view.
        AppLib.getInstance().localResMgr.unRegister(this);
    }

}
