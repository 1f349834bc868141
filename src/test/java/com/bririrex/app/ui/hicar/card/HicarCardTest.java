/*
 * Checks how the plug-in places cards on the card host that CardMgr models. It covers the driving
 * card made on a camera connect, the update card made by the update guide or by new firmware,
 * removal by the kept card id, the screens that card links open through SplashActivity, and the
 * plug-in service's binder. The id of the card the plug-in keeps is stored in VParams under
 * card_temp_id_tagint and read by keptId, and most tests compare it with the keys of
 * CardMgr.getCards(). freshHost resets the host, the car id, the kept id, the mode flag and the
 * update address before each test, because all of them are static and would otherwise carry over.
 */
package com.bririrex.app.ui.hicar.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.bririrex.app.CameraTestBase;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.hicar.HicarAdasMgr;
import com.bririrex.app.sdk.bz.hicar.HicarState;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.ui.activity.SplashActivity;
import com.bririrex.app.ui.hicar.HicarCardMgr;
import com.bririrex.app.ui.hicar.activity.HicarMainActivity;
import com.bririrex.app.ui.hicar.activity.HicarUpdateDeviceActivity;
import com.bririrex.app.ui.hicar.activity.HicarUpdateGuideActivity;
import com.bririrex.app.ui.util.p2p.P2PManager;
import com.bririrex.standin.UpdateServerStandIn;
import com.cam.ddpplugins5.R;
import com.huawei.hicarsdk.builder.ButtonBuilder;
import com.huawei.hicarsdk.builder.CardBuilder;
import com.huawei.hicarsdk.builder.CardMgr;
import com.huawei.smarthome.plugin.communicate.PluginOauthMgr;
import com.huawei.smarthome.plugin.communicate.PluginServiceBinder;
import com.rendara.plugin.remote.RemoteControlService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

/** HiCar cards on the host stand-in, the update guide and the plug-in service. */
public class HicarCardTest extends CameraTestBase {

    @Before
    public void freshHost() {
        CardMgr.setHostRunning(false); // drops the cards of earlier tests
        CardMgr.setHostRunning(true);
        // The car id the host supplies; tests set it to null to see what happens when none is
        // given.
        PluginOauthMgr.pluginDevice.deviceUdId = "car-7";
        // 0 means no card is kept; the saved car uuid is cleared along with it.
        VParams.putParam("card_temp_id_tagint", 0);
        VParams.putParam("ongoing_caruuid_tagstring", null);
        HicarState.isHiCarMode = false;
        // Only newFirmwareReplacesDrivingCardWithUpdateCardRebuiltOnlyAfterRemove points this at a
        // running server; every other test starts from an empty address.
        NetworkContast.UPDATE_SERVER_URL = "";
        HicarCardMgr.getInstance().isCreateCard = false;
    }

    /**
     * 0 when no card is kept, as after removeCards.
     */
    private static int keptId() {
        return (int) VParams.getParam("card_temp_id_tagint", 0);
    }

    private static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    @Test
    public void drivingCardReachesHostWhenCameraConnects() {
        ActivityController<HicarMainActivity> main =
                Robolectric.buildActivity(HicarMainActivity.class).setup();
        // The card is created asynchronously after the main screen starts, so the test waits for
        // its id to be stored.
        waitFor(() -> keptId() != 0);
        // Exactly one card is on the host, and it is the kept one.
        assertEquals(Collections.singleton(keptId()), CardMgr.getCards().keySet());
        CardBuilder card = CardMgr.getCards().get(keptId());
        assertEquals(4, card.getType());
        assertEquals(text(R.string.app_name), card.getTitle());
        assertEquals(text(R.string.hicar_drvering), card.getMainText());
        Bundle button = card.getButton();
        assertNotNull(button.getParcelable(ButtonBuilder.KEY_ICON));
        assertEquals("pitrue", button.getBundle(ButtonBuilder.KEY_ACTION).getString(HicarCardMgr.ACTION));
        Intent intent = card.getIntent();
        assertEquals("com.huawei.smarthome.activity.DeepLinkActivity",
                intent.getComponent().getClassName());
        Uri link = intent.getData();
        assertEquals("smarthome.huawei.com", link.getHost());
        assertEquals("com.cam.ddpplugins5", link.getQueryParameter("pluginName"));
        assertEquals("true", link.getQueryParameter("isHiCarMode"));
        assertEquals("VCAM00000001", link.getQueryParameter("deviceUdId")); // the camera's sn, decrypted

        // The camera drops and connects again: the old card goes before the new one comes.
        int first = keptId();
        AppLib.getInstance().devMgr.deviceDisconnected(P2PManager.device);
        connect();
        // Reconnecting stores a new id, and the host still holds only that one card.
        waitFor(() -> keptId() != 0 && keptId() != first);
        assertEquals(Collections.singleton(keptId()), CardMgr.getCards().keySet());
        main.pause().stop().destroy();
    }

