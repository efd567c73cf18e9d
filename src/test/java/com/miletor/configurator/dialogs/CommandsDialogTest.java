/*
 * Opens the sensor detail screen for a SensorStandIn and picks rows of the command menu behind
 * command_configuration_btn by index. Each test fills the dialog a row opens, confirms it, then
 * checks the toast, the lines the sensor received, the sensor's new fields and what the fragment
 * shows. The detail and fragment fields hold the current screen; open tears down the previous one,
 * so one test can handle several sensors. The views helper walks a dialog's view tree to reach its
 * inputs in layout order. Row numbers differ by signed-in role and sensor type, so each test signs
 * in before opening.
 */
package com.miletor.configurator.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.miletor.configurator.R;
import com.miletor.configurator.StandInTestBase;
import com.miletor.configurator.activities.MainActivity;
import com.miletor.configurator.activities.SensorDetailActivity;
import com.miletor.configurator.fragments.SensorDetailFragment;
import com.miletor.configurator.stubs.SensorStandIn;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The detail screen's command menu, row by row, against the sensor stand-in. */
public class CommandsDialogTest extends StandInTestBase {

    private ActivityController<SensorDetailActivity> detail;
    private SensorDetailFragment fragment;

    private void open(SensorStandIn sensor, SensorStandIn... others) {
        // The previous screen is paused, stopped and destroyed first, so only one detail activity
        // is alive at a time.
        if (detail != null) detail.pause().stop().destroy();
        detail = openDetail(sensor, others);
        fragment = fragment(detail);
    }

    /** Taps the command button, then the row of the menu it opens; returns the dialog shown last. */
    private Dialog pick(int row) {
        // The menu is opened again on every call, and the last dialog read after idle(1000) may be
        // the row's input dialog or a result popup.
        fragment.getView().findViewById(R.id.command_configuration_btn).performClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        menu.performItemClick(null, row, row);
        idle(1000);
        return ShadowDialog.getLatestDialog();
    }

    /** Picks the row, types the values into its dialog's fields in order and taps OK. */
    private void enter(int row, String... values) {
        Dialog dialog = pick(row);
        // Values go into the fields in tree order; fields beyond the given values keep their text,
        // and more values than fields throw IndexOutOfBoundsException.
        List<EditText> fields = views(dialog.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>());
        for (int i = 0; i < values.length; i++) fields.get(i).setText(values[i]);
        ok(dialog);
    }

    private static void ok(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the confirmed command's exchange with the sensor time to finish before the test
        // checks it.
        idle(3000);
    }

    private static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
        // Pre-order search: a match is added before its children are searched, so the list follows
        // the layout's top-to-bottom order.
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    private void assertToast(int text) {
        // showedToast looks at every toast shown so far, not just the latest, so one command's
        // several toasts can each be checked.
        assertTrue(fragment.getString(text), ShadowToast.showedToast(fragment.getString(text)));
    }

    /** Text of the popup (RestartDialog, ResultPopupDialog) shown last. */
    private static String popupText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void commandsWithoutInputReadResetAndSend() {
        signedIn("engineer");
        SensorStandIn sensor = new SensorStandIn("MS0012ABCD", "AA:BB:CC:00:00:01");
        sensor.network = 3;
        open(sensor);

        // Set on the sensor before the read, so the value shown can only come from the diagnostic.
        sensor.tempThreshold = 55;
        pick(0);
        assertToast(R.string.diagnostic_success);
        assertTrue(fragment.tempTextView.getText().toString().endsWith("/ 55°C"));

        sensor.sonar0 = 150;
        pick(1);
        assertToast(R.string.get_measurement);
        assertTrue(fragment.sonar1TextView.getText().toString().startsWith("150/"));

        // Rows 16 and 17 run the two resets, and row 2 runs last so its popup is the one read.
        pick(16);
        assertToast(R.string.factory_reset_ok);
        pick(17);
        assertToast(R.string.factory_default_ok);

        pick(2);
        assertToast(R.string.send_measurement);
        assertEquals(fragment.getString(R.string.data_transfer), popupText());
        assertTrue(sensor.receivedLines.containsAll(Arrays.asList("GetDiagnostic", "GetMeasurement", "FactoryReset",
                "FactoryDefault", "SendMeasurement")));
    }

