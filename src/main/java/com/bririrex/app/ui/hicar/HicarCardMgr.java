/*
 * Builds and removes one HiCar card at a time, either a driving card with a single button or a
 * version-update card. A lazily created singleton hooks two callbacks onto HicarAdasMgr in its
 * constructor, so ADAS connection events rebuild the driving card and update events build the
 * update card. Both builders first call removeCards, which destroys the card whose id is stored in
 * VParams under "card_temp_id_tagint"; the shared createCardBack writes the new id there when the
 * card service reports it. The device id is restored from VParams when PluginOauthMgr holds none,
 * and saved back whenever the card intent is built.
 */
package com.bririrex.app.ui.hicar;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.cam.ddpplugins5.R;
import com.huawei.hicarsdk.builder.ButtonBuilder;
import com.huawei.hicarsdk.builder.Card;
import com.huawei.hicarsdk.builder.CardBuilder;
import com.huawei.hicarsdk.builder.CardMgr;
import com.huawei.hicarsdk.exception.RemoteServiceNotRunning;
import com.huawei.hicarsdk.job.CreateCardBack;
import com.huawei.hicarsdk.util.CommonUtils;
import com.huawei.smarthome.plugin.communicate.PluginOauthMgr;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.hicar.HicarAdasMgr;
import com.bririrex.app.sdk.bz.hicar.HicarState;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.utils.AESCrypt;
import com.bririrex.app.sdk.utils.OSUtils;
import com.bririrex.app.sdk.utils.VCallBack;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.util.p2p.P2PManager;

/**
 * hicar 控制中心
 */
public class HicarCardMgr {

    // 车机卡片支持
    public static boolean isSupportCard = true;
    private static final String TAG = "HicarCardMgr";

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a half-built object.
     */
    private static volatile HicarCardMgr instance = null;
    public Context mContext;

    /**
     * True once an update card was submitted without error; createUpdateCard returns early while
     * it is set, and only removeCards clears it.
     */
    public boolean isCreateCard;
    /**
     * Bundle key carrying the button's action string for the driving card.
     */
    public static final String ACTION = "card_action";
    public VCallBack vAdasCallBack;

    public static HicarCardMgr getInstance() {
        if (instance == null) {
            synchronized (HicarCardMgr.class) {
                if (instance == null) {
                    instance = new HicarCardMgr();
                }
            }
        }
        return instance;
    }

    /**
     * Runs once because of the singleton, so the static HicarAdasMgr callbacks are registered only
     * from here.
     */
    private HicarCardMgr() {
        mContext = AppLib.getInstance().context;
        // 初始化ADAS 状态回调监听
        HicarAdasMgr.vAdasCallBack = new VCallBack() {
            @Override
            public Object callBack(Object obj) {
                // The ADAS callback must pass a non-null Boolean, since the cast is unboxed into
                // the boolean parameter.
                updateOngoingCard((Boolean) obj);
                return null;
            }
        };
        // 初始化更新卡
        HicarAdasMgr.vUpdateCallBack = new VCallBack() {
            @Override
            public Object callBack(Object obj) {
                createUpdateCard();
                return null;
            }
        };
    }


