/*
 * Robolectric tests in which the detail screen's requests reach the ServerStandIn, each waiting on
 * a toast or a dialog title because the replies arrive after the click returns. The two stand
 * lookup tests sign in through the sign-in screen, then use findStandFor to open an MS sensor on
 * radio 1 and tap find-container. The other tests use signedIn and check what the server holds
 * afterwards: a diagnostic JSON, a firmware file under external storage, and a configuration sent
 * through PutConfigureTask.
 */
package com.miletor.configurator.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miletor.configurator.R;
import com.miletor.configurator.StandInTestBase;
import com.miletor.configurator.activities.LoginActivity;
import com.miletor.configurator.activities.SensorDetailActivity;
import com.miletor.configurator.pojos.ResultPojo;
import com.miletor.configurator.stubs.SensorStandIn;
import com.miletor.configurator.stubs.ServerStandIn;
import com.miletor.configurator.tasks.PutConfigureTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** The detail screen's server requests: diagnostic upload, stand lookup, firmware download, configuration upload. */
public class SensorDetailServerTest extends StandInTestBase {

    /**
     * Looks only at the newest toast, so a wait on it ends only when that exact text is the latest
     * one.
     */
    private static boolean toasted(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** The latest dialog once it is an AlertDialog with the given title. */
    private static AlertDialog dialogTitled(String title) throws InterruptedException {
        // The condition is a lambda, so each check re-reads the latest dialog and does not hold on
        // to an earlier, untitled or hidden one.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(latestDialogTitle()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String latestDialogTitle() {
        TextView title = ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle);
        // Null when the latest dialog has no appcompat title view, so an untitled dialog never
        // matches a title.
        return title == null ? null : title.getText().toString();
    }

