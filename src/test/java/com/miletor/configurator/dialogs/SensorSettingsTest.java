/*
 * Robolectric tests for each setting on the detail screen of a QS sensor opened as admin: seek-bar
 * popups for the tilt and temperature thresholds, an hour grid for measurement times, a text
 * dialog for the gateway number, and spinners for network and role. Each test first changes the
 * SensorStandIn's fields, then open() builds the screen. The test works a control through the
 * helpers and then checks the command lines the sensor received, the sensor's updated field, the
 * latest toast and the refreshed view text. setUp and tearDown set and clear a system property
 * around every test.
 */
package com.miletor.configurator.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.miletor.configurator.R;
import com.miletor.configurator.StandInTestBase;
import com.miletor.configurator.fragments.SensorDetailFragment;
import com.miletor.configurator.stubs.SensorStandIn;
import com.miletor.configurator.utils.Const;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The detail screen's settings against a connected QS sensor stand-in. */
public class SensorSettingsTest extends StandInTestBase {

    /**
     * Rebuilt in setUp before every test, so a field changed by one test never reaches another.
     */
    private SensorStandIn sensor;
    private SensorDetailFragment detail;

    @Before
    public void setUp() {
        // Spinners fire onItemSelected once, from layout, as on a phone (not also from the shadow).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // standalone, no radio module, no gateway; tests change its state before open()
        sensor = new SensorStandIn("QS00A1B2C3", "AA:BB:CC:00:00:02");
    }

    @After
    public void tearDown() {
        // System properties are global to the JVM, so the property is cleared after each test to
        // keep the spinner mode from reaching other test classes.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private void open() {
        // The helpers below assert that each control is enabled, which these tests expect under
        // the admin role.
        signedIn(Const.ROLE_ADMIN);
        detail = fragment(openDetail(sensor));
    }

