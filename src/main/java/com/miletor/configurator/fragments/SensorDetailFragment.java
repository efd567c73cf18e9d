/*
 * Shows and controls one BLE sensor. It binds the Bluetooth LE service in onResume and unbinds it
 * in onPause. Once services are discovered it finds the FIFO characteristic and starts a
 * BTChatMaker conversation: initial request, then PIN, then diagnostic. Each reply goes through
 * processCommandResponse, which updates views, sends follow-up commands or opens dialogs. The
 * reply handlers share state in diagnosticPacket, templateInitialPojo and flags such as
 * isConnectAndService, activating and isReboot. Activation sends one pending ActivatePojo command
 * at a time and reboots once none is pending, while background tasks fetch stands and firmware and
 * upload diagnostics.
 */
package com.miletor.configurator.fragments;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.miletor.configurator.R;
import com.miletor.configurator.broadcastreceivers.GattUpdateLogic;
import com.miletor.configurator.btservice.BTChatMaker;
import com.miletor.configurator.btservice.BluetoothLeService;
import com.miletor.configurator.dialogs.AddSlavesDialog;
import com.miletor.configurator.dialogs.BluetoothRoleDialog;
import com.miletor.configurator.dialogs.CommandsDialog;
import com.miletor.configurator.dialogs.FirmwaresDialog;
import com.miletor.configurator.dialogs.GetOpDialog;
import com.miletor.configurator.dialogs.GwPhoneNumberDialog;
import com.miletor.configurator.dialogs.MeasureTimeDialog;
import com.miletor.configurator.dialogs.NetworkDialog;
import com.miletor.configurator.dialogs.PopUpDialogs;
import com.miletor.configurator.dialogs.RestartDialog;
import com.miletor.configurator.dialogs.ResultPopupDialog;
import com.miletor.configurator.dialogs.SensorEventsDialog;
import com.miletor.configurator.dialogs.SlaveDialog;
import com.miletor.configurator.dialogs.StandDataDialog;
import com.miletor.configurator.dialogs.TempTresholdDialog;
import com.miletor.configurator.dialogs.TemplateNameDialog;
import com.miletor.configurator.dialogs.TiltTresholdDialog;
import com.miletor.configurator.enums.AddSlaveChoice;
import com.miletor.configurator.enums.AutomaticCommand;
import com.miletor.configurator.enums.ChatResponse;
import com.miletor.configurator.interfaces.GattUpdateListener;
import com.miletor.configurator.interfaces.GetFirmwareListener;
import com.miletor.configurator.interfaces.GetFirmwaresListListener;
import com.miletor.configurator.interfaces.GetStandsListener;
import com.miletor.configurator.interfaces.PutDiagnosticListener;
import com.miletor.configurator.parsers.TestPacketParser;
import com.miletor.configurator.pojos.ActivatePojo;
import com.miletor.configurator.pojos.Container;
import com.miletor.configurator.pojos.FirmwareContentPojo;
import com.miletor.configurator.pojos.FirmwaresPojo;
import com.miletor.configurator.pojos.MeasurementPacket;
import com.miletor.configurator.pojos.PreferencesPacket;
import com.miletor.configurator.pojos.ResultPojo;
import com.miletor.configurator.pojos.Stand;
import com.miletor.configurator.pojos.StandsPojo;
import com.miletor.configurator.pojos.TestPacket;
import com.miletor.configurator.pojos.TestResultPojo;
import com.miletor.configurator.status.AddSlaveStatus;
import com.miletor.configurator.tasks.GetFirmwareTask;
import com.miletor.configurator.tasks.GetFirmwaresListTask;
import com.miletor.configurator.tasks.GetStandsTask;
import com.miletor.configurator.tasks.PutDiagnosticTask;
import com.miletor.configurator.utils.ButtonItem;
import com.miletor.configurator.utils.Const;
import com.miletor.configurator.utils.GattAttributes;
import com.miletor.configurator.utils.LogUtils;
import com.miletor.configurator.utils.Settings;
import com.miletor.configurator.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/*
* The fragment controls the entire BLE sensor.
* BLE is turned on and off from this logical layer.
* */

public class SensorDetailFragment extends BaseFragment implements GattUpdateListener {

    /**
     * Bound in findViewById from the sensor_detail layout, so each of these is null until
     * onCreateView has run.
     */
    public TextView devuidTextView, bleAdressTextView, rssiTextView, tempTextView, voltageTextView, tiltTextView, smsGWTextView,
            gpsNTextView, gpsETextView, firmwareTextView, dateTextView, connectionStateTextView, measuringTimeTextView, eventsTextView,
            simcardTextView, imeiTextView, signalQTextView, nbiotApnTextView, gprsApnTextView;
    public TextView sonar0TextView, sonar1TextView, sonar2TextView, sonar3TextView, loraUIDTextView, sigfoxUIDTextView,
            fwVerTextView, fwRevTextView;

    /**
     * These buttons stay disabled until a diagnostic succeeds; disableClickableLayout switches
     * them together.
     */
    private Button commandBtn, templateBtn, findContainerBtn;
    private ImageButton sendBtn, backMenuBtn;
    public LinearLayout tempLinearLayout, tiltLinearLayout, smsGWLinearLayout, measureTimeLinearLayout,
            sigfoxLinearLayout, simcardLinearLayout, signalQLinearLayout, eventsLinearLayout, nbiotApnLinearLayout, gprsApnLinearLayout,
            imeiLinearLayout, rebootStatusBar;

    /**
     * Set only by a GetMeasurement response; sendSensorDiagnostic refuses to upload while it is
     * still null.
     */
    private MeasurementPacket measurementPacket;
    /**
     * Source of the values that sendActivateCommand sends; while it is null, sendActivateCommand
     * sends nothing.
     */
    public PreferencesPacket preferencesPacket;
    public Settings settings;
    private ProgressBar progressBar, downloadProgressBar;
    private TextView logText;
    private EditText textCMD;
    private Button sendCMD;

    private View rootView;
    public Spinner networkSelect, bluetoothSelect;
    /**
     * Becomes true on PinOk; canIBeMaster, isDeviceMaster and isDeviceSlave all answer false while
     * it is false.
     */
    public boolean isConnectAndService = false;

    /**
     * Created on the EnterPin reply; later LoRa region, subband and APN replies read their pending
     * values from it, so they rely on the PIN step having run.
     */
    public PopUpDialogs popUpDialogs;

    /**
     * Task handles are kept in fields so cancelTasks can stop them; that method covers the
     * template, configure, firmware-list and firmware tasks.
     */
    public AsyncTask<String, Void, FirmwaresPojo> getFirmwaresListTask;
    public AsyncTask<String, Void, StandsPojo> getStandsTask;
    public AsyncTask<String, Void, FirmwareContentPojo> getFirmwareTask;
    public AsyncTask<String, Void, ResultPojo> putConfigureTask;
    public AsyncTask<String, Void, TestResultPojo> putDiagnosticTask;
    public AsyncTask<String, Void, ResultPojo> putTemplateTask;

    private TiltTresholdDialog tiltTresholdDialog;
    private TempTresholdDialog tempTresholdDialog;
    private TemplateNameDialog templateNameDialog;
    private GwPhoneNumberDialog gwPhoneNumberDialog;
    private StandDataDialog standDataDialog;
    private MeasureTimeDialog measureTimeDialog;
    private CommandsDialog commandsDialog;
    private FirmwaresDialog firmwaresDialog;
    private NetworkDialog networkDialog;
    private BluetoothRoleDialog bluetoothRoleDialog;
    public SlaveDialog slaveDialog;
    public RestartDialog restartDialog;
    private ResultPopupDialog resultPopupDialog;
    public AddSlavesDialog addSlavesDialog;
    public GetOpDialog getOpDialog;
    public SensorEventsDialog sensorEventsDialog;

    /**
     * The delayed start of the chat, built by runnableWaiting(); disconnectCurrentDevice removes
     * it from handlerWaiting.
     */
    private Runnable runnableWaiting;
    private ScrollView parentScroll, childScroll;
    /**
     * True while the sensor is expected to restart or send data; in that state a ByeBye reply does
     * not tear the link down.
     */
    public boolean isReboot = false;
    /**
     * Lets only one BTChatMaker be created per connection. It is set back to true on resume and
     * before each reconnect, so the next service discovery starts a fresh chat.
     */
    public boolean firstServiceDiscovered = true;