    /**
     * 创建驾驶卡片
     */
    public void createOngoingCard() {
        if (!isSupportCard) {
            return;
        }
        // mContext is the application context, set in the constructor.
        if (null == mContext) {
            VLog.i(TAG, "createOngoingCard mContext null");
            return;
        }
        VLog.v(TAG, "createOngoingCard:" + mContext + " id:"
                + PluginOauthMgr.pluginDevice.deviceUdId);
        // Falls back to the id persisted by initActivityIntent on an earlier card build.
        if (null == PluginOauthMgr.pluginDevice.deviceUdId) {
            PluginOauthMgr.pluginDevice.deviceUdId = (String) VParams.getParam(
                    "ongoing_caruuid_tagstring", null);
        }
        if (null == PluginOauthMgr.pluginDevice.deviceUdId) {
            VLog.i(TAG, "createOngoingCard uId null");
            return;
        }
        // Removes any earlier card first so the single stored id always refers to the card shown
        // now.
        removeCards();
        CardBuilder builder = Card.createCardBuilder(mContext, 4, 0);
        builder.setTitle(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.hicar_logo),
                mContext.getString(R.string.app_name));
        builder.setInfoImage(BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.adas_status_connected));
        // true puts isHiCarMode=true into the deep link; the update card passes false.
        builder.setPendingIntent(initActivityIntent(true));

        // 创建按钮
        ButtonBuilder buttonBuilder = new ButtonBuilder(mContext);
        builder.setMainText(mContext.getString(R.string.hicar_drvering));
        buttonBuilder.icon(BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.ic_paizhao_s));
        Bundle bundle = new Bundle();
        bundle.putString(ACTION, "pitrue");
        buttonBuilder.action(bundle);
        builder.setButton(buttonBuilder.build());
        builder.setReBuild(true);
        try {
            // The new card id is not returned here; it arrives later through createCardBack.
            CardMgr.createCard(mContext, builder, createCardBack);
        } catch (RemoteServiceNotRunning e) {
            VLog.i(TAG, "createOngoingCard error:" + e);
        }
    }

    /**
     * 创建版本更新卡片
     */
    public void createUpdateCard() {
        if (!isSupportCard || isCreateCard) {
            return;
        }
        if (null == mContext) {
            VLog.i(TAG, "createUpdateCard mContext null");
            return;
        }
        // Continues only when isUnSupportHicarChannelMode returns true and the HiCar remote
        // service is running.
        if (!OSUtils.isUnSupportHicarChannelMode(mContext)
                || !CommonUtils.checkRemoteServiceAlive(mContext)) {
            return;
        }
        // The id is logged through getAnonymityLog rather than in full.
        VLog.i(TAG, "createUpdateCard id:"
                + OSUtils.getAnonymityLog(PluginOauthMgr.pluginDevice.deviceUdId, 15));
        if (null == PluginOauthMgr.pluginDevice.deviceUdId) {
            PluginOauthMgr.pluginDevice.deviceUdId = (String) VParams.getParam(
                    "ongoing_caruuid_tagstring", null);
        }
        if (null == PluginOauthMgr.pluginDevice.deviceUdId) {
            VLog.i(TAG, "createUpdateCard uId null");
            return;
        }
        removeCards();
        CardBuilder builder = Card.createCardBuilder(mContext, 7, 0);
        builder.setTitle(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.hicar_logo),
                mContext.getString(R.string.app_name));
        builder.setInfoImage(BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.hicar_update_car));
        builder.setPendingIntent(initActivityIntent(false));
        builder.setMainText(mContext.getString(R.string.hicar_update_main_text));
        builder.setSubText(mContext.getString(R.string.hicar_update_sub_text));
        builder.setReBuild(true);
        try {
            CardMgr.createCard(mContext, builder, createCardBack);
            // Set as soon as the request is sent without an exception, before the callback
            // confirms an id.
            isCreateCard = true;
        } catch (RemoteServiceNotRunning e) {
            VLog.i(TAG, "createUpdateCard error:" + e);
        }
    }

    /**
     * 构建卡片的PendingIntent
     *
     * @param isOngoing 是否是驾驶中卡片
     * @return 返回构造好的Intent
     */
    private Intent initActivityIntent(boolean isOngoing) {
        // Explicit target activity; the plugin screen to open is chosen by the hilink URI set as
        // the intent data.
        Intent dvrIntent = new Intent();
        dvrIntent.setClassName("com.huawei.smarthome",
                "com.huawei.smarthome.activity.DeepLinkActivity");

        StringBuilder mStringBuilder = new StringBuilder(
                "hilink://smarthome.huawei.com?type=plugin&action=startActivity");
        mStringBuilder.append("&pluginName=").append("com.cam.ddpplugins5");
        mStringBuilder.append("&className=").append("com.bririrex.app.ui.activity.SplashActivity");
        mStringBuilder.append("&isHiCarMode=").append(isOngoing);
        // The deviceUdId query value is the decrypted serial of the current P2P device; with no
        // device and isOngoing false the URI simply ends in "&isHiCarMode=false".
        if (P2PManager.device != null) {
            mStringBuilder.append("&deviceUdId=").append(AESCrypt.decrypt(P2PManager.device.sn));
        }
        Uri uri = Uri.parse(mStringBuilder.toString());
        dvrIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        dvrIntent.setData(uri);
        // Both callers reach this only after checking deviceUdId for null, so a non-null id is
        // stored for later fallbacks.
        VParams.putParam("ongoing_caruuid_tagstring", PluginOauthMgr.pluginDevice.deviceUdId);
        return dvrIntent;
    }


    /**
     * 移除卡片
     */
    public void removeCards() {
        if (!isSupportCard) {
            return;
        }
        try {
            // Cleared before the destroy call, so the update card can be rebuilt even if
            // destruction fails.
            isCreateCard = false;
            // 0 means no card is recorded.
            int tempId = (int) VParams.getParam("card_temp_id_tagint", 0);
            if (tempId != 0) {
                VLog.i(TAG, "removeCards id:" + tempId);
                CardMgr.destoryCard(mContext, tempId);
                // Reset only after destroyCard returns; on RemoteServiceNotRunning the id stays
                // stored and the next removal tries again.
                VParams.putParam("card_temp_id_tagint", 0);
            }
        } catch (RemoteServiceNotRunning remoteServiceNotRunning) {
            VLog.i(TAG, "removeCards fail");
            remoteServiceNotRunning.printStackTrace();
        }
    }


    /**
     * Only a connect while in HiCar mode acts; a disconnect leaves the current card in place.
     */
    public void updateOngoingCard(boolean isConnected) {
        // A connect in HiCar mode builds the driving card; createOngoingCard removes an old one.
        if (isConnected && HicarState.isHiCarMode) {
            createOngoingCard();
        }
    }

    /**
     * Reports true when cards are unsupported or no card id is recorded.
     */
    public boolean isNoHasCard() {
        if (!isSupportCard) {
            return true;
        }
        int cardId = (int) VParams.getParam("card_temp_id_tagint", 0);
        return cardId == 0;
    }


    /**
     * Shared by both card types; a failure report only logs, so the stored id stays as removeCards
     * left it (0 after a successful destroy).
     */
    private CreateCardBack createCardBack = new CreateCardBack() {
        @Override
        public void callBack(int curCardId) {
            VLog.i(TAG, "createCard callBack curCardId=" + curCardId);
            VParams.putParam("card_temp_id_tagint", curCardId);
        }

        @Override
        public void remoteServiceNotRunning() {
            VLog.v(TAG, "createCard remoteServiceNotRunning");
        }
    };


}