    /**
     * Fills the preferences dialog of this firmware (spinners, then fields, in screen order), then
     * activates: the stored preferences and the commands sent from then on.
     */
    private SensorStandIn preferencesThenActivate(String name, int firmware, int[] choices, String[] fields,
                                                  String stored, String... sent) {
        // The address ends with the firmware's last digit, e.g. 0 for 170 and 2 for 172, so the
        // two sensors of one test get different addresses.
        SensorStandIn sensor = new SensorStandIn(name, "AA:BB:CC:00:00:0" + firmware % 10);
        sensor.firmwareVersion = firmware;
        open(sensor);

        Dialog preferences = pick(3);
        List<Spinner> spinners = views(preferences.getWindow().getDecorView(), Spinner.class, new ArrayList<Spinner>());
        // Choices and texts are applied by index in tree order, so the arrays must follow this
        // firmware's dialog layout.
        for (int i = 0; i < choices.length; i++) spinners.get(i).setSelection(choices[i]);
        List<EditText> inputs = views(preferences.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>());
        for (int i = 0; i < fields.length; i++) inputs.get(i).setText(fields[i]);
        ok(preferences);
        // Firmware 171 and up checks getNewPreferences, older firmware getPreferences; e.g. 170
        // uses getPreferences and 172 getNewPreferences.
        assertEquals(stored, firmware >= 171 ? fragment.settings.getNewPreferences() : fragment.settings.getPreferences());

        // Only lines sent after this point are compared, so lines from opening and saving the
        // preferences are ignored; subList throws if fewer than sent.length lines arrived.
        int before = sensor.receivedLines.size();
        ok(pick(4));
        assertEquals(Arrays.asList(sent), sensor.receivedLines.subList(before, before + sent.length));
        return sensor;
    }

    @Test
    public void activationSendsCommandsOneByOneBeforeFirmware171AndOneSetPreferencesFrom171() {
        signedIn("engineer");
        // For 170 the choices 4 and 1 show up at the start and end of the stored string, and
        // activation sends one command per setting, then SetMaster and Reboot, leaving role 0.
        SensorStandIn old = preferencesThenActivate("MS0012ABCD", 170, new int[] {4, 1},
                new String[] {"23003", "nb.apn", "23001", "gprs.apn", "40", "60"},
                "4;23003;nb.apn;23001;gprs.apn;40;60;1",
                "SetNetwork(4)", "SetOperator_APN_NBIOT(\\23003\\,\\nb.apn\\)",
                "SetOperator_APN_GPRS(\\23001\\,\\gprs.apn\\)", "SetTilt(40)", "SetWakeup(60)", "SetMaster", "Reboot");
        assertToast(R.string.activate_ok);
        assertEquals(fragment.getString(R.string.reboot), popupText());
        assertEquals(4, old.network);
        assertEquals("nb.apn", old.nbiotApn);
        assertEquals(40, old.tiltThreshold);
        assertEquals(0, old.role);

        // From 172 the whole stored string goes out as a single SET_PREFERENCES line, and region,
        // subband, times and APN land on the sensor, with the times lowercased.
        SensorStandIn oneClick = preferencesThenActivate("QS0012ABCE", 172, new int[] {1, 4},
                new String[] {"5", "3", "A0F00F", "23003", "nb.example", "23001", "gprs.example"},
                "1;4;5;3;A0F00F;23003;nb.example;23001;gprs.example",
                "SET_PREFERENCES(1;4;5;3;A0F00F;23003;nb.example;23001;gprs.example)");
        // and nothing after it
        assertEquals("SET_PREFERENCES(1;4;5;3;A0F00F;23003;nb.example;23001;gprs.example)",
                oneClick.receivedLines.get(oneClick.receivedLines.size() - 1));
        assertEquals(5, oneClick.region);
        assertEquals(3, oneClick.subband);
        assertEquals("a0f00f", oneClick.measurementTimes);
        assertEquals("gprs.example", oneClick.gprsApn);
        assertEquals(0, oneClick.role);
    }

