/*
 * Robolectric tests on CameraTestBase's setup. They check what the application object sets up at
 * start (app model, log file, crash handler, network constants, AppLib managers and log folder),
 * the crash handler's log and exit path, and that the app language is applied again after a
 * configuration change. They also check what the app shows when two device screens are opened
 * together. VApplication.mActivities is a static list, so the screen tests clear it first and the
 * @After method clears it again.
 */
package com.bririrex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;
import android.widget.TextView;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.transport.constant.NetworkContast;
import com.bririrex.app.ui.activity.LivePlayerActivity;
import com.bririrex.app.ui.activity.MoreFunctionActivity;
import com.bririrex.app.ui.hicar.activity.HicarMultiScreenActivity;
import com.bririrex.app.ui.hicar.activity.HicarUpdateDeviceActivity;
import com.bririrex.app.ui.util.MultiLanguageUtils;
import com.bririrex.app.ui.widget.dialog.SimpleTipDialog;
import com.cam.ddpplugins5.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Locale;

/** The application's start, its crash handling, its language and the two-screen rules. */
public class AppStartTest extends CameraTestBase {

    /** The screens a test opened leave VApplication's list for the next test. */
    @After
    public void forgetScreens() {
        VApplication.mActivities.clear();
    }

    private static VApplication app() {
        return (VApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Fails the test if the log file under external storage is absent, then reads the file as
     * UTF-8.
     */
    private static String logText() throws Exception {
        File log = new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.huawei.smarthome/files/Log/ddpplugins5.log");
        assertTrue("log file " + log, log.isFile());
        return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void appStartSetsUpLogCrashHandlerConfigAndSdk() throws Exception {
        assertEquals("ddpplugins5", app().appModel);
        assertTrue(logText().contains("ddpplugins5"));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertEquals("127.0.0.1", NetworkContast.VYOU_DFT_IPADDR);
        // Compares with the system property camera.httpPort; if that property is absent, parseInt
        // throws and the test errors.
        assertEquals(Integer.parseInt(System.getProperty("camera.httpPort")), NetworkContast.HTTP_PORT);
        AppLib lib = AppLib.getInstance();
        assertEquals("v1.0.5.3", lib.appVer);
        assertSame(app(), lib.context);
        assertNotNull(lib.phoneMgr);
        assertNotNull(lib.devMgr);
        assertNotNull(lib.updateMgr);
        assertTrue(new File(StorageMgr.CACHE_PATH_LOG).isDirectory());
    }

    @Test
    public void crashLogsTraceAndLogcatThenExits() throws Exception {
        // Set to true first, so the later assertFalse shows the handler cleared it.
        app().isInited = true;
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Allows every permission except exit, which it turns into a SecurityException carrying
        // the status. The test survives the handler's exit call this way and can check that the
        // status was 0.
        SecurityManager noExit = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(noExit);
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash-marker"));
            // Reached only if the handler returns without calling exit.
            fail("exit() was not reached");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally, so later tests can exit and set permissions as usual.
            System.setSecurityManager(null);
        }
        String log = logText();
        assertTrue(log.contains("CrashHandler error"));
        assertTrue(log.contains("IllegalStateException: crash-marker"));
        // The method name appears because the stack trace of the exception created in this test
        // contains it.
        assertTrue(log.contains("crashLogsTraceAndLogcatThenExits"));
        File[] saved = new File(StorageMgr.CACHE_PATH_LOG).listFiles((d, n) -> n.startsWith("logcat_"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        // After the crash the app counts as not initialised, and AppLib's device manager has been
        // dropped.
        assertFalse(app().isInited);
        assertNull(AppLib.getInstance().devMgr);
    }

    @Test
    public void configurationChangeAppliesAppLanguageAgain() {
        // The chosen language is static, so it is saved and restored for the tests that follow.
        Locale saved = MultiLanguageUtils.language;
        try {
            MultiLanguageUtils.changeLanguage(app(), Locale.GERMANY);
            Configuration system = new Configuration(app().getResources().getConfiguration());
            system.setLocale(Locale.US);
            // Puts US English into the resources as the system would; onConfigurationChanged must
            // bring back the app's German locale.
            app().getResources().updateConfiguration(system, app().getResources().getDisplayMetrics());
            app().onConfigurationChanged(system);
            assertEquals(Locale.GERMANY, app().getResources().getConfiguration().getLocales().get(0));
        } finally {
            MultiLanguageUtils.changeLanguage(app(), saved);
        }
    }

    /** The activity a dialog was made on. */
    private static Object dialogActivity(android.app.Dialog dialog) {
        android.content.Context c = dialog.getContext();
        // Unwraps ContextWrapper layers until it reaches an Activity or a context that is not a
        // wrapper, and returns whatever it ends on; assertSame then fails if that is not the
        // expected activity.
        while (!(c instanceof android.app.Activity) && c instanceof android.content.ContextWrapper) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c;
    }

    @Test
    public void hicarDeviceScreenOverPhoneScreenShowsUseTipUntilPhoneCloses() {
        VApplication.mActivities.clear();
        ActivityController<LivePlayerActivity> phone = Robolectric.buildActivity(LivePlayerActivity.class).setup();
        // Opening the update-device screen while the live player is up must show the use tip on
        // the live player activity, not on the new one.
        Robolectric.buildActivity(HicarUpdateDeviceActivity.class).setup();
        SimpleTipDialog tip = (SimpleTipDialog) ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertSame(phone.get(), dialogActivity(tip));
        assertEquals(app().getString(R.string.hilink_use_tip),
                ((TextView) tip.findViewById(R.id.tv_simple_tip_text)).getText().toString());

        // Destroying the activity that owns the dialog must dismiss the tip.
        phone.pause().stop().destroy();
        assertFalse(tip.isShowing());
    }

    @Test
    public void useTipButtonOpensMultiScreenOnCar() {
        VApplication.mActivities.clear();
        Robolectric.buildActivity(MoreFunctionActivity.class).setup();
        HicarUpdateDeviceActivity car = Robolectric.buildActivity(HicarUpdateDeviceActivity.class).setup().get();
        SimpleTipDialog tip = (SimpleTipDialog) ShadowDialog.getLatestDialog();
        // The app gives this button more than the default dismiss: it closes the tip and starts
        // HicarMultiScreenActivity from the update-device activity.
        tip.tvDismiss.performClick();
        assertFalse(tip.isShowing());
        Intent next = shadowOf(car).getNextStartedActivity();
        assertEquals(HicarMultiScreenActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void phoneDeviceScreenOverHicarScreenOpensMultiScreenUntilClosed() {
        VApplication.mActivities.clear();
        HicarUpdateDeviceActivity car = Robolectric.buildActivity(HicarUpdateDeviceActivity.class).setup().get();
        // Reverse order from the tip tests: with the update-device activity opened first, the app
        // starts the multi-screen activity instead of showing a tip.
        ActivityController<LivePlayerActivity> phone = Robolectric.buildActivity(LivePlayerActivity.class).setup();
        Intent next = shadowOf(car).getNextStartedActivity();
        assertEquals(HicarMultiScreenActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric only records started intents, so the multi-screen activity is built from the
        // recorded one.
        HicarMultiScreenActivity multi = Robolectric.buildActivity(HicarMultiScreenActivity.class, next).setup().get();
        assertFalse(multi.isFinishing());

        // Closing the live player finishes the multi-screen activity but leaves the update-device
        // activity open.
        phone.pause().stop().destroy();
        assertTrue(multi.isFinishing());
        assertFalse(car.isFinishing());
    }
}