    /** Signs in on the sign-in screen with the stand-in's account, as the user does. */
    private void signInOnTheSignInScreen() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(server.getAccountEmail());
        ((EditText) login.findViewById(R.id.password)).setText(server.getAccountPassword());
        login.findViewById(R.id.login_btn).performClick();
        // The wait ends only once the sign-in screen is finishing, so the later requests run after
        // the sign-in has completed.
        waitUntil(login::isFinishing);
    }

    /** A LoRa sensor (radio 1) with the given LoRa id, its detail screen opened and the find-container button tapped. */
    private static ActivityController<SensorDetailActivity> findStandFor(String loraId) {
        SensorStandIn sensor = new SensorStandIn("MS0012ABCD", "AA:BB:CC:00:00:01");
        sensor.network = 1;
        sensor.loraId = loraId;
        ActivityController<SensorDetailActivity> detail = openDetail(sensor);
        // The tap only starts the lookup; callers wait on the returned controller's activity for
        // the resulting dialog or toast.
        detail.get().findViewById(R.id.find_container_btn).performClick();
        return detail;
    }

    @Test
    public void templateButtonUploadsTheDiagnostic() throws Exception {
        signedIn("fieldexpert");
        SensorStandIn sensor = new SensorStandIn("MS0012ABCD", "AA:BB:CC:00:00:01");
        sensor.sonar0 = 87;
        sensor.tempThreshold = 60;
        sensor.tiltThreshold = 45;
        ActivityController<SensorDetailActivity> detail = openDetail(sensor);

        detail.get().findViewById(R.id.template_configuration_btn).performClick();
        idle(1000);
        // The upload is not complete when the click returns, so the test waits for its toast
        // before reading what the server stored.
        waitUntil(() -> toasted(detail.get().getString(R.string.send_diagnostic)));

        assertTrue(sensor.receivedLines.contains("GetMeasurement"));
        assertEquals(1, server.getDiagnostics().size());
        JsonObject sent = JsonParser.parseString(server.getDiagnostics().get(0)).getAsJsonObject();
        assertEquals("MS0012ABCD", sent.get("uid").getAsString());
        assertEquals("87", sent.get("sensor0").getAsString());
        // The voltage is not set in this test, so 3600 is the value the sensor reports by default;
        // the JSON carries every field as a string.
        assertEquals("3600", sent.get("volt").getAsString());
        assertEquals("60", sent.get("tempThreshold").getAsString());
        assertEquals("45", sent.get("tiltThreshold").getAsString());
        assertEquals("tester@example.com", sent.get("email").getAsString());
        assertEquals("fieldexpert", sent.get("userRole").getAsString());
    }

    @Test
    public void findContainerOpensTheMatchingStandWithTheSignInToken() throws Exception {
        signInOnTheSignInScreen();
        // The stand-in lists stands only for a token its sign-in issued.
        findStandFor("0004A30B001C2D3E");

        AlertDialog dialog = dialogTitled("Container");
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // Each line is checked with contains, and the whole message is the failure text, so a
        // mismatch prints everything that was shown.
        assertTrue(message, message.contains("Address: Main Street 12, 1000 Springfield"));
        assertTrue(message, message.contains("Description: Two containers by the car park"));
        assertTrue(message, message.contains("Ident: 0004A30B001C2D3E"));
        assertTrue(message, message.contains("Trash type: mixed"));
        assertTrue(message, message.contains("Fill: 45 %"));
        assertTrue(message, message.contains("Last measurement: 2024-05-01 08:00:00"));
    }

    @Test
    public void findContainerWithoutAMatchSaysSo() throws Exception {
        signInOnTheSignInScreen();
        ActivityController<SensorDetailActivity> detail = findStandFor("0004A30B00FFFFFF");

        // With no match, the toast appends the searched id in parentheses to the resource message.
        waitUntil(() -> toasted(detail.get().getString(R.string.no_data_with_current_id) + " (0004A30B00FFFFFF)"));
    }

    @Test
    public void pickedFirmwareIsSavedUnderTheFirmwareFolder() throws Exception {
        signedIn("fieldexpert");
        ActivityController<SensorDetailActivity> detail = openDetail(new SensorStandIn("MS0012ABCD", "AA:BB:CC:00:00:01"));

        // Called directly on the fragment, not through a button; its list dialog shows each
        // firmware's name with its version in parentheses.
        fragment(detail).getFirmwareList();
        ListView rows = dialogTitled("Firmwares").getListView();
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("MS firmware (1.71)", rows.getAdapter().getItem(0).toString());
        File saved = new File(Environment.getExternalStorageDirectory(), "ConfiguratorLog/ConfiguratorFirmware/MS firmware.txt");
        // The expected content is the data string inside the content object of the first entry in
        // the server's firmware.json.
        String expected = JsonParser.parseString(new String(Files.readAllBytes(ServerStandIn.DATA_DIR.resolve("firmware.json")),
                StandardCharsets.UTF_8)).getAsJsonArray().get(0).getAsJsonObject().getAsJsonObject("content").get("data").getAsString();
        // Picked twice (again after a failed update), the file holds the firmware once.
        for (int pick = 0; pick < 2; pick++) {
            // Resetting first makes each pick wait for its own success toast and not find the
            // previous pick's toast.
            ShadowToast.reset();
            // performItemClick is given the row view built from the adapter as the clicked view.
            rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
            waitUntil(() -> toasted(detail.get().getString(R.string.firmware_download_ok)));
            assertEquals(expected, new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void putConfigureTaskStoresTheConfigurationAndHandsOnTheResult() throws Exception {
        signedIn("fieldexpert");
        SensorDetailFragment fragment = fragment(openDetail(new SensorStandIn("MS0012ABCD", "AA:BB:CC:00:00:01")));
        // A default Gson serialises the fragment's diagnostic packet, so the equality below checks
        // that the server kept exactly the string that was sent.
        String configuration = new Gson().toJson(fragment.diagnosticPacket);
        AtomicReference<ResultPojo> result = new AtomicReference<>();

        // The callback stores the result in the AtomicReference, and the wait checks it for
        // non-null; the task is kept in the fragment's putConfigureTask field.
        fragment.putConfigureTask = new PutConfigureTask(result::set).execute("MS0012ABCD", configuration);
        waitUntil(() -> result.get() != null);

        assertTrue(result.get().isSuccess());
        assertEquals(configuration, server.getConfigurations().get("MS0012ABCD"));
    }
}
