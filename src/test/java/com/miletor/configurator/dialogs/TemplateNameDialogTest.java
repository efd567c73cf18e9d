/*
 * Robolectric test for saving a sensor's configuration as a named template. A configured QS sensor
 * is opened as "fieldexpert", and the send-configuration button opens a name popup. OK with an
 * empty name sets an error, keeps the popup open and saves nothing. With a name, the popup closes
 * after a toast, and the server holds a JSON template mirroring the sensor's fields. Last, the
 * sensor list's template button lists the saved entry.
 */
package com.miletor.configurator.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miletor.configurator.R;
import com.miletor.configurator.StandInTestBase;
import com.miletor.configurator.activities.MainActivity;
import com.miletor.configurator.stubs.SensorStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TemplateNameDialogTest extends StandInTestBase {

    @Test
    public void savesTheSensorsConfigurationAsATemplate() throws Exception {
        signedIn("fieldexpert");
        SensorStandIn sensor = new SensorStandIn("QS00121234", "AA:BB:CC:00:00:03");
        sensor.tiltThreshold = 30;
        sensor.tempThreshold = 40;
        sensor.measurementTimes = "00ff00";
        sensor.gateway = "00421900654321";
        sensor.network = 4;
        sensor.nbiotOperator = "23102";
        sensor.nbiotApn = "nb.example";
        sensor.gprsApn = "gprs.example";
        fragment(openDetail(sensor)).getView().findViewById(R.id.send_configuration_btn).performClick();

        Dialog popup = ShadowDialog.getLatestDialog();
        EditText name = popup.findViewById(R.id.template_name);
        popup.findViewById(R.id.ok).performClick();
        // The error is read straight after the click, so validation of an empty name runs during
        // the click, before anything is sent.
        assertEquals("Put template name", name.getError());
        assertTrue(popup.isShowing());
        assertTrue(server.getTemplates().isEmpty());

        name.setText("depot");
        popup.findViewById(R.id.ok).performClick();
        String sent = popup.getContext().getString(R.string.send_template);
        // The save is not complete when the click returns, so the test waits for the toast text,
        // read from resources to match the app's strings.
        waitUntil(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(popup.isShowing());
        // Templates are stored by name, so the entry for "depot" is parsed as a JSON object and
        // checked field by field against the values set on the sensor.
        JsonObject saved = JsonParser.parseString(server.getTemplates().get("depot")).getAsJsonObject();
        assertEquals("QS00121234", saved.get("sensor_id").getAsString());
        assertEquals(30, saved.get("tilt_treshlod").getAsInt());
        assertEquals(40, saved.get("temperature_treshlod").getAsInt());
        assertEquals("00ff00", saved.get("measurement_times").getAsString());
        assertEquals("00421900654321", saved.get("gateway").getAsString());
        assertEquals(4, saved.get("network").getAsInt());
        assertEquals("23102", saved.get("nbiotOperator").getAsString());
        assertEquals("nb.example", saved.get("nbiotApn").getAsString());
        assertEquals("gprs.example", saved.get("gprsApn").getAsString());

        MainActivity list = sensorList();
        list.findViewById(R.id.template_btn).performClick();
        // The wait ends only once the latest dialog is an AlertDialog, the type of the template
        // list.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Each entry joins the template name and the sensor id as name (id).
        assertEquals("depot (QS00121234)",
                ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(0));
    }
}