    /**
     * Written into the template when a SetMTimes reply confirms the measurement times; "..." is
     * shown until then.
     */
    public String measureTime = "...";

    /**
     * Local UTC offset in whole hours, computed by SetTimeOffset.
     */
    public int dateOffSet = 0;

    public int matrixI = 0, matrixJ = 0;
    public Button[][] buttonArray = new Button[Const.MATRIX_COLUMN][Const.MATRIX_ROW];
    public ButtonItem[] buttonItemArray = new ButtonItem[24];

    public boolean bluetoothFirstSett = false;
    /**
     * Slaves are added one by one: selectedDeviceCounter indexes the device whose add reply is
     * awaited, and nextAddSlave advances it.
     */
    public List<AddSlaveStatus> selectedSlaveDevices = new ArrayList<>();
    public int selectedDeviceCounter = 0;
    /**
     * Filled with each OperatorMessage reply, but only while getOpDialog is open.
     */
    public List<String> operatorList = new ArrayList<>();
    /**
     * These three hold values sent to the sensor; each is copied into diagnosticPacket only when
     * its matching OK reply arrives.
     */
    public String accMovement = "";
    public String accSensitivity = "";
    public String enableAxis = "";

    /**
     * Derives dateOffSet from the default time zone, adding DST savings only while daylight time
     * is in effect. Example: a raw offset of 3600000 ms plus 3600000 ms DST gives 7200000 ms, so
     * dateOffSet is 2.
     */
    private void SetTimeOffset() {
        int offset;

        GregorianCalendar cal = new GregorianCalendar();
        TimeZone tz = cal.getTimeZone();
        offset = tz.getRawOffset();
        if (tz.inDaylightTime(new Date())) {
            offset = offset + tz.getDSTSavings();
        }
        // Integer division truncates, so a +5:30 zone (19800000 ms) gives 5, not 5.5.
        dateOffSet = offset / 1000 / 60 / 60;
    }

    /**
     * Only tasks still PENDING or RUNNING are cancelled; null fields and FINISHED tasks are
     * skipped, and cancel(true) allows the worker thread to be interrupted.
     */
    private void cancelTasks() {

        if (putTemplateTask != null) {
            if (putTemplateTask.getStatus() == AsyncTask.Status.RUNNING || putTemplateTask.getStatus() == AsyncTask.Status.PENDING)
                putTemplateTask.cancel(true);
        }

        if (putConfigureTask != null) {
            if (putConfigureTask.getStatus() == AsyncTask.Status.RUNNING || putConfigureTask.getStatus() == AsyncTask.Status.PENDING)
                putConfigureTask.cancel(true);
        }

        if (getFirmwaresListTask != null) {
            if (getFirmwaresListTask.getStatus() == AsyncTask.Status.RUNNING || getFirmwaresListTask.getStatus() == AsyncTask.Status.PENDING)
                getFirmwaresListTask.cancel(true);
        }

        if (getFirmwareTask != null) {
            if (getFirmwareTask.getStatus() == AsyncTask.Status.RUNNING || getFirmwareTask.getStatus() == AsyncTask.Status.PENDING)
                getFirmwareTask.cancel(true);
        }
    }

    /**
     * Called after each activation reply. It reboots only when no ActivatePojo is still pending;
     * an empty list also counts as done. Example: with three items and two cleared, nothing
     * happens, and once the third is cleared the reboot runs.
     */
    private void checkActivateStates() {
        boolean stateToReboot = true;

        for (ActivatePojo item : activatePojos) {
            if (item.isState()) stateToReboot = false;
        }

        if (stateToReboot) {
            updateLog("Device has been activated");
            displayToast(R.string.activate_ok);
            // The reboot command goes first. isReboot then keeps the following ByeBye from being
            // handled as a disconnect, and clearing activating returns replies to normal handling
            // before the restart dialog opens.
            btChatMaker.reboot();
            isReboot = true;
            activating = false;
            rebootDevice();
        }
    }

    /**
     * Every item with this command is cleared, so duplicate entries for one command are finished
     * by a single reply.
     */
    private void deactivateCommand(AutomaticCommand command) {
        for (ActivatePojo item : activatePojos) {
            if (item.getCommand() == command) item.setState(false);
        }
    }

    /**
     * True only after the PIN is accepted and a diagnostic is present, and the diagnostic has a
     * LoRa id, or a gateway that passes the phone-number check or the IP check.
     */
    public boolean canIBeMaster() {

        boolean canBe = false;

        if (isConnectAndService) {
            if (diagnosticPacket != null) {
                if (checkNetworkModule(diagnosticPacket.getLoraId()) ||
                        checkPhoneNumber(diagnosticPacket.getGatewayNum()) || checkIpAdress(diagnosticPacket.getGatewayNum()))
                    canBe = true;
            }
        }

        return canBe;
    }

    /**
     * BIND_AUTO_CREATE starts the service if it is not running. The receiver is registered with
     * the same GATT intent filter each time, and the pairing undo is disconnectDevice in onPause.
     */
    private void connectDevice() {
        gattServiceIntent = new Intent(activity, BluetoothLeService.class);
        activity.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        if (gattFragmentUpdateReceiver != null)
            activity.registerReceiver(gattFragmentUpdateReceiver, makeGattUpdateIntentFilter());
    }

    /**
     * Resets firstServiceDiscovered so the next discovery builds a new chat, then calls connect
     * after Const.WAIT_BETWEEN_DISCONNECT_CONNECT ms. If the service was unbound in the meantime
     * (field null), the delayed run does nothing.
     */
    private void connectDeviceAfterDisconnect() {
        firstServiceDiscovered = true;
        final Handler handlerCon = new Handler();
        handlerCon.postDelayed(new Runnable() {
            public void run() {
                if (bluetoothLeService != null) {
                    final boolean result = bluetoothLeService.connect(bleAdress);
                    if (result) System.out.println("### connect BLE " + bleAdress);
                    else System.out.println("### not connect connect BLE " + bleAdress);
                }
            }
        }, Const.WAIT_BETWEEN_DISCONNECT_CONNECT);
    }

    /*
    * Disconnect BLE service
    * */
    public void disconnectDevice() {
        // The indicator is updated before the try block, so the UI shows "disconnected" even if a
        // later step throws.
        updateConnectIndicator(R.string.disconnected, false, View.INVISIBLE, R.string.disconnected);
        // All steps share one try block: if one throws, the steps after it are skipped and the
        // exception is only logged.
        try {
            activity.unbindService(mServiceConnection);
            disconnectCurrentDevice();
            // Clearing the reference makes a pending reconnect runnable from
            // connectDeviceAfterDisconnect do nothing.
            bluetoothLeService = null;
            cancelTasks();
            if (gattFragmentUpdateReceiver != null)
                activity.unregisterReceiver(gattFragmentUpdateReceiver);

        } catch (Exception e) {
            Log.d(TAG, "### disconnect problem " + e);
        }
    }

    /**
     * Drops the GATT link and removes pending reconnect and chat-start callbacks, but keeps the
     * service bound; used for PIN errors, bad diagnostics and ByeBye.
     */
    public void disconnectCurrentDevice() {
        if (bluetoothLeService != null) bluetoothLeService.disconnect();
        handlerReconnect.removeCallbacks(runnableReconnect);
        handlerWaiting.removeCallbacks(runnableWaiting);
    }