    @Test
    public void drivingCardNeedsHiCarModeAConnectAndACarId() {
        HicarCardMgr mgr = HicarCardMgr.getInstance();
        // Each of the three callbacks lacks one condition, so none of them may create a card.
        HicarAdasMgr.vAdasCallBack.callBack(Boolean.TRUE); // outside HiCar mode
        HicarState.isHiCarMode = true;
        HicarAdasMgr.vAdasCallBack.callBack(Boolean.FALSE); // a drop
        PluginOauthMgr.pluginDevice.deviceUdId = null;
        HicarAdasMgr.vAdasCallBack.callBack(Boolean.TRUE); // no id given, none saved
        idle();
        assertTrue(CardMgr.getCards().isEmpty());

        // The id saved with the last card stands in when the host gives none.
        PluginOauthMgr.pluginDevice.deviceUdId = "car-7";
        // The first create saves car-7 with the card. The second create, given no id, puts the
        // saved id back into deviceUdId and still leaves one card, under the kept id.
        mgr.createOngoingCard();
        idle();
        PluginOauthMgr.pluginDevice.deviceUdId = null;
        mgr.createOngoingCard();
        idle();
        assertEquals("car-7", PluginOauthMgr.pluginDevice.deviceUdId);
        assertEquals(Collections.singleton(keptId()), CardMgr.getCards().keySet());
    }

