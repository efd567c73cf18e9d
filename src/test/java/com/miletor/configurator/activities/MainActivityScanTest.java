package com.miletor.configurator.activities;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miletor.configurator.R;
import com.miletor.configurator.StandInTestBase;
import com.miletor.configurator.stubs.SensorStandIn;
import com.miletor.configurator.utils.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class MainActivityScanTest extends StandInTestBase {

    /**
     * The list accepts these names; a name with another prefix (XS0012ABCD) or two characters
     * shorter (MS12ABCD) is left out, as the first test checks.
     */
    private final SensorStandIn ms = new SensorStandIn("MS0012ABCD", "AA:BB:CC:00:00:01");
    private final SensorStandIn qs = new SensorStandIn("QS00A1B2C3", "AA:BB:CC:00:00:02");
    private final SensorStandIn ss = new SensorStandIn("SS0034BEEF", "AA:BB:CC:00:00:03");

    /** The names the list shows, top to bottom. */
    private static List<String> shown(MainActivity activity) {
        // Reads the adapter rather than the row views, so it gives the whole filtered list.
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.item_list)).getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((BluetoothDevice) adapter.getItem(i)).getName());
        }
        return names;
    }

    /** The reboot panel's visibility in each list row, top to bottom. */
    private static List<Integer> rebootPanels(MainActivity activity) {
        // Reads the row views themselves, which the list reuses between sensors.
        ListView rows = activity.findViewById(R.id.item_list);
        List<Integer> panels = new ArrayList<Integer>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            panels.add(rows.getChildAt(i).findViewById(R.id.reboot_panel).getVisibility());
        }
        return panels;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void scanListsOnlySensorNamesOnceLocationIsGranted() {
        Application app = RuntimeEnvironment.getApplication();
        // Location is denied before the activity starts, so its first scan lists nothing and it
        // asks for the permission.
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        SensorStandIn otherDevice = new SensorStandIn("XS0012ABCD", "AA:BB:CC:00:00:04");
        SensorStandIn shortName = new SensorStandIn("MS12ABCD", "AA:BB:CC:00:00:05");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        advertise(ms, otherDevice, shortName, qs);
        assertEquals(Arrays.asList(), shown(activity));

        // the app asks for location; the user agrees, grants it and comes back to the list
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // Fine location is the first permission asked for.
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // Pausing and resuming stands for coming back to the list; the scan restarts and shows the
        // looking_device toast.
        controller.pause().resume();
        assertEquals(activity.getString(R.string.looking_device), ShadowToast.getTextOfLatestToast());
        advertise(ms, otherDevice, shortName, qs, ms);
        // ms, advertised twice, is listed once, rows follow the order of first sighting, and the
        // count label agrees.
        assertEquals(Arrays.asList(ms.name, qs.name), shown(activity));
        assertEquals("2", text(activity, R.id.number_od_sensors));

        // The scan button empties the list and resets the count before new advertisements fill it
        // again.
        activity.findViewById(R.id.scan).performClick();
        assertEquals(Arrays.asList(), shown(activity));
        assertEquals("0", text(activity, R.id.number_od_sensors));
        advertise(ss);
        assertEquals(Arrays.asList(ss.name), shown(activity));
        assertEquals("1", text(activity, R.id.number_od_sensors));
    }

    @Test
    public void searchTextAndTypeBoxesNarrowAndSortTheList() {
        SensorStandIn ms2 = new SensorStandIn("MS0001BEEF", "AA:BB:CC:00:00:04");
        MainActivity activity = sensorList(ss, ms, qs, ms2);
        EditText search = activity.findViewById(R.id.edit_find);

        // With text in the box the matches are sorted by name: BEEF matches MS0001BEEF and
        // SS0034BEEF, and MS sorts first.
        search.setText("BEEF");
        assertEquals(Arrays.asList(ms2.name, ss.name), shown(activity));
        activity.findViewById(R.id.ms_checkbox).performClick();
        assertEquals(Arrays.asList(ms2.name), shown(activity));
        // Ticking QS while MS is still ticked shows QS names only, as the next step confirms, so
        // the boxes act as one choice; no QS name contains BEEF.
        activity.findViewById(R.id.qs_checkbox).performClick();
        assertEquals(Arrays.asList(), shown(activity));
        search.setText("");
        assertEquals(Arrays.asList(qs.name), shown(activity));
        activity.findViewById(R.id.ss_checkbox).performClick();
        assertEquals(Arrays.asList(ss.name), shown(activity));
        activity.findViewById(R.id.ss_checkbox).performClick();
        // Unticking the last box with no search text brings back the scan order ss, ms, qs, ms2,
        // unsorted.
        assertEquals(Arrays.asList(ss.name, ms.name, qs.name, ms2.name), shown(activity));
    }

    @Test
    public void tapWithAFilterOnOpensTheTappedSensorWithItsAdvertisedValues() {
        qs.sonar0 = 200;
        qs.voltage = 3300;
        qs.temperature = 30;
        qs.tilt = 12;
        qs.latitude = 50.5f;
        qs.longitude = 14.25f;
        Calendar afternoon = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, so the time is a whole minute.
        afternoon.clear();
        afternoon.set(2020, Calendar.SEPTEMBER, 13, 15, 30);
        // Advertised in seconds, not milliseconds.
        qs.measurementTime = afternoon.getTimeInMillis() / 1000;
        MainActivity list = sensorList(ms, qs);
        // With the QS box ticked, qs is the only row; tapSensor finds it by device, not by
        // position.
        list.findViewById(R.id.qs_checkbox).performClick();

        Intent intent = tapSensor(list, qs);
        SensorDetailActivity detail = Robolectric.buildActivity(SensorDetailActivity.class, intent).setup().get();
        idle(3000);
        assertEquals(qs.name, text(detail, R.id.devuid));
        assertEquals(qs.address, text(detail, R.id.bleadress));
        // The raw value 200, followed by 200 / 2.54 = 78.74.
        assertEquals("200/78.74", text(detail, R.id.last_right_up));
        assertEquals("3300 mV", text(detail, R.id.voltage));
        assertEquals("30°C/ 80°C", text(detail, R.id.temperature));
        assertEquals("12°", text(detail, R.id.tilt));
        assertEquals("50.5", text(detail, R.id.gps_n));
        assertEquals("14.25", text(detail, R.id.gps_e));
        // The log line carries the raw seconds and the same moment as day.month.year hour:minute.
        assertTrue(text(detail, R.id.sensor_log).contains(";" + qs.measurementTime + ";13.09.2020 15:30;"));
    }

    @Test
    public void busyRebootingAndGpsFixingSensorsAreRefused() {
        SensorStandIn busy = new SensorStandIn("MSBUSY00AB", "AA:BB:CC:00:00:04");
        // as the detail screen leaves them after a reboot and a GPS fix
        Settings settings = new Settings(RuntimeEnvironment.getApplication());
        // The list checks advertised names against these stored uids.
        settings.setRebootUid(qs.name);
        settings.setGpsfixUid(ss.name);
        MainActivity list = sensorList(busy, qs, ss, ms);

        // A null intent means the tap started nothing; each refusal shows its own toast instead.
        assertNull(tapSensor(list, busy));
        assertEquals(list.getString(R.string.busy_sensor), ShadowToast.getTextOfLatestToast());
        assertNull(tapSensor(list, qs));
        assertEquals(list.getString(R.string.reboot), ShadowToast.getTextOfLatestToast());
        assertNull(tapSensor(list, ss));
        assertEquals(list.getString(R.string.gps_fix_reboot), ShadowToast.getTextOfLatestToast());
        // ms has no mark and opens its detail screen.
        assertEquals(SensorDetailActivity.class.getName(), tapSensor(list, ms).getComponent().getClassName());
    }

    @Test
    public void aRowReusedForAnotherSensorShowsOnlyItsOwnRebootPanel() {
        signedIn("engineer");
        // Signed in as an engineer, the chosen command entry leaves ms rebooting and the detail
        // screen closing.
        ActivityController<SensorDetailActivity> detail = openDetail(ms);
        fragment(detail).getView().findViewById(R.id.command_configuration_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 22, 22);
        idle(3000);
        assertTrue(detail.get().isFinishing());

        // back on the list the rebooting sensor is second; the filter sorts it first
        MainActivity list = sensorList(qs, ms);
        // Rows follow scan order qs, ms, so only the second row shows its reboot panel.
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE), rebootPanels(list));
        ((EditText) list.findViewById(R.id.edit_find)).setText("0");
        idle(100);
        assertEquals(Arrays.asList(ms.name, qs.name), shown(list));
        // The panel moved with ms, so the reused row hides the panel it showed before.
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE), rebootPanels(list));
    }
}
