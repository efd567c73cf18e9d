package com.miletor.configurator.btservice;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.miletor.configurator.utils.Const;
import com.miletor.configurator.utils.QueueItem;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * Bound service holding the GATT connection to one sensor. Connection changes, discovered
 * services, notified data and RSSI readings go out as the Const.ACTION_* broadcasts that
 * GattUpdateLogic receives. GATT operations wait in a queue and run one at a time.
 */
public class BluetoothLeService extends Service {

    private static final String TAG = BluetoothLeService.class.getSimpleName();

    /**
     * Client characteristic configuration descriptor; writing it switches notifications on or off
     * on the sensor side.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * QueueItem.itemType values: a characteristic write, a write of the characteristic's
     * configuration descriptor and an RSSI read.
     */
    private static final int ITEM_TYPE_WRITE = 0;
    private static final int ITEM_TYPE_DESCRIPTOR = 1;
    private static final int ITEM_TYPE_RSSI = 2;

    private final IBinder mBinder = new LocalBinder();

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;

    /**
     * Must stay the same length as queueValues, item for item; only the synchronized addToQueue,
     * processQueue and clearQueue touch the two queues, always together.
     */
    private final Queue<QueueItem> queue = new LinkedList<QueueItem>();
    /**
     * The bytes of each queued item, in the same order as queue; a characteristic value is set
     * only when its write starts, so queued writes never overwrite each other.
     */
    private final Queue<byte[]> queueValues = new LinkedList<byte[]>();
    /**
     * True while the operation that was started last waits for its callback.
     */
    private boolean queueBusy = false;

    /**
     * On the main looper, so RSSI polling runs on the main thread whichever thread scheduled it.
     */
    private final Handler handlerRssi = new Handler(Looper.getMainLooper());

    /**
     * Reads the RSSI every Const.RSSI_UPDATE_TIME_INTERVAL ms while connected.
     */
    private final Runnable runnableRssi = new Runnable() {
        @Override
        public void run() {
            // RSSI reads go through the queue like writes, because GATT runs only one operation at
            // a time.
            QueueItem item = new QueueItem();
            item.itemType = ITEM_TYPE_RSSI;
            addToQueue(item, null);
            // The runnable reschedules itself; only removeCallbacks on disconnect or close stops
            // the loop.
            handlerRssi.postDelayed(this, Const.RSSI_UPDATE_TIME_INTERVAL);
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "### Connected to GATT server.");
                broadcastUpdate(Const.ACTION_GATT_CONNECTED);
                // The discoverServices result is only logged; listeners learn of the services from
                // ACTION_GATT_SERVICES_DISCOVERED.
                Log.i(TAG, "### Attempting to start service discovery: " + gatt.discoverServices());
                // Removing the pending post first keeps a repeated connected state from starting a
                // second polling loop.
                handlerRssi.removeCallbacks(runnableRssi);
                handlerRssi.postDelayed(runnableRssi, Const.RSSI_UPDATE_TIME_INTERVAL);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.i(TAG, "### Disconnected from GATT server.");
                handlerRssi.removeCallbacks(runnableRssi);
                // an operation cut off by the link loss never gets its callback
                clearQueue();
                broadcastUpdate(Const.ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On failure nothing is broadcast, so screens waiting for the services hear nothing.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(Const.ACTION_GATT_SERVICES_DISCOVERED);
            } else {
                Log.w(TAG, "### onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            broadcastUpdate(Const.ACTION_DATA_AVAILABLE, characteristic.getValue());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The status is ignored, so a failed write still frees the queue for the next item.
            nextOperation();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            nextOperation();
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            // A failed read broadcasts nothing but still moves the queue on.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                final Intent intent = new Intent(Const.ACTION_RSSI_UPDATE);
                intent.putExtra(Const.EXTRA_RSSI, rssi);
                sendBroadcast(intent);
            }
            nextOperation();
        }
    };

    /**
     * What bound screens get: gives them this service.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * The connection is released when the last screen unbinds.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        close();
        return super.onUnbind(intent);
    }

    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    /**
     * The notified bytes go out unchanged in Const.EXTRA_DATA.
     */
    private void broadcastUpdate(final String action, final byte[] data) {
        final Intent intent = new Intent(action);
        intent.putExtra(Const.EXTRA_DATA, data);
        sendBroadcast(intent);
    }

