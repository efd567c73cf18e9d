package com.miletor.configurator.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.miletor.configurator.R;
import com.miletor.configurator.fragments.SensorDetailFragment;
import com.miletor.configurator.utils.Const;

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
            Bundle arguments = new Bundle();
            arguments.putString(Const.ARG_SENSOR_UID, getIntent().getStringExtra(Const.ARG_SENSOR_UID));
            arguments.putString(Const.ARG_BLE_ADDRESS, getIntent().getStringExtra(Const.ARG_BLE_ADDRESS));
            arguments.putString(Const.ARG_BLE_SCAN_DEVICES, getIntent().getStringExtra(Const.ARG_BLE_SCAN_DEVICES));
            arguments.putInt(Const.ARG_SENSOR_RSSI, getIntent().getIntExtra(Const.ARG_SENSOR_RSSI, 0));
            arguments.putParcelable(Const.ARGS_SENSOR_DATA, getIntent().getParcelableExtra(Const.ARGS_SENSOR_DATA));

            SensorDetailFragment fragment = new SensorDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.sensor_detail_container, fragment, SensorDetailFragment.class.toString())
                    .commit();
        }
    }
}
