/*
 * Backs the list of scanned Bluetooth devices: addDevice records each newly named device with its
 * RSSI and scan record, while the GPS-fix and reboot lists hold per-device entries that make a row
 * show a countdown panel. The activity's deviceUID collection is the duplicate check and its
 * numbersOfSensors view shows the count, so both are shared with MainActivity. Rows come from
 * filteredDevices when it is non-empty; otherwise they come from mLeDevices, unless the activity
 * has filtering on, which gives an empty list. Delayed Handler tasks, planned when a row first
 * shows a new request, hide the panels again.
 */
package com.miletor.configurator.adapters;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miletor.configurator.R;
import com.miletor.configurator.activities.MainActivity;
import com.miletor.configurator.pojos.GpsFixDevice;
import com.miletor.configurator.pojos.RebootDevice;
import com.miletor.configurator.utils.Const;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceListAdapter extends BaseAdapter {

    /**
     * mLeDevices and records are appended together in addDevice, so the same index refers to the
     * same device in both until clearData runs.
     */
    private ArrayList<BluetoothDevice> mLeDevices;
    private ArrayList<BluetoothDevice> filteredDevices;
    private LayoutInflater mInflator;
    /**
     * Keyed by device name, not address, so devices sharing a name would share one entry;
     * addDevice lets only the first through.
     */
    private HashMap<String, Integer> mDevicesRssi = new HashMap<String, Integer>();
    private List<byte[]> records = new ArrayList<>();
    /**
     * Copy-on-write lists let getView and the delayed hide tasks iterate while entries are removed
     * and re-added, without the loop failing.
     */
    private List<GpsFixDevice> gpsFixDevices = new CopyOnWriteArrayList<>();
    private List<RebootDevice> rebootingDevices = new CopyOnWriteArrayList<>();
    private boolean state = false;
    private MainActivity activity;


    public DeviceListAdapter(MainActivity activity) {
        super();
        this.activity = activity;
        mLeDevices = new ArrayList<>();
        filteredDevices = new ArrayList<>();
        mInflator = activity.getLayoutInflater();
    }

    public void addDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {

        // A name already in the activity's set is ignored, so the first scan result for a name
        // fixes its RSSI and record, and later results do not update them.
        if (!activity.deviceUID.contains(device.getName())) {
            activity.deviceUID.add(device.getName());
            mLeDevices.add(device);
            mDevicesRssi.put(device.getName(), rssi);
            records.add(scanRecord);
            activity.numbersOfSensors.setText(String.valueOf(mLeDevices.size()));
            notifyDataSetChanged();
        }
    }

    /**
     * An existing entry is removed, its flags are reset, its expiry is moved to now plus
     * GPS_FIX_TIME, and it is appended again. A repeated request therefore restarts the countdown
     * and moves the entry to the end of the list.
     */
    public void addGpsfixDevice(String uid) {

        GpsFixDevice gpsFixDevice = containGpsFixListItem(uid);
        if (gpsFixDevice == null) {
            gpsFixDevices.add(new GpsFixDevice(uid, true, true, (System.currentTimeMillis() + Const.GPS_FIX_TIME)));
        } else {
            gpsFixDevices.remove(gpsFixDevice);
            gpsFixDevice.setGpsFix(true);
            gpsFixDevice.setVisible(true);
            gpsFixDevice.setExpirationTime((System.currentTimeMillis() + Const.GPS_FIX_TIME));
            gpsFixDevices.add(gpsFixDevice);
        }

        notifyDataSetChanged();
    }

    /**
     * Uses the same restart-on-repeat logic as addGpsfixDevice, with REBOOT_TIME as the countdown.
     */
    public void addRebootingDevice(String uid) {

        RebootDevice rebootDevice = containRebootListItem(uid);
        if (rebootDevice == null) {
            rebootingDevices.add(new RebootDevice(uid, true, true, (System.currentTimeMillis() + Const.REBOOT_TIME)));
        } else {
            rebootingDevices.remove(rebootDevice);
            rebootDevice.setVisible(true);
            rebootDevice.setReboot(true);
            rebootDevice.setExpirationTime((System.currentTimeMillis() + Const.REBOOT_TIME));
            rebootingDevices.add(rebootDevice);
        }
        notifyDataSetChanged();
    }

    /**
     * Clears the scanned devices and the shared name set, but not the filtered list or the GPS-fix
     * and reboot entries. A device found again before its entries expire therefore shows its
     * panels again.
     */
    public void clearData() {
        activity.deviceUID.clear();
        activity.numbersOfSensors.setText("0");
        mLeDevices.clear();
        mDevicesRssi.clear();
        records.clear();
        notifyDataSetChanged();
    }

    public void clearFilteredDevices() {
        this.filteredDevices.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: with three filtered devices the count is 3; with none and filtering on it is 0;
        // with none and filtering off it is the size of mLeDevices.
        return filteredDevices.size() > 0 ? filteredDevices.size() : filteredDevices.size() == 0 && activity.isEnableFilter() ? 0 : mLeDevices.size();
    }

    /**
     * Indexes mLeDevices whatever the filter; getItem and getView are the ones that follow
     * filteredDevices.
     */
    public BluetoothDevice getDevice(int position) {
        return mLeDevices.get(position);
    }

    public ArrayList<BluetoothDevice> getFilteredDevices() {
        return filteredDevices;
    }

    public List<GpsFixDevice> getGpsFixDevices() {
        return gpsFixDevices;
    }

    @Override
    public Object getItem(int i) {
        return filteredDevices.size() > 0 ? filteredDevices.get(i) : mLeDevices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public List<RebootDevice> getRebootingDevices() {
        return rebootingDevices;
    }

    /**
     * Indexes the records list, which runs parallel to mLeDevices, not to filteredDevices.
     */
    public byte[] getRecord(int position) {
        return records.get(position);
    }

    public List<byte[]> getRecords() {
        return records;
    }

    /**
     * For a name with no entry, get returns null and unboxing it throws; the catch turns that into
     * 0.
     */
    public int getRssi(String uid) {
        try {
            return mDevicesRssi.get(uid);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public View getView(int i, View view, final ViewGroup viewGroup) {


        // Picks the row's device from the same list that getCount used.
        BluetoothDevice device = filteredDevices.size() > 0 ? filteredDevices.get(i) : mLeDevices.get(i);
        final FieldReferences references;

        if (view == null) {
            view = mInflator.inflate(R.layout.device_item, null);
            references = new FieldReferences();
            references.linearDevicePanel = view.findViewById(R.id.linear_devide_panel);
            references.deviceName = view.findViewById(R.id.sensor_name_textview);
            references.rebootPanel = view.findViewById(R.id.reboot_panel);
            references.gpsFixPanel = view.findViewById(R.id.gpsfix_panel);
            references.devicePanel = view.findViewById(R.id.device_panel);
            references.rebootTimer = view.findViewById(R.id.reboot_timer);
            references.gpsfixTimer = view.findViewById(R.id.gpsfix_timer);
            view.setTag(references);
        } else {
            references = (FieldReferences) view.getTag();
        }
        final String deviceName = device.getName();
        // A null or empty name shows the unknown-device string.
        if (deviceName != null && deviceName.length() > 0)
            references.deviceName.setText(deviceName);
        else
            references.deviceName.setText(R.string.unknown_device);
        // A reused row may still show another device's panel, so both start hidden.
        references.rebootPanel.setVisibility(View.GONE);
        references.gpsFixPanel.setVisibility(View.GONE);
        // Either check may also plan the delayed hide, for a request this row shows for the first
        // time.
        checkRebootList(references, deviceName);
        checkGpsfixList(references, deviceName);

        return view;
    }

    private void checkGpsfixList(FieldReferences references, String deviceName) {
        // The loop walks a snapshot of the copy-on-write list, so entries replaced by
        // addGpsfixDevice during the loop do not break it.
        synchronized (gpsFixDevices) {
            // A panel is shown only when the entry matches this row's name and is still visible.
            for (GpsFixDevice gpsFixDevice : gpsFixDevices) {
                if ((gpsFixDevice.getUid().equals(deviceName)) && gpsFixDevice.isVisible()) {
                    references.gpsFixPanel.setVisibility(View.VISIBLE);
                    // The seconds shown change only when the row is redrawn, so the countdown
                    // advances with each notifyDataSetChanged rather than on a clock.
                    updateTimeRemaining(references.gpsfixTimer, gpsFixDevice.getExpirationTime());
                    // The fix flag is cleared on first display, so only one hide task is planned
                    // per request however often the row is redrawn.
                    if (gpsFixDevice.isGpsFix()) {
                        gpsFixDevice.setGpsFix(false);
                        setGpsFixPanelVisibility(references, deviceName);
                    }
                }
            }
        }
    }

    private void checkRebootList(FieldReferences references, String deviceName) {
        synchronized (rebootingDevices) {
            for (RebootDevice reboot : rebootingDevices) {
                // Works like checkGpsfixList, but for reboot entries, the reboot panel and its
                // timer.
                if (reboot.getUid().equals(deviceName) && reboot.isVisible()) {
                    updateTimeRemaining(references.rebootTimer, reboot.getExpirationTime());
                    references.rebootPanel.setVisibility(View.VISIBLE);
                    if (reboot.isReboot()) {
                        reboot.setReboot(false);
                        setRebootPanelVisibility(references, deviceName);
                    }
                }
            }
        }
    }

    public HashMap<String, Integer> getmDevicesRssi() {
        return mDevicesRssi;
    }

    public ArrayList<BluetoothDevice> getmLeDevices() {
        return mLeDevices;
    }

    /**
     * Linear search by exact uid; returns the first match, or null.
     */
    private GpsFixDevice containGpsFixListItem(String uid) {
        for (GpsFixDevice device : gpsFixDevices) {
            if (device.getUid().equals(uid)) {
                return device;
            }
        }
        return null;
    }

    private RebootDevice containRebootListItem(String uid) {
        for (RebootDevice device : rebootingDevices) {
            if (device.getUid().equals(uid)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to it change the rows
     * shown.
     */
    public void setFilteredDevices(ArrayList<BluetoothDevice> filteredDevices) {
        this.filteredDevices = filteredDevices;
        notifyDataSetChanged();
    }

    /**
     * Unlike setFilteredDevices, this setter requests no redraw.
     */
    public void setGpsFixDevices(List<GpsFixDevice> gpsFixDevices) {
        this.gpsFixDevices = gpsFixDevices;
    }

    /**
     * Called from checkGpsfixList only when an entry's fix flag was still set, so
     * containGpsFixListItem finds that entry.
     */
    public void setGpsFixPanelVisibility(final FieldReferences references, final String deviceName) {

        // A repeated request sets a later expiry and plans its own hide, so this one hides only
        // the request it was planned for.
        final long expirationTime = containGpsFixListItem(deviceName).getExpirationTime();
        // Handler() binds to the calling thread's looper, which here is the UI thread running
        // getView. After 237 s that request's entry is hidden; notifyDataSetChanged is posted
        // before the flag flips, but the redraw happens later and so sees it.
        new Handler().postDelayed(new Runnable() {

            public void run() {
                for (GpsFixDevice gpsFixDevice : gpsFixDevices) {
                    if (gpsFixDevice.getUid().equals(deviceName) && gpsFixDevice.getExpirationTime() == expirationTime) {
                        notifyDataSetChanged();
                        gpsFixDevice.setVisible(false);
                    }
                }
            }
        }, Const.GPS_FIX_TIME);

    }

    /**
     * Works like setGpsFixPanelVisibility for reboot entries: it captures the entry's current
     * expiry and, after REBOOT_TIME, hides that entry only if its expiry is unchanged.
     */
    public void setRebootPanelVisibility(final FieldReferences references, final String deviceName) {

        final long expirationTime = containRebootListItem(deviceName).getExpirationTime();
        new Handler().postDelayed(new Runnable() {

            public void run() {
                for (RebootDevice rebootDevice : rebootingDevices) {
                    if (rebootDevice.getUid().equals(deviceName) && rebootDevice.getExpirationTime() == expirationTime) {
                        notifyDataSetChanged();
                        rebootDevice.setVisible(false);
                    }
                }
            }
        }, Const.REBOOT_TIME);

    }

    public void setState(boolean state) {
        this.state = state;
    }

    public void setmLeDevices(ArrayList<BluetoothDevice> mLeDevices) {
        this.mLeDevices = mLeDevices;
    }


    /**
     * Example: an expiry 12,500 ms ahead gives 12500 / 1000 = 12, shown as "12 s". Once the expiry
     * has passed, the text is left as it was.
     */
    public void updateTimeRemaining(TextView timer, long millis) {
        long timeLeftInMillis = millis - System.currentTimeMillis();
        if (timeLeftInMillis > 0) {
            int secondsLeft = (int) (timeLeftInMillis / 1000);
            timer.setText(String.valueOf(secondsLeft) + " s");
        }
    }

    /**
     * Kept in each row's tag, so a reused row skips the findViewById calls.
     */
    private class FieldReferences {
        TextView deviceName, rebootTimer, gpsfixTimer;
        LinearLayout linearDevicePanel;
        RelativeLayout rebootPanel, gpsFixPanel, devicePanel;
    }

}