    /**
     * Searches the fragment's view tree rather than the activity's; T is inferred from the caller,
     * so a wrong type fails at the assignment.
     */
    private <T extends View> T view(int id) {
        return detail.getView().findViewById(id);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Taps the enabled row and returns the popup it shows. */
    private View popup(int row) {
        assertTrue(view(row).isEnabled());
        view(row).performClick();
        idle(100);
        // The popup is a PopupWindow, not a Dialog, so it is found through the application
        // shadow's latest popup window and not through ShadowDialog.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return window.getContentView();
    }

    /**
     * Progress is an offset from the seek bar's start. Tilt passes 45 directly, while temperature
     * passes 35 - Const.DEFAULT_TRESHOLD_MIN to land on 35.
     */
    private void seek(int row, int progress) {
        View popup = popup(row);
        ((SeekBar) popup.findViewById(R.id.seekBar)).setProgress(progress);
        popup.findViewById(R.id.ok).performClick();
        idle(1000);
    }

    private void select(int spinner, int position) {
        assertTrue(view(spinner).isEnabled());
        ((Spinner) view(spinner)).setSelection(position);
        idle(1000);
    }

    /**
     * Matches by prefix, so a command counts whatever its arguments were; the tests use this to
     * prove a command was not sent at all.
     */
    private boolean sent(String command) {
        return sensor.receivedLines.stream().anyMatch(line -> line.startsWith(command));
    }

    private static void assertToast(int id) {
        assertEquals(string(id), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tiltThresholdPopupSetsTheThreshold() {
        sensor.firmwareVersion = 165;
        open();

        seek(R.id.tilt_linear_layout, 45);

        assertTrue(sensor.receivedLines.contains("SetTilt(45)"));
        assertEquals(45, sensor.tiltThreshold);
        assertToast(R.string.tilt_set);
        // The label joins the current reading and the new threshold; with a tilt of 10 it would
        // read 10°/ 45°.
        assertEquals(sensor.tilt + "°/ 45°", ((TextView) view(R.id.tilt)).getText().toString());
    }

    @Test
    public void temperatureThresholdPopupSetsTheThreshold() {
        open();

        seek(R.id.temperature_linear_layout, 35 - Const.DEFAULT_TRESHOLD_MIN);

        assertTrue(sensor.receivedLines.contains("SetATemp(35)"));
        assertEquals(35, sensor.tempThreshold);
        assertToast(R.string.temp_set);
        assertEquals(sensor.temperature + "°C/ 35°C", ((TextView) view(R.id.temperature)).getText().toString());
    }

    @Test
    public void measurementTimeGridSetsTheHours() {
        open();

        View popup = popup(R.id.measure_time_linear_layout);
        ViewGroup grid = popup.findViewById(R.id.grid);
        for (int cell : new int[]{5, 23}) {   // the buttons "6" and "24", both in the right-most column
            View button = grid.getChildAt(cell);
            Rect shown = new Rect();
            // The visible rectangle must be as wide as the button, so a right-most column clipped
            // by the popup fails here.
            assertTrue(button.getGlobalVisibleRect(shown) && shown.width() == button.getWidth());
            button.performClick();
        }
        popup.findViewById(R.id.ok).performClick();
        idle(1000);

        // The grid shows local hours; the sensor keeps UTC hours.
        int utc6 = Math.floorMod(6 - detail.dateOffSet, 24), utc24 = Math.floorMod(-detail.dateOffSet, 24);
        // Example with dateOffSet 2: local 6 is UTC 4 and local 24 is floorMod(-2, 24) = 22. That
        // sets bits 4 and 22, which is 0x400010, formatted as the six digits 400010.
        String mask = String.format("%06x", (1 << utc6) | (1 << utc24));
        assertTrue(sensor.receivedLines.contains("SetMTimes(" + mask + ")"));
        assertToast(R.string.meas_time);
        // The semicolons on both sides make the mask match a whole field of the diagnostic record,
        // not part of another value.
        assertTrue(sensor.diagnosticRecord().contains(";" + mask + ";"));
    }

    @Test
    public void gatewayNumberDialogSendsOnlyFourteenDigits() {
        sensor.gateway = "00421900123456";
        open();

        // The returned value shows that the dialog opens prefilled with the sensor's current
        // gateway. The ten-digit entry is then refused before any command is built.
        assertEquals("00421900123456", enterGateway("0042190012"));
        assertToast(R.string.wrong_number);
        assertFalse(sent("SetGTelephone"));

        enterGateway("00421911222333");
        assertTrue(sensor.receivedLines.contains("SetGTelephone(00421911222333)"));
        assertEquals("00421911222333", sensor.gateway);
        assertToast(R.string.gw_phone_number);
        assertEquals("00421911222333", ((TextView) view(R.id.smsgwmobnumb)).getText().toString());
    }

    /** Opens the gateway dialog, types the number and taps OK; returns the number it offered. */
    private String enterGateway(String number) {
        assertTrue(view(R.id.smsgwmobnumb_linear_layout).isEnabled());
        view(R.id.smsgwmobnumb_linear_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The test uses no id for the input, so it is found by searching the dialog window's view
        // tree.
        EditText input = editText(dialog.getWindow().getDecorView());
        String offered = input.getText().toString();
        input.setText(number);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1000);
        return offered;
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        // Depth-first search that returns the first EditText found. The loop stops at once for a
        // view that is not a ViewGroup, and null means there is no EditText below.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void networkSpinnerSetsTheNetwork() {
        open();

        // Position 1 is refused and the spinner is reset to position 0 without sending. Position 3
        // is then accepted and sent unchanged as SetNetwork(3).
        select(R.id.spNetworks, 1);
        assertToast(R.string.not_support_network);
        assertEquals(0, ((Spinner) view(R.id.spNetworks)).getSelectedItemPosition());
        assertFalse(sent("SetNetwork"));

        select(R.id.spNetworks, 3);
        assertTrue(sensor.receivedLines.contains("SetNetwork(3)"));
        assertEquals(3, sensor.network);
        assertToast(R.string.gsm_network);
        assertEquals(View.VISIBLE, view(R.id.reboot_status_bar).getVisibility());
    }

    @Test
    public void roleSpinnerSetsTheRole() {
        open();
        Spinner roles = view(R.id.spTypes);
        // Position 3 is what this standalone sensor shows before any change; the refused position
        // 1 must leave it there.
        assertEquals(3, roles.getSelectedItemPosition());

        select(R.id.spTypes, 1);
        assertToast(R.string.no_module_for_master);
        assertEquals(3, roles.getSelectedItemPosition());
        assertFalse(sent("SetMaster"));

        select(R.id.spTypes, 2);
        // Position 2 sends SetSlave and then GetDiagnostic, so the last two received lines are
        // checked in that order. The role field becomes 1 while the spinner sits at 2, so spinner
        // position and role number differ.
        int n = sensor.receivedLines.size();
        assertEquals("SetSlave", sensor.receivedLines.get(n - 2));
        assertEquals("GetDiagnostic", sensor.receivedLines.get(n - 1));
        assertEquals(1, sensor.role);
        // Unlike getTextOfLatestToast, showedToast searches every toast shown so far, so this
        // holds even if another toast came later.
        assertTrue(ShadowToast.showedToast(string(R.string.set_slave)));
        assertEquals(2, roles.getSelectedItemPosition());
    }
}
