/*
 * The start: does the host's part for the app, whose host here is Robolectric, and no more. It starts the
 * server stand-in and points the app's server setting at it, puts stand-in sensors (an MS, a QS and an SS) in
 * range, grants what a phone user grants (Bluetooth on, the BLE feature, location), launches the launcher
 * activity as a user does, signs in with the stand-in's account as a user would, and prints what each screen
 * shows while saving a PNG of it under target/screens/.
 *
 * Run with: mvn -B test -Dtest=Start
 */
package com.miletor.configurator.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.miletor.configurator.R;
import com.miletor.configurator.activities.LoginActivity;
import com.miletor.configurator.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    @Test
    public void start() throws Exception {
        ServerStandIn server = new ServerStandIn();
        server.start();
        server.pointAppAtServer();
        try {
            SensorStandIn.setUpPhone();
            SensorStandIn[] sensors = {
                    new SensorStandIn("MS0012ABCD", "AA:BB:CC:00:00:01"),
                    new SensorStandIn("QS00A1B2C3", "AA:BB:CC:00:00:02"),
                    new SensorStandIn("SS0034BEEF", "AA:BB:CC:00:00:03")};

            Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            show("sign-in", login);

            ((EditText) login.findViewById(R.id.email)).setText(server.getAccountEmail());
            ((EditText) login.findViewById(R.id.password)).setText(server.getAccountPassword());
            login.findViewById(R.id.login_btn).performClick();
            // Unlike a device, Robolectric runs main-looper work only when idled; this loop gives
            // sign-in up to 400 × 25 ms = 10 s to finish the activity.
            for (int i = 0; i < 400 && !login.isFinishing(); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Robolectric only records the started intent, so MainActivity is built from it below.
            Intent next = shadowOf(login).getNextStartedActivity();
            if (next == null) {
                System.out.println("Sign-in did not open the sensor list.");
                return;
            }

            Activity list = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            for (SensorStandIn sensor : sensors) {
                sensor.advertise();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            show("sensor-list", list);
        } finally {
            server.stop();
        }
    }

    /** Prints the texts a screen shows and saves a PNG of it. */
    private static void show(String name, Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        printTexts(decor);
        File dir = new File("target/screens");
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(dir, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                System.out.println("   " + view.getClass().getSimpleName() + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
