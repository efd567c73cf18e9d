/*
 * Drives the template flow end to end on the sensor list. A template JSON is stored on the server
 * under "roadside", and the template button opens a chooser. A multi-choice dialog of sensor names
 * follows, and its positive button starts the apply run. The apply helper waits for the
 * finish_temp_upload toast, then reads each row of the applying dialog's sensor_list as name plus
 * status text. The tests compare those strings and the values each SensorStandIn ends up holding.
 * The dropping field lets one test cut a sensor's link from inside the helper's wait loop.
 */
package com.miletor.configurator.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.miletor.configurator.R;
import com.miletor.configurator.StandInTestBase;
import com.miletor.configurator.api.CustomClient;
import com.miletor.configurator.stubs.SensorStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TemplateApplyTest extends StandInTestBase {

    private final SensorStandIn ms = new SensorStandIn("MS0012ABCD", "AA:BB:CC:00:00:01");
    private final SensorStandIn refusing = new SensorStandIn("QS00120001", "AA:BB:CC:00:00:02");
    private final SensorStandIn qs = new SensorStandIn("QS00121234", "AA:BB:CC:00:00:03");
    /** A picked sensor whose link drops as soon as it connects, before its chat begins. */
    private SensorStandIn dropping;

    /** Puts the template on the server as saving a template does, then applies it from the sensor list. */
    private List<String> apply(String template, SensorStandIn... picked) throws Exception {
        // Stored before sign-in and before the list opens, so the template is on the server when
        // the template button fetches the list.
        CustomClient.putTemplate("roadside", template);
        signedIn("fieldexpert");
        // All three sensors are always listed, whichever of them a test picks.
        MainActivity activity = sensorList(ms, refusing, qs);
        activity.findViewById(R.id.template_btn).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView templates = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The chooser label is the template name followed by the sensor_id from the JSON in
        // brackets, so this holds only for template() output.
        assertEquals("roadside (QS00999999)", templates.getAdapter().getItem(0));
        templates.performItemClick(null, 0, 0);

        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView sensors = pick.getListView();
        // Clicks follow the varargs order and match on the exact name text; a picked sensor whose
        // name is not in the dialog gets no click.
        for (SensorStandIn sensor : picked) {
            for (int i = 0; i < sensors.getAdapter().getCount(); i++) {
                if (sensor.name.equals(sensors.getAdapter().getItem(i))) {
                    sensors.performItemClick(null, i, i);
                }
            }
        }
        pick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // Captured right after the start so the reference stays on the applying dialog while later
        // toasts and dialogs appear.
        Dialog applying = ShadowDialog.getLatestDialog();
        String done = activity.getString(R.string.finish_temp_upload);
        // Up to 300 passes of idle(100), ending early once the finish toast shows; the assert
        // after the loop fails if it never showed.
        for (int i = 0; i < 300 && !done.equals(ShadowToast.getTextOfLatestToast()); i++) {
            // The link is cut once the sensor reports a connection, and the field is cleared so
            // later passes leave it alone even if it connects again.
            if (dropping != null && dropping.isConnected()) {
                dropping.dropLink();
                dropping = null;
            }
            idle(100);
        }
        assertEquals(done, ShadowToast.getTextOfLatestToast());

        ListView rows = applying.findViewById(R.id.sensor_list);
        List<String> statuses = new ArrayList<String>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Rows are built straight from the adapter, so no layout pass is needed; each string
            // is the name and the status text joined by one space.
            View row = rows.getAdapter().getView(i, null, rows);
            statuses.add(((TextView) row.findViewById(R.id.sensor_name_textview)).getText() + " "
                    + ((TextView) row.findViewById(R.id.sensor_status)).getText());
        }
        return statuses;
    }

    /**
     * Only tilt varies, while network 4 and the other fields stay fixed so every configured sensor
     * can be checked against them.
     */
    private static String template(int tilt) {
        return "{\"sensor_id\":\"QS00999999\",\"tilt_treshlod\":" + tilt
                + ",\"temperature_treshlod\":60,\"measurement_times\":\"00F0F0F0\","
                + "\"gateway\":\"00421900123456\",\"network\":4,"
                + "\"nbiotOperator\":\"23101\",\"nbiotApn\":\"nb.example\",\"gprsApn\":\"gprs.example\"}";
    }

    @Test
    public void appliesTheServersTemplateToEachPickedSensor() throws Exception {
        // This sensor rejects its PIN, so its row stops at a single status code and it never
        // receives GetDiagnostic.
        refusing.refusePin = true;

        List<String> statuses = apply(template(45), ms, refusing, qs);

        assertEquals("MS0012ABCD #001 #002 #003 #004 #006 #007 #105 OK ", statuses.get(0));
        assertEquals("QS00120001 #209 ", statuses.get(1));
        assertEquals("QS00121234 #001 #002 #003 #004 #006 #007 #005 OK ", statuses.get(2));
        for (SensorStandIn sensor : new SensorStandIn[]{ms, qs}) {
            assertEquals(45, sensor.tiltThreshold);
            assertEquals(60, sensor.tempThreshold);
            // The template gives 00F0F0F0 and the sensor stores f0f0f0: lowercase, without the
            // leading zero pair.
            assertEquals("f0f0f0", sensor.measurementTimes);
            assertEquals("00421900123456", sensor.gateway);
            assertEquals("23101", sensor.nbiotOperator);
            assertEquals("nb.example", sensor.nbiotApn);
            assertEquals("gprs.example", sensor.gprsApn);
            // Reboot is the last line each configured sensor receives.
            assertEquals("Reboot", sensor.receivedLines.get(sensor.receivedLines.size() - 1));
        }
        // ms keeps network 0 while qs takes the template's 4, so the network value reaches the QS
        // sensor only.
        assertEquals(0, ms.network);
        assertEquals(4, qs.network);
        assertFalse(refusing.receivedLines.contains("GetDiagnostic"));
    }

    @Test
    public void aSensorLostBeforeItsChatIsMarkedAndTheNextIsConfigured() throws Exception {
        // Set before apply so the wait loop inside it cuts ms's link once ms connects.
        dropping = ms;

        List<String> statuses = apply(template(45), ms, qs);

        // The lost sensor's row shows only Disconnect, and qs after it still gets the full run.
        assertEquals("MS0012ABCD Disconnect ", statuses.get(0));
        assertEquals("QS00121234 #001 #002 #003 #004 #006 #007 #005 OK ", statuses.get(1));
        assertEquals(45, qs.tiltThreshold);
    }

    @Test
    public void refusesATemplateWithAnOutOfRangeThreshold() throws Exception {
        // With tilt 95, qs ends with tilt 75 and receives only the connect line, its PIN,
        // GetDiagnostic and Reboot, so no setting command is sent.
        List<String> statuses = apply(template(95), qs);

        assertEquals("QS00121234 #203 #101 #102 #103 #104 #105 #106 #107 #105 ", statuses.get(0));
        assertEquals(Arrays.asList("a", String.valueOf(qs.pin()), "GetDiagnostic", "Reboot"), qs.receivedLines);
        assertEquals(75, qs.tiltThreshold);
    }

    @Test
    public void withoutTheServerTheRequestFails() throws Exception {
        // Stopping the server before sign-in leaves the template request without a reply.
        server.stop();
        signedIn("fieldexpert");
        MainActivity activity = sensorList();
        activity.findViewById(R.id.template_btn).performClick();
        // CustomClient.getTemplates gives a failed request a TemplatesPojo without templates (null
        // only on an exception), and TemplatesDialog reports that as request_problem
        String problem = activity.getString(R.string.request_problem);
        waitUntil(() -> problem.equals(ShadowToast.getTextOfLatestToast()));
    }
}