    /*
    * Set all connected sensor data to GUI
    * */
    private void setData() {
        // Shows the data known from scanning before any chat. An rssi of 0 is treated as unknown
        // and not shown, and the temperature threshold shows a fixed 0 until the diagnostic reply
        // rewrites that view.
        String scale = "°C";
        if (uid != null) devuidTextView.setText(uid);
        if (bleAdress != null) bleAdressTextView.setText(bleAdress);
        if (rssi != 0) rssiTextView.setText(String.valueOf(rssi) + " dp");
        if (manufacturePacket != null) {

            // The sonar0 view shows the packet's sonar1 value and sonar1 shows sonar0; the
            // GetMeasurement handler uses the same crossing, so both paths fill these views alike.
            sonar0TextView.setText(String.valueOf(manufacturePacket.getSonar1()) + "/" + cmToInch(manufacturePacket.getSonar1()));
            sonar1TextView.setText(String.valueOf(manufacturePacket.getSonar0()) + "/" + cmToInch(manufacturePacket.getSonar0()));
            sonar2TextView.setText(String.valueOf(manufacturePacket.getSonar2()) + "/" + cmToInch(manufacturePacket.getSonar2()));
            sonar3TextView.setText(String.valueOf(manufacturePacket.getSonar3()) + "/" + cmToInch(manufacturePacket.getSonar3()));
            tempTextView.setText(String.valueOf(manufacturePacket.getTemp()) + scale + "/ " + "0" + scale);
            voltageTextView.setText(String.valueOf(manufacturePacket.getVoltage()) + " mV");
            tiltTextView.setText(String.valueOf(manufacturePacket.getTilt()) + "°");
            gpsNTextView.setText(String.valueOf(manufacturePacket.getLatitude()));
            gpsETextView.setText(String.valueOf(manufacturePacket.getLongitude()));

            // The semicolon-separated log line has a fixed field order; anything parsing this log
            // depends on that order.
            updateLog("APACKET:" + manufacturePacket.getcId() + ";" + manufacturePacket.getEvents() + ";" + manufacturePacket.getSonar0() +
                    ";" + manufacturePacket.getSonar1() + ";" + manufacturePacket.getSonar2() + ";" + manufacturePacket.getSonar3() +
                    ";" + manufacturePacket.getVoltage() + ";" + manufacturePacket.getTemp() + ";" + manufacturePacket.getTilt() +
                    ";" + manufacturePacket.getTimestampNumber() + ";" + manufacturePacket.getTimestamp() + ";" +
                    manufacturePacket.getLatitude() + ";" + manufacturePacket.getLatDir() + ";" + manufacturePacket.getLongitude() +
                    ";" + manufacturePacket.getLonDir() + ";" + manufacturePacket.getEventsCnt() + ";" + manufacturePacket.getCrc() + "\n");
        }
    }

    public boolean isDeviceMaster() {

        boolean master = false;

        if (isConnectAndService) {
            if (diagnosticPacket != null) {
                // Role "0" counts as master here; isDeviceSlave checks "1" in the same way.
                if (diagnosticPacket.getRole().equals("0")) master = true;
            }
        }

        return master;
    }

    /**
     * Role "1" means slave.
     */
    public boolean isDeviceSlave() {

        boolean slave = false;

        if (isConnectAndService) {
            if (diagnosticPacket != null) {
                if (diagnosticPacket.getRole().equals("1")) slave = true;
            }
        }

        return slave;
    }

    /**
     * Click guard for findContainerBtn: it is cleared on click and set again when the result
     * arrives or when there is no network, so clicks during a running request are ignored.
     */
    public boolean onlyOneGetContainer = true;

