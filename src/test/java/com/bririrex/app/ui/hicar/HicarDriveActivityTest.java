package com.bririrex.app.ui.hicar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.bririrex.app.CameraTestBase;
import com.bririrex.app.sdk.bz.albummgr.mode.DistanceData;
import com.bririrex.app.ui.hicar.activity.HicarDriveActivity;
import com.bririrex.app.ui.util.p2p.P2PManager;
import com.cam.ddpplugins5.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The trip data screen with the camera stand-in running. */
public class HicarDriveActivityTest extends CameraTestBase {

    private static List<String> shown(Activity a) {
        List<String> texts = new ArrayList<>();
        // The order is average speed, speed-up count, slow-down count, sharp turn count, duration
        // and distance, matching the expected lists below.
        for (int id : new int[] {R.id.tv_avg_speed, R.id.tv_speed_up_times, R.id.tv_speed_down_times,
                R.id.tv_sharp_turn_times, R.id.tv_duration, R.id.tv_distance}) {
            texts.add(String.valueOf(((TextView) a.findViewById(id)).getText()));
        }
        return texts;
    }

    @Test
    public void showsTripDataAndTripMailUpdatesIt() {
        // the camera sends its trip data when the phone logs in
        camera.queueMail("MSG_DriveInfo", "{\"avg_speed\":42,\"speed_up_count\":3,\"speed_down_count\":2,"
                + "\"sharp_turn_count\":1,\"duration\":35,\"distance\":24.6}");
        // The reference is kept so the wait below ends only when a different object is stored,
        // which shows the mail was handled.
        DistanceData.SingleJourneyDistance before = P2PManager.device.singleJourneyDistance;
        connect();
        waitFor(() -> P2PManager.device.singleJourneyDistance != before);
        // The screen is opened after the trip data is stored, so its first values come from the
        // device: 42, 3, 2, 1, 35 and 24.6.
        Activity a = Robolectric.buildActivity(HicarDriveActivity.class).setup().get();
        assertEquals(Arrays.asList("42", "3", "2", "1", "35", "24.6"), shown(a));

        camera.queueMail("MSG_DriveInfo", "{\"avg_speed\":61,\"speed_up_count\":7,\"speed_down_count\":5,"
                + "\"sharp_turn_count\":4,\"duration\":80,\"distance\":70.5}");
        // The wait is on the first field only (42 becoming 61); then all six are checked together.
        waitFor(() -> shown(a).get(0).equals("61"));
        assertEquals(Arrays.asList("61", "7", "5", "4", "80", "70.5"), shown(a));
    }
}
