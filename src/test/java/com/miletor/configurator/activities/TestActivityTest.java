/*
 * Exercises the test screen reached from the sensor list's test button. Sensors are announced with
 * advertise and listed as checkbox rows. Either the automatic run (test_again) or the run button
 * (run_btn) then chats with each sensor and uploads a diagnostic to the server. Helpers lay the
 * RecyclerView out by hand to read rows, and poll the test_log text until an expected line
 * appears, so most waits end on log content rather than on a fixed time. The tests check what each
 * SensorStandIn received, the server's diagnostics, the row labels, the day log file, and the
 * outcome of a stopped server or a dropped link.
 */
package com.miletor.configurator.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.miletor.configurator.R;
import com.miletor.configurator.StandInTestBase;
import com.miletor.configurator.stubs.SensorStandIn;
import com.miletor.configurator.utils.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TestActivityTest extends StandInTestBase {

    private final SensorStandIn first = new SensorStandIn("QS0012ABCD", "AA:BB:CC:00:00:01");
    private final SensorStandIn second = new SensorStandIn("SS00431234", "AA:BB:CC:00:00:02");

    /** Opens the test screen with the sensor list's test button and lets it hear the sensors. */
    private ActivityController<TestActivity> openTestScreen(SensorStandIn... sensors) {
        MainActivity list = sensorList();
        list.findViewById(R.id.test).performClick();
        // The activity is built from the intent MainActivity started, and setup() takes it through
        // create, start and resume before the sensors are advertised.
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        advertise(sensors);
        return controller;
    }

    /** The list row showing the sensor's name. */
    private static View row(TestActivity activity, SensorStandIn sensor) {
        RecyclerView recycler = activity.findViewById(R.id.looking_sensor_list);
        // A RecyclerView has no child views until it is measured and laid out; the 480x800 bounds
        // must be tall enough to hold every row searched for.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 800);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            // Rows are matched on the checkbox text, which carries the sensor's name.
            if (((CheckBox) row.findViewById(R.id.sensor_name_textview)).getText().toString().equals(sensor.name)) {
                return row;
            }
        }
        // Throwing instead of returning null makes an unlisted sensor fail the test right here.
        throw new AssertionError(sensor.name + " is not listed");
    }

    private static String label(TestActivity activity, SensorStandIn sensor) {
        return ((TextView) row(activity, sensor).findViewById(R.id.test_text)).getText().toString();
    }

    /** Lets the test ticks, the sensor chats and the uploads run until the log tells of the sensor's upload. */
    private static void runUntilUploaded(TestActivity activity, SensorStandIn sensor) throws InterruptedException {
        runUntilLogged(activity, sensor.name + " send diagnostic to server");
    }

    private static void runUntilLogged(TestActivity activity, String line) throws InterruptedException {
        // Each check first calls idle(200), so polling also moves the screen's work forward;
        // ending the loop is left to waitUntil.
        waitUntil(() -> {
            idle(200);
            return log(activity).contains(line);
        });
    }

    private static String log(TestActivity activity) {
        return ((TextView) activity.findViewById(R.id.test_log)).getText().toString();
    }

    @Test
    public void listsTheSensorsInRangeAndTickingPicksThem() {
        // A device with a name unlike the sensors' is advertised too, and only two rows are
        // expected, so it is left out.
        SensorStandIn headset = new SensorStandIn("Headset", "AA:BB:CC:00:00:09");
        TestActivity activity = openTestScreen(first, second, headset).get();

        RecyclerView recycler = activity.findViewById(R.id.looking_sensor_list);
        assertEquals(2, recycler.getAdapter().getItemCount());
        CheckBox box = row(activity, second).findViewById(R.id.sensor_name_textview);
        assertFalse(box.isChecked());
        box.performClick();
        assertTrue(box.isChecked());
        // Ticking the box puts exactly that sensor's BluetoothDevice into the adapter's selection.
        assertEquals(1, activity.deviceTestListAdapter.getSelectedBleDevices().size());
        assertEquals(second.device, activity.deviceTestListAdapter.getSelectedBleDevices().get(0).getBluetoothDevice());
    }

    @Test
    public void backOnTheScreenOnlyTheSensorsHeardAgainAreListedUnticked() {
        ActivityController<TestActivity> controller = openTestScreen(first, second);
        TestActivity activity = controller.get();
        ((CheckBox) row(activity, first).findViewById(R.id.sensor_name_textview)).performClick();
        // After pause and resume, the tick on first is gone and only the sensor advertised
        // afterwards is listed, unticked.
        controller.pause().resume();
        advertise(second);

        assertFalse(((CheckBox) row(activity, second).findViewById(R.id.sensor_name_textview)).isChecked());
        assertTrue(activity.deviceTestListAdapter.getSelectedBleDevices().isEmpty());
    }

    @Test
    public void automaticTestUploadsEachSensorOnceAnHour() throws Exception {
        ActivityController<TestActivity> controller = openTestScreen(first, second);
        TestActivity activity = controller.get();
        activity.findViewById(R.id.test_again).performClick();
        runUntilUploaded(activity, first);
        runUntilUploaded(activity, second);

        // One diagnostic per sensor, and each sensor received the connect line "a", its PIN and
        // both reads.
        assertEquals(2, server.getDiagnostics().size());
        for (SensorStandIn sensor : new SensorStandIn[] {first, second}) {
            // containsAll ignores order and any other lines.
            assertTrue(sensor.receivedLines.containsAll(List.of("a", String.valueOf(sensor.pin()), "GetDiagnostic", "GetMeasurement")));
            assertEquals(1, server.getDiagnostics().stream().filter(p -> p.contains(sensor.name)).count());
            assertEquals(activity.getString(R.string.test_sended), label(activity, sensor));
        }

        // The screen is reopened with first's lines cleared, so anything first receives from here
        // on can be seen.
        controller.pause();
        first.receivedLines.clear();
        activity = openTestScreen(first, second).get();
        // A sensor just uploaded is labelled tested_moment_ago on the new screen.
        assertEquals(activity.getString(R.string.tested_moment_ago), label(activity, first));
        activity.findViewById(R.id.test_again).performClick();
        // A fixed wait instead of a log poll, because the check is that nothing happens: no new
        // diagnostic and no line to first.
        idle(12000);
        assertEquals(2, server.getDiagnostics().size());
        assertTrue(first.receivedLines.isEmpty());

        // a sensor that comes into range later is still tested
        SensorStandIn later = new SensorStandIn("MS00770042", "AA:BB:CC:00:00:03");
        // A sensor advertised after the run has started is still tested, making three diagnostics.
        advertise(later);
        runUntilUploaded(activity, later);
        assertEquals(3, server.getDiagnostics().size());
    }

    @Test
    public void runButtonTestsOnlyTheTickedSensorsWhateverTheHour() throws Exception {
        // Marks first as just tested in Settings; run_btn must test it anyway because it is
        // ticked.
        new Settings(RuntimeEnvironment.getApplication()).setUIDCurrentTime(first.name, new Date());
        TestActivity activity = openTestScreen(first, second).get();
        ((CheckBox) row(activity, first).findViewById(R.id.sensor_name_textview)).performClick();
        activity.findViewById(R.id.run_btn).performClick();
        runUntilUploaded(activity, first);
        // The extra time gives the run a chance to reach second, which must stay untouched.
        idle(12000);

        assertEquals(1, server.getDiagnostics().size());
        assertTrue(server.getDiagnostics().get(0).contains(first.name));
        assertTrue(second.receivedLines.isEmpty());
    }

    @Test
    public void eachStepIsLoggedOnScreenAndInTheDayFile() throws Exception {
        TestActivity activity = openTestScreen(first).get();
        activity.findViewById(R.id.test_again).performClick();
        runUntilUploaded(activity, first);

        String[] steps = {"send pin code", "connected", "get diagnostic", "get measurement", "send diagnostic to server"};
        String screen = log(activity);
        // The day file sits under ConfiguratorLog on external storage and is named with today's
        // date as dd_MM_yyyy in the default locale.
        File file = new File(Environment.getExternalStorageDirectory(), "ConfiguratorLog/ConfiguratorLog_"
                + new SimpleDateFormat("dd_MM_yyyy", Locale.getDefault()).format(new Date()) + ".txt");
        String saved = new String(Files.readAllBytes(file.toPath()));
        for (String step : steps) {
            // Each step is written as the name, the step text, a space and a newline, and must
            // match both on screen and in the file.
            assertTrue(step, screen.contains(first.name + " " + step + " \n"));
            assertTrue(step, saved.contains(first.name + " " + step + " \n"));
        }
    }

    @Test
    public void failedUploadLeavesTheSensorUnmarked() throws Exception {
        // With the server stopped the upload fails, and the test expects a toast, an empty row
        // label and the sensor disconnected.
        server.stop();
        TestActivity activity = openTestScreen(first).get();
        activity.findViewById(R.id.test_again).performClick();
        runUntilLogged(activity, first.name + " send diagnostic to server failed");

        assertEquals(activity.getString(R.string.send_diagnostic_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("", label(activity, first));
        assertFalse(first.isConnected());
    }

    @Test
    public void aSensorThatDropsItsLinkIsTestedAgainAndTheRunGoesOn() throws Exception {
        TestActivity activity = openTestScreen(first, second).get();
        activity.findViewById(R.id.test_again).performClick();
        // Read before the run starts so it can be compared with the lines first receives after the
        // drop.
        String pin = String.valueOf(first.pin());
        // one post at a time, so the link drops right after the PIN and before the sensor's answer
        for (int i = 0; i < 1000 && !first.receivedLines.contains(pin); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The link drops while first's PIN exchange is still open.
        first.dropLink();
        // Cleared after the drop, so the containsAll check below only sees lines from the retry:
        // "a" and the PIN again.
        first.receivedLines.clear();
        runUntilUploaded(activity, first);
        runUntilUploaded(activity, second);

        assertTrue(log(activity).contains(first.name + " disconnect \n"));
        assertTrue(first.receivedLines.containsAll(List.of("a", pin)));
        // The order of the two diagnostics shows first was tested again and uploaded before the
        // run moved on to second.
        assertEquals(2, server.getDiagnostics().size());
        assertTrue(server.getDiagnostics().get(0).contains(first.name));
        assertTrue(server.getDiagnostics().get(1).contains(second.name));
    }
}