    /**
     * Looks up, in the server's stands, the container whose ident matches this sensor, and opens
     * the stand dialog for the first match. The callback reads diagnosticPacket, so it relies on a
     * diagnostic having been received; the button is only enabled after that.
     */
    public void getStands() {
        if (isNetworkAvailable(getContext())) {
            // The indeterminate bar stays visible until the callback hides it, on success and on
            // failure alike.
            downloadProgressBar.setIndeterminate(true);
            downloadProgressBar.setVisibility(View.VISIBLE);
            displayToast(R.string.get_container_info);
            getStandsTask = new GetStandsTask(new GetStandsListener() {
                @Override
                public void getStands(StandsPojo standsPojo) {
                    onlyOneGetContainer = true;
                    if (standsPojo != null) {
                        // The radio type picks the id to search for: 0 uses cId, 1 LoRa id, 2
                        // Sigfox id, 4 or 5 SIM number. Any other type leaves data empty and gives
                        // the empty_id message; a non-numeric value throws from Integer.valueOf.
                        int type = Integer.valueOf(diagnosticPacket.getTxRadio());
                        String data = "";
                        if (type == 0) data = diagnosticPacket.getcId();
                        if (type == 1) data = diagnosticPacket.getLoraId();
                        if (type == 2) data = diagnosticPacket.getSigfoxId();
                        if (type == 4 || type == 5) data = diagnosticPacket.getSimNumber();

                        if (!data.equals("")) {
                            boolean found = false;
                            List<Stand> stands = standsPojo.getStands();
                            search:
                            for (Stand stand : stands) {
                                List<Container> containers = stand.getContainers();
                                for (Container container : containers) {
                                    // The match uses contains, not equality: an id of "1234" also
                                    // matches an ident "AB12345".
                                    if (container.getIdent().contains(data)) {
                                        found = true;
                                        standDataDialog.openStandDataDialog(container, stand);
                                        // Only the first match opens a dialog.
                                        break search;
                                    }
                                }
                            }
                            if (!found) {
                                displayToast(getString(R.string.no_data_with_current_id) + " (" + data + ")");
                                updateLog(getString(R.string.no_data_with_current_id) + " (" + data + ")");
                            }
                        } else {
                            displayToast(R.string.empty_id);
                            updateLog(getString(R.string.empty_id));
                        }
                    } else
                        displayToast(R.string.unknown_problem_network);
                    downloadProgressBar.setIndeterminate(false);
                    downloadProgressBar.setVisibility(View.GONE);
                }
            });
            // The access token is the single task parameter.
            getStandsTask.execute(settings.getAccessToken());
        } else {
            onlyOneGetContainer = true;
            displayToast(R.string.no_connections);
            downloadProgressBar.setIndeterminate(false);
            downloadProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Must run right after rootView is inflated and before any view field is used. Note that the
     * sonar fields map to the layout's left/right, up/down slots.
     */
    private void findViewById() {

        devuidTextView = rootView.findViewById(R.id.devuid);
        bleAdressTextView = rootView.findViewById(R.id.bleadress);
        rssiTextView = rootView.findViewById(R.id.rssi);
        sonar0TextView = rootView.findViewById(R.id.last_left_up);
        sonar1TextView = rootView.findViewById(R.id.last_right_up);
        sonar2TextView = rootView.findViewById(R.id.last_left_down);
        sonar3TextView = rootView.findViewById(R.id.last_right_down);
        tempTextView = rootView.findViewById(R.id.temperature);
        voltageTextView = rootView.findViewById(R.id.voltage);
        tiltTextView = rootView.findViewById(R.id.tilt);
        dateTextView = rootView.findViewById(R.id.date);
        gpsNTextView = rootView.findViewById(R.id.gps_n);
        gpsETextView = rootView.findViewById(R.id.gps_e);
        loraUIDTextView = rootView.findViewById(R.id.lora_dev_id);
        sigfoxUIDTextView = rootView.findViewById(R.id.sigfox_dev_uid);
        smsGWTextView = rootView.findViewById(R.id.smsgwmobnumb);
        firmwareTextView = rootView.findViewById(R.id.firmware_version);
        measuringTimeTextView = rootView.findViewById(R.id.measure_time);
        eventsTextView = rootView.findViewById(R.id.events);
        connectionStateTextView = rootView.findViewById(R.id.connection_state);
        simcardTextView = rootView.findViewById(R.id.simcard_number);
        nbiotApnTextView = rootView.findViewById(R.id.nbiot_apn);
        gprsApnTextView = rootView.findViewById(R.id.gprs_apn);
        imeiTextView = rootView.findViewById(R.id.imei);
        signalQTextView = rootView.findViewById(R.id.signalq);

        commandBtn = rootView.findViewById(R.id.command_configuration_btn);
        templateBtn = rootView.findViewById(R.id.template_configuration_btn);
        sendBtn = rootView.findViewById(R.id.send_configuration_btn);
        backMenuBtn = rootView.findViewById(R.id.back_to_menu);

        tempLinearLayout = rootView.findViewById(R.id.temperature_linear_layout);
        tiltLinearLayout = rootView.findViewById(R.id.tilt_linear_layout);
        smsGWLinearLayout = rootView.findViewById(R.id.smsgwmobnumb_linear_layout);
        measureTimeLinearLayout = rootView.findViewById(R.id.measure_time_linear_layout);
        sigfoxLinearLayout = rootView.findViewById(R.id.sigfox_linear_layout);
        eventsLinearLayout = rootView.findViewById(R.id.events_linear_layout);
        simcardLinearLayout = rootView.findViewById(R.id.simcard_linear_layout);
        nbiotApnLinearLayout = rootView.findViewById(R.id.nbiot_apn_linear_layout);
        gprsApnLinearLayout = rootView.findViewById(R.id.gprs_apn_linear_layout);
        imeiLinearLayout = rootView.findViewById(R.id.imei_linear_layout);
        signalQLinearLayout = rootView.findViewById(R.id.signalq_linear_layout);

        networkSelect = rootView.findViewById(R.id.spNetworks);
        bluetoothSelect = rootView.findViewById(R.id.spTypes);

        progressBar = rootView.findViewById(R.id.progress_bar);
        downloadProgressBar = rootView.findViewById(R.id.downloadProgressBar);

        logText = rootView.findViewById(R.id.sensor_log);
        textCMD = rootView.findViewById(R.id.textCMD);
        sendCMD = rootView.findViewById(R.id.sendCMD);
        parentScroll = rootView.findViewById(R.id.parent_scroll);
        childScroll = rootView.findViewById(R.id.child_scroll);

        findContainerBtn = rootView.findViewById(R.id.find_container_btn);
        rebootStatusBar = rootView.findViewById(R.id.reboot_status_bar);

        fwVerTextView = rootView.findViewById(R.id.fwVer);
        fwRevTextView = rootView.findViewById(R.id.fwRev);
    }

    /*
    * Certain buttons are not active until the diagnostics procedure is executed.
    * This method turns the buttons on or off.
    * */
    public void disableClickableLayout(boolean isEnabled) {
        // These four rows follow isEnabled directly, whatever the diagnostic says.
        tempLinearLayout.setEnabled(isEnabled);
        tiltLinearLayout.setEnabled(isEnabled);
        sigfoxLinearLayout.setEnabled(isEnabled);
        measureTimeLinearLayout.setEnabled(isEnabled);
        // With a diagnostic present, the SMS gateway row and the network spinner are only ever
        // enabled here. When disabling, they are left as they are.
        if (diagnosticPacket != null) {
            // phone - gateway
            if (checkPhoneNumber(diagnosticPacket.getGatewayNum()) && isEnabled)
                smsGWLinearLayout.setEnabled(isEnabled);

            // network
            if (diagnosticPacket.getRole() != null && Integer.valueOf(diagnosticPacket.getRole()) != 1) if (isEnabled) {
                // For a non-slave role, a uid containing "MS" keeps the network spinner disabled.
                // Example: role "0" with uid "X-MS-1" gives disabled, and role "1" leaves the
                // spinner untouched.
                if (uid.contains("MS")) networkSelect.setEnabled(false);
                else networkSelect.setEnabled(true);
            }
        } else {
            smsGWLinearLayout.setEnabled(isEnabled);
            networkSelect.setEnabled(isEnabled);
        }
        bluetoothSelect.setEnabled(isEnabled);
        commandBtn.setEnabled(isEnabled);
        templateBtn.setEnabled(isEnabled);
        sendBtn.setEnabled(isEnabled);
        findContainerBtn.setEnabled(isEnabled);
        sendCMD.setEnabled(isEnabled);
        eventsLinearLayout.setEnabled(isEnabled);

        // The first disable (from onCreateView) only sets afterFirstDisconnect; every later
        // disable also shows the reconnect message.
        if (!isEnabled) {
            if (afterFirstDisconnect) displayToast(R.string.recconect_device);
            afterFirstDisconnect = true;
        }
    }


    /*
    * The method sends initialization information to the remote device.
    * */
    private void onServiseDiscovered() {
        /*
         * The following connects communication characteristics with the remote BLE sensor.
         * Only "FIFO" is used.
         * */
        for (BluetoothGattService gattService : bluetoothLeService.getSupportedGattServices()) {
            // All services are scanned, but the search stops at the first characteristic whose
            // UUID string equals the FIFO constant exactly. If none matches, no chat is started.
            List<BluetoothGattCharacteristic> gattCharacteristics =
                    gattService.getCharacteristics();
            for (BluetoothGattCharacteristic gattCharacteristic :
                    gattCharacteristics) {
                if (gattCharacteristic.getUuid().toString().equals(GattAttributes.UUID_CHARACTERISTIC_FIFO)) {
                    // Returning here schedules a single chat start even if several services carry
                    // the characteristic.
                    runnableWaiting(gattCharacteristic);
                    return;
                }
            }
        }
    }

    /**
     * Waits Const.INITIAL_PERIOD ms before starting. firstServiceDiscovered is checked when the
     * runnable runs, not when it is posted, so only the first runnable to run after a reset
     * creates the BTChatMaker and sends the initial request.
     */
    private void runnableWaiting(final BluetoothGattCharacteristic characteristic) {
        runnableWaiting = new Runnable() {
            @Override
            public void run() {
                if (firstServiceDiscovered) {
                    btChatMaker = new BTChatMaker(uid, characteristic, bluetoothLeService, SensorDetailFragment.this);
                    btChatMaker.sendInitialRequest();
                    firstServiceDiscovered = false;
                }
            }
        };
        handlerReconnect.postDelayed(runnableWaiting, Const.INITIAL_PERIOD);
    }

    public void checkReconnectIfRunnable() {
        // Only when a reconnect sequence is marked as running; called after a diagnostic success
        // and after CmdError.
        if (isRuningReconnect) checkReconnect();
    }

    /*
    * Responses are mainly processed here.
    * */
    public void processCommandResponse(byte[] buffer) {

        // The whole buffer is parsed into one ChatResponse, so btChatMaker must already exist. The
        // normal opening sequence is EnterPin, then PinOk, then GetDiagnostic; the other replies
        // answer commands from dialogs or from the activation sequence.
        ChatResponse chatResponse = btChatMaker.parseBTResponse(buffer);

        System.out.println("### response array result " + Arrays.toString(buffer));

        System.out.println("### chat response  " + chatResponse.getValue());

        if (chatResponse == ChatResponse.EnterPin) {
            // popUpDialogs is bound to the current chat here; later branches read values stored in
            // it.
            popUpDialogs = new PopUpDialogs(this, btChatMaker);
            btChatMaker.sendPinRequest();
        } else if (chatResponse == ChatResponse.PinOk) {
            btChatMaker.getDiagnostic();
            // Marks the sensor as connected and authenticated, which enables the master and slave
            // checks.
            isConnectAndService = true;
        } else if (chatResponse == ChatResponse.PinError) {
            // A wrong PIN drops the link but keeps the service bound, so a new connection can
            // follow without rebinding.
            updateConnectIndicator(R.string.disconnected, false, View.INVISIBLE, R.string.pin_error);
            disconnectCurrentDevice();
        } else if (chatResponse == ChatResponse.GetDiagnostic) {
            try {
                // Any parse or number error in this block aborts the rest of the UI fill and drops
                // the connection; success is then not shown and the controls are not enabled.
                diagnosticPacket = btChatMaker.parseDiagnostic();
                // firmvare decides the tilt display below and in later SetTilt and GetMeasurement
                // replies.
                firmvare = Integer.valueOf(diagnosticPacket.getFwVer());
                String scale = "°C";
                // Relies on manufacturePacket from scanning; if it is null, the exception is
                // caught below.
                tempTextView.setText(String.valueOf(manufacturePacket.getTemp()) + scale + "/ " +
                        String.valueOf(diagnosticPacket.getTempThreshold()) + scale);
                tempTreshold = Integer.valueOf(diagnosticPacket.getTempThreshold());
                tiltTreshold = Integer.valueOf(diagnosticPacket.getTiltThreshold());
                // Firmware 168 or above shows the tilt only; lower versions add the threshold.
                // Example: FwVer "170" shows "5°", while "150" shows "5°/ 30°" for a threshold of
                // 30.
                if (firmvare >= 168) tiltTextView.setText(String.valueOf(manufacturePacket.getTilt()) + "°");
                else
                    tiltTextView.setText(String.valueOf(manufacturePacket.getTilt()) + "°/ " + String.valueOf(diagnosticPacket.getTiltThreshold()) + "°");
                checkAndSetNetworkModuleView(diagnosticPacket.getLoraId(), loraUIDTextView);
                checkAndSetNetworkModuleView(diagnosticPacket.getSigfoxId(), sigfoxUIDTextView);
                long time = 0;
                // A non-numeric timestamp is only logged and leaves time at 0, which is then
                // formatted like any other value.
                try {
                    time = Long.parseLong(diagnosticPacket.getUnixTimestamp());
                } catch (NumberFormatException e) {
                    System.out.println("### " + e.getMessage());
                }
                String dateLog = getDateTime(time);
                dateTextView.setText(dateLog + " UTC");
                firmwareTextView.setText(diagnosticPacket.getFwVer());
                fwVerTextView.setText(diagnosticPacket.getFwVerLong());
                fwRevTextView.setText(diagnosticPacket.getFwRev());

                bluetoothRoleDialog.setSpinner(diagnosticPacket.getRole(), bluetoothSelect);
                checkAndSetPhoneNumberView(diagnosticPacket.getGatewayNum(), smsGWTextView);
                int txRadio = Integer.valueOf(diagnosticPacket.getTxRadio());
                // Values below 7 select that spinner position and others select position 0.
                // Example: txRadio "9" selects 0.
                if (txRadio < 7) networkSelect.setSelection(Integer.valueOf(diagnosticPacket.getTxRadio()));
                else networkSelect.setSelection(0);
                measuringTimeTextView.setText("table");

                // APN views show "operator/apn", or ".../apn" when the operator is empty, or the
                // empty_text placeholder when the APN is empty. Example: operator "OP", apn "iot"
                // gives "OP/iot".
                if (diagnosticPacket.getNbiotApn().equals("")) {
                    nbiotApnTextView.setText(R.string.empty_text);
                } else {
                    String view;
                    if (diagnosticPacket.getNbiotOperator().equals("")) {
                        view = ".../" + diagnosticPacket.getNbiotApn();
                    } else {
                        view = diagnosticPacket.getNbiotOperator() + "/" + diagnosticPacket.getNbiotApn();
                    }

                    nbiotApnTextView.setText(view);
                }
                if (diagnosticPacket.getGprsApn().equals("")) {
                    gprsApnTextView.setText(R.string.empty_text);
                } else {
                    String view;
                    if (diagnosticPacket.getGprsOperator().equals("")) {
                        view = ".../" + diagnosticPacket.getGprsApn();
                    } else {
                        view = diagnosticPacket.getGprsOperator() + "/" + diagnosticPacket.getGprsApn();
                    }

                    gprsApnTextView.setText(view);
                }

                if (diagnosticPacket.getSimNumber().equals("")) {
                    simcardTextView.setText(R.string.empty_text);
                } else {
                    simcardTextView.setText(diagnosticPacket.getSimNumber());
                }
                if (diagnosticPacket.getImei().equals("")) {
                    imeiTextView.setText(R.string.empty_text);
                } else {
                    imeiTextView.setText(diagnosticPacket.getImei());
                }
                if (diagnosticPacket.getSignalQuality().equals("")) {
                    signalQTextView.setText(R.string.empty_text);
                } else {
                    signalQTextView.setText(diagnosticPacket.getSignalQuality());
                }
                // The template starts from the sensor's current settings; later Set* replies
                // overwrite single fields.
                templateInitialPojo.setSensor_id(uid);
                templateInitialPojo.setTemperature_treshlod(Integer.valueOf(diagnosticPacket.getTempThreshold()));
                templateInitialPojo.setTilt_treshlod(Integer.valueOf(diagnosticPacket.getTiltThreshold()));
                templateInitialPojo.setMeasurement_times(diagnosticPacket.getMeasTimes());
                templateInitialPojo.setGprsApn(diagnosticPacket.getGprsApn());
                templateInitialPojo.setNbiotApn(diagnosticPacket.getNbiotApn());
                templateInitialPojo.setNbiotOperator(diagnosticPacket.getNbiotOperator());
                // The gateway is copied only when it passes the phone-number check, so an IP
                // gateway is not written into the template or gwPhoneNumber.
                if (checkPhoneNumber(diagnosticPacket.getGatewayNum())) templateInitialPojo.setGateway(diagnosticPacket.getGatewayNum());
                if (checkPhoneNumber(diagnosticPacket.getGatewayNum())) gwPhoneNumber = diagnosticPacket.getGatewayNum();
                templateInitialPojo.setNetwork(Integer.valueOf(diagnosticPacket.getTxRadio()));
            } catch (Exception e) {
                Log.d(TAG, "### wrong diagnostic");
                displayToast(R.string.wrong_diagnostic);
                disconnectCurrentDevice();
                return;
            }

            // Reached only when the whole diagnostic block succeeded: this stops the busy
            // indicator and enables the controls.
            updateConnectIndicator(R.string.menu_connect, false, View.INVISIBLE,
                    R.string.diagnostic_success);
            disableClickableLayout(true);
            checkReconnectIfRunnable();
        } else if (chatResponse == ChatResponse.SetSlave) {
            // During activation, a role reply clears the Role item, sends the next pending command
            // and reboots if none is left. Outside activation, the diagnostic is re-read so the
            // role fields refresh.
            displayToast(R.string.set_slave);
            if (activating) {
                deactivateCommand(AutomaticCommand.Role);
                sendActivateCommand();
                checkActivateStates();
            }
            if (!activating) btChatMaker.getDiagnostic();
            // Slave role disables the network spinner, except on uids containing "MS", which are
            // left as they are.
            if (!uid.contains("MS")) networkSelect.setEnabled(false);
        } else if (chatResponse == ChatResponse.SetMaster) {
            displayToast(R.string.set_master);
            if (activating) {
                deactivateCommand(AutomaticCommand.Role);
                sendActivateCommand();
                checkActivateStates();
            }
            if (!activating) btChatMaker.getDiagnostic();
            if (!uid.contains("MS")) networkSelect.setEnabled(true);
        } else if (chatResponse == ChatResponse.SetStandalone) {
            displayToast(R.string.set_standalone);
            if (activating) {
                deactivateCommand(AutomaticCommand.Role);
                sendActivateCommand();
                checkActivateStates();
            }
            if (!activating) btChatMaker.getDiagnostic();
            if (!uid.contains("MS")) networkSelect.setEnabled(true);
        } else if (chatResponse == ChatResponse.SetTilt) {
            // Copies the current tiltTreshold field into the template and redraws the tilt view
            // with the same firmware 168 rule as the diagnostic branch.
            templateInitialPojo.setTilt_treshlod(tiltTreshold);
            if (firmvare >= 168) tiltTextView.setText(String.valueOf(manufacturePacket.getTilt()) + "°");
            else tiltTextView.setText(String.valueOf(manufacturePacket.getTilt()) + "°/ " + String.valueOf(templateInitialPojo.getTilt_treshlod()) + "°");
            displayToast(R.string.tilt_set);
            if (activating) {
                deactivateCommand(AutomaticCommand.Tilt);
                sendActivateCommand();
                checkActivateStates();
            }
        } else if (chatResponse == ChatResponse.SetGTelephone) {
            // The template and the view take gwPhoneNumber only once the sensor confirms the
            // change.
            templateInitialPojo.setGateway(gwPhoneNumber);
            smsGWTextView.setText(String.valueOf(templateInitialPojo.getGateway()));
            displayToast(R.string.gw_phone_number);
        } else if (chatResponse == ChatResponse.SetGIP) {
            displayToast(R.string.set_gip_is_ok);
        } else if (chatResponse == ChatResponse.SetATemp) {
            // The temperature view takes the threshold from the template, with the last
            // temperature from manufacturePacket.
            templateInitialPojo.setTemperature_treshlod(tempTreshold);
            tempTextView.setText(String.valueOf(manufacturePacket.getTemp()) + "°C/ " + String.valueOf(templateInitialPojo.getTemperature_treshlod()) + "°C");
            displayToast(R.string.temp_set);
        } else if (chatResponse == ChatResponse.SetMIntervalOk) {
            displayToast(R.string.set_m_interval_ok);
        } else if (chatResponse == ChatResponse.SetMTimes) {
            displayToast(R.string.meas_time);
            templateInitialPojo.setMeasurement_times(measureTime);
            measuringTimeTextView.setText("table");
        } else if (chatResponse == ChatResponse.SetScan) {
            displayToast(R.string.set_scan);
        } else if (chatResponse == ChatResponse.SetLoraModeOK) {
            // Region and subband are copied from popUpDialogs into the local diagnostic only after
            // the sensor confirms, so diagnosticPacket and popUpDialogs must both exist.
            diagnosticPacket.setRegion(String.valueOf(popUpDialogs.region));
            displayToast(R.string.lora_mode_ok);
        } else if (chatResponse == ChatResponse.SetLoraModeError) {
            displayToast(R.string.lora_mode_error);
        } else if (chatResponse == ChatResponse.SetLoraSubbandOK) {
            diagnosticPacket.setSubband(String.valueOf(popUpDialogs.progressSubband));
            displayToast(R.string.lora_subband_ok);
        } else if (chatResponse == ChatResponse.SetLoraSubbandError) {
            displayToast(R.string.lora_subband_error);
        } else if (chatResponse == ChatResponse.TMOk) {
            displayToast(R.string.tm_ok);
        } else if (chatResponse == ChatResponse.GPSFix) {
            // A GPS fix restarts the sensor: mode 1 of the restart dialog opens, and isReboot
            // keeps the coming ByeBye from being treated as a drop.
            restartDialog.openRestartDialog(R.string.gps_fix_reboot, 1);
            updateConnectIndicator(R.string.gpsfix, false, View.INVISIBLE, R.string.gps_fix_reboot);
            isReboot = true;
        } else if (chatResponse == ChatResponse.GetMeasurement) {
            displayToast(R.string.get_measurement);
            // The sensor values arrive as strings; each is shown as is and also converted with
            // Double.valueOf for the inch value.
            measurementPacket = btChatMaker.parseMeasurement();
            sonar0TextView.setText(measurementPacket.getSensor1() + "/" + cmToInch(Double.valueOf(measurementPacket.getSensor1())));
            sonar1TextView.setText(measurementPacket.getSensor0() + "/" + cmToInch(Double.valueOf(measurementPacket.getSensor0())));
            sonar2TextView.setText(measurementPacket.getSensor2() + "/" + cmToInch(Double.valueOf(measurementPacket.getSensor2())));
            sonar3TextView.setText(measurementPacket.getSensor3() + "/" + cmToInch(Double.valueOf(measurementPacket.getSensor3())));
            voltageTextView.setText(measurementPacket.getVolt() + " mV");
            String tempString = "°C/ ";
            tempTextView.setText(measurementPacket.getTemperature() + tempString
                    + String.valueOf(templateInitialPojo.getTemperature_treshlod()) + "°C");
            if (firmvare >= 168) tiltTextView.setText(String.valueOf(measurementPacket.getTilt()) + "°");
            else tiltTextView.setText(String.valueOf(measurementPacket.getTilt()) + "°/ " + String.valueOf(templateInitialPojo.getTilt_treshlod()) + "°");
            // testMeasuring is set by the template button, so a measurement it requested is
            // uploaded next via sendSensorDiagnostic; the flag is cleared first so later
            // measurements are not uploaded.
            if (testMeasuring) {
                testMeasuring = false;
                sendSensorDiagnostic();
            }
        } else if (chatResponse == ChatResponse.SendMeasurementPending) {
            displayToast(R.string.send_measurement);
            // Same handling as GPSFix but with restart dialog mode 2.
            restartDialog.openRestartDialog(R.string.data_transfer, 2);
            updateConnectIndicator(R.string.data_transfer_indicator, false, View.INVISIBLE, R.string.data_transfer);
            isReboot = true;
        } else if (chatResponse == ChatResponse.Reboot) {
            displayToast("Reboot pending");
        } else if (chatResponse == ChatResponse.ByeBye) {
            // A ByeBye is only treated as the sensor leaving when no reboot or data transfer is
            // expected.
            if (!isReboot) {
                updateConnectIndicator(R.string.menu_connect, false, View.INVISIBLE, R.string.bye_device);
                disconnectCurrentDevice();
            }
        } else if (chatResponse == ChatResponse.AddSlaveOK) {
            // Each add-slave reply, whatever its outcome, advances the sequence in nextAddSlave.
            nextAddSlave(AddSlaveChoice.OK);
        } else if (chatResponse == ChatResponse.AddSlaveExist) {
            nextAddSlave(AddSlaveChoice.EXIST);
        } else if (chatResponse == ChatResponse.AddSlaveError) {
            nextAddSlave(AddSlaveChoice.ERROR);
        } else if (chatResponse == ChatResponse.DelAllSlaves) {
            displayToast(R.string.delete_all_slaves);
        } else if (chatResponse == ChatResponse.GetSlaves) {
            displayToast(R.string.get_slaves);
            // The slave list is parsed from the chunks gathered in otherChoice, which is then
            // cleared for the next request.
            slaveDialog.openSlaveDialog(btChatMaker.parseSlaves(otherChoice));
            otherChoice = "";
        } else if (chatResponse == ChatResponse.SetNetwork) {
            networkTypeMessage();
            if (activating) {
                deactivateCommand(AutomaticCommand.Network);
                sendActivateCommand();
                checkActivateStates();
            }
        } else if (chatResponse == ChatResponse.SetNetworkError) {
            displayToast(R.string.network_error);
        } else if (chatResponse == ChatResponse.AT01) {
            displayToast(R.string.at_01);
        } else if (chatResponse == ChatResponse.OtherChoice) {
            String chunk = new String(buffer);
            // A chunk is appended only when otherChoice does not already contain it. Example: with
            // otherChoice "AB", a chunk "B" is dropped and a chunk "C" gives "ABC".
            if (!otherChoice.contains(chunk)) otherChoice = otherChoice + chunk;
        } else if (chatResponse == ChatResponse.CalibrateUsOk) {
            displayToast(R.string.calibrate_us_ok);
        } else if (chatResponse == ChatResponse.CalibrateUsError) {
            displayToast(R.string.calibrate_us_error);
        } else if (chatResponse == ChatResponse.OperatorMessage) {
            if (getOpDialog.isOpenDialog) {
                // Operator replies that arrive while the dialog is closed are discarded.
                operatorList.add(new String(buffer));
                getOpDialog.updatedData();
            }
        } else if (chatResponse == ChatResponse.AccSensitivityOK) {
            displayToast(R.string.acc_sensitivity_ok);
            diagnosticPacket.setAccSensitivity(accSensitivity);
        } else if (chatResponse == ChatResponse.AccSensitivityError) {
            displayToast(R.string.acc_sensitivity_error);
        } else if (chatResponse == ChatResponse.PdpContextOK) {
            displayToast(R.string.pdb_context_ok);
        } else if (chatResponse == ChatResponse.PdpContextError) {
            displayToast(R.string.pdb_context_error);
        } else if (chatResponse == ChatResponse.PdpResetOK) {
            // After a PDP reset the service is unbound completely and the restart dialog opens; a
            // new session starts only on the next resume.
            displayToast(R.string.pdb_reset_ok);
            disconnectDevice();
            rebootDevice();
        } else if (chatResponse == ChatResponse.MovementDurationOK) {
            displayToast(R.string.movement_duration_ok);
            diagnosticPacket.setAccMovement(accMovement);
        } else if (chatResponse == ChatResponse.MovementDurationError) {
            displayToast(R.string.movement_duration_error);
        } else if (chatResponse == ChatResponse.FactoryResetOK) {
            displayToast(R.string.factory_reset_ok);
        } else if (chatResponse == ChatResponse.FactoryResetError) {
            displayToast(R.string.factory_reset_error);
        } else if (chatResponse == ChatResponse.FactoryDefaultOK) {
            displayToast(R.string.factory_default_ok);
        } else if (chatResponse == ChatResponse.FactoryDefaultError) {
            displayToast(R.string.factory_default_error);
        } else if (chatResponse == ChatResponse.ABPOK) {
            displayToast(R.string.abp_ok);
            // ABP stores otaa "00" and OTAA stores "10" in the local diagnostic before
            // disconnecting, since the sensor restarts with the new join mode.
            diagnosticPacket.setOtaa("00");
            disconnectDevice();
            rebootDevice();
        } else if (chatResponse == ChatResponse.ABPError) {
            displayToast(R.string.abp_error);
        } else if (chatResponse == ChatResponse.OttaOK) {
            displayToast(R.string.otta_ok);
            diagnosticPacket.setOtaa("10");
            disconnectDevice();
            rebootDevice();
        } else if (chatResponse == ChatResponse.OttaError) {
            displayToast(R.string.otta_error);
        } else if (chatResponse == ChatResponse.LoRaChannelsFreqOK) {
            displayToast(R.string.lora_channels_freq_ok);
            // Unlike the ABP and OTAA branches, this sends the reboot command itself and keeps the
            // binding.
            btChatMaker.reboot();
            rebootDevice();
        } else if (chatResponse == ChatResponse.LoRaChannelsFreqError) {
            displayToast(R.string.lora_channels_freq_error);
        } else if (chatResponse == ChatResponse.EnableTiltAxisOK) {
            displayToast(R.string.enable_tilt_axis_ok);
            diagnosticPacket.setTiltRecognition(enableAxis);
        } else if (chatResponse == ChatResponse.EnableTiltAxisError) {
            displayToast(R.string.enable_tilt_axis_error);
        } else if (chatResponse == ChatResponse.SetWakeupOk) {
            displayToast(R.string.wakeuptilt_ok);
            if (activating) {
                deactivateCommand(AutomaticCommand.WakeupInterval);
                sendActivateCommand();
                checkActivateStates();
            }
        } else if (chatResponse == ChatResponse.SetWakeupError) {
            displayToast(R.string.wakeuptilt_error);
        } else if (chatResponse == ChatResponse.SetApnOperatorNBIOT) {
            displayToast(R.string.set_operator_apn_nbiot_ok);
            diagnosticPacket.setNbiotOperator(popUpDialogs.nbiotOperator);
            diagnosticPacket.setNbiotApn(popUpDialogs.nbiotApn);
            if (activating) {
                deactivateCommand(AutomaticCommand.NbiotApnOperator);
                sendActivateCommand();
                checkActivateStates();
            }
            // Outside activation, an APN change opens the restart dialog right away. During
            // activation, the reboot is left to checkActivateStates once every command is done.
            if (!activating) {
                rebootDevice();
                isReboot = true;
            }
        } else if (chatResponse == ChatResponse.SetApnOperatorNBIOTErr) {
            displayToast(R.string.set_operator_apn_nbiot_err);
        } else if (chatResponse == ChatResponse.SetApnOperatorGPRS) {
            displayToast(R.string.set_operator_apn_gprs_ok);
            diagnosticPacket.setGprsApn(popUpDialogs.gprsApn);
            if (activating) {
                deactivateCommand(AutomaticCommand.GprsApnOperator);
                sendActivateCommand();
                checkActivateStates();
            }
            if (!activating) {
                rebootDevice();
                isReboot = true;
            }
        } else if (chatResponse == ChatResponse.SetApnOperatorGPRSErr) {
            displayToast(R.string.set_operator_apn_gprs_err);
        } else if (chatResponse == ChatResponse.CmdError) {
            // A command error hands control to the reconnect check when a reconnect is in
            // progress.
            checkReconnectIfRunnable();
        } else {
            // Any reply without a branch above only shows a generic message.
            displayToast(R.string.unknown_response_from_sensor);
        }
        Log.d(TAG, "### end response" + btChatMaker.byteArrayToString(buffer));
    }

    /**
     * The receiver is created when the fragment is constructed, with whatever bluetoothLeService
     * holds at that moment.
     */
    protected final BroadcastReceiver gattFragmentUpdateReceiver = new GattUpdateLogic(this, bluetoothLeService);

    public void disableReconnect(boolean isDiconnect) {
        // The receiver side can use this flag to stop automatic reconnects.
        disableReconnecting = isDiconnect;
    }

    public boolean disableReconnecting = false;

    private int reconnectCounter = 0;
    /**
     * Suppresses the reconnect message for the first disconnect event or disable call only.
     */
    public boolean afterFirstDisconnect = false;

    public void disconnectReconnect(List<Byte> buffer) {
        // Controls are disabled first, so no command can be sent while the link is down.
        disableClickableLayout(false);
        connectDeviceAfterDisconnect();
    }

    public void serviceDiscovered() {
        // Entry point from the GATT receiver; the FIFO search and the chat start happen in
        // onServiseDiscovered.
        onServiseDiscovered();
    }

    /**
     * Records the outcome for the current device, then sends the add command for the next one
     * until the list is exhausted. Example: with three devices and the counter at 0, the replies
     * move it to 1 and 2, each time sending that device, and the third reply makes it 3, which
     * finishes.
     */
    private void nextAddSlave(AddSlaveChoice addSlaveChoice) {
        addSlavesDialog.updateDeviceStatus(addSlaveChoice);
        selectedDeviceCounter++;
        if (selectedDeviceCounter < selectedSlaveDevices.size()) {
            btChatMaker.addSlaves(selectedSlaveDevices.get(selectedDeviceCounter).getName());
        } else {
            displayToast(R.string.finish_add_slaves);
            // The dialog's progress bar may not exist yet, hence the null check before hiding it.
            if (addSlavesDialog.progressBar != null) {
                addSlavesDialog.progressBar.setIndeterminate(true);
                addSlavesDialog.progressBar.setVisibility(ProgressBar.INVISIBLE);
            }
        }
    }

    /**
     * Uploads a test report only with network access and with the diagnostic, scan, measurement
     * and settings data all present. The report is serialized to JSON with Gson, and the server's
     * success flag picks the message.
     */
    private void sendSensorDiagnostic() {

        if (isNetworkAvailable(getActivity())) {
            com.google.gson.Gson serializer = new com.google.gson.Gson();
            if (diagnosticPacket != null && manufacturePacket != null && settings != null && measurementPacket != null) {
                TestPacketParser testPacketParser = new TestPacketParser(diagnosticPacket, manufacturePacket, measurementPacket, settings);
                TestPacket testPacket = testPacketParser.fillTestPacketWithData();
                putDiagnosticTask = new PutDiagnosticTask(new PutDiagnosticListener() {
                    @Override
                    public void putDiagnostic(TestResultPojo testResultPojo) {
                        try {
                            // A null result or an exception while reading it counts as a failed
                            // upload.
                            if (testResultPojo != null && testResultPojo.isSuccessTrue()) displayToast(R.string.send_diagnostic);
                            else displayToast(R.string.send_diagnostic_failed);
                        } catch (Exception e) {
                            displayToast(R.string.send_diagnostic_failed);
                        }
                    }
                });
                putDiagnosticTask.execute(serializer.toJson(testPacket));
            } else {
                displayToast(R.string.wrong_diagnostic);
            }
        } else {
            // Without an attached activity no message can be shown, so the method just returns.
            if (getActivity() == null) {
                return;
            }
            displayToast(R.string.no_connections);
        }
    }

    /**
     * A text id of 0 means no message. Exceptions, for example before the views are bound, are
     * only logged, so callers never fail here.
     */
    public void updateConnectIndicator(int state, boolean indeterminate, int progressBarVisibility, int text) {
        try {
            connectionStateTextView.setText(state);
            progressBar.setIndeterminate(indeterminate);
            progressBar.setVisibility(progressBarVisibility);
            if (text != 0) displayToast(text);
        } catch (Exception e) {
            Log.d(TAG, "### problem update connect indicator " + e);
        }
    }

    @Override
    public void errorCommandResponse(List<Byte> buffer) {
    }

    public void updateUI(final String name) {
        // A GATT connect shows the busy indicator; a disconnect shows the reconnect message except
        // for the first one.
        if (Const.ACTION_GATT_CONNECTED.equals(name)) {
            updateConnectIndicator(R.string.reading_config, true, View.VISIBLE, R.string.reading_config);
        } else if (Const.ACTION_GATT_DISCONNECTED.equals(name)) {
            if (afterFirstDisconnect)
                updateConnectIndicator(R.string.disconnected, false, View.INVISIBLE, R.string.recconect_device);
            afterFirstDisconnect = true;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.sensor_detail, container, false);

        findViewById();

        // The busy indicator runs from the start until a diagnostic success or a failure stops it.
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);

        // Controls stay disabled until the first successful diagnostic.
        disableClickableLayout(false);

        getDisplayHeightAndWidth();

        SetTimeOffset();

        // Settings must exist before the dialogs are built and before getStands or
        // sendSensorDiagnostic read it.
        settings = new Settings(this.getContext());
        gwPhoneNumberDialog = new GwPhoneNumberDialog(this);

        tiltTresholdDialog = new TiltTresholdDialog(this);
        tempTresholdDialog = new TempTresholdDialog(this);
        templateNameDialog = new TemplateNameDialog(this);
        standDataDialog = new StandDataDialog(this);
        measureTimeDialog = new MeasureTimeDialog(this);
        commandsDialog = new CommandsDialog(this);
        firmwaresDialog = new FirmwaresDialog(this);
        networkDialog = new NetworkDialog(this);
        bluetoothRoleDialog = new BluetoothRoleDialog(this);
        slaveDialog = new SlaveDialog(this);
        restartDialog = new RestartDialog(this);
        addSlavesDialog = new AddSlavesDialog(this);
        getOpDialog = new GetOpDialog(this);
        sensorEventsDialog = new SensorEventsDialog(this);
        resultPopupDialog = new ResultPopupDialog(this);

        // Non-citizen users get the gateway phone popup and a visible send button; citizen users
        // get a send button collapsed to width 0.
        if (!isUserCitizen()) {
            gwPhoneNumberDialog.openGWPhoneNumberPopup();
            ViewGroup.LayoutParams layoutParams = sendBtn.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            sendBtn.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = sendBtn.getLayoutParams();
            layoutParams.width = 0;
            sendBtn.setLayoutParams(layoutParams);
        }

        // These dialogs prepare their views and the spinner contents now, so they are ready before
        // any data arrives.
        tempTresholdDialog.openTempTresholdPopup(inflater);
        tiltTresholdDialog.openTiltTresholdPopup(inflater);
        measureTimeDialog.openMeasureTimePopup(inflater);
        sensorEventsDialog.openEvents();
        networkDialog.setNetworkType();
        bluetoothRoleDialog.setBluetoothType();

        backMenuBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.finish();
            }
        });

        commandBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                commandsDialog.openCommandPopup();
            }
        });

        sendCMD.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The typed text is sent raw with a newline appended, and the field is cleared
                // afterwards.
                String cmd = textCMD.getText().toString();
                btChatMaker.sendAnyCommand(cmd + "\n");
                textCMD.setText("");
            }
        });

        templateBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The flag is set before the request, so the matching GetMeasurement reply
                // triggers the diagnostic upload.
                testMeasuring = true;
                btChatMaker.getMeasurement();
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                templateNameDialog.openTemplateNamePopup(inflater);
            }
        });

        sigfoxLinearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the Sigfox PAC from the last diagnostic; the row is enabled only after a
                // diagnostic succeeds.
                resultPopupDialog.openResultPopupDialog(diagnosticPacket.getSigfoxPac());
            }
        });

        findContainerBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A second click while a stands request is running is ignored until the callback
                // sets the flag back.
                if (onlyOneGetContainer) {
                    onlyOneGetContainer = false;
                    getStands();
                }
            }
        });

        scrollViewListeners();

        return rootView;
    }

    public boolean testMeasuring = false;

    private void scrollViewListeners() {
        // The inner log scroll view asks its parents not to intercept touches, so it can scroll
        // inside the outer one; touching the outer view gives interception back. Both return
        // false, so normal scrolling still runs.
        parentScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                childScroll.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        childScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    /**
     * The default of 1 is below 168, so before any diagnostic the tilt view includes the
     * threshold.
     */
    public int firmvare = 1;

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("### on resume");
        // Reset so the service discovery after this resume starts a new chat.
        firstServiceDiscovered = true;
        setData();
        connectDevice();
    }

    @Override
    public void onPause() {
        super.onPause();
        System.out.println("### on pause");
        // Leaving the screen always ends the session, unbinding the service and cancelling tasks.
        disconnectDevice();
    }

    public void updateLog(String log) {
        // The timestamp is in whole seconds. The whole log string grows without limit and is set
        // on the view again after each entry.
        long unixTime = System.currentTimeMillis() / 1000L;
        logs = logs + getDate(unixTime) + ": " + log + "\n";
        logText.setText(logs);
    }

    private String logs = "";

    /**
     * Activation state: while activating is true, the role, network, tilt, wakeup and APN replies
     * call deactivateCommand, sendActivateCommand and checkActivateStates in turn.
     */
    public boolean activating = false;
    public int activateControlCounter = 0;
    public List<ActivatePojo> activatePojos = new ArrayList<>();
    public String otherChoice = "";

    /**
     * After a 100 ms delay, sends only the first item still pending and then returns; its reply
     * clears it and calls this again. Example: with [Network done, Tilt pending, Role pending],
     * Tilt is sent and then Role after the Tilt reply.
     */
    public void sendActivateCommand() {
        if (preferencesPacket != null) {
            long dealay = 100;
            Utils.delay(dealay, new Utils.DelayCallback() {
                public void afterDelay() {
                    for (ActivatePojo item : activatePojos) {
                        if (item.isState()) {
                            String stringValue = "";
                            if (item.getCommand() == AutomaticCommand.Network) {
                                stringValue = preferencesPacket.getNetwork();
                                executeCommand(AutomaticCommand.Network, stringValue);
                                // The network type shown in the app is updated when the command is
                                // sent, not when the sensor confirms it.
                                setCurrentNetworkType(Integer.valueOf(preferencesPacket.getNetwork()));
                            } else if (item.getCommand() == AutomaticCommand.NbiotApnOperator) {
                                // Each value is wrapped in single backslashes and joined by a
                                // comma: plmn "P" and apn "a" give \P\,\a\.
                                stringValue = "\\" + preferencesPacket.getNbiotPlmn() + "\\,\\" + preferencesPacket.getNbiotApn() + "\\";
                                executeCommand(AutomaticCommand.NbiotApnOperator, stringValue);
                            } else if (item.getCommand() == AutomaticCommand.GprsApnOperator) {
                                stringValue = "\\" + preferencesPacket.getGprsPlmn() + "\\,\\" + preferencesPacket.getGprsApn() + "\\";
                                executeCommand(AutomaticCommand.GprsApnOperator, stringValue);
                            } else if (item.getCommand() == AutomaticCommand.Tilt) {
                                stringValue = preferencesPacket.getTilt();
                                executeCommand(AutomaticCommand.Tilt, stringValue);
                            } else if (item.getCommand() == AutomaticCommand.WakeupInterval) {
                                stringValue = preferencesPacket.getWakeupTilt();
                                executeCommand(AutomaticCommand.WakeupInterval, stringValue);
                            } else if (item.getCommand() == AutomaticCommand.Role) {
                                stringValue = preferencesPacket.getRole();
                                executeCommand(AutomaticCommand.Role, stringValue);
                            }

                            return;
                        }
                    }
                }
            });
        }
    }

    public void getFirmwareList() {
        // The callback runs on the UI thread; a null result means the list could not be fetched.
        getFirmwaresListTask = new GetFirmwaresListTask(new GetFirmwaresListListener() {
            @Override
            public void getFirmwaresList(FirmwaresPojo firmwaresPojo) {
                if (firmwaresPojo != null) {

                    firmwaresDialog.showAlertDialogWithFirmwares(firmwaresPojo.getFirmwarePojos());
                } else {
                    displayToast(R.string.firmwares_problem);
                }
            }
        });
        getFirmwaresListTask.execute();
    }

    public void getFirmware(String file) {
        // Stores the downloaded content as a JSON file named after the firmware, then reports
        // success.
        getFirmwareTask = new GetFirmwareTask(new GetFirmwareListener() {
            @Override
            public void getFirmware(FirmwareContentPojo firmwareContentPojo) {

                if (firmwareContentPojo != null) {
                    LogUtils.saveTextToJsonFile(firmwareContentPojo.toString(), firmwareContentPojo.getName());
                    System.out.println("### " + firmwareContentPojo.toString());
                    displayToast(R.string.firmware_download_ok);
                } else {
                    displayToast(R.string.firmwares_problem);
                }
            }
        });
        getFirmwareTask.execute(file);
    }

    public void setRebootNeeded() {
        // Only shows the reboot notice; no command is sent.
        rebootStatusBar.setVisibility(View.VISIBLE);
    }

    public void rebootDevice() {
        // Only UI: opens restart dialog mode 2 and updates the indicator. Callers that need the
        // sensor itself to restart send btChatMaker.reboot() first.
        restartDialog.openRestartDialog(R.string.reboot, 2);
        updateConnectIndicator(R.string.reboot_device, false, View.INVISIBLE, R.string.reboot);
    }
}
