package com.miletor.configurator.dialogs;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.miletor.configurator.R;
import com.miletor.configurator.adapters.SensorEventsAdapter;
import com.miletor.configurator.fragments.SensorDetailFragment;
import com.miletor.configurator.status.EventStatus;
import com.miletor.configurator.utils.Const;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the event flags of the sensor's advertisement, each with a green (set) or red (not set)
 * bar.
 */
public class SensorEventsDialog {

    public SensorEventsDialog(SensorDetailFragment sensorDetailFragment) {
        this.sensorDetailFragment = sensorDetailFragment;
    }

    private SensorDetailFragment sensorDetailFragment;

    /**
     * Bit number of an event code: the Const.SENS_EVENT_* codes are hex masks, e.g. "10" is 0x10,
     * bit 4.
     */
    private int eventBit(String eventCode) {
        // Only the lowest set bit counts, so a code with several bits maps to one row. A code of 0
        // gives 32, outside the 0..7 range of the event byte.
        return Integer.numberOfTrailingZeros(Integer.parseInt(eventCode, 16));
    }

    /**
     * The events string is the event byte as 8 binary digits, most significant first, so bit 0
     * is its last character.
     */
    private EventStatus eventStatus(String eventName, int bit) {
        // Example: bit 4 (code "10") reads character 3, and bit 0 reads character 7.
        return new EventStatus(eventName, sensorDetailFragment.manufacturePacket.getCorrectEvent(7 - bit));
    }

    /**
     * Rows are in bit order, bit 0 first, so GPS fix (bit 5, no SENS_EVENT code) sits at
     * Const.EVENT_GPSFIX_INDEX. Bit 7 has no known event and is not listed.
     */
    private List<EventStatus> getEventStatuses() {
        List<EventStatus> eventStatuses = new ArrayList<>();
        eventStatuses.add(eventStatus("Measurement", eventBit(Const.SENS_EVENT_MEASURE)));
        eventStatuses.add(eventStatus("Fire", eventBit(Const.SENS_EVENT_FIRE)));
        eventStatuses.add(eventStatus("Tilt", eventBit(Const.SENS_EVENT_TILT)));
        eventStatuses.add(eventStatus("Slave", eventBit(Const.SENS_EVENT_SLAVE)));
        eventStatuses.add(eventStatus("Low battery", eventBit(Const.SENS_EVENT_LOWBAT)));
        // The index constant is used directly as the bit number, so it must stay 5.
        eventStatuses.add(eventStatus("GPS fix", Const.EVENT_GPSFIX_INDEX));
        eventStatuses.add(eventStatus("Startup", eventBit(Const.SENS_EVENT_STARTUP)));
        return eventStatuses;
    }

    /**
     * Only attaches the click listener; the list is built from the advertisement on each tap.
     */
    public void openEvents() {
        sensorDetailFragment.eventsLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilt on every tap, so the rows follow whichever advertisement the fragment
                // holds at that moment.
                SensorEventsAdapter adapter = new SensorEventsAdapter(sensorDetailFragment.getContext(),
                        R.layout.sensor_event_item, getEventStatuses());

                AlertDialog.Builder builder = new AlertDialog.Builder(sensorDetailFragment.getContext());
                builder.setTitle(R.string.events);
                // A null listener leaves the rows display-only; only OK closes the list.
                builder.setAdapter(adapter, null);
                builder.setPositiveButton("OK", null);
                builder.show();
            }
        });
    }
}
