/*
 * Stand-in for one sensor (a BLE device: a plain stand-in, test code). It advertises like a sensor,
 * answers the app's GATT connection with the u-blox serial port service and its FIFO characteristic,
 * and answers every line the app writes to the FIFO with the reply the sensor protocol gives,
 * computed from its own state (public fields) and changing that state.
 *
 * Use in a Robolectric test (or the start):
 *   SensorStandIn.setUpPhone();              // Bluetooth on, BLE feature, location granted and the
 *                                            // app's real BluetoothLeService bound for bindService
 *   SensorStandIn sensor = new SensorStandIn("MS0012ABCD", "AA:BB:CC:00:00:01");   // PIN 43981
 *   sensor.tiltThreshold = 30;               // any state field, set before or during the test
 *   ... start the activity; once it scans: sensor.advertise();
 *   ... act as the user; ShadowLooper.idleFor(...) runs the app's delays and the sensor's replies
 *   sensor.receivedLines                     // every line the app wrote: "a", "43981", "GetDiagnostic", ...
 *   sensor.sentLines                         // every reply line sent back
 *   sensor.tiltThreshold                     // state after the app's commands, e.g. 45 after SetTilt(45)
 * Other controls: refusePin (every PIN gets PIN ERROR), failingCommands (those commands get their
 * error reply), inRange (false: no advertising, connections are not answered), dropLink().
 */
package com.miletor.configurator.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.miletor.configurator.btservice.BluetoothLeService;
import com.miletor.configurator.utils.GattAttributes;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * One simulated sensor. Its state fields are what GetDiagnostic, GetMeasurement and the
 * advertisement report; the app's set commands change them.
 */
public class SensorStandIn {

    /** u-blox serial port service that holds the FIFO characteristic. */
    public static final UUID SERVICE_UUID = UUID.fromString("2456e1b9-26e2-8f83-e744-f34f01e9d701");
    public static final UUID FIFO_UUID = UUID.fromString(GattAttributes.UUID_CHARACTERISTIC_FIFO);
    /** Client characteristic configuration descriptor. */
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Delay, ms, before the app hears of a connection change. */
    public static final long STACK_DELAY_MS = 100;

    /** Most slaves a master keeps. */
    public static final int MAX_SLAVES = 15;

    // ---- identity ----
    /** 10 characters: MS, QS or SS and 8 hex digits; the PIN is the last four as a decimal number. */
    public final String name;
    /** MAC address, upper-case hex with colons. */
    public final String address;
    public final BluetoothDevice device;
    /** Signal strength given with the advertisement and to RSSI reads. */
    public int rssi = -60;

    // ---- test controls ----
    /** Answers PIN ERROR to every PIN, also the right one. */
    public boolean refusePin = false;
    /** Out of range: advertise() sends nothing and new connections are not answered. */
    public boolean inRange = true;
    /** Command names (e.g. "SetTilt") that get their error reply, or CMD ERROR where there is none. */
    public final Set<String> failingCommands = new HashSet<String>();

    // ---- configuration (GetDiagnostic) ----
    public String cid;
    /** Firmware version as a number; the record gives it in hex (171 = "AB"). */
    public int firmwareVersion = 171;
    /** The sensor's clock, unix seconds; TM:<seconds> sets it. */
    public long unixTime = System.currentTimeMillis() / 1000;
    /** Sigfox id without its 2-character prefix; "00000000" = no Sigfox module. */
    public String sigfoxId = "00000000";
    public String sigfoxPac = "";
    /** "00000000" = no LoRa module. */
    public String loraId = "00000000";
    /** Gateway phone number (14 digits) or IP address; "" = none. */
    public String gateway = "";
    /** Temperature threshold, °C; SetATemp accepts 10 to 80. */
    public int tempThreshold = 80;
    /** Tilt threshold, degrees; SetTilt accepts 0 to 91. */
    public int tiltThreshold = 75;
    /** 0 master, 1 slave, 2 standalone. */
    public int role = 2;
    /** Radio: 0 none, 1 LoRa, 2 Sigfox, 3 GSM, 4 NB-IoT, 5 GPRS, 6 CAT-M1. */
    public int network = 0;
    /** Measurement hours, 24 bits (bit per UTC hour) as 6 hex digits. */
    public String measurementTimes = "000000";
    public String gpsLastFix = "0";
    public String gpsTimeout = "120";
    public String gsmTimeout = "60";
    /** An NB-IoT sensor reports the fields after the 16th (operators, APNs, SIM, ...). */
    public boolean nbiot = true;
    public String nbiotOperator = "";
    public String nbiotApn = "";
    public String gprsOperator = "";
    public String gprsApn = "";
    public String simNumber = "";
    public String imei = "";
    public String signalQuality = "";
    public String tiltRecognition = "1";
    public String accMovement = "1";
    public String accSensitivity = "1";
    /** "10" OTAA, "00" ABP. */
    public String otaa = "10";
    /** LoRa region and sub-band; the record gives them in hex. */
    public int region = 1;
    public int subband = 0;
    public String pdpContext = "1";
    /** Long firmware version and revision, reported from firmware 187 on. */
    public String firmwareVersionLong = "1.8.7";
    public String firmwareRevision = "1";
    public String wakeup = "";
    public String scan = "";
    public String measurementInterval = "";
    public String loraChannels = "";
    /** Slave ids (8 hex digits), as AddSlave stores them. */
    public final List<String> slaves = new ArrayList<String>();
    /** Operators GetOP lists. */
    public final List<String> operators = new ArrayList<String>(Arrays.asList("Operator A", "Operator B"));