    @Test
    public void citizenListSetsTheOperatorAndApn() {
        signedIn("citizen");
        SensorStandIn sensor = new SensorStandIn("MS0012ABCD", "AA:BB:CC:00:00:01");
        open(sensor);
        // For a citizen, row 3 sets the nbiot operator and APN, and the fragment's diagnostic
        // packet shows the new APN as well.
        enter(3, "23003", "nb.apn");
        assertToast(R.string.set_operator_apn_nbiot_ok);
        assertEquals("23003", sensor.nbiotOperator);
        assertEquals("nb.apn", sensor.nbiotApn);
        assertEquals("nb.apn", fragment.diagnosticPacket.getNbiotApn());
        assertEquals(fragment.getString(R.string.reboot), popupText());

        // the first one is rebooting now
        SensorStandIn other = new SensorStandIn("MS0012ABCE", "AA:BB:CC:00:00:02");
        open(other);
        enter(4, "gprs.apn");
        assertToast(R.string.set_operator_apn_gprs_ok);
        // Row 4 takes only the APN, and the sensor's gprs operator stays empty.
        assertEquals("", other.gprsOperator);
        assertEquals("gprs.apn", other.gprsApn);
    }

    /** The list the user comes back to: the sensor's row with its panel. */
    private static View listRow(SensorStandIn sensor, int panel) {
        // The list is opened with just this sensor, and its row is found by BluetoothDevice and
        // built through getView without a layout pass.
        MainActivity list = sensorList(sensor);
        ListView rows = list.findViewById(R.id.item_list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItem(i).equals(sensor.device)) return rows.getAdapter().getView(i, null, rows).findViewById(panel);
        }
        throw new AssertionError(sensor.name + " is not listed");
    }

    @Test
    public void gpsFixAndRebootShowTheirPanelsOnTheList() {
        signedIn("engineer");
        SensorStandIn fixing = new SensorStandIn("MS0012ABCD", "AA:BB:CC:00:00:01");
        open(fixing);
        // For this engineer list, row 7 sends GPSFix and row 22 sends Reboot.
        pick(7);
        assertEquals("GPSFix", fixing.receivedLines.get(fixing.receivedLines.size() - 1));
        assertEquals(fragment.getString(R.string.gps_fix_reboot), popupText());
        assertEquals(View.VISIBLE, listRow(fixing, R.id.gpsfix_panel).getVisibility());

        SensorStandIn rebooting = new SensorStandIn("MS0012ABCE", "AA:BB:CC:00:00:02");
        open(rebooting);
        pick(22);
        assertTrue(rebooting.receivedLines.contains("Reboot"));
        assertEquals(fragment.getString(R.string.reboot), popupText());
        assertEquals(View.VISIBLE, listRow(rebooting, R.id.reboot_panel).getVisibility());
    }

    @Test
    public void masterListsAddsAndDeletesSlaves() {
        signedIn("engineer");
        SensorStandIn master = new SensorStandIn("MS0012ABCD", "AA:BB:CC:00:00:01");
        master.role = 0;
        // The master starts with one slave, so added slaves are appended after it.
        master.slaves.add("00AA0003");
        SensorStandIn first = new SensorStandIn("MS00AA0001", "AA:BB:CC:00:00:02");
        SensorStandIn second = new SensorStandIn("QS00AA0002", "AA:BB:CC:00:00:03");
        open(master, first, second);

        AlertDialog slaves = (AlertDialog) pick(8);
        assertToast(R.string.get_slaves);
        assertEquals(1, slaves.getListView().getAdapter().getCount());
        assertEquals("00AA0003", slaves.getListView().getAdapter().getItem(0));

        slaves.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(100);
        AlertDialog candidates = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView names = candidates.getListView();
        // Every candidate is ticked; e.g. MS00AA0001 is added as 00AA0001, its name without the
        // first two letters.
        for (int i = 0; i < names.getAdapter().getCount(); i++) names.performItemClick(null, i, i);
        ok(candidates);
        assertToast(R.string.finish_add_slaves);
        assertEquals(Arrays.asList("00AA0003", "00AA0001", "00AA0002"), master.slaves);

        pick(9);
        assertToast(R.string.delete_all_slaves);
        assertTrue(master.slaves.isEmpty());
    }

    @Test
    public void singleValueCommandsSendWhatIsTyped() {
        signedIn("engineer");
        SensorStandIn sensor = new SensorStandIn("MS0012ABCD", "AA:BB:CC:00:00:01");
        sensor.role = 0;
        open(sensor);

        // Typing 300 leaves 10 on the sensor, so this row does not send the typed text as it is.
        enter(10, "300");
        assertToast(R.string.set_scan);
        assertEquals("10", sensor.scan);
        enter(11, "45");
        assertToast(R.string.wakeuptilt_ok);
        assertEquals("45", sensor.wakeup);
        enter(13, "2");
        assertToast(R.string.pdb_context_ok);
        assertEquals("2", sensor.pdpContext);
        enter(20, "5");
        assertToast(R.string.movement_duration_ok);
        assertEquals("5", sensor.accMovement);

        enter(15, "127.0.0.1");
        assertToast(R.string.set_gip_is_ok);
        assertEquals("127.0.0.1", sensor.gateway);

        enter(18, "868100000");
        assertToast(R.string.lora_channels_freq_ok);
        assertEquals("868100000", sensor.loraChannels);
        // Setting the LoRa channel frequency is followed by a Reboot.
        assertTrue(sensor.receivedLines.contains("Reboot"));
    }

    @Test
    public void choiceCommandsSendTheChosenSetting() {
        signedIn("engineer");
        SensorStandIn sensor = new SensorStandIn("MS0012ABCD", "AA:BB:CC:00:00:01");
        open(sensor);

        Dialog sensitivity = pick(12);
        ((SeekBar) sensitivity.findViewById(R.id.seekBar)).setProgress(7);
        sensitivity.findViewById(R.id.ok).performClick();
        idle(1000);
        assertToast(R.string.acc_sensitivity_ok);
        assertEquals("7", sensor.accSensitivity);

        Dialog axis = pick(19);
        // The second radio button gives tiltRecognition 0.
        views(axis.getWindow().getDecorView(), RadioButton.class, new ArrayList<RadioButton>()).get(1).performClick();
        ok(axis);
        assertToast(R.string.enable_tilt_axis_ok);
        assertEquals("0", sensor.tiltRecognition);

        Dialog lora = pick(21);
        views(lora.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>()).get(0).setText("2");
        // One OK sends two commands with two toasts: field 2 becomes the region and progress 3 the
        // subband.
        views(lora.getWindow().getDecorView(), SeekBar.class, new ArrayList<SeekBar>()).get(0).setProgress(3);
        ok(lora);
        assertToast(R.string.lora_mode_ok);
        assertToast(R.string.lora_subband_ok);
        assertEquals(2, sensor.region);
        assertEquals(3, sensor.subband);
        assertEquals("3", fragment.diagnosticPacket.getSubband());

        // After the firmware is set to 170 and re-read through row 0, row 21 opens radio buttons
        // instead, and the second one sets ABP with otaa 00.
        sensor.firmwareVersion = 170;
        pick(0);
        Dialog otaa = pick(21);
        views(otaa.getWindow().getDecorView(), RadioButton.class, new ArrayList<RadioButton>()).get(1).performClick();
        ok(otaa);
        assertToast(R.string.abp_ok);
        assertEquals("00", sensor.otaa);
    }

    @Test
    public void operatorScanListsTheOperatorsTheSensorSends() {
        signedIn("engineer");
        SensorStandIn sensor = new SensorStandIn("MS0012ABCD", "AA:BB:CC:00:00:01");
        open(sensor);
        Dialog operators = pick(14);
        ListView list = operators.findViewById(R.id.operator_list);
        assertEquals(2, list.getAdapter().getCount());
        // Each operator the sensor reports appears in brackets in the list.
        assertEquals("[Operator A]", list.getAdapter().getItem(0).toString().trim());
        assertEquals("[Operator B]", list.getAdapter().getItem(1).toString().trim());
    }

    @Test
    public void ssListSetsIntervalClockAndCalibrates() {
        signedIn("engineer");
        SensorStandIn sensor = new SensorStandIn("SS0012ABCD", "AA:BB:CC:00:00:01");
        open(sensor);
        // On an SS sensor, rows 12, 22, 23 and 24 are sensitivity, interval, clock and
        // calibration.
        enter(12, "3");
        assertToast(R.string.acc_sensitivity_ok);
        assertEquals("3", sensor.accSensitivity);
        enter(22, "15");
        assertToast(R.string.set_m_interval_ok);
        assertEquals("15", sensor.measurementInterval);
        enter(23, "1700000000");
        assertToast(R.string.tm_ok);
        assertEquals(1700000000L, sensor.unixTime);
        pick(24);
        assertToast(R.string.calibrate_us_ok);
        // Calibration leaves the detail activity open.
        assertFalse(fragment.getActivity().isFinishing());
    }
}
