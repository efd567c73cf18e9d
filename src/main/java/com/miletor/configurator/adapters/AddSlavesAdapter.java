/*
 * Shows each AddSlaveStatus as a list row with its name and a coloured status word, reusing
 * inflated rows through a holder stored in the row's tag. The list given to the constructor is
 * also the ArrayAdapter's data, so refreshDevice can replace an entry in place and then redraw.
 * Rows are inflated with the Activity's inflater, so the context must be an Activity.
 */
package com.miletor.configurator.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.miletor.configurator.R;
import com.miletor.configurator.enums.AddSlaveChoice;
import com.miletor.configurator.status.AddSlaveStatus;

import java.util.List;

public class AddSlavesAdapter extends ArrayAdapter<AddSlaveStatus> {

    Context context;
    int layoutResourceId;
    List<AddSlaveStatus> addSlaveStatuses = null;

    public AddSlavesAdapter(Context context, int layoutResourceId, List<AddSlaveStatus> addSlaveStatuses) {
        super(context, layoutResourceId, addSlaveStatuses);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.addSlaveStatuses = addSlaveStatuses;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means a new row is inflated and its two text views are cached in a
        // holder. Otherwise the cached holder is reused, so every field must be set again below.
        View row = convertView;
        AddSlaveStatusHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new AddSlaveStatusHolder();
            holder.name = row.findViewById(R.id.sensor_name_textview);
            holder.status = row.findViewById(R.id.sensor_status);
            row.setTag(holder);
        } else {
            holder = (AddSlaveStatusHolder) row.getTag();
        }

        AddSlaveStatus AddSlaveStatus = addSlaveStatuses.get(position);
        holder.name.setText(AddSlaveStatus.getName());
        // OK is shown in green, ERROR in red, and EXIST and Default in grey. Any other choice
        // value leaves the text and colour from the row's previous use.
        if (AddSlaveStatus.getAddSlaveChoice() != AddSlaveChoice.Default) {
            if (AddSlaveStatus.getAddSlaveChoice() == AddSlaveChoice.OK) {
                holder.status.setText(AddSlaveChoice.OK.getValue());
                holder.status.setTextColor(context.getResources().getColor(R.color.greenColor));
            } else if (AddSlaveStatus.getAddSlaveChoice() == AddSlaveChoice.ERROR) {
                holder.status.setText(AddSlaveChoice.ERROR.getValue());
                holder.status.setTextColor(context.getResources().getColor(R.color.redColor));
            } else if (AddSlaveStatus.getAddSlaveChoice() == AddSlaveChoice.EXIST){
                holder.status.setText(AddSlaveChoice.EXIST.getValue());
                holder.status.setTextColor(context.getResources().getColor(R.color.greyColor));
            }

        } else {
            holder.status.setText(AddSlaveChoice.Default.getValue());
            holder.status.setTextColor(context.getResources().getColor(R.color.greyColor));
        }
        return row;
    }


    /**
     * The position must already exist in the list; set throws for an index outside it, and nothing
     * is added.
     */
    public void refreshDevice(int position, AddSlaveStatus addSlaveStatus) {
        addSlaveStatuses.set(position, addSlaveStatus);
        notifyDataSetChanged();
    }

    static class AddSlaveStatusHolder {
        TextView name;
        TextView status;
    }
}