    // ---- readings (advertisement and GetMeasurement) ----
    public int sonar0 = 120;
    public int sonar1 = 0;
    public int sonar2 = 0;
    public int sonar3 = 0;
    /** Battery, mV; advertised as (mV - 2500) / 10 in one signed byte. */
    public int voltage = 3600;
    public int temperature = 21;
    public int tilt = 5;
    /** Event flags byte. */
    public int events = 0;
    public float latitude = 48.1486f;
    public char latDir = 'N';
    public float longitude = 17.1077f;
    public char lonDir = 'E';
    /** Time of the readings, unix seconds. */
    public long measurementTime = unixTime;

    // ---- record of the session ----
    /** Every complete line the app wrote, without its "\n". */
    public final List<String> receivedLines = new ArrayList<String>();
    /** Every reply line notified to the app, with its "\r". */
    public final List<String> sentLines = new ArrayList<String>();

    // ---- link ----
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic fifo;
    private boolean connected = false;
    private boolean notifying = false;
    private boolean loggedIn = false;
    private final ByteArrayOutputStream lineBuffer = new ByteArrayOutputStream();

    /**
     * Puts the phone side in the state a user leaves it in: Bluetooth on, the BLE feature present,
     * location and storage permissions granted and a location provider on, and the app's own
     * BluetoothLeService answering bindService (Robolectric gives a null binder otherwise).
     * Returns that service.
     */
    public static BluetoothLeService setUpPhone() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothManager bluetoothManager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        shadowOf(bluetoothManager.getAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class), service.onBind(null));
        return service;
    }

    public SensorStandIn(String name, String address) {
        this.name = name;
        this.address = address;
        this.cid = name;
        BluetoothAdapter adapter = adapter();
        // the adapter caches devices by address, so the app's getRemoteDevice gives this one
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
    }

    private static BluetoothAdapter adapter() {
        BluetoothManager bluetoothManager = (BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        return bluetoothManager.getAdapter();
    }

    /** PIN the app must send: the last four hex digits of the name as a decimal number. */
    public int pin() {
        return Integer.parseInt(name.substring(name.length() - 4), 16);
    }

    /** True while the app's GATT connection to this sensor is up. */
    public boolean isConnected() {
        return connected;
    }

    /** True after the right PIN, until the link drops or the app sends "a" again. */
    public boolean isLoggedIn() {
        return loggedIn;
    }

    // ==== advertising ====

    /**
     * Hands the current advertisement to every scan callback the app has registered.
     */
    public void advertise() {
        if (!inRange) {
            return;
        }
        byte[] record = scanRecord();
        // Only callbacks registered through the legacy startLeScan are reached. On a phone, an
        // advertisement also reaches scans started with BluetoothLeScanner, so an app that scans
        // that way finds no sensor here.
        for (BluetoothAdapter.LeScanCallback callback
                : new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(adapter()).getLeScanCallbacks())) {
            callback.onLeScan(device, rssi, record);
        }
    }

    /**
     * Scan record as Android delivers it (advertising data, then scan response, 62 bytes): flags,
     * manufacturer data with events, readings, time and position at the offsets
     * ManufacturePacketParser reads, then the complete local name at 33..42.
     */
    public byte[] scanRecord() {
        byte[] r = new byte[62];
        r[0] = 0x02;                    // flags
        r[1] = 0x01;
        r[2] = 0x06;
        r[3] = 0x1B;                    // manufacturer specific data, 27 bytes
        r[4] = (byte) 0xFF;
        r[5] = (byte) 0xFF;             // company id 0xFFFF (none)
        r[6] = (byte) 0xFF;
        r[7] = (byte) events;
        r[8] = (byte) (sonar0 / 2);
        r[9] = (byte) (sonar1 / 2);
        r[10] = (byte) (sonar2 / 2);
        r[11] = (byte) (sonar3 / 2);
        r[12] = (byte) ((voltage - 2500) / 10);
        r[13] = (byte) temperature;
        r[14] = (byte) tilt;
        ByteBuffer.wrap(r, 15, 4).order(ByteOrder.LITTLE_ENDIAN).putInt((int) measurementTime);
        ByteBuffer.wrap(r, 19, 4).order(ByteOrder.LITTLE_ENDIAN).putFloat(latitude);
        r[23] = (byte) latDir;
        ByteBuffer.wrap(r, 24, 4).order(ByteOrder.LITTLE_ENDIAN).putFloat(longitude);
        r[28] = (byte) lonDir;
        // 29, 30: event counter and crc, not read by the app
        r[31] = 0x0B;                   // complete local name, 10 characters
        r[32] = 0x09;
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(nameBytes, 0, r, 33, Math.min(10, nameBytes.length));
        return r;
    }

    // ==== records the sensor reports ====

    /**
     * The GetDiagnostic reply: "DIAGNOSTIC:" and the ;-separated fields in the order of
     * BTChatMaker.parseDiagnostic for this firmware version, ending in "\r".
     */
    public String diagnosticRecord() {
        List<String> f = new ArrayList<String>();
        f.add(cid);
        f.add(Integer.toHexString(firmwareVersion).toUpperCase(Locale.ROOT));
        f.add(String.valueOf(unixTime));
        f.add("0x" + sigfoxId);
        f.add(sigfoxPac);
        f.add(loraId);
        f.add(gateway);
        f.add(String.valueOf(tempThreshold));
        f.add(String.valueOf(tiltThreshold));
        f.add(String.valueOf(role));
        f.add(String.valueOf(network));
        f.add(measurementTimes);
        f.add(String.valueOf(measurementTime));
        f.add(gpsLastFix);
        f.add(gpsTimeout);
        f.add(gsmTimeout);
        if (nbiot) {
            f.add(nbiotOperator);
            f.add(nbiotApn);
            if (firmwareVersion < 165) {
                f.add(gprsApn);
                if (firmwareVersion == 162) {
                    f.add(imei);
                    f.add(simNumber);
                } else {
                    f.add(simNumber);
                    f.add(imei);
                }
                f.add(signalQuality);
                f.add(tiltRecognition);
            } else {
                f.add(gprsOperator);
                f.add(gprsApn);
                f.add(simNumber);
                f.add(imei);
                f.add(signalQuality);
                f.add(tiltRecognition);
                f.add(accMovement);
                f.add(accSensitivity);
                f.add(otaa);
                if (firmwareVersion >= 171) {
                    f.add(Integer.toHexString(region).toUpperCase(Locale.ROOT));
                    f.add(Integer.toHexString(subband).toUpperCase(Locale.ROOT));
                    f.add(pdpContext);
                    if (firmwareVersion >= 187) {
                        f.add(firmwareVersionLong);
                        f.add(firmwareRevision);
                    }
                }
            }
        }
        return "DIAGNOSTIC:" + String.join(";", f) + "\r";
    }

    /**
     * The GetMeasurement reply, e.g. "MEAS:0120cm;0000cm;0000cm;0000cm;3600mV;21;05\r".
     */
    public String measurementRecord() {
        return String.format(Locale.ROOT, "MEAS:%04dcm;%04dcm;%04dcm;%04dcm;%dmV;%02d;%02d\r",
                sonar0, sonar1, sonar2, sonar3, voltage, temperature, tilt);
    }

    // ==== link ====

    /**
     * The sensor leaves: the app's connection drops (ACTION_GATT_DISCONNECTED in the app).
     */
    public void dropLink() {
        if (gatt != null && connected) {
            shadowOf(gatt).notifyDisconnection(address);
        }
    }

    /**
     * Called by Robolectric for every connectGatt on this device: gives the new connection the
     * serial port service, watches the app's callback and answers the connection a moment later.
     */
    private void onNewGatt(final BluetoothGatt newGatt) {
        gatt = newGatt;
        connected = false;
        notifying = false;
        loggedIn = false;
        lineBuffer.reset();

        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        fifo = new BluetoothGattCharacteristic(FIFO_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        fifo.addDescriptor(new BluetoothGattDescriptor(CCCD_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(fifo);

        final ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(fifo);
        shadowGatt.setGattCallback(new Watcher(newGatt, shadowGatt.getGattCallback()));

        if (inRange) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (newGatt == gatt && !shadowGatt.isClosed()) {
                        shadowGatt.notifyConnection(address);
                    }
                }
            });
        }
    }

    /**
     * Collects written bytes up to "\n" and answers each complete line.
     */
    private void receive(BluetoothGatt fromGatt, byte[] data) {
        if (data == null) {
            return;
        }
        for (byte b : data) {
            if (b == '\n') {
                String line = new String(lineBuffer.toByteArray(), StandardCharsets.UTF_8);
                lineBuffer.reset();
                receivedLines.add(line);
                reply(fromGatt, answer(line));
            } else {
                lineBuffer.write(b);
            }
        }
    }

    /**
     * Each reply line goes out as its own notification, posted on the main looper. After "BYE"
     * the sensor closes the link.
     */
    private void reply(final BluetoothGatt toGatt, List<String> lines) {
        for (final String line : lines) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyLine(toGatt, line);
                }
            });
        }
        if (lines.contains("BYE\r")) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (toGatt == gatt && connected) {
                        shadowOf(toGatt).notifyDisconnection(address);
                    }
                }
            });
        }
    }

    private void notifyLine(BluetoothGatt toGatt, String line) {
        // nothing reaches an app that has dropped, closed or replaced this connection
        if (toGatt != gatt || !connected || !notifying || shadowOf(toGatt).isClosed()) {
            return;
        }
        fifo.setValue(line.getBytes(StandardCharsets.UTF_8));
        sentLines.add(line);
        shadowOf(toGatt).getGattCallback().onCharacteristicChanged(toGatt, fifo);
    }

    // ==== protocol ====

    private static final Pattern INTEGER = Pattern.compile("-?\\d+");
    private static final Pattern MASK = Pattern.compile("(00)?[0-9a-fA-F]{6}");
    private static final Pattern PHONE = Pattern.compile("\\d{14}");
    private static final Pattern SENSOR_NAME = Pattern.compile("[MQS]S([0-9a-fA-F]{8})");

    /**
     * The reply lines to one line the app wrote; updates the state first.
     */
    private List<String> answer(String line) {
        List<String> out = new ArrayList<String>();
        if (line.equals("a")) {
            loggedIn = false;
            out.add("ENTER PIN:\r");
            return out;
        }
        if (line.equals("x")) {
            out.add("CMD ERROR\r");
            return out;
        }
        if (line.matches("\\d+")) {
            loggedIn = !refusePin && line.equals(String.valueOf(pin()));
            out.add(loggedIn ? "PIN OK\r" : "PIN ERROR\r");
            return out;
        }
        if (!loggedIn) {
            out.add("CMD ERROR\r");
            return out;
        }

        String command = line;
        String arg = null;
        if (line.startsWith("TM:")) {
            command = "TM:";
            arg = line.substring(3);
        } else {
            int open = line.indexOf('(');
            if (open > 0 && line.endsWith(")")) {
                command = line.substring(0, open);
                arg = line.substring(open + 1, line.length() - 1);
            }
        }
        boolean fail = failingCommands.contains(command);
        boolean hasArg = arg != null && !arg.isEmpty();

        switch (command) {
            case "GetDiagnostic":
                out.add(fail ? "CMD ERROR\r" : diagnosticRecord());
                break;
            case "GetMeasurement":
                out.add(fail ? "CMD ERROR\r" : measurementRecord());
                break;
            case "SendMeasurement":
                if (fail) {
                    out.add("CMD ERROR\r");
                } else {
                    out.add("SendMeasurement PENDING\r");
                    out.add("BYE\r");
                }
                break;
            case "GPSFix":
                if (fail) {
                    out.add("CMD ERROR\r");
                } else {
                    out.add("GPSFix PENDING\r");
                    out.add("BYE\r");
                }
                break;
            case "Reboot":
                if (fail) {
                    out.add("CMD ERROR\r");
                } else {
                    out.add("Reboot PENDING\r");
                    out.add("BYE\r");
                }
                break;
            case "SetTilt":
                if (!fail && isIntegerIn(arg, 0, 91)) {
                    tiltThreshold = Integer.parseInt(arg);
                    out.add("SetTilt OK\r");
                } else {
                    out.add("SetTilt ERROR\r");
                }
                break;
            case "SetATemp":
                if (!fail && isIntegerIn(arg, 10, 80)) {
                    tempThreshold = Integer.parseInt(arg);
                    out.add("SetATemp OK\r");
                } else {
                    out.add("SetATemp ERROR\r");
                }
                break;
            case "SetMTimes":
                if (!fail && arg != null && MASK.matcher(arg).matches()) {
                    measurementTimes = arg.substring(arg.length() - 6).toLowerCase(Locale.ROOT);
                    out.add("SetMTimes OK\r");
                } else {
                    out.add("SetMTimes ERROR\r");
                }
                break;
            case "SetGTelephone":
                // "..." clears the number
                if (!fail && arg != null && (PHONE.matcher(arg).matches() || arg.equals("..."))) {
                    gateway = arg.equals("...") ? "" : arg;
                    out.add("SetGTelephone OK\r");
                } else {
                    out.add("SetGTelephone ERROR\r");
                }
                break;
            case "SetNetwork":
                if (!fail && isIntegerIn(arg, 0, 6)) {
                    network = Integer.parseInt(arg);
                    out.add("SetNetwork OK\r");
                } else {
                    out.add("SetNetwork ERROR\r");
                }
                break;
            case "SetGIP":
                if (!fail && hasArg) {
                    gateway = arg;
                    out.add("SetGIP OK\r");
                } else {
                    out.add("CMD ERROR\r");
                }
                break;
            case "SetScan":
                if (!fail && hasArg) {
                    scan = arg;
                    out.add("SetScan OK\r");
                } else {
                    out.add("CMD ERROR\r");
                }
                break;
            case "SetMInterval":
                if (!fail && hasArg) {
                    measurementInterval = arg;
                    out.add("SetMInterval OK\r");
                } else {
                    out.add("CMD ERROR\r");
                }
                break;
            case "SetMaster":
            case "SetSlave":
            case "SetStandalone":
                if (fail) {
                    out.add("CMD ERROR\r");
                } else {
                    role = command.equals("SetMaster") ? 0 : command.equals("SetSlave") ? 1 : 2;
                    out.add(command + " OK\r");
                }
                break;
            case "SetOperator_APN_NBIOT":
            case "SetOperator_APN_GPRS": {
                String reply = command.equals("SetOperator_APN_NBIOT") ? "SetOperator_NBIOT" : "SetOperator_GPRS";
                String[] operatorApn = fail ? null : parseOperatorApn(arg);
                if (operatorApn != null) {
                    if (command.equals("SetOperator_APN_NBIOT")) {
                        nbiotOperator = operatorApn[0];
                        nbiotApn = operatorApn[1];
                    } else {
                        gprsOperator = operatorApn[0];
                        gprsApn = operatorApn[1];
                    }
                    out.add(reply + " OK\r");
                } else {
                    out.add(reply + " ERROR\r");
                }
                break;
            }
            case "SetWakeup":
                if (!fail && hasArg) {
                    wakeup = arg;
                    out.add("Wakeup set OK\r");
                } else {
                    out.add("Wakeup set ERROR\r");
                }
                break;
            case "Acc_sensitivity":
                if (!fail && isIntegerIn(arg, 0, Integer.MAX_VALUE)) {
                    accSensitivity = arg;
                    out.add("Sensitivity set OK\r");
                } else {
                    out.add("Sensitivity set ERROR\r");
                }
                break;
            case "Movement_duration":
                if (!fail && isIntegerIn(arg, 0, Integer.MAX_VALUE)) {
                    accMovement = arg;
                    out.add("Movement duration set OK\r");
                } else {
                    out.add("Movement duration set ERROR\r");
                }
                break;
            case "Pdp_context":
                if (!fail && isIntegerIn(arg, 0, Integer.MAX_VALUE)) {
                    pdpContext = arg;
                    out.add("PDP context set OK\r");
                } else {
                    out.add("PDP context ERROR\r");
                }
                break;
            case "LoRaChannelsFreq":
                if (!fail && hasArg) {
                    loraChannels = arg;
                    out.add("LoRaChannelsFreq OK\r");
                } else {
                    out.add("LoRaChannelsFreq ERROR\r");
                }
                break;
            case "EnableTiltAxis":
                if (!fail && isIntegerIn(arg, 0, Integer.MAX_VALUE)) {
                    tiltRecognition = arg;
                    out.add("EnableTiltAxis OK\r");
                } else {
                    out.add("EnableTiltAxis ERROR\r");
                }
                break;
            case "OTAA":
                // OTAA(1): OTAA, OTAA(0): ABP
                if (!fail && isIntegerIn(arg, 0, Integer.MAX_VALUE)) {
                    boolean isOtaa = Integer.parseInt(arg) != 0;
                    otaa = isOtaa ? "10" : "00";
                    out.add(isOtaa ? "Otta set OK\r" : "ABP set OK\r");
                } else {
                    out.add("Otta set ERROR\r");
                }
                break;
            case "LORA_SETTINGS": {
                // LORA_SETTINGS(region,subband), decimal
                String[] parts = arg == null ? new String[0] : arg.split(",", -1);
                if (!fail && parts.length == 2 && isIntegerIn(parts[0], 0, 255) && isIntegerIn(parts[1], 0, 255)) {
                    region = Integer.parseInt(parts[0]);
                    subband = Integer.parseInt(parts[1]);
                    out.add("LORA MODE set OK\r");
                    out.add("LORA SUBBAND set OK\r");
                } else {
                    out.add("LORA MODE set ERROR\r");
                }
                break;
            }
            case "SET_PREFERENCES":
                // role;network;region;subband;meastimes;nbiotPlmn;nbiotApn;gprsPlmn;gprsApn (role 1-3 as
                // the app's preferences count it); the protocol names no reply for it
                if (!fail && applyPreferences(arg)) {
                    out.add("SET_PREFERENCES OK\r");
                } else {
                    out.add("CMD ERROR\r");
                }
                break;
            case "FactoryReset":
                out.add(fail ? "FactoryReset ERROR\r" : "FactoryReset OK\r");
                break;
            case "FactoryDefault":
                out.add(fail ? "FactoryDefault ERROR\r" : "FactoryDefault OK\r");
                break;
            case "CalibrateUS":
                out.add(fail ? "CalibrateUS Error\r" : "CalibrateUS OK\r");
                break;
            case "TM:":
                if (!fail && arg != null && arg.matches("\\d+")) {
                    unixTime = Long.parseLong(arg);
                    out.add("TM OK\r");
                } else {
                    out.add("CMD ERROR\r");
                }
                break;
            case "GetSlaves":
                if (fail) {
                    out.add("CMD ERROR\r");
                    break;
                }
                for (int i = 0; i < slaves.size(); i++) {
                    out.add(String.format(Locale.ROOT, "%02d;%s;\r", i + 1, slaves.get(i)));
                }
                out.add("GetSlaves OK\r");
                break;
            case "AddSlave": {
                java.util.regex.Matcher slaveName = SENSOR_NAME.matcher(arg == null ? "" : arg);
                if (fail || !slaveName.matches() || arg.equals(name)) {
                    out.add("AddSlave ERROR\r");
                } else if (slaves.contains(slaveName.group(1).toUpperCase(Locale.ROOT))) {
                    out.add("AddSlave Exist\r");
                } else if (slaves.size() >= MAX_SLAVES) {
                    out.add("AddSlave ERROR\r");
                } else {
                    slaves.add(slaveName.group(1).toUpperCase(Locale.ROOT));
                    out.add("AddSlave OK\r");
                }
                break;
            }
            case "DelAllSlaves":
                if (fail) {
                    out.add("CMD ERROR\r");
                } else {
                    slaves.clear();
                    out.add("DelAllSlaves OK\r");
                }
                break;
            case "GetOP":
                if (fail) {
                    out.add("CMD ERROR\r");
                    break;
                }
                for (String operator : operators) {
                    out.add("[" + operator + "]\r");
                }
                break;
            default:
                out.add("CMD ERROR\r");
                break;
        }
        return out;
    }

    private static boolean isIntegerIn(String value, int min, int max) {
        if (value == null || !INTEGER.matcher(value).matches() || value.length() > 9) {
            return false;
        }
        int number = Integer.parseInt(value);
        return number >= min && number <= max;
    }

    /**
     * "\operator\,\apn\" as the app writes it; null when the argument has another form.
     */
    private static String[] parseOperatorApn(String arg) {
        if (arg == null || arg.length() < 4 || !arg.startsWith("\\") || !arg.endsWith("\\")) {
            return null;
        }
        String[] parts = arg.substring(1, arg.length() - 1).split(Pattern.quote("\\,\\"), -1);
        if (parts.length != 2 || parts[0].contains("\\") || parts[1].contains("\\")) {
            return null;
        }
        return parts;
    }

    private boolean applyPreferences(String arg) {
        String[] p = arg == null ? new String[0] : arg.split(";", -1);
        if (p.length != 9 || !isIntegerIn(p[0], 1, 3) || !isIntegerIn(p[1], 0, 6)
                || !isIntegerIn(p[2], 0, 255) || !isIntegerIn(p[3], 0, 255) || !MASK.matcher(p[4]).matches()) {
            return false;
        }
        role = Integer.parseInt(p[0]) - 1;
        network = Integer.parseInt(p[1]);
        region = Integer.parseInt(p[2]);
        subband = Integer.parseInt(p[3]);
        measurementTimes = p[4].substring(p[4].length() - 6).toLowerCase(Locale.ROOT);
        nbiotOperator = p[5];
        nbiotApn = p[6];
        gprsOperator = p[7];
        gprsApn = p[8];
        return true;
    }

    /**
     * Sits between the gatt and the app's callback: sees the app's writes, notification switch and
     * connection changes, and passes every call on.
     */
    private class Watcher extends BluetoothGattCallback {
        private final BluetoothGatt watchedGatt;
        private final BluetoothGattCallback app;

        Watcher(BluetoothGatt watchedGatt, BluetoothGattCallback app) {
            this.watchedGatt = watchedGatt;
            this.app = app;
        }

        /**
         * The sensor side changes at once; the app hears of it STACK_DELAY_MS later, as from a real
         * Bluetooth stack, and not at all once it has closed this gatt (Robolectric itself calls
         * back inside gatt.disconnect()).
         */
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            if (watchedGatt == gatt) {
                connected = newState == BluetoothProfile.STATE_CONNECTED;
                if (!connected) {
                    notifying = false;
                    loggedIn = false;
                    lineBuffer.reset();
                }
            }
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!shadowOf(g).isClosed()) {
                        app.onConnectionStateChange(g, status, newState);
                    }
                }
            }, STACK_DELAY_MS);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            // recorded before the app hears of it: the app's queue writes the next chunk from there
            if (watchedGatt == gatt && connected && FIFO_UUID.equals(characteristic.getUuid())) {
                receive(g, characteristic.getValue());
            }
            app.onCharacteristicWrite(g, characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (watchedGatt == gatt && CCCD_UUID.equals(descriptor.getUuid())) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssiValue, int status) {
            // The rssiValue Robolectric passes is dropped, and the app always gets the rssi field.
            // A real stack reports the value it measured.
            app.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            app.onCharacteristicChanged(g, characteristic);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            app.onCharacteristicChanged(g, characteristic, value);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(g, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            app.onCharacteristicRead(g, characteristic, value, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorRead(g, descriptor, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status, byte[] value) {
            app.onDescriptorRead(g, descriptor, status, value);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt g, int status) {
            app.onReliableWriteCompleted(g, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onPhyUpdate(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            app.onPhyUpdate(g, txPhy, rxPhy, status);
        }

        @Override
        public void onPhyRead(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            app.onPhyRead(g, txPhy, rxPhy, status);
        }

        @Override
        public void onServiceChanged(BluetoothGatt g) {
            app.onServiceChanged(g);
        }
    }
}
