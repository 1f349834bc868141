// Stand-in for the car-screen host: starts the program under Robolectric as HiCar would open it.
package com.bririrex.standin;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririrex.app.sdk.utils.libvlc.EventHandler;
import com.bririrex.app.ui.hicar.activity.HicarMainActivity;
import com.bririrex.app.ui.util.p2p.P2PManager;
import com.huawei.hicarsdk.builder.CardMgr;
import com.huawei.smarthome.plugin.communicate.PluginOauthMgr;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: `mvn -q test-compile exec:exec@start`. It starts the camera and update server stand-ins on
 * loopback, points the program at them (the settings GlobalConfig reads), runs the HiCar host's part
 * (host running, car id handed over), opens HicarMainActivity, waits for the camera to connect, writes
 * target/screenshots/hicar_main.png and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h720dp-land-mdpi")
public class StartApp {

    public static void main(String[] args) throws Exception {
        File folder = new File("target/camera");
        folder.mkdirs();
        CameraStandIn camera = new CameraStandIn(folder, 0, 0);
        camera.start();
        UpdateServerStandIn updateServer = new UpdateServerStandIn("1.0.0", "Current firmware", 0);
        updateServer.start();
        System.setProperty("camera.ip", "127.0.0.1");
        System.setProperty("camera.httpPort", String.valueOf(camera.getHttpPort()));
        System.setProperty("update.url", "http://127.0.0.1:" + updateServer.getPort());
        System.out.println("Camera stand-in on 127.0.0.1:" + camera.getHttpPort() + " (A/V "
                + camera.getAvPort() + "), update server on 127.0.0.1:" + updateServer.getPort());

        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        camera.stop();
        updateServer.stop();
        System.out.println("StartApp: " + (result.wasSuccessful() ? "OK" : "FAILED"));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The host's part is cut down to two fixed settings: the host is marked running, and the
        // car id is the constant car-screen-1 instead of an id handed over by a real connected
        // car.
        CardMgr.setHostRunning(true);
        PluginOauthMgr.pluginDevice.deviceUdId = "car-screen-1";
        final boolean[] liveStarted = new boolean[1];
        EventHandler.getInstance().addHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                liveStarted[0] |= msg.what == EventHandler.LIVE_STARTED;
            }
        });
        HicarMainActivity activity = Robolectric.buildActivity(HicarMainActivity.class).setup().get();
        for (int i = 0; i < 100 && !P2PManager.device.isConnected; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        System.out.println("Opened " + activity.getClass().getSimpleName() + ", camera connected: "
                + P2PManager.device.isConnected + ", firmware " + P2PManager.device.displayVersion
                + ", live picture started: " + liveStarted[0]
                + ", driving cards on the car screen: " + CardMgr.getCards().size());

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/hicar_main.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        dump(root, "  ");
        activity.finish();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        try {
            id = v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
        } catch (RuntimeException e) {
            // an id without a resource name
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + " " + v.getWidth() + "x" + v.getHeight() + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
