/*
 * Robolectric tests that open the detail screen of an MS sensor as "engineer", tap an info row and
 * check the dialog it shows. The PAC test reads the latest dialog's title view. The events test
 * builds each row of the latest AlertDialog's list adapter and checks the row's name and the
 * background colour of its status view.
 */
package com.miletor.configurator.dialogs;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miletor.configurator.R;
import com.miletor.configurator.StandInTestBase;
import com.miletor.configurator.fragments.SensorDetailFragment;
import com.miletor.configurator.stubs.SensorStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The detail screen's Sigfox PAC popup and events dialog. */
public class SensorInfoDialogsTest extends StandInTestBase {

    @Test
    public void sigfoxRowShowsThePacTheSensorReports() {
        signedIn("engineer");
        SensorStandIn sensor = new SensorStandIn("MS0012ABCD", "AA:BB:CC:00:00:01");
        sensor.sigfoxId = "0012AB34";
        sensor.sigfoxPac = "A1B2C3D4E5F6A7B8";
        SensorDetailFragment fragment = fragment(openDetail(sensor));

        // The dialog is read straight after the click with no idle, so it has to be shown during
        // the click itself.
        fragment.sigfoxLinearLayout.performClick();
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.title);
        assertEquals("A1B2C3D4E5F6A7B8", text.getText().toString());
    }

    @Test
    public void eventsRowShowsEachAdvertisedFlag() {
        signedIn("engineer");
        SensorStandIn sensor = new SensorStandIn("MS0012ABCD", "AA:BB:CC:00:00:01");
        sensor.events = 0x65;   // startup, GPS fix, tilt, measurement
        SensorDetailFragment fragment = fragment(openDetail(sensor));

        fragment.eventsLinearLayout.performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        ListAdapter rows = list.getAdapter();
        String[] names = {"Measurement", "Fire", "Tilt", "Slave", "Low battery", "GPS fix", "Startup"};
        // 0x65 is binary 1100101, so bits 0, 2, 5 and 6 are set; these match the true entries at
        // the same indexes here, so row i reflects bit i counted from the lowest bit.
        boolean[] set = {true, false, true, false, false, true, true};
        assertEquals(names.length, rows.getCount());
        for (int i = 0; i < names.length; i++) {
            View row = rows.getView(i, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.sensor_name_textview)).getText().toString());
            // The expected colour comes from the same resources the fragment uses, so the check
            // does not depend on the actual green and red values; names[i] as the message tells
            // which row failed.
            int color = fragment.getResources().getColor(set[i] ? R.color.greenColor : R.color.redColor);
            assertEquals(names[i], color, ((ColorDrawable) row.findViewById(R.id.event_status).getBackground()).getColor());
        }
    }
}