    /**
     * Takes the adapter from the BluetoothManager; false when there is none.
     */
    public boolean initialize() {
        // The manager is fetched once and kept; the adapter is read again on every call.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "### Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "### Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    /**
     * Connects to the sensor with the given MAC address (autoConnect false); the result comes
     * later as ACTION_GATT_CONNECTED. A previous connection of this service is closed first.
     */
    public boolean connect(final String address) {
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG, "### BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // getRemoteDevice throws IllegalArgumentException for a malformed MAC address.
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // Closing first ends any earlier client, its RSSI loop and its queue, so they do not mix
        // with the new connection.
        close();
        // autoConnect false makes a direct attempt instead of waiting in the background for the
        // device to appear.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        Log.d(TAG, "### Trying to create a new connection.");
        return true;
    }

    /**
     * Drops the link; ACTION_GATT_DISCONNECTED follows from the callback.
     */
    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "### BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.disconnect();
    }

    /**
     * Releases the GATT client; no callback follows.
     */
    public void close() {
        // close() produces no callback that would clear queueBusy, so the loop and the queue are
        // reset here.
        handlerRssi.removeCallbacks(runnableRssi);
        clearQueue();
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.close();
        // Nulling the field makes processQueue and getSupportedGattServices treat the service as
        // unconnected.
        mBluetoothGatt = null;
    }

    /**
     * Services found by the last discovery; null when there is no connection.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null) return null;

        // The list stays empty until a discovery has finished.
        return mBluetoothGatt.getServices();
    }

    /**
     * Switches notifications of the characteristic on or off locally and, when it has the 0x2902
     * descriptor, queues the descriptor write that tells the sensor.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "### BluetoothAdapter not initialized");
            return;
        }
        // Local enabling alone does not make the sensor notify; that takes the descriptor write
        // queued below.
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            QueueItem item = new QueueItem();
            item.itemType = ITEM_TYPE_DESCRIPTOR;
            item.characteristic = characteristic;
            addToQueue(item, enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }
    }

    /**
     * Queues a write of data to the characteristic; it starts at once when nothing else runs.
     */
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data) {
        QueueItem item = new QueueItem();
        item.itemType = ITEM_TYPE_WRITE;
        item.characteristic = characteristic;
        addToQueue(item, data);
    }

    /**
     * Synchronized because items come from the UI thread while GATT callbacks arrive on a binder
     * thread.
     */
    private synchronized void addToQueue(QueueItem item, byte[] value) {
        queue.add(item);
        queueValues.add(value);
        processQueue();
    }

    /**
     * Starts the next queued operation unless one is still waiting for its callback. Each item
     * leaves the queue when it starts, so it runs once; one that cannot start is dropped and the
     * next one is tried.
     */
    public synchronized void processQueue() {
        // Items queued with no GATT client stay queued; the close() at the next connect clears
        // them.
        if (queueBusy || queue.isEmpty() || mBluetoothGatt == null) {
            return;
        }
        // The item and its value are taken together so that the two queues stay paired.
        QueueItem item = queue.poll();
        byte[] value = queueValues.poll();
        // set before the call: the callback may come back before the call returns
        queueBusy = true;
        boolean started = false;
        if (item.itemType == ITEM_TYPE_WRITE) {
            item.characteristic.setValue(value);
            started = mBluetoothGatt.writeCharacteristic(item.characteristic);
        } else if (item.itemType == ITEM_TYPE_DESCRIPTOR) {
            BluetoothGattDescriptor descriptor = item.characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            // The descriptor cannot be null here: setCharacteristicNotification queues this item
            // only after finding it.
            descriptor.setValue(value);
            started = mBluetoothGatt.writeDescriptor(descriptor);
        } else if (item.itemType == ITEM_TYPE_RSSI) {
            started = mBluetoothGatt.readRemoteRssi();
        }
        if (!started) {
            Log.w(TAG, "### GATT operation " + item.itemType + " not started");
            queueBusy = false;
            // Recurses once for each dropped item and stops when an operation starts or the queue
            // is empty.
            processQueue();
        }
    }

    /**
     * Called from the callback of the running operation.
     */
    private synchronized void nextOperation() {
        // Releasing the busy flag lets the next queued item start from within this callback.
        queueBusy = false;
        processQueue();
    }

    private synchronized void clearQueue() {
        queue.clear();
        queueValues.clear();
        queueBusy = false;
    }
}
