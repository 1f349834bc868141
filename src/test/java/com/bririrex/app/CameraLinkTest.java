/*
 * Robolectric tests that run the app's device manager, command path and message handlers against
 * the camera object from CameraTestBase. They check the JSON detail each command sends, the
 * replies that come back, and that a failed reply leaves settings and device state unchanged. They
 * also check how mails pushed by the camera reach registered observers, what a login fills into
 * the Device, and what happens when a login is refused or the camera stops. Results that arrive
 * later are awaited with waitFor and a condition.
 */
package com.bririrex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.api.AbsApi;
import com.bririrex.app.sdk.api.RemoteOptor;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.GeneralParam;
import com.bririrex.app.sdk.framework.DevApiTypeMgr;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.sdk.transport.model.JsonRspMsg;
import com.bririrex.app.sdk.transport.model.RspMsg;
import com.bririrex.app.ui.hicar.activity.HicarHelpActivity;
import com.bririrex.app.ui.hicar.activity.HicarMainActivity;
import com.bririrex.app.ui.util.p2p.P2PManager;
import com.bririrex.standin.CameraStandIn;
import com.cam.ddpplugins5.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Commands, mails, the login and a missing camera, against the camera stand-in. */
public class CameraLinkTest extends CameraTestBase {

    /** Records the message ids (and their args) it is told of. */
    private static final class Seen implements IMsgObserver {
        /**
         * Copy-on-write lists, because notifications may be added on another thread while the test
         * thread reads them.
         */
        final List<Integer> ids = new CopyOnWriteArrayList<>();
        final List<Object> args = new CopyOnWriteArrayList<>();

        @Override
        public boolean msgArrival(int what, Object arg) {
            ids.add(what);
            args.add(arg);
            return false;
        }
    }

    /** The screens a test opened leave VApplication's list for the next test. */
    @After
    public void forgetScreens() {
        VApplication.mActivities.clear();
    }

    @Test
    public void commandsCarryHandlerDetailAndRepliesComeBack() throws Exception {
        Device dev = P2PManager.device;
        // Saves the current mic_switch value so the test can write it back at the end.
        Object mic = camera.param("mic_switch");
        RspMsg save = AppLib.getInstance().devMgr.generalSaveParams(dev,
                new GeneralParam.Builder().param("mic_switch", "test").param("gsensor_mode", 2).build());
        assertEquals(0, save.faultNo);
        // The detail is compared as a string, so the key order and number format produced by
        // GeneralParam are part of the check.
        assertEquals("{\"mic_switch\":\"test\",\"gsensor_mode\":2}", camera.lastDetail("DEV_GENERAL_SAVE_PARAM"));
        assertEquals("test", camera.param("mic_switch"));

        RspMsg query = AppLib.getInstance().devMgr.generalQueryParams(dev, new String[]{"mic_switch"});
        assertEquals("{\"keys\":[\"mic_switch\"]}", camera.lastDetail("DEV_GENERAL_QUERY_PARAM"));
        assertEquals("test", ((JsonRspMsg) query).jsonRstData.getJSONObject("data").getString("mic_switch"));
        // Writes the saved mic_switch back, with gsensor_mode set to 1, for the tests that follow.
        AppLib.getInstance().devMgr.generalSaveParams(dev,
                new GeneralParam.Builder().param("mic_switch", mic).param("gsensor_mode", 1).build());

        // With a null argument the login detail still carries user and password, both admin.
        RspMsg login = RemoteOptor.synSendCtrlCmd(dev, AbsApi.DEV_LOGIN_AUTH, null);
        assertEquals(0, login.faultNo);
        JSONObject detail = new JSONObject(camera.lastDetail("DEV_LOGIN_AUTH"));
        assertEquals("admin", detail.getString("user"));
        assertEquals("admin", detail.getString("password"));
    }

    @Test
    public void failedReplyReachesCallerButChangesNoState() throws Exception {
        Device dev = P2PManager.device;
        Object mic = camera.param("mic_switch");
        RspMsg bad = AppLib.getInstance().devMgr.generalSaveParams(dev,
                new GeneralParam.Builder().param("no_such_setting", 1).param("mic_switch", "test").build());
        // The unknown key makes the whole save fail with errcode 3, and the valid mic_switch
        // change in the same request is not applied either.
        assertEquals(3, bad.faultNo);
        assertEquals(3, ((JsonRspMsg) bad).jsonRstData.getInt("errcode"));
        assertEquals(mic, camera.param("mic_switch"));

        // Calls the handler directly with a hand-made reply. With faultNo 7 it leaves isConnectACC
        // false; with faultNo 0 the same data sets it.
        dev.isConnectACC = false;
        JsonRspMsg acc = new JsonRspMsg();
        acc.device = dev;
        acc.jsonRstData = new JSONObject("{\"errcode\":7,\"data\":{\"acc\":1}}");
        acc.faultNo = 7;
        DevApiTypeMgr.getInstance().getMsgHandler(0).handleSynMsg(AbsApi.DEV_GET_ISCONNECTIONACCESSORIES_STATUS, acc);
        assertFalse(dev.isConnectACC);
        acc.faultNo = 0;
        DevApiTypeMgr.getInstance().getMsgHandler(0).handleSynMsg(AbsApi.DEV_GET_ISCONNECTIONACCESSORIES_STATUS, acc);
        assertTrue(dev.isConnectACC);
    }

