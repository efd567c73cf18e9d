package com.miletor.configurator.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.miletor.configurator.R;
import com.miletor.configurator.StandInTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends StandInTestBase {

    @Test
    public void launcherShowsTheSignInScreen() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertFalse(activity.isFinishing());
        assertTrue(((EditText) activity.findViewById(R.id.email)).isShown());
        assertTrue(((EditText) activity.findViewById(R.id.password)).isShown());
        assertEquals(activity.getString(R.string.login), ((Button) activity.findViewById(R.id.login_btn)).getText().toString());
    }
}
