/*
 * Robolectric tests for the detail screen's connection to a QS sensor and its command console.
 * Opening the screen makes the sensor receive "a", its PIN and GetDiagnostic, and the diagnostic
 * then fills labels, spinners and buttons. Leaving and destroying the activity disconnects the
 * sensor, while a refused PIN leaves the screen disconnected with commands disabled. Further tests
 * cover the fields shown from firmware 187, a raw command tapped before the sensor answers, and a
 * raw command sent after connecting whose exchange appears in the log.
 */
package com.miletor.configurator.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.miletor.configurator.R;
import com.miletor.configurator.StandInTestBase;
import com.miletor.configurator.activities.SensorDetailActivity;
import com.miletor.configurator.stubs.SensorStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class SensorDetailConnectTest extends StandInTestBase {

    /**
     * Being a field initialiser, it is made anew for each test method, as JUnit creates a fresh
     * instance per test; tests set its fields before opening the screen.
     */
    private final SensorStandIn sensor = new SensorStandIn("QS00A1B2C3", "AA:BB:CC:00:00:02");

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void connectsAnswersThePinAndShowsTheDiagnosticAndLeavingDisconnects() {
        sensor.tempThreshold = 60;
        sensor.role = 0;
        sensor.network = 1;
        sensor.loraId = "0004A30B001C2D3E";
        sensor.gateway = "00421900123456";
        sensor.nbiotOperator = "23003";
        sensor.nbiotApn = "iot.example";
        sensor.gprsApn = "internet";
        sensor.simNumber = "8942100000000000001";
        sensor.imei = "356000000000001";
        sensor.signalQuality = "17";
        ActivityController<SensorDetailActivity> controller = openDetail(sensor);
        SensorDetailActivity detail = controller.get();

        // showing the diagnostic (spinners included) sends nothing back to the sensor
        assertEquals(Arrays.asList("a", String.valueOf(sensor.pin()), "GetDiagnostic"), sensor.receivedLines);
        assertTrue(ShadowToast.showedToast(detail.getString(R.string.diagnostic_success)));
        assertEquals(detail.getString(R.string.menu_connect), text(detail, R.id.connection_state));
        // The label pairs the reading with the threshold: 60 comes from tempThreshold above, and
        // 21 is the temperature this test leaves unset.
        assertEquals("21°C/ 60°C", text(detail, R.id.temperature));
        assertEquals(sensor.loraId, text(detail, R.id.lora_dev_id));
        // No id is set for that radio, so the label falls back to the empty-text string.
        assertEquals(detail.getString(R.string.empty_text), text(detail, R.id.sigfox_dev_uid));
        assertEquals(sensor.gateway, text(detail, R.id.smsgwmobnumb));
        Spinner role = detail.findViewById(R.id.spTypes);
        Spinner network = detail.findViewById(R.id.spNetworks);
        // The numeric role 0 and network 1 set above show up here as spinner items; the exact
        // receivedLines check above proves that doing so resent nothing.
        assertEquals("Master", role.getSelectedItem());
        assertEquals("LoRa", network.getSelectedItem());
        assertEquals("table", text(detail, R.id.measure_time));
        assertEquals("23003/iot.example", text(detail, R.id.nbiot_apn));
        // The GPRS label has no operator part, so three dots stand before the slash, while the
        // NB-IoT label shows operator/APN.
        assertEquals(".../internet", text(detail, R.id.gprs_apn));
        assertEquals(sensor.simNumber, text(detail, R.id.simcard_number));
        assertEquals(sensor.imei, text(detail, R.id.imei));
        assertEquals("17", text(detail, R.id.signalq));
        assertTrue(role.isEnabled() && network.isEnabled());
        assertTrue(detail.findViewById(R.id.command_configuration_btn).isEnabled());

        detail.findViewById(R.id.back_to_menu).performClick();
        assertTrue(detail.isFinishing());
        // isFinishing only shows that the activity was asked to finish. The controller still has
        // to pause, stop and destroy it before the disconnect is checked.
        controller.pause().stop().destroy();
        idle(500);
        assertFalse(sensor.isConnected());
    }

    @Test
    public void fromFirmware187TheLongVersionRevisionAndPdpContextShowTheirOwnFields() {
        sensor.firmwareVersion = 187;
        sensor.pdpContext = "3";
        sensor.firmwareVersionLong = "2.0.187";
        sensor.firmwareRevision = "42";
        SensorDetailActivity detail = openDetail(sensor).get();

        assertEquals("2.0.187", text(detail, R.id.fwVer));
        assertEquals("42", text(detail, R.id.fwRev));
        detail.findViewById(R.id.command_configuration_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 13, 13);
        ViewGroup pdpDialog = ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.custom);
        assertEquals("3", ((EditText) ((ViewGroup) pdpDialog.getChildAt(0)).getChildAt(0)).getText().toString());
    }

    @Test
    public void aRefusedPinEndsInPinError() {
        sensor.refusePin = true;
        SensorDetailActivity detail = openDetail(sensor).get();

        assertTrue(ShadowToast.showedToast(detail.getString(R.string.pin_error)));
        // Nothing follows the refused PIN, so GetDiagnostic is never sent.
        assertEquals(Arrays.asList("a", String.valueOf(sensor.pin())), sensor.receivedLines);
        assertEquals(detail.getString(R.string.disconnected), text(detail, R.id.connection_state));
        assertFalse(sensor.isConnected());
        assertFalse(detail.findViewById(R.id.command_configuration_btn).isEnabled());
    }

    /** A finger's tap: down and up, which a disabled view ignores. */
    private static void tap(View view) {
        // performClick fires the listener whether or not the view is enabled; dispatched touch
        // events pass through the view's own enabled check.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle(500);
    }

    @Test
    public void aRawCommandTappedBeforeTheSensorAnswersIsKept() {
        Intent opening = tapSensor(sensorList(sensor), sensor);
        // The intent is taken from the sensor list while the sensor is reachable. Marking it out
        // of range before the activity is built means no answer comes during the three-second
        // idle.
        sensor.inRange = false;
        SensorDetailActivity detail = Robolectric.buildActivity(SensorDetailActivity.class, opening).setup().get();
        idle(3000);

        EditText command = detail.findViewById(R.id.textCMD);
        command.setText("GetMeasurement");
        tap(detail.findViewById(R.id.sendCMD));
        // The text stays in the box and nothing reaches the sensor, so the command is neither sent
        // nor cleared.
        assertEquals("GetMeasurement", command.getText().toString());
        assertTrue(sensor.receivedLines.isEmpty());
    }

    @Test
    public void theLogShowsEachLineAndARawCommandReachesTheSensor() {
        SensorDetailActivity detail = openDetail(sensor).get();
        // Set after connecting, so the new voltage can only reach the screen through the answer to
        // GetMeasurement.
        sensor.voltage = 3450;

        EditText command = detail.findViewById(R.id.textCMD);
        command.setText("GetMeasurement");
        detail.findViewById(R.id.sendCMD).performClick();
        idle(500);
        assertEquals("GetMeasurement", sensor.receivedLines.get(sensor.receivedLines.size() - 1));
        assertEquals("", command.getText().toString());
        assertEquals(detail.getString(R.string.get_measurement), ShadowToast.getTextOfLatestToast());
        assertEquals("3450 mV", text(detail, R.id.voltage));

        String log = text(detail, R.id.sensor_log);
        // Every line in either direction must appear in the log followed by a newline, after a
        // colon and space that end whatever prefix the log writes.
        for (String line : sensor.receivedLines) {
            assertTrue(line, log.contains(": " + line + "\n"));
        }
        for (String line : sensor.sentLines) {
            assertTrue(line, log.contains(": " + line + "\n"));
        }
    }
}
