/*
 * Signs in as a fieldexpert, signs out from the sensor list through its confirmation dialog, and
 * checks that the stored user and e-mail are gone and that the list finishes. The sign-in screen
 * it starts must then stay open, because no user is left.
 */
package com.miletor.configurator.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.miletor.configurator.R;
import com.miletor.configurator.StandInTestBase;
import com.miletor.configurator.utils.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityLogoutTest extends StandInTestBase {

    @Test
    public void signOutAfterConfirmationShowsTheSignInScreen() {
        signedIn("fieldexpert");
        MainActivity list = sensorList();

        list.findViewById(R.id.logout_btn).performClick();
        // The confirmation is the latest dialog; its title is read from the alertTitle view.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(list.getString(R.string.really_logout),
                ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs anything the confirmation posted to the main looper before the results are checked.
        idle(0);

        assertEquals(list.getString(R.string.logout_user), ShadowToast.getTextOfLatestToast());
        assertNull(new Settings(list).getUser());
        assertFalse(list.getSharedPreferences("Configurator", Context.MODE_PRIVATE).contains("EMAIL"));
        assertTrue(list.isFinishing());
        Intent next = shadowOf(list).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // With no stored user, the sign-in screen does not skip ahead to the list.
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.login_btn).isShown());
    }
}
