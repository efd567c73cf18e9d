/*
 * Shows each EventStatus as a row with the event name and a coloured status bar: green when the
 * event status is true, red otherwise. Rows are recycled through a holder stored in the row's tag.
 * They are inflated with the Activity's inflater, so the context must be an Activity.
 */
package com.miletor.configurator.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miletor.configurator.R;
import com.miletor.configurator.status.EventStatus;

import java.util.List;

public class SensorEventsAdapter extends ArrayAdapter<EventStatus> {

    Context context;
    int layoutResourceId;
    List<EventStatus> eventStatuses = null;

    public SensorEventsAdapter(Context context, int layoutResourceId, List<EventStatus> eventStatuses) {
        super(context, layoutResourceId, eventStatuses);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.eventStatuses = eventStatuses;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        EventStatusHolder holder = null;

        // A new row caches the name text and the status layout; a reused row takes them from its
        // tag.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new EventStatusHolder();
            holder.name = row.findViewById(R.id.sensor_name_textview);
            holder.status = row.findViewById(R.id.event_status);
            row.setTag(holder);
        } else {
            holder = (EventStatusHolder) row.getTag();
        }

        EventStatus EventStatus = eventStatuses.get(position);
        holder.name.setText(EventStatus.getEventName());
        // Both branches set the background, so a reused row never keeps the colour of the event it
        // showed before.
        if(EventStatus.isEventsStatus()){
            holder.status.setBackgroundColor(context.getResources().getColor(R.color.greenColor));
        }else{
            holder.status.setBackgroundColor(context.getResources().getColor(R.color.redColor));
        }

        return row;
    }

    /**
     * Stored in each row's tag; status is a LinearLayout whose background colour is the only
     * status shown.
     */
    static class EventStatusHolder {
        TextView name;
        LinearLayout status;

    }
}
