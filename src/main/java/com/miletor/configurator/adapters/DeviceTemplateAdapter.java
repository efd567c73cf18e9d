/*
 * Shows each DeviceStatus as a list row with its name and message, reusing inflated rows through a
 * holder stored in the row's tag. The list passed in is both the ArrayAdapter's data and the list
 * refreshDevice edits in place. The context must be an Activity, because rows are inflated with
 * its inflater.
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
import com.miletor.configurator.status.DeviceStatus;

import java.util.List;

public class DeviceTemplateAdapter extends ArrayAdapter<DeviceStatus> {

    Context context;
    int layoutResourceId;
    List<DeviceStatus> deviceStatusList = null;

    public DeviceTemplateAdapter(Context context, int layoutResourceId, List<DeviceStatus> deviceStatusList) {
        super(context, layoutResourceId, deviceStatusList);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.deviceStatusList = deviceStatusList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        DeviceStatusHolder holder = null;

        // A new row caches its two text views in a holder, and a recycled row reuses them. Both
        // texts are set on every call, so no old values remain.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new DeviceStatusHolder();
            holder.name = row.findViewById(R.id.sensor_name_textview);
            holder.status = row.findViewById(R.id.sensor_status);
            row.setTag(holder);
        } else {
            holder = (DeviceStatusHolder) row.getTag();
        }

        DeviceStatus DeviceStatus = deviceStatusList.get(position);
        holder.name.setText(DeviceStatus.getName());
        holder.status.setText(DeviceStatus.getMessage());
        return row;
    }


    /**
     * Replaces an existing entry only; a position outside the list throws from set.
     */
    public void refreshDevice(int position, DeviceStatus deviceStatus) {
        deviceStatusList.set(position, deviceStatus);
        notifyDataSetChanged();
    }

    static class DeviceStatusHolder {
        TextView name;
        TextView status;
    }
}
