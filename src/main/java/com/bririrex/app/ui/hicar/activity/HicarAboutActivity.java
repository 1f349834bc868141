/*
 * Fills an about screen with the app version from AppLib and, when P2PManager holds a device, that
 * device's version, and closes on a tap of the title bar's back area. initScreen then binds the
 * logo, the version rows and the hotline, email and website rows, and applies one of four fixed
 * size sets chosen by AdaptiveMgr's screen ratio checks. Each set sizes the logo, scales the top
 * margins and the left padding of the right column, and sets text sizes in raw pixels from
 * AdaptiveMgr's scaled values.
 */
package com.bririrex.app.ui.hicar.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cam.ddpplugins5.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.ui.hicar.AdaptiveMgr;
import com.bririrex.app.ui.util.p2p.P2PManager;

/**
* 类描述：关于
 */
public class HicarAboutActivity extends HicarAbsActivity {
    private TextView mTvTitle;
    private TextView appVer;
    private TextView deviceVer;
    private ImageView logoImg;
    /**
     * Container of the device version row; the adapt methods set only its top margin.
     */
    private LinearLayout versionLayout;
    private TextView deviceVerText;
    private TextView appVerText;
    /**
     * Title and value pairs for the hotline, email and website rows; within a set, each pair gets
     * the same text size.
     */
    private TextView holinetTitil;
    private TextView holineTv;
    private TextView emailTitl;
    private TextView emailTv;
    private TextView websiteTitle;
    private TextView websiteTv;
    /**
     * Row containers for those pairs; the 3:4 and 4:3 sets stack title over value by making them
     * vertical, and the other sets keep the layout's orientation.
     */
    private LinearLayout holineLayout;
    private LinearLayout emailLayout;
    private LinearLayout websiteLayout;
    private LinearLayout appverLayout;
    /**
     * Column whose left padding is set per screen ratio; its top, right and bottom padding are set
     * to 0.
     */
    private LinearLayout rightLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hicar_about_activity_layout);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText(R.string.device_setting_about_device);
        deviceVer = (TextView) findViewById(R.id.terminal_version_tv);
        appVer = (TextView) findViewById(R.id.app_version_tv);
        // Set before any device check, so it shows even when no device is held.
        appVer.setText(AppLib.getInstance().appVer);
        findViewById(R.id.title_back_layout).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Back only finishes this screen, returning to whatever started it.
                HicarAboutActivity.this.finish();
            }
        });
        Device device = P2PManager.getInstance().device;
        // A null device leaves the version view with whatever text the layout gives it.
        if (device != null) {
            deviceVer.setText(device.version);
        }
        // Runs after the texts are set; it changes only sizes, margins, padding and orientation.
        initScreen();
    }
    private void initScreen(){
        AdaptiveMgr.getInstance().initTitleScreen((ViewGroup) findViewById(R.id.title_back_layout));
        logoImg = (ImageView) findViewById(R.id.logo);
        versionLayout = (LinearLayout)findViewById(R.id.dev_version_ly);
        deviceVerText = (TextView)findViewById(R.id.device_ver_text);
        appVerText = (TextView)findViewById(R.id.app_ver_text);
        holinetTitil = (TextView)findViewById(R.id.holine_text);
        holineTv = (TextView) findViewById(R.id.tv_hot_line);
        emailTitl = (TextView) findViewById(R.id.email_text);
        emailTv = (TextView) findViewById(R.id.layout_email_tv);
        websiteTitle = (TextView) findViewById(R.id.website_text);
        websiteTv = (TextView) findViewById(R.id.layout_website_tv);
        holineLayout = (LinearLayout) findViewById(R.id.layout_holine);
        emailLayout = (LinearLayout) findViewById(R.id.layout_email);
        websiteLayout = (LinearLayout) findViewById(R.id.layout_website);
        appverLayout = (LinearLayout)findViewById(R.id.appver_layout);
        rightLayout = (LinearLayout)findViewById(R.id.right_layout);
        // The checks run in this order and the first match wins; if none matches, the sizes from
        // the layout file stay as they are.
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
     * Applies the 3:4 set: logo 185 by 172, 30 above the version block and 20 above the app row,
     * right column padded 60, 70 above the email and website rows, version texts 35 and contact
     * texts 46, with margins, padding and text sizes all run through getScaleheigth.
     */
    private void adapt3_4(){
        holineLayout.setOrientation(LinearLayout.VERTICAL);
        emailLayout.setOrientation(LinearLayout.VERTICAL);
        websiteLayout.setOrientation(LinearLayout.VERTICAL);
        AdaptiveMgr.setLinearParamsSite(logoImg, 185,172);
        // The margin is written onto the params object that setLinearParamsSite returns.
        AdaptiveMgr.setLinearParamsSite(versionLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT).topMargin = AdaptiveMgr.getInstance().getScaleheigth(30);
        AdaptiveMgr.setLinearParamsSite(appverLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT).topMargin = AdaptiveMgr.getInstance().getScaleheigth(20);
        rightLayout.setPadding(AdaptiveMgr.getInstance().getScaleheigth(60), 0, 0, 0);
        AdaptiveMgr.setLinearParamsSite(emailLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT).topMargin = AdaptiveMgr.getInstance().getScaleheigth(70);
        AdaptiveMgr.setLinearParamsSite(websiteLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT).topMargin = AdaptiveMgr.getInstance().getScaleheigth(70);
        int textSize = AdaptiveMgr.getInstance().getScaleheigth(35);
        // COMPLEX_UNIT_PX makes Android take the number as raw pixels, so the value from
        // getScaleheigth is not scaled again by screen density or the font scale.
        deviceVer.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        deviceVerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        appVer.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        appVerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // On this ratio the hotline, email and website rows use a larger size than the version
        // rows.
        textSize = AdaptiveMgr.getInstance().getScaleheigth(46);
        holinetTitil.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        holineTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        emailTitl.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        emailTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        websiteTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        websiteTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
    /**
     * 4:3 set, shaped like the 3:4 one but with a larger logo (200 by 184), padding 70, 60 above
     * the email and website rows and version text 38; contact text stays 46.
     */
    private void adapt4_3(){
        holineLayout.setOrientation(LinearLayout.VERTICAL);
        emailLayout.setOrientation(LinearLayout.VERTICAL);
        websiteLayout.setOrientation(LinearLayout.VERTICAL);
        AdaptiveMgr.setLinearParamsSite(logoImg, 200,184);
        AdaptiveMgr.setLinearParamsSite(versionLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT).topMargin = AdaptiveMgr.getInstance().getScaleheigth(30);
        AdaptiveMgr.setLinearParamsSite(appverLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT).topMargin = AdaptiveMgr.getInstance().getScaleheigth(20);
        rightLayout.setPadding(AdaptiveMgr.getInstance().getScaleheigth(70), 0, 0, 0);
        AdaptiveMgr.setLinearParamsSite(emailLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT).topMargin = AdaptiveMgr.getInstance().getScaleheigth(60);
        AdaptiveMgr.setLinearParamsSite(websiteLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT).topMargin = AdaptiveMgr.getInstance().getScaleheigth(60);
        int textSize = AdaptiveMgr.getInstance().getScaleheigth(38);
        deviceVer.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        deviceVerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        appVer.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        appVerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textSize = AdaptiveMgr.getInstance().getScaleheigth(46);
        holinetTitil.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        holineTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        emailTitl.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        emailTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        websiteTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        websiteTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
    /**
     * 16:9 set: rows keep the layout's orientation, spacing grows (80, 30, 150, padding 130) and
     * one size of 60 is used for all ten text views.
     */
    private void adapt16_9(){
        AdaptiveMgr.setLinearParamsSite(logoImg, 240,224);
        AdaptiveMgr.setLinearParamsSite(versionLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT).topMargin = AdaptiveMgr.getInstance().getScaleheigth(80);
        AdaptiveMgr.setLinearParamsSite(appverLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT).topMargin = AdaptiveMgr.getInstance().getScaleheigth(30);
        rightLayout.setPadding(AdaptiveMgr.getInstance().getScaleheigth(130), 0, 0, 0);
        AdaptiveMgr.setLinearParamsSite(emailLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT).topMargin = AdaptiveMgr.getInstance().getScaleheigth(150);
        AdaptiveMgr.setLinearParamsSite(websiteLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT).topMargin = AdaptiveMgr.getInstance().getScaleheigth(150);
        // Unlike the other sets, this size comes from getScaleWight rather than getScaleheigth, so
        // it follows the width scale.
        int textSize = AdaptiveMgr.getInstance().getScaleWight(60);
        deviceVer.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        deviceVerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        appVer.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        appVerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        holinetTitil.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        holineTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        emailTitl.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        emailTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        websiteTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        websiteTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
    /**
     * 24:9 set: logo 212 by 200, padding 170 (the widest of the four), 110 above the email and
     * website rows, and one size of 42 from getScaleheigth for every text.
     */
    private void adapt24_9(){
        AdaptiveMgr.setLinearParamsSite(logoImg, 212,200);
        AdaptiveMgr.setLinearParamsSite(versionLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT).topMargin = AdaptiveMgr.getInstance().getScaleheigth(70);
        AdaptiveMgr.setLinearParamsSite(appverLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT).topMargin = AdaptiveMgr.getInstance().getScaleheigth(30);
        rightLayout.setPadding(AdaptiveMgr.getInstance().getScaleheigth(170), 0, 0, 0);
        AdaptiveMgr.setLinearParamsSite(emailLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT).topMargin = AdaptiveMgr.getInstance().getScaleheigth(110);
        AdaptiveMgr.setLinearParamsSite(websiteLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT).topMargin = AdaptiveMgr.getInstance().getScaleheigth(110);
        int textSize = AdaptiveMgr.getInstance().getScaleheigth(42);
        deviceVer.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        deviceVerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        appVer.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        appVerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        holinetTitil.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        holineTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        emailTitl.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        emailTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        websiteTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        websiteTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