    @Test
    public void updateGuideCreatesUpdateCardOnceWhileHostRuns() {
        // With the host down, the guide creates nothing and the manager reports no card.
        CardMgr.setHostRunning(false);
        Robolectric.buildActivity(HicarUpdateGuideActivity.class).setup().destroy();
        idle();
        assertTrue(CardMgr.getCards().isEmpty());
        assertTrue(HicarCardMgr.getInstance().isNoHasCard());

        CardMgr.setHostRunning(true);
        // With the host running, the guide makes one update card of type 7 carrying the update
        // texts.
        ActivityController<HicarUpdateGuideActivity> controller =
                Robolectric.buildActivity(HicarUpdateGuideActivity.class).setup();
        HicarUpdateGuideActivity guide = controller.get();
        idle();
        int id = keptId();
        CardBuilder card = CardMgr.getCards().get(id);
        assertEquals(7, card.getType());
        assertEquals(text(R.string.hicar_update_main_text), card.getMainText());
        assertEquals(text(R.string.hicar_update_sub_text), card.getSubText());
        // A firmware report while the update card exists leaves that same single card in place.
        HicarAdasMgr.vUpdateCallBack.callBack(null); // new firmware found meanwhile
        idle();
        assertEquals(Collections.singleton(id), CardMgr.getCards().keySet());

        // The guide's button closes the guide.
        guide.findViewById(R.id.btn).performClick();
        assertTrue(guide.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void newFirmwareReplacesDrivingCardWithUpdateCardRebuiltOnlyAfterRemove()
            throws Exception {
        HicarCardMgr mgr = HicarCardMgr.getInstance();
        mgr.createOngoingCard();
        idle();
        final int driving = keptId();
        // A server offering 9.9.9 to a device on 1.0.0 makes the update check find new firmware,
        // which replaces the driving card with a card under a new id.
        UpdateServerStandIn server = new UpdateServerStandIn("9.9.9", "fixes", 0);
        server.start();
        try {
            NetworkContast.UPDATE_SERVER_URL = "http://127.0.0.1:" + server.getPort();
            P2PManager.device.version = "1.0.0";
            AppLib.getInstance().updateMgr.asynUpdateAllUpdateVerInfo();
            waitFor(() -> keptId() != 0 && keptId() != driving);
        } finally {
            server.stop();
        }
        int id = keptId();
        assertEquals(Collections.singleton(id), CardMgr.getCards().keySet());
        CardBuilder card = CardMgr.getCards().get(id);
        assertEquals(7, card.getType());
        // The update card's link carries isHiCarMode false, where the driving card's carries true.
        assertEquals("false", card.getIntent().getData().getQueryParameter("isHiCarMode"));

        // After a remove, creating the update card again gives exactly one card, of type 7.
        mgr.removeCards();
        mgr.createUpdateCard();
        idle();
        assertEquals(7, CardMgr.getCards().get(keptId()).getType());
        assertEquals(1, CardMgr.getCards().size());
    }

    @Test
    public void cardLinksOpenTheirScreensThroughSplash() {
        HicarCardMgr mgr = HicarCardMgr.getInstance();
        mgr.createOngoingCard();
        idle();
        // The driving card's link opens the main screen and the update card's opens the device
        // update screen; a link naming SplashActivity itself also ends on the main screen.
        assertEquals(HicarMainActivity.class.getName(), openLink(CardMgr.getCards().get(keptId()).getIntent()));
        mgr.removeCards();
        mgr.createUpdateCard();
        idle();
        assertEquals(HicarUpdateDeviceActivity.class.getName(), openLink(CardMgr.getCards().get(keptId()).getIntent()));
        Intent bare = new Intent().setData(Uri.parse("hilink://smarthome.huawei.com?className="
                + SplashActivity.class.getName()));
        assertEquals(HicarMainActivity.class.getName(), openLink(bare));
    }

    /** Starts the plug-in screen the card's link names, with that link, as the host does. */
    private static String openLink(Intent card) {
        // Copies the card's intent and aims it at the class named by the link's className
        // parameter, so the plug-in receives the link data exactly as the card carries it.
        Intent link = new Intent(card).setClassName("com.cam.ddpplugins5", card.getData().getQueryParameter("className"));
        // The activity is only created, not resumed: SplashActivity forwards and finishes during
        // creation, and the screen it starts is the result.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).create().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void removeCardsDestroysKeptCardById() {
        HicarCardMgr mgr = HicarCardMgr.getInstance();
        // No card exists before the first create.
        assertTrue(mgr.isNoHasCard());
        mgr.createOngoingCard();
        idle();
        int id = keptId();
        assertTrue(CardMgr.getCards().containsKey(id));
        assertFalse(mgr.isNoHasCard());

        // Removing destroys the host's card by the kept id and resets the stored id to 0.
        mgr.removeCards();
        assertTrue(CardMgr.getCards().isEmpty());
        assertEquals(0, keptId());
        assertTrue(mgr.isNoHasCard());
    }

    @Test
    public void removeWhileHostAbsentKeepsIdForLater() {
        HicarCardMgr mgr = HicarCardMgr.getInstance();
        mgr.createOngoingCard();
        idle();
        int id = keptId();
        // With the host down, the remove cannot reach it, so the id stays and the next create
        // reuses it.
        CardMgr.setHostRunning(false);
        mgr.removeCards();
        mgr.createOngoingCard();
        idle();
        assertEquals(id, keptId());
        assertFalse(mgr.isNoHasCard());

        // Once the host runs again, a remove clears the card.
        CardMgr.setHostRunning(true);
        mgr.removeCards();
        assertTrue(mgr.isNoHasCard());
    }

    @Test
    public void pluginServiceBindsAroundItself() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemoteControlService.class);
        ServiceController<RemoteControlService> controller =
                Robolectric.buildService(RemoteControlService.class, intent).create();
        RemoteControlService service = controller.get();
        // The binder hands back the very service it came from, and onUnbind returns false, so no
        // rebind is requested.
        IBinder binder = service.onBind(intent);
        assertSame(service, ((PluginServiceBinder) binder).getService());
        assertFalse(service.onUnbind(intent));
        controller.unbind().destroy();
    }
}
