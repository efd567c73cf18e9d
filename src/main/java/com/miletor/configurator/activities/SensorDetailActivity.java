package com.miletor.configurator.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.miletor.configurator.R;
import com.miletor.configurator.fragments.SensorDetailFragment;

/**
 * Hosts SensorDetailFragment for the sensor chosen in MainActivity; the intent extras become the
 * fragment's arguments. The fragment finishes this activity itself.
 */
public class SensorDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_detail);

        // After a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            SensorDetailFragment fragment = new SensorDetailFragment();
            // The extras carry the chosen sensor from MainActivity to the fragment unchanged.
            fragment.setArguments(getIntent().getExtras());
            // The tag is the class's toString(), the name under which the fragment can later be
            // found with findFragmentByTag.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.sensor_detail_container, fragment, SensorDetailFragment.class.toString())
                    .commit();
        }
    }
}