    @Test
    public void mailsReachTheirHelpersAndManagers() {
        Seen trip = new Seen();
        Seen card = new Seen();
        // Observers are registered for these message ids before connecting, so they see the first
        // mails.
        AppLib.getInstance().devMgr.register(17825832, trip);
        AppLib.getInstance().alarmMgr.register(327936, card);
        AppLib.getInstance().alarmMgr.register(327937, card);
        connect();
        camera.queueMail("MSG_DriveInfo", "{\"avg_speed\":77,\"sharp_turn_count\":4,\"distance\":12.5}");
        // Mails are handled asynchronously, so the test waits for the journey fields to change
        // before reading them.
        waitFor(() -> P2PManager.device.singleJourneyDistance.avgSpeed == 77);
        assertEquals(4, P2PManager.device.singleJourneyDistance.sharpTurnCount);
        assertEquals(12.5, P2PManager.device.singleJourneyDistance.distance, 0.001);
        assertSame(P2PManager.device.singleJourneyDistance, trip.args.get(trip.args.size() - 1));

        // Earlier ids are cleared so that only the notices caused by toggling the SD card count; a
        // bad card gives sdcardState 1 and a good one gives 0.
        card.ids.clear();
        camera.setSdcardOk(false);
        waitFor(() -> card.ids.contains(327937));
        assertEquals(1, P2PManager.device.sdcardState);
        camera.setSdcardOk(true);
        waitFor(() -> card.ids.contains(327936));
        assertEquals(0, P2PManager.device.sdcardState);
    }

    @Test
    public void loginFillsDeviceFromCamera() {
        Device dev = P2PManager.device;
        // Cleared first, so the asserts prove that the login wrote these fields.
        dev.version = null;
        dev.avDataPort = 0;
        String version = camera.getVersion();
        camera.setVersion("2.3.4");
        camera.setSdcardOk(false);
        // The camera's version is restored in finally, so other tests see it unchanged even if
        // connect fails.
        try {
            connect();
        } finally {
            camera.setVersion(version);
        }
        assertEquals("2.3.4", dev.version);
        assertEquals("2.3.4", dev.displayVersion);
        assertEquals(camera.getAvPort(), dev.avDataPort);
        assertEquals(1, dev.sdcardState);
        assertFalse(dev.isSdcardStatsOK());
        assertEquals("02:00:00:00:00:01", dev.macAddr);
    }

    @Test
    public void refusedLoginClosesHicarScreensWithToast() {
        // The refusal is set before any activity opens, so the login they lead to is turned down.
        // The help screen, opened first, must finish along with the main one.
        camera.setRefuseLogin(true);
        Seen phone = new Seen();
        AppLib.getInstance().phoneMgr.register(143410, phone);
        HicarHelpActivity help = Robolectric.buildActivity(HicarHelpActivity.class).setup().get();
        HicarMainActivity main = Robolectric.buildActivity(HicarMainActivity.class).setup().get();
        waitFor(() -> main.isFinishing());
        assertTrue(phone.ids.contains(143410));
        assertTrue(help.isFinishing());
        assertFalse(P2PManager.device.isConnected);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.device_auth_fail),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stoppedCameraGivesFaultNoAndScreenStaysUp() throws Exception {
        int port = NetworkContast.HTTP_PORT;
        // A second camera object in a temporary folder, started so that connect() reaches it
        // through HTTP_PORT.
        CameraStandIn gone = new CameraStandIn(Files.createTempDirectory("gone").toFile(), 0, 0);
        gone.start();
        // HTTP_PORT is a static field, so it is pointed at the new camera here and put back in
        // finally.
        NetworkContast.HTTP_PORT = gone.getHttpPort();
        try {
            connect();
            gone.stop();
            RspMsg rsp = AppLib.getInstance().devMgr.generalQueryParams(P2PManager.device, new String[]{"mic_switch"});
            // With the camera stopped, the query still returns a JsonRspMsg with a non-zero fault
            // number instead of throwing.
            assertNotEquals(0, rsp.faultNo);
            assertTrue(rsp instanceof JsonRspMsg);
            waitFor(() -> !P2PManager.device.isConnected);

            HicarMainActivity main = Robolectric.buildActivity(HicarMainActivity.class).setup().get();
            // Gives background work time to act; unlike after a refused login, the main screen
            // must stay open.
            runFor(500);
            assertFalse(main.isFinishing());
            assertFalse(P2PManager.device.isConnected);
        } finally {
            NetworkContast.HTTP_PORT = port;
        }
    }
}
