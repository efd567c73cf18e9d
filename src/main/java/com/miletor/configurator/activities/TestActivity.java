/*
 * Scans for Bluetooth LE sensors, lists them, and tests them one at a time, uploading each result
 * as JSON to a server. A repeating tick picks the next untested device, either from every device
 * found (automatic mode) or from those the user selected. It binds the Bluetooth service and
 * registers the GATT receiver. Once services are discovered, a chat on the FIFO characteristic
 * goes through PIN, diagnostic and measurement steps. The upload result then marks the device and
 * tears the connection down. The flags isTesting, firstServiceDiscovered and testMeasuring keep
 * that sequence to one device and one chat at a time.
 */
package com.miletor.configurator.activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import com.miletor.configurator.R;
import com.miletor.configurator.adapters.DeviceTestListAdapter;
import com.miletor.configurator.broadcastreceivers.GattUpdateLogic;
import com.miletor.configurator.btservice.BTChatMaker;
import com.miletor.configurator.btservice.BluetoothLeService;
import com.miletor.configurator.entity.TestBluetoothDevice;
import com.miletor.configurator.enums.ChatResponse;
import com.miletor.configurator.interfaces.GattUpdateListener;
import com.miletor.configurator.interfaces.PutDiagnosticListener;
import com.miletor.configurator.parsers.ManufacturePacketParser;
import com.miletor.configurator.parsers.TestPacketParser;
import com.miletor.configurator.pojos.DiagnosticPacket;
import com.miletor.configurator.pojos.ManufacturePacket;
import com.miletor.configurator.pojos.MeasurementPacket;
import com.miletor.configurator.pojos.TestPacket;
import com.miletor.configurator.pojos.TestResultPojo;
import com.miletor.configurator.tasks.PutDiagnosticTask;
import com.miletor.configurator.utils.Const;
import com.miletor.configurator.utils.GattAttributes;
import com.miletor.configurator.utils.Log;
import com.miletor.configurator.utils.LogUtils;
import com.miletor.configurator.utils.Settings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Gets chat responses, service discovery and link loss through the GattUpdateListener methods
 * below, from the GattUpdateLogic receiver that is built with this activity.
 */
public class TestActivity extends BaseActivity implements GattUpdateListener {
    private final static String TAG = MainActivity.class.getSimpleName();

    private Button runBtn;
    /**
     * Holds every scanned device plus the user's selection. The two test loops and changeTestState
     * read and mark entries through its all and selected lists.
     */
    public DeviceTestListAdapter deviceTestListAdapter = null;
    private RecyclerView deviceRecyclerView;
    private ImageView testAgain;
    private TextView logText;

    private BluetoothAdapter mBluetoothAdapter;
    private boolean mScanning = false;

    /**
     * One-shot latch so a connection starts its chat only once. Every teardown path and onResume
     * set it back to true, ready for the next device.
     */
    public boolean firstServiceDiscovered = true;

    private BluetoothManager bluetoothManager;

    private Intent gattServiceIntent;

    private int deviceCounter = 0;

    /**
     * Set when a diagnostic arrives and consumed by the next measurement, so an upload needs a
     * diagnostic followed by a measurement in the same chat.
     */
    public boolean testMeasuring = false;

    public Settings settings;

    private DiagnosticPacket diagnosticPacket;
    private ManufacturePacket manufacturePacket;
    private MeasurementPacket measurementPacket;

    /**
     * Keeps testing to one device at a time. While it is true, each tick does nothing. It is
     * cleared after the upload result, after an incomplete diagnostic, and on link loss.
     */
    private boolean isTesting = false;

    private Runnable runnableTest;
    private Runnable runnableReconnect;
    private Runnable runnableWaiting;

    private int cmdCounter = 0;

    private String logs = "";

    public AsyncTask<String, Void, TestResultPojo> putDiagnosticTask;

    /**
     * Chooses which flag changeTestState sets: the per-selection flag in selected mode, or the
     * sent flag plus the stored time in automatic mode.
     */
    public boolean selectTestRunning = false;

    public HashSet<String> deviceUID = new HashSet<>();

    // Device scan callback.
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

