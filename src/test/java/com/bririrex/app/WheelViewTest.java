/*
 * Checks a WheelView in a bare activity by reading each row's views through its view holder at a
 * given adapter position. All the row helpers go through row(), so each lookup first runs what the
 * main looper has pending, such as binding after setItems or the redraw after a click. Check rings
 * are compared by the resource id Robolectric records when a drawable is created. One test covers
 * items with tips and a tapped ring; the other covers items set again without tips and a selection
 * set from code.
 */
package com.bririrex.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cam.ddpplugins5.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.Arrays;

/** WheelView: a single-choice list whose check ring marks and takes the selection. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WheelViewTest {
    private WheelView wheel;

    @Before
    public void showWheel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        wheel = new WheelView(activity);
        // The fixed 600x900 size lets the wheel lay out its rows, which row() needs to find their
        // holders.
        activity.setContentView(wheel, new ViewGroup.LayoutParams(600, 900));
    }

    private View row(int position) {
        // Idling first means the holder reflects the latest setItems, setSeletion or click, not
        // the state before it.
        shadowOf(Looper.getMainLooper()).idle();
        return wheel.findViewHolderForAdapterPosition(position).itemView;
    }

    private String title(int position) {
        return ((TextView) row(position).findViewById(R.id.tv_title)).getText().toString();
    }

    private View tip(int position) {
        return row(position).findViewById(R.id.tv_title_tips);
    }

    private ImageView ring(int position) {
        return row(position).findViewById(R.id.iv_setting_check);
    }

    private int ringRes(int position) {
        // The drawable's resource id is enough to tell the checked ring from the unchecked one
        // without looking at pixels.
        return shadowOf(ring(position).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rowsShowItemsAndTappedRingSelects() {
        // With three items and three tips and no tap yet, row 1 has the checked ring, so the wheel
        // starts with index 1 selected here.
        wheel.setItems(Arrays.asList("Low", "Middle", "High"), Arrays.asList("quiet", "normal", "loud"));
        assertEquals("High", title(2));
        assertEquals("normal", ((TextView) tip(1)).getText().toString());
        assertEquals(View.VISIBLE, tip(0).getVisibility());
        assertEquals(R.drawable.shape_ring_007dff_radius_9999, ringRes(1));
        assertEquals(R.drawable.shape_ring_not_check_radius_9999, ringRes(2));

        // Clicking row 2's ring moves the check from row 1 to row 2, and the selected index and
        // item follow it (2 and "High").
        ring(2).performClick();
        assertEquals(R.drawable.shape_ring_007dff_radius_9999, ringRes(2));
        assertEquals(R.drawable.shape_ring_not_check_radius_9999, ringRes(1));
        assertEquals(2, wheel.getSeletedIndex());
        assertEquals("High", wheel.getSeletedItem());
    }

    @Test
    public void itemsWithoutTipsHideTipsAndLastRowHasNoDivider() {
        wheel.setItems(Arrays.asList("A", "B"), Arrays.asList("a", "b"));
        // The one-argument setItems comes after a call with tips, and rows 0 and 2 then hide their
        // tips, so the earlier tips are not kept.
        wheel.setItems(Arrays.asList("On", "Off", "Auto"));
        // Selecting index 0 checks ring 0, clears ring 1 and makes "On" the selected item.
        wheel.setSeletion(0);
        assertEquals("Auto", title(2));
        assertEquals(View.GONE, tip(0).getVisibility());
        assertEquals(View.GONE, tip(2).getVisibility());
        assertEquals(R.drawable.shape_ring_007dff_radius_9999, ringRes(0));
        assertEquals(R.drawable.shape_ring_not_check_radius_9999, ringRes(1));
        // Of three rows, the middle one shows its divider and the last one hides it.
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.view_divider_setting).getVisibility());
        assertEquals(View.GONE, row(2).findViewById(R.id.view_divider_setting).getVisibility());
        assertEquals("On", wheel.getSeletedItem());
    }
}
