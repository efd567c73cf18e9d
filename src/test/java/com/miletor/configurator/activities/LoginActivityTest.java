package com.miletor.configurator.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.miletor.configurator.R;
import com.miletor.configurator.StandInTestBase;
import com.miletor.configurator.utils.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class LoginActivityTest extends StandInTestBase {

    @Test
    public void launcherShowsTheSignInScreen() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertFalse(activity.isFinishing());
        assertTrue(((EditText) activity.findViewById(R.id.email)).isShown());
        assertTrue(((EditText) activity.findViewById(R.id.password)).isShown());
        assertEquals(activity.getString(R.string.login), ((Button) activity.findViewById(R.id.login_btn)).getText().toString());
    }

    @Test
    public void signInOpensTheSensorListAndIsRemembered() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Printed output goes to a buffer so it can be searched; the finally block restores
        // System.out even if waitUntil times out.
        System.setOut(new PrintStream(printed, true));
        try {
            type(login, server.getAccountEmail(), server.getAccountPassword());
            // The request runs in the background; the screen finishing marks the sign-in as done.
            waitUntil(login::isFinishing);
        } finally {
            System.setOut(out);
        }
        // The password goes to the server only, not to the device log.
        assertFalse(printed.toString().contains(server.getAccountPassword()));

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Built from the intent the sign-in screen started, so the list gets whatever extras
        // sign-in passes to it.
        MainActivity list = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The header joins the first and last name with a space.
        assertEquals("Test Engineer", ((TextView) list.findViewById(R.id.login_title)).getText().toString());
        assertEquals("tester@example.com", stored().getString("EMAIL", null));
        String token = stored().getString("ACCESS_TOKEN", null);
        assertNotNull(token);
        // Nor does the access token the server answers with.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg.contains(token));
        }

        // With the user stored, a fresh sign-in screen finishes at once and starts the list.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldAndWrongPasswordAreRefused() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, server.getAccountEmail(), "");
        // The empty-field error is set during performClick, before any request is made.
        assertEquals(login.getString(R.string.empty_field),
                ((EditText) login.findViewById(R.id.password)).getError().toString());

        type(login, server.getAccountEmail(), "wrong-password");
        String failed = login.getString(R.string.login_failed);
        // The failure toast only comes after the server's reply, so this polls for it.
        waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));

        // Only the second press reached the server.
        assertEquals(1, server.getRequestCount());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(new Settings(login).getUser());
        // The preferences are empty because setUp signed out and the failed attempt wrote nothing.
        assertTrue(stored().getAll().isEmpty());
    }

    /** Types the e-mail and password and presses the sign-in button. */
    private static void type(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
    }

    /**
     * The "Configurator" preferences file where the e-mail and access token are stored.
     */
    private static SharedPreferences stored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Configurator", Context.MODE_PRIVATE);
    }
}