            // The scan result is handed to the UI thread, so the adapter backing the RecyclerView
            // is only changed there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String deviceName = device.getName();
                    // Only names of exactly ten characters that start with M, Q or S are listed.
                    // For example, "M123456789" is added, while "M12" fails the length check.
                    // Devices that advertise no name are skipped.
                    if (deviceName != null && deviceName.length() == 10) {
                        if (deviceName.charAt(0) == 'M' || deviceName.charAt(0) == 'Q' || deviceName.charAt(0) == 'S') {
                            deviceTestListAdapter.addDevice(device, scanRecord);
                        }
                    }
                }
            });
        }
    };

    protected final BroadcastReceiver mGattUpdateReceiver = new GattUpdateLogic(this, bluetoothLeService);

    /**
     * Cancels a pending or running upload and stops the tick loop. Both test modes call it before
     * starting, and onPause calls it too, so an older loop never keeps running beside a new one.
     */
    private void cancelTasks() {
        if (putDiagnosticTask != null) {
            AsyncTask.Status status = putDiagnosticTask.getStatus();
            if (status == AsyncTask.Status.RUNNING || status == AsyncTask.Status.PENDING) {
                putDiagnosticTask.cancel(true);
            }
        }
        // Only the runnable stored now is removed. Each run method replaces runnableTest right
        // after this call, so the old loop has to be removed here or it would keep reposting
        // itself.
        handlerTest.removeCallbacks(runnableTest);
    }

    private void findViews() {
        deviceRecyclerView = findViewById(R.id.looking_sensor_list);
        logText = findViewById(R.id.test_log);
        testAgain = findViewById(R.id.test_again);
        runBtn = findViewById(R.id.run_btn);
    }

    /**
     * Searches the discovered services for the FIFO characteristic. The labelled break leaves both
     * loops at the first match, so only one delayed chat start is scheduled. If nothing matches,
     * no chat is started.
     */
    private void onServiseDiscovered() {
        final List<BluetoothGattService> gattServices = bluetoothLeService.getSupportedGattServices();
        services:
        for (BluetoothGattService gattService : gattServices) {
            // Loops through available Characteristics.
            for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                String uuid = gattCharacteristic.getUuid().toString();
                if (uuid.equals(GattAttributes.UUID_CHARACTERISTIC_FIFO)) {
                    runnableWaiting(gattCharacteristic);
                    break services;
                }
            }
        }
    }

    /**
     * Needs a network because every result is uploaded. Every TEST_PERIOD it picks the first
     * device that has not been sent in this session and was not stored as tested within the last
     * hour.
     */
    private void runAutomaticTest() {
        try {
            cancelTasks();
            if (isNetworkAvailable(this)) {
                selectTestRunning = false;
                isTesting = false;
                displayToast(R.string.automatic_test_started);
                runnableTest = new Runnable() {
                    @Override
                    public void run() {
                        // The tick reposts itself whatever the state, so the loop runs until
                        // cancelTasks. While a device is under test, the tick only waits.
                        if (deviceTestListAdapter.getAllBleDevices().size() > 0 && !isTesting) {
                            for (TestBluetoothDevice testBluetoothDevice : deviceTestListAdapter.getAllBleDevices()) {
                                // The sent flag skips devices done in this session.
                                // isMoreThanOneHour, which reads the times saved in settings, also
                                // skips devices done recently in earlier sessions.
                                if (!testBluetoothDevice.isSendedData() && isMoreThanOneHour(testBluetoothDevice.getBluetoothDevice().getName())) {
                                    // The manufacture data can only come from the scan record, so
                                    // it is parsed here and kept for sendSensorDiagnostic.
                                    ManufacturePacketParser manufacturePacketParser = new ManufacturePacketParser(testBluetoothDevice.getScanRecord());
                                    manufacturePacket = manufacturePacketParser.parseManufactureData();
                                    selectedBleAdress = testBluetoothDevice.getBluetoothDevice().getAddress();
                                    selectedUid = testBluetoothDevice.getBluetoothDevice().getName();
                                    // Set before the service is started, so the next tick cannot
                                    // open a second connection. The break limits each tick to one
                                    // device.
                                    isTesting = true;
                                    startService();
                                    break;
                                }
                            }
                        }
                        handlerTest.postDelayed(this, Const.TEST_PERIOD);
                    }
                };
                handlerTest.post(runnableTest);
            } else {
                displayToast(R.string.no_connections);
            }
        } catch (Exception ex) {
            Log.d(TAG, "### run automatic test problem " + ex);
        }
    }

    /**
     * Same loop as the automatic test, but over the selected devices only and with no one-hour
     * check. Every selected device's done flag is cleared first, so the whole selection is tested
     * again.
     */
    private void runSelectedTest() {
        try {
            cancelTasks();
            if (isNetworkAvailable(this)) {
                selectTestRunning = true;
                isTesting = false;
                displayToast(R.string.selected_test_started);
                if (deviceTestListAdapter.getSelectedBleDevices().size() > 0) {
                    for (TestBluetoothDevice testBluetoothDevice : deviceTestListAdapter.getSelectedBleDevices()) {
                        testBluetoothDevice.setSelectedSendData(false);
                    }
                    deviceTestListAdapter.notifyDataSetChanged();
                }

                runnableTest = new Runnable() {
                    @Override
                    public void run() {
                        if (deviceTestListAdapter.getSelectedBleDevices().size() > 0 && !isTesting) {
                            for (TestBluetoothDevice testBluetoothDevice : deviceTestListAdapter.getSelectedBleDevices()) {
                                if (!testBluetoothDevice.isSelectedSendData()) {
                                    ManufacturePacketParser manufacturePacketParser = new ManufacturePacketParser(testBluetoothDevice.getScanRecord());
                                    manufacturePacket = manufacturePacketParser.parseManufactureData();
                                    selectedBleAdress = testBluetoothDevice.getBluetoothDevice().getAddress();
                                    selectedUid = testBluetoothDevice.getBluetoothDevice().getName();
                                    isTesting = true;
                                    startService();
                                    break;
                                }
                            }
                        }
                        handlerTest.postDelayed(this, Const.TEST_PERIOD);
                    }
                };
                handlerTest.post(runnableTest);
            } else {
                displayToast(R.string.no_connections);
            }
        } catch (Exception ex) {
            Log.d(TAG, "### run automatic test problem " + ex);
        }
    }

    /**
     * Starts the chat INITIAL_PERIOD after discovery. The firstServiceDiscovered check stops a
     * repeated discovery on the same connection from creating a second chat.
     */
    private void runnableWaiting(final BluetoothGattCharacteristic gattCharacteristic) {
        runnableWaiting = new Runnable() {
            @Override
            public void run() {
                if (firstServiceDiscovered) {
                    // processCommandResponse and checkReconnect drive the rest of the exchange
                    // through the chat maker created here.
                    btChatMaker = new BTChatMaker(selectedUid, gattCharacteristic, bluetoothLeService);
                    btChatMaker.sendInitialRequest();
                    firstServiceDiscovered = false;
                }
            }
        };
        handlerReconnect.postDelayed(runnableWaiting, Const.INITIAL_PERIOD);
    }

    /**
     * Needs the diagnostic, manufacture and measurement packets plus settings. If any is null, the
     * connection is torn down without marking the device, so a later tick tries it again.
     */
    private void sendSensorDiagnostic() {
        Gson dataSerializer = new Gson();
        if (diagnosticPacket != null && manufacturePacket != null && settings != null && measurementPacket != null) {
            TestPacketParser testPacketParser = new TestPacketParser(diagnosticPacket, manufacturePacket, measurementPacket, settings);
            TestPacket testPacket = testPacketParser.fillTestPacketWithData();

            // The merged TestPacket is serialised with Gson and passed to the task as a single
            // JSON string. The listener runs when the task reports its result.
            putDiagnosticTask = new PutDiagnosticTask(new PutDiagnosticListener() {
                @Override
                public void putDiagnostic(TestResultPojo testResultPojo) {
                    // Only a non-null, successful result marks the device. A failed upload leaves
                    // it unmarked, so it is retried.
                    if (testResultPojo != null && testResultPojo.isSuccessTrue()) {
                        displayToast(R.string.send_diagnostic);
                        setLogsMessage("send diagnostic to server");
                        changeTestState(selectedUid);
                    } else {
                        displayToast(R.string.send_diagnostic_failed);
                        setLogsMessage("send diagnostic to server failed");
                    }
                    // The same teardown ends every test. Clearing isTesting lets the tick move on.
                    // stopService unregisters the receiver and unbinds, and the latch is re-armed
                    // for the next device.
                    isTesting = false;
                    stopService();
                    disconnectDevice();
                    firstServiceDiscovered = true;
                }
            }).execute(dataSerializer.toJson(testPacket));
        } else {
            displayToast(R.string.wrong_diagnostic);
            setLogsMessage("wrong diagnostic reconnect device");
            isTesting = false;
            stopService();
            disconnectDevice();
            firstServiceDiscovered = true;
        }
    }

    private void setListAdapter(DeviceTestListAdapter deviceTestListAdapter) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        deviceRecyclerView.setLayoutManager(linearLayoutManager);
        deviceRecyclerView.setItemAnimator(new DefaultItemAnimator());
        deviceRecyclerView.setAdapter(deviceTestListAdapter);
    }

    /**
     * Each entry reads "<short date time>: <uid> <message>" and is added to the on-screen log. The
     * file copy gets the message without the timestamp.
     */
    private void setLogsMessage(String message) {
        String dateString = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Calendar.getInstance().getTime());
        message = selectedUid + " " + message + " \n";
        logs = logs + dateString + ": " + message;
        LogUtils.saveTextToFile(message);
        logText.setText(logs);
    }

    /**
     * Binds with BIND_AUTO_CREATE and registers the GATT receiver. Each call must be matched by
     * one stopService, because unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private void startService() {
        gattServiceIntent = new Intent(this, BluetoothLeService.class);
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }

    private void stopService() {
        unregisterReceiver(mGattUpdateReceiver);
        unbindService(mServiceConnection);
    }

    /**
     * Finds the device by comparing its advertised name with the uid. In automatic mode it also
     * saves the current time under that uid, which isMoreThanOneHour later reads.
     */
    public void changeTestState(String uid) {
        if (selectTestRunning) {
            if (deviceTestListAdapter.getSelectedBleDevices().size() > 0) {
                for (TestBluetoothDevice testBluetoothDevice : deviceTestListAdapter.getSelectedBleDevices()) {
                    if (testBluetoothDevice.getBluetoothDevice().getName().equals(uid)) {
                        testBluetoothDevice.setSelectedSendData(true);
                        deviceTestListAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else {
            if (deviceTestListAdapter.getAllBleDevices().size() > 0) {
                for (TestBluetoothDevice testBluetoothDevice : deviceTestListAdapter.getAllBleDevices()) {
                    if (testBluetoothDevice.getBluetoothDevice().getName().equals(uid)) {
                        testBluetoothDevice.setSendedData(true);
                        testBluetoothDevice.setCurrentTime(Calendar.getInstance().getTime());
                        // isMoreThanOneHour parses the stored text with the Date.toString layout,
                        // so the text saved here has to match that layout.
                        settings.setUIDCurrentTime(uid, testBluetoothDevice.getCurrentTime());
                        deviceTestListAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Clears the flag and schedules a resend of the initial request after RECONNECT_PERIOD. The
     * flag turns true again only when that resend runs.
     */
    protected void checkReconnect() {
        isRuningReconnect = false;
        runnableReconnect = new Runnable() {
            @Override
            public void run() {
                btChatMaker.sendInitialRequest();
                isRuningReconnect = true;
            }
        };
        handlerReconnect.postDelayed(runnableReconnect, Const.RECONNECT_PERIOD);
    }

    /**
     * Reschedules only after the previous attempt has fired, so at most one reconnect runnable is
     * pending at a time.
     */
    public void checkReconnectIfRunnable() {
        if (isRuningReconnect) {
            checkReconnect();
        }
    }

    /**
     * Returns true when no time is stored, when parsing fails, or when the gap exceeds ONE_HOUR.
     * The gap comes from getTime, so it is in milliseconds. Example: a device tested 30 minutes
     * ago gives false and is skipped, while one tested 90 minutes ago gives true.
     */
    public boolean isMoreThanOneHour(String uid) {
        boolean resultByDataBase = true;
        try {
            // An empty stored value means the device was never tested. Any exception, including
            // from a null value, is caught and leaves the result true.
            if (!settings.getUIDCurrentTime(uid).equals("")) {
                Date lastDate = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(settings.getUIDCurrentTime(uid));
                Date currentDate = Calendar.getInstance().getTime();
                // Math.abs means a stored time up to an hour in the future also counts as recent.
                long diff = Math.abs(lastDate.getTime() - currentDate.getTime());
                if (diff <= Const.ONE_HOUR) {
                    resultByDataBase = false;
                }
            }
        } catch (Exception ex) {
            Log.d("### i more than hour exception", ex);
        }
        return resultByDataBase;
    }

    /**
     * Moves the chat forward one step per response: a PIN request gets the PIN, PIN accepted asks
     * for the diagnostic, the diagnostic asks for a measurement, and the measurement triggers the
     * upload. Each response matches one branch.
     */
    @Override
    public void processCommandResponse(byte[] response) {
        ChatResponse chatResponse = btChatMaker.parseBTResponse(response);
        System.out.println("### response array result " + Arrays.toString(response));
        System.out.println("### response from device:" + btChatMaker.byteArrayToString(response));
        if (chatResponse == ChatResponse.EnterPin) {
            setLogsMessage("send pin code");
            btChatMaker.sendPinRequest();
        }
        if (chatResponse == ChatResponse.PinOk) {
            setLogsMessage("connected");
            btChatMaker.getDiagnostic();
        }
        if (chatResponse == ChatResponse.GetDiagnostic) {
            diagnosticPacket = btChatMaker.parseDiagnostic();
            setLogsMessage("get diagnostic");
            testMeasuring = true;
            btChatMaker.getMeasurement();
        }
        if (chatResponse == ChatResponse.GetMeasurement) {
            displayToast(R.string.get_measurement);
            measurementPacket = btChatMaker.parseMeasurement();
            setLogsMessage("get measurement");
            // Clearing the flag first means a second measurement response in the same chat does
            // not upload twice.
            if (testMeasuring) {
                testMeasuring = false;
                System.out.println("### send sensor diagnostic !!!!!!");
                sendSensorDiagnostic();
            }
        }
        // Because of short-circuiting, the counter only increases on CmdError. Example: errors one
        // to four leave it at 1 to 4, and the fifth makes it 5, which is above 4, so it resets to
        // 0.
        if (chatResponse == ChatResponse.CmdError && ++cmdCounter > 4) {
            cmdCounter = 0;
        }
        if (chatResponse == ChatResponse.ByeBye) {
            disconnectDevice();
        }
        // A rejected PIN is logged and the device disconnected.
        if (chatResponse == ChatResponse.PinError) {
            setLogsMessage("pin error");
            disconnectDevice();
        }
    }

    @Override
    public void updateUI(String data) {

    }

    @Override
    public void updateLog(String data) {

    }

    @Override
    public void serviceDiscovered() {
        onServiseDiscovered();
    }

    /**
     * A lost link ends the current test without marking the device and re-arms the chat, as the
     * upload does, so the device is tried again on a later tick.
     */
    @Override
    public void disconnectReconnect(List<Byte> data) {
        setLogsMessage("disconnect");
        testMeasuring = false;
        isTesting = false;
        stopService();
        disconnectDevice();
        firstServiceDiscovered = true;
    }

    @Override
    public void disableReconnect(boolean disableReconnect) {

    }

    @Override
    public void errorCommandResponse(List<Byte> data) {

    }

    /**
     * Finishes through the default handling, then opens MainActivity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        showActivity(MainActivity.class);
    }

    /**
     * Settings and the adapter are created before the click handlers are set. The test_again view
     * starts automatic mode, and the run button starts selected mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        findViews();
        settings = new Settings(this);
        deviceTestListAdapter = new DeviceTestListAdapter(this);
        setListAdapter(deviceTestListAdapter);
        testAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runAutomaticTest();
            }
        });
        runBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runSelectedTest();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the scan and the tick loop while the screen is hidden.
        scanLeDevice(false);
        cancelTasks();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-armed here so a chat can start on the first connection after the screen returns.
        firstServiceDiscovered = true;
        // Initializes Bluetooth adapter.
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Ensures Bluetooth is enabled on the device.
        if (!mBluetoothAdapter.isEnabled()) {
            // Asks the user to turn Bluetooth on, then carries on clearing and scanning.
            // scanLeDevice catches and logs any exception this causes.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, Const.RQS_ENABLE_BLUETOOTH);
        }
        // Empties the list each time the screen resumes, so it shows only devices from a fresh
        // scan. The per-session sent flags go with it.
        deviceTestListAdapter.clearData();
        scanLeDevice(true);
    }


    /**
     * Starts or stops the scan with the same callback instance, which stopLeScan needs to match
     * the running scan. Exceptions are logged and not rethrown.
     */
    public void scanLeDevice(final boolean enable) {
        try {
            if (enable) {
                mScanning = true;
                displayToast(R.string.looking_device);
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            } else {
                mScanning = false;
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        } catch (Exception ex) {
            Log.d(TAG, "### List was change");
        }
    }
}
