package com.miletor.configurator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.miletor.configurator.activities.MainActivity;
import com.miletor.configurator.activities.SensorDetailActivity;
import com.miletor.configurator.entity.User;
import com.miletor.configurator.fragments.SensorDetailFragment;
import com.miletor.configurator.stubs.SensorStandIn;
import com.miletor.configurator.stubs.ServerStandIn;
import com.miletor.configurator.utils.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Common ground of the tests: a signed-out app, the server stand-in running with the app pointed at it,
 * and a phone with Bluetooth on, the BLE feature and location granted.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {

    protected ServerStandIn server;

    @Before
    public void setUpStandIns() throws Exception {
        // Settings keeps its preferences and user in static fields, which outlive one test.
        Settings.prefs = null;
        new Settings(RuntimeEnvironment.getApplication()).logoutUser();
        server = new ServerStandIn();
        server.start();
        server.pointAppAtServer();
        SensorStandIn.setUpPhone();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Stores the stand-in's account as a sign-in leaves it, with the given role. */
    protected static void signedIn(String role) {
        User user = new User();
        user.setEmail("tester@example.com");
        user.setLogin("tester");
        user.setFirstName("Test");
        user.setLastName("Engineer");
        user.setRoleCode(role);
        new Settings(RuntimeEnvironment.getApplication()).loginUser(user, null);
    }

    /** Runs the main looper's posts for the given time, as that time passing would. */
    protected static void idle(long milliseconds) {
        // The looper clock moves forward, so posts delayed by up to this time, such as Utils.delay
        // callbacks, run now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }

    /** Lets background work (HTTP requests) finish and runs the main looper until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 1500 rounds of 20 ms, so a condition gets about 30 s of real time before the
        // test fails.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            // A real sleep lets background threads progress. The idle() that follows runs what
            // they posted to the main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The sensor list, started as sign-in starts it, with the given sensors advertised to its scan. */
    protected static MainActivity sensorList(SensorStandIn... sensors) {
        // setup() takes the activity through create, start and resume, so its scan is running
        // before anything is advertised.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        advertise(sensors);
        return activity;
    }

    /** Hands the sensors' advertisements to the running scan. */
    protected static void advertise(SensorStandIn... sensors) {
        for (SensorStandIn sensor : sensors) {
            sensor.advertise();
        }
        // Half a second of main-looper posts, so the advertisements reach the list before the
        // caller checks it.
        idle(500);
    }

    /** Taps the list row of the sensor and returns what it starts (null when refused). */
    protected static Intent tapSensor(MainActivity activity, SensorStandIn sensor) {
        ListView list = activity.findViewById(R.id.item_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // BluetoothDevice equality compares addresses, so this finds the sensor's row whatever
            // the list order.
            if (list.getAdapter().getItem(i).equals(sensor.device)) {
                // getChildAt counts visible rows, so the index matches only while the list shows
                // from its first row.
                list.performItemClick(list.getChildAt(i), i, i);
                // Null when the tap started nothing, which is how a refused sensor shows up.
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        throw new AssertionError(sensor.name + " is not listed");
    }

    /**
     * Opens the detail screen of the sensor from the list, as a tap on its row does, and lets it connect,
     * answer the PIN and read the diagnostic.
     */
    protected static ActivityController<SensorDetailActivity> openDetail(SensorStandIn sensor, SensorStandIn... others) {
        // The opened sensor is advertised first, and the others follow in the order given.
        SensorStandIn[] all = new SensorStandIn[others.length + 1];
        all[0] = sensor;
        System.arraycopy(others, 0, all, 1, others.length);
        Intent intent = tapSensor(sensorList(all), sensor);
        ActivityController<SensorDetailActivity> controller =
                Robolectric.buildActivity(SensorDetailActivity.class, intent).setup();
        // Three seconds for the connection, the PIN exchange and the diagnostic read.
        idle(3000);
        return controller;
    }

    protected static SensorDetailFragment fragment(ActivityController<SensorDetailActivity> controller) {
        // The tag is Class.toString(), i.e. "class " followed by the full class name.
        return (SensorDetailFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(SensorDetailFragment.class.toString());
    }
}
