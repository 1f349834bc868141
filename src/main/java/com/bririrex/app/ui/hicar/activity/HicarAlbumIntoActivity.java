/*
 * Shows the album entry screen with two tiles: one for the camera album on the connected device
 * and one for the local album. Both tiles open HicarAlbumListActivity. The camera tile only opens
 * it when the device is connected and its SD card status is OK, and it passes "isfrom_live" as
 * true. onCreate binds the views, picks a layout variant from the screen ratio, and registers two
 * alarmMgr codes that grey out or restore the camera tile. onResume sets the same tile look again
 * from the device state, and onDestroy removes the registration.
 */
package com.bririrex.app.ui.hicar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cam.ddpplugins5.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.ui.hicar.AdaptiveMgr;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.util.p2p.P2PManager;

/**
 * Description : 相册主界面
 * <p>
 */
public class HicarAlbumIntoActivity extends HicarAbsActivity implements IMsgObserver {
    private ImageView cameraImg;
    private LinearLayout cameraLayout;
    private LinearLayout localLayout;
    private TextView cameraTv;
    private TextView localTv;
    private TextView cameraInfo;
    private TextView localInfo;
    /**
     * The device reference is read once in onCreate. Each click and each resume reads its
     * isConnected and SD card state fresh, so tile state follows that object but not a later
     * replacement of P2PManager's device.
     */
    private Device mDevice;
    private ImageView localImg;
    private TextView mTvAlbumTitle;
    /**
     * Holds both tiles. The 3:4 and 4:3 variants turn it into a vertical stack centred in its
     * parent.
     */
    private LinearLayout albumLayout;
    private LinearLayout cameraTextLayout;
    private LinearLayout localTextLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hicar_album_into_activity);
        mTvAlbumTitle = (TextView) findViewById(R.id.tv_title);
        mTvAlbumTitle.setText(R.string.album_btn_custom_photo);
        cameraLayout = (LinearLayout) findViewById(R.id.camera_album_layout);
        localLayout = (LinearLayout) findViewById(R.id.local_album_layout);
        albumLayout = (LinearLayout) findViewById(R.id.album_layout);
        cameraTextLayout = (LinearLayout) findViewById(R.id.camera_album_text_layout);
        localTextLayout = (LinearLayout) findViewById(R.id.local_album_text_layout);
        cameraTv = (TextView) findViewById(R.id.camera_album_text);
        localTv = (TextView) findViewById(R.id.local_album_text);
        cameraInfo =  (TextView) findViewById(R.id.camera_album_text_info);
        localInfo = (TextView) findViewById(R.id.local_album_text_info);
        cameraImg = (ImageView) findViewById(R.id.camera_album_img);
        localImg = (ImageView) findViewById(R.id.local_album_img);
        // May be null when no device is set. The click handler and onResume both treat null the
        // same as disconnected.
        mDevice = P2PManager.getInstance().device;
        // The two codes registered here are the ones handled in msgArrival. onDestroy must
        // unregister them, or alarmMgr keeps a reference to a finished activity.
        AppLib.getInstance().alarmMgr.register(327937, this);
        AppLib.getInstance().alarmMgr.register(327936, this);
        findViewById(R.id.title_back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or disconnected device shows a connect prompt and stops. This check must
                // come first, because isSdcardStatsOK is called on mDevice next.
                if (mDevice == null || !mDevice.isConnected) {
                    VToast.makeShort(R.string.comm_msg_device_connect);
                    return;
                }
                // A connected device with a bad SD card status shows a device exception toast
                // instead of opening the list.
                if (!mDevice.isSdcardStatsOK()) {
                    VToast.makeShort(R.string.dialog_device_exception_title);
                    return;
                }
                // The same list activity serves both albums. This extra set to true is the only
                // thing that marks the camera source, since the local tile starts it without any
                // extra.
                Intent intent = new Intent(HicarAlbumIntoActivity.this, HicarAlbumListActivity.class);
                intent.putExtra("isfrom_live", true);
                startActivity(intent);
            }
        });
        localLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the local album needs no device checks, so this tile always works.
                Intent intent = new Intent(HicarAlbumIntoActivity.this, HicarAlbumListActivity.class);
                startActivity(intent);
            }
        });
        // Runs after every view field is bound, because each adapt method resizes those fields.
        initScrren();
    }

    /**
     * Ratios are tested in order 3:4, 4:3, 16:9, 24:9, and only the first match is applied. When
     * none match, the sizes and arrangement from the XML layout stay as they are.
     */
    private void initScrren() {
        if (AdaptiveMgr.getInstance().isScreen3_4()) {
            adapt3_4();
        } else if (AdaptiveMgr.getInstance().isScreen4_3()) {
            adapt4_3();
        } else if (AdaptiveMgr.getInstance().isScreen16_9()) {
            adapt16_9();
        } else if (AdaptiveMgr.getInstance().isScreen24_9()) {
            adapt24_9();
        }
    }

    /**
     * Portrait-like layout: the two tiles are stacked vertically and centred. Each tile becomes a
     * horizontal row with the image on the left and left-aligned text beside it. Sizes are given
     * as design values and converted through AdaptiveMgr.
     */
    private void adapt3_4() {
        AdaptiveMgr.getInstance().initTitleScreen((ViewGroup) findViewById(R.id.title_back_layout));
        // The returned params are adjusted in place. The image top margin is cleared, and side
        // margins of 63 on the left and 33 on the right, in design units, set the image off from
        // the tile edge and the text.
        LinearLayout.LayoutParams shadowp = AdaptiveMgr.setOldLinearParamsSite(cameraImg, 170f, 170f);
        shadowp.topMargin = 0;
        shadowp.rightMargin = AdaptiveMgr.getInstance().getScaleWight(33f);
        shadowp.leftMargin = AdaptiveMgr.getInstance().getScaleWight(63f);
        shadowp = AdaptiveMgr.setOldLinearParamsSite(localImg, 170f, 170f);
        shadowp.topMargin = 0;
        shadowp.rightMargin = AdaptiveMgr.getInstance().getScaleWight(33f);
        shadowp.leftMargin = AdaptiveMgr.getInstance().getScaleWight(63f);
        // The titles lose any top margin so they sit level with the image in the horizontal row.
        // Only the info lines keep a scaled gap of 22 below them.
        shadowp = AdaptiveMgr.setOldLinearParamsSite(cameraTv, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
        shadowp.topMargin = 0;
        shadowp = AdaptiveMgr.setOldLinearParamsSite(localTv, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
        shadowp.topMargin = 0;
        shadowp = AdaptiveMgr.setOldLinearParamsSite(cameraInfo, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
        shadowp.topMargin = AdaptiveMgr.getInstance().getScaleheigth(22f);
        shadowp = AdaptiveMgr.setOldLinearParamsSite(localInfo, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
        shadowp.topMargin = AdaptiveMgr.getInstance().getScaleheigth(22f);
        int textSize = AdaptiveMgr.getInstance().getScaleheigth(40f);
        cameraTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        localTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        int textSize2 = AdaptiveMgr.getInstance().getScaleheigth(32f);
        cameraInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
        localInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
        albumLayout.setOrientation(LinearLayout.VERTICAL);
        // ALIGN_PARENT_BOTTOM is removed before CENTER_VERTICAL is added. Otherwise the bottom
        // rule from the layout would still apply and the stack would not be centred in its parent.
        RelativeLayout.LayoutParams textp = AdaptiveMgr.setOldRelativeParamsSite(albumLayout, AdaptiveMgr.MATCH_PARENT, AdaptiveMgr.WRAP_CONTENT);
        textp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textp.addRule(RelativeLayout.CENTER_VERTICAL);
        cameraLayout.setOrientation(LinearLayout.HORIZONTAL);
        localLayout.setOrientation(LinearLayout.HORIZONTAL);
        cameraLayout.setGravity(Gravity.CENTER_VERTICAL);
        localLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Each tile is sized 757 by 288 design units. The camera tile's returned params are not
        // changed further.
        AdaptiveMgr.setOldLinearParamsSite(cameraLayout, 757f, 288f);
        LinearLayout.LayoutParams localLP = AdaptiveMgr.setOldLinearParamsSite(localLayout, 757f, 288f);
        // A top margin of 10 separates the second tile from the first. The left margin is set to 0
        // so the second tile starts at the same left edge as the first one.
        localLP.topMargin = AdaptiveMgr.getInstance().getScaleheigth(10f);
        localLP.leftMargin = 0;
        // Left gravity lines up the title and info text against the image, not centred inside the
        // text column.
        cameraTextLayout.setGravity(Gravity.LEFT);
        localTextLayout.setGravity(Gravity.LEFT);
    }

    /**
     * Same arrangement as adapt3_4 but with smaller tiles (720 by 280) and images (160), and
     * larger text: 46 for titles and 36 for info.
     */
    private void adapt4_3(){
        AdaptiveMgr.getInstance().initTitleScreen((ViewGroup) findViewById(R.id.title_back_layout));
        LinearLayout.LayoutParams shadowp = AdaptiveMgr.setOldLinearParamsSite(cameraImg, 160f, 160f);
        shadowp.topMargin = 0;
        shadowp.rightMargin = AdaptiveMgr.getInstance().getScaleWight(33f);
        shadowp.leftMargin = AdaptiveMgr.getInstance().getScaleWight(63f);
        shadowp = AdaptiveMgr.setOldLinearParamsSite(localImg, 160f, 160f);
        shadowp.topMargin = 0;
        shadowp.rightMargin = AdaptiveMgr.getInstance().getScaleWight(33f);
        shadowp.leftMargin = AdaptiveMgr.getInstance().getScaleWight(63f);
        shadowp = AdaptiveMgr.setOldLinearParamsSite(cameraTv, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
        shadowp.topMargin = 0;
        shadowp = AdaptiveMgr.setOldLinearParamsSite(localTv, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
        shadowp.topMargin = 0;
        shadowp = AdaptiveMgr.setOldLinearParamsSite(cameraInfo, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
        shadowp.topMargin = AdaptiveMgr.getInstance().getScaleheigth(22f);
        shadowp = AdaptiveMgr.setOldLinearParamsSite(localInfo, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
        shadowp.topMargin = AdaptiveMgr.getInstance().getScaleheigth(22f);
        int textSize = AdaptiveMgr.getInstance().getScaleheigth(46f);
        cameraTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        localTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        int textSize2 = AdaptiveMgr.getInstance().getScaleheigth(36f);
        cameraInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
        localInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
        albumLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams textp = AdaptiveMgr.setOldRelativeParamsSite(albumLayout, AdaptiveMgr.MATCH_PARENT, AdaptiveMgr.WRAP_CONTENT);
        textp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textp.addRule(RelativeLayout.CENTER_VERTICAL);
        // Unlike the 3:4 variant, the stack is also placed below the title bar, so centring
        // happens in the space under the title.
        textp.addRule(RelativeLayout.BELOW, R.id.title_back_layout);
        cameraLayout.setOrientation(LinearLayout.HORIZONTAL);
        localLayout.setOrientation(LinearLayout.HORIZONTAL);
        cameraLayout.setGravity(Gravity.CENTER_VERTICAL);
        localLayout.setGravity(Gravity.CENTER_VERTICAL);
        AdaptiveMgr.setOldLinearParamsSite(cameraLayout, 720f, 280f);
        LinearLayout.LayoutParams localLP = AdaptiveMgr.setOldLinearParamsSite(localLayout, 720f, 280f);
        localLP.topMargin = AdaptiveMgr.getInstance().getScaleheigth(10f);
        localLP.leftMargin = 0;
        cameraTextLayout.setGravity(Gravity.LEFT);
        localTextLayout.setGravity(Gravity.LEFT);
    }

    /**
     * Keeps the orientation and gravity from the XML layout and only resizes. Tiles are 670 by
     * 740, images are 270 with a top margin of 120, titles sit 90 below the image, and info lines
     * sit 40 below the titles.
     */
    private void adapt16_9() {
        AdaptiveMgr.getInstance().initTitleScreen((ViewGroup) findViewById(R.id.title_back_layout));
        AdaptiveMgr.setOldLinearParamsSite(cameraLayout, 670f, 740f);
        AdaptiveMgr.setOldLinearParamsSite(localLayout, 670f, 740f);
        LinearLayout.LayoutParams shadowp = AdaptiveMgr.setOldLinearParamsSite(cameraImg, 270f, 270f);
        shadowp.topMargin = AdaptiveMgr.getInstance().getScaleheigth(120f);
        shadowp = AdaptiveMgr.setOldLinearParamsSite(localImg, 270f, 270f);
        shadowp.topMargin = AdaptiveMgr.getInstance().getScaleheigth(120f);
        shadowp = AdaptiveMgr.setOldLinearParamsSite(cameraTv, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
        shadowp.topMargin = AdaptiveMgr.getInstance().getScaleheigth(90f);
        shadowp = AdaptiveMgr.setOldLinearParamsSite(localTv, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
        shadowp.topMargin = AdaptiveMgr.getInstance().getScaleheigth(90f);
        shadowp = AdaptiveMgr.setOldLinearParamsSite(cameraInfo, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
        shadowp.topMargin = AdaptiveMgr.getInstance().getScaleheigth(40f);
        shadowp = AdaptiveMgr.setOldLinearParamsSite(localInfo, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
        shadowp.topMargin = AdaptiveMgr.getInstance().getScaleheigth(40f);
        int textSize = AdaptiveMgr.getInstance().getScaleheigth(72f);
        cameraTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        localTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        int textSize2 = AdaptiveMgr.getInstance().getScaleheigth(48f);
        cameraInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
        localInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
    }

    /**
     * Same approach as adapt16_9 with smaller numbers. Tiles are 481 by 494, images are 180,
     * images and titles both get a top margin of 68, info lines get 30, and text sizes are 50 and
     * 34.
     */
    private void adapt24_9() {
        AdaptiveMgr.getInstance().initTitleScreen((ViewGroup) findViewById(R.id.title_back_layout));
        AdaptiveMgr.setOldLinearParamsSite(cameraLayout, 481f, 494f);
        AdaptiveMgr.setOldLinearParamsSite(localLayout, 481f, 494f);
        LinearLayout.LayoutParams shadowp = AdaptiveMgr.setOldLinearParamsSite(cameraImg, 180f, 180f);
        shadowp.topMargin = AdaptiveMgr.getInstance().getScaleheigth(68f);
        shadowp = AdaptiveMgr.setOldLinearParamsSite(localImg, 180f, 180f);
        shadowp.topMargin = AdaptiveMgr.getInstance().getScaleheigth(68f);
        shadowp = AdaptiveMgr.setOldLinearParamsSite(cameraTv, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
        shadowp.topMargin = AdaptiveMgr.getInstance().getScaleheigth(68f);
        shadowp = AdaptiveMgr.setOldLinearParamsSite(localTv, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
        shadowp.topMargin = AdaptiveMgr.getInstance().getScaleheigth(68f);
        shadowp = AdaptiveMgr.setOldLinearParamsSite(cameraInfo, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
        shadowp.topMargin = AdaptiveMgr.getInstance().getScaleheigth(30f);
        shadowp = AdaptiveMgr.setOldLinearParamsSite(localInfo, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
        shadowp.topMargin = AdaptiveMgr.getInstance().getScaleheigth(30f);
        int textSize = AdaptiveMgr.getInstance().getScaleheigth(50f);
        cameraTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        localTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        int textSize2 = AdaptiveMgr.getInstance().getScaleheigth(34f);
        cameraInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
        localInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
    }


    @Override
    public boolean msgArrival(int what, Object arg1) {
        // Code 327937 greys the camera tile (pressed-style image and grey title). Code 327936
        // restores the normal image and white title. Other codes pass straight to the parent
        // class.
        switch (what) {
            case 327937:
                cameraTv.setTextColor(getResources().getColor(R.color.gray_6d));
                cameraImg.setImageResource(R.drawable.hicar_album_camera_img_pre);
                break;
            case 327936:
                cameraImg.setImageResource(R.drawable.hicar_album_camera_img_nor);
                cameraTv.setTextColor(getResources().getColor(R.color.white_full));
                break;
        }
        // The parent's result is returned for every code, including the two handled above.
        return super.msgArrival(what, arg1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Three cases are handled. A connected device with a bad SD card gets the greyed look with
        // the standard info text. A connected device with a good SD card gets the normal look with
        // the same text. A null or disconnected device gets the greyed look with a different info
        // string.
        if (mDevice != null && mDevice.isConnected) {
            if (!mDevice.isSdcardStatsOK()) {
                cameraImg.setImageResource(R.drawable.hicar_album_camera_img_pre);
                cameraTv.setTextColor(getResources().getColor(R.color.gray_6d));
                cameraInfo.setText(R.string.hicar_app_camera_album_info);
            }else{
                cameraImg.setImageResource(R.drawable.hicar_album_camera_img_nor);
                cameraTv.setTextColor(getResources().getColor(R.color.white_full));
                cameraInfo.setText(R.string.hicar_app_camera_album_info);
            }
        }else {
            cameraImg.setImageResource(R.drawable.hicar_album_camera_img_pre);
            cameraTv.setTextColor(getResources().getColor(R.color.gray_6d));
            cameraInfo.setText(R.string.hicar_app_camera_album_info3);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the two register calls in onCreate.
        AppLib.getInstance().alarmMgr.unRegister(this);
    }
}
