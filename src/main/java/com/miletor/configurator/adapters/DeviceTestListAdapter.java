/*
 * Feeds a RecyclerView of scanned Bluetooth devices for testing; each row shows the name as a
 * checkbox and a label for whether test data was sent. addDevice appends to mLeDevices and
 * allBleDevices once per new name, using the activity's deviceUID set as the duplicate check.
 * getItemCount reads mLeDevices while onBindViewHolder reads allBleDevices, so the two must stay
 * the same length. Ticking a row adds its TestBluetoothDevice to selectedBleDevices, and unticking
 * removes it.
 */
package com.miletor.configurator.adapters;

import android.bluetooth.BluetoothDevice;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miletor.configurator.R;
import com.miletor.configurator.activities.TestActivity;
import com.miletor.configurator.entity.TestBluetoothDevice;

import java.util.ArrayList;
import java.util.List;

public class DeviceTestListAdapter extends RecyclerView.Adapter<DeviceTestListAdapter.RecyclerViewHolder> {

    private ArrayList<BluetoothDevice> mLeDevices;
    private ArrayList<TestBluetoothDevice> allBleDevices = new ArrayList<>();
    private ArrayList<TestBluetoothDevice> selectedBleDevices = new ArrayList<>();
    private LayoutInflater mInflator;
    private List<byte[]> records = new ArrayList<>();
    private boolean state = false;
    private TestActivity activity;

    public DeviceTestListAdapter(TestActivity activity) {
        super();
        this.activity = activity;
        mLeDevices = new ArrayList<>();
        mInflator = activity.getLayoutInflater();
    }

    public void addDevice(BluetoothDevice device, byte[] scanRecord) {
        // Results without a scan record are skipped and their name is not added to deviceUID, so a
        // later result for the same name that carries a record can still be added.
        if (!activity.deviceUID.contains(device.getName()) && scanRecord != null) {
            activity.deviceUID.add(device.getName());
            mLeDevices.add(device);
            allBleDevices.add(new TestBluetoothDevice(device, scanRecord, false));
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the list and the selection, so the next scan fills both afresh.
     */
    public void clearData() {
        activity.deviceUID.clear();
        mLeDevices.clear();
        allBleDevices.clear();
        selectedBleDevices.clear();
        notifyDataSetChanged();
    }

    public ArrayList<TestBluetoothDevice> getAllBleDevices() {
        return allBleDevices;
    }

    public BluetoothDevice getDevice(int position) {
        return mLeDevices.get(position);
    }

    @Override
    public int getItemCount() {
        return mLeDevices.size();
    }

    public ArrayList<TestBluetoothDevice> getSelectedBleDevices() {
        return selectedBleDevices;
    }

    public ArrayList<BluetoothDevice> getmLeDevices() {
        return mLeDevices;
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        final TestBluetoothDevice testBle = allBleDevices.get(position);
        BluetoothDevice device = testBle.getBluetoothDevice();
        final String deviceName = device.getName();
        if (deviceName != null && deviceName.length() > 0) {
            holder.deviceName.setText(deviceName);
        } else {
            holder.deviceName.setText(R.string.unknown_device);
        }

        // Compares the name with itself, a null name included.
        if (TextUtils.equals(device.getName(), deviceName)) {
            // A device whose data was sent shows the tick icon and the sent label. Otherwise the
            // icon is hidden and the label depends on the activity's one-hour check for this name.
            if (testBle.isSendedData()) {
                holder.testIcon.setVisibility(View.VISIBLE);
                holder.testLabel.setText(R.string.test_sended);
            } else {

                if (activity.isMoreThanOneHour(deviceName)) {
                    holder.testLabel.setText(R.string.no_text);
                } else {
                    holder.testLabel.setText(R.string.tested_moment_ago);
                }
                holder.testIcon.setVisibility(View.GONE);
            }
        }

        // A reused row shows the tick of the item it now holds. A new listener is set on each
        // bind so the click acts on the item currently bound, and selection follows the checkbox
        // state after the click.
        holder.deviceName.setChecked(selectedBleDevices.contains(testBle));
        holder.deviceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.deviceName.isChecked()) {
                    selectedBleDevices.add(testBle);
                } else {
                    selectedBleDevices.remove(testBle);
                }
            }
        });

    }

    @Override
    public DeviceTestListAdapter.RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_test_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    /**
     * These setters replace list references without notifying the RecyclerView. setAllBleDevices
     * leaves mLeDevices, which still sets the item count.
     */
    public void setAllBleDevices(ArrayList<TestBluetoothDevice> allBleDevices) {
        this.allBleDevices = allBleDevices;
    }

    public void setSelectedBleDevices(ArrayList<TestBluetoothDevice> selectedBleDevices) {
        this.selectedBleDevices = selectedBleDevices;
    }

    public void setmLeDevices(ArrayList<BluetoothDevice> mLeDevices) {
        this.mLeDevices = mLeDevices;
    }

    /**
     * Looks up the row's views once, when the holder is created; deviceName is the checkbox that
     * carries both the name and the selection tick.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        CheckBox deviceName;
        TextView testLabel;
        RelativeLayout devicePanel;
        ImageView testIcon;

        public RecyclerViewHolder(View view) {
            super(view);
            deviceName = view.findViewById(R.id.sensor_name_textview);
            testIcon = view.findViewById(R.id.test_ok_image);
            testLabel = view.findViewById(R.id.test_text);
            devicePanel = view.findViewById(R.id.device_panel);
        }

    }
}
