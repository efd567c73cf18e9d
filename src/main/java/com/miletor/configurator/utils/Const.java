/*
 * Gathers constants used across the app as static final fields: broadcast action and extra names
 * for Bluetooth GATT events, bundle keys, timing values, threshold defaults, role codes, server
 * addresses and request paths, log file names and action name strings. The only method, serverUrl,
 * lets a system property replace a base address at run time. No field can change after class
 * loading, so the class holds no mutable state.
 */
package com.miletor.configurator.utils;

import android.os.ParcelUuid;

public class Const {
    /**
     * Request code passed with a permission request so that the result callback can tell which
     * request answered.
     */
    public static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    public static final int RQS_ENABLE_BLUETOOTH = 1;
    /**
     * Timing values in this block are milliseconds, as the trailing notes state: 1500 is 1.5 s.
     */
    public static final int RSSI_UPDATE_TIME_INTERVAL = 1500; //1.5s
    public static final int SPLASH_DISPLAY_LENGTH = 1500;

    public static final long SCAN_PERIOD = 10000; //10s
    public static final long INITIAL_PERIOD = 1000; //1s
    public static final long RECONNECT_PERIOD = 19000;//19s
    public static final long WAIT_BETWEEN_DISCONNECT_CONNECT = 4000;
    public static final long WAIT_A_MOMENT = 500; //500ms

    /**
     * Unlike the millisecond values around them, these three are bare counts of 15. The value
     * carries no unit, so the unit is whatever the client setup that reads them applies.
     */
    public static final long CLIENT_CONNECT_TIMEOUT = 15;
    public static final long CLIENT_WRITE_TIMEOUT = 15;
    public static final long CLIENT_READ_TIMEOUT = 15;

    /**
     * These read as milliseconds like ONE_HOUR, where 3600000 = 60 × 60 × 1000. On that scale
     * REBOOT_TIME 47000 is 47 s and GPS_FIX_TIME 237000 is 3 min 57 s.
     */
    public static final long REBOOT_TIME = 47000;
    public static final long ONE_HOUR = 3600000;
    public static final long GPS_FIX_TIME = 237000;
    public static final long ACTIVATE_TIME = 3000;
    public static final long MEASURE_DELAY = 7000;
    public static final long TEST_PERIOD = 5000;
    public static final long POP_UP_WAIT = 3000;

    /**
     * The temperature default already sits at its maximum of 80, while the tilt default of 75
     * leaves room up to 91. The single minimum, 10, has no temperature or tilt prefix.
     */
    public static final int DEFAULT_TEMP_TRESHOLD = 80;
    public static final int DEFAULT_TEMP_TRESHOLD_MAX = 80;
    public static final int DEFAULT_TRESHOLD_MIN = 10;
    public static final int DEFAULT_TILT_TRESHOLD = 75;
    public static final int DEFAULT_TILT_TRESHOLD_MAX = 91;
    public static final int DEVICE_MASK = 10;

    /**
     * 20 matches the payload of one write at the default Bluetooth LE packet size, which is a
     * 23-byte MTU minus 3 header bytes.
     */
    public static final int BLE_MESSAGE_LENGTH = 20;
    public static final int PHONE_NUMBER_LENGTH = 14;

    public static final int EVENT_GPSFIX_INDEX = 5;

    public static final String TM = "TM:";

    /**
     * A sender and a receiver must use the same key constant, or the lookup finds nothing.
     */
    public static final String ARG_BLE_SCAN_DEVICES = "item_scan_devices";
    public static final String ARG_BLE_ADDRESS = "item_ble_adress";
    public static final String ARG_SENSOR_UID = "item_uid";
    public static final String ARG_SENSOR_RSSI = "item_rssi";
    public static final String ARG_REBOOT_UID = "uid_reboot";
    /**
     * These names carry the app's package prefix, so broadcasts using them can't be confused with
     * another app's actions that have the same short name.
     */
    public static final String ACTION_GATT_CONNECTED = "com.miletor.configurator.BLE.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.miletor.configurator.BLE.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.miletor.configurator.BLE.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.miletor.configurator.BLE.ACTION_DATA_AVAILABLE";
    public static final String ACTION_RSSI_UPDATE = "com.miletor.configurator.BLE.ACTION_RSSI_UPDATE";
    public static final String EXTRA_DATA = "com.miletor.configurator.BLE.EXTRA_DATA";
    public static final String EXTRA_TYPE = "com.miletor.configurator.BLE.EXTRA_TYPE";
    public static final String EXTRA_UUID = "com.miletor.configurator.BLE.EXTRA_UUID";
    public static final String EXTRA_RSSI = "com.miletor.configurator.BLE.EXTRA_RSSI";

    /**
     * String comparison is case-sensitive, so a role code must match these lowercase strings
     * exactly.
     */
    public static final String ROLE_ADMIN = "admin";
    public static final String ROLE_MANUFACTURER = "manufacturer";
    public static final String ROLE_PARTNER = "partner";
    public static final String ROLE_FIELD_EXPERT = "fieldexpert";
    public static final String ROLE_OPERATOR = "operator";
    public static final String ROLE_DRIVER = "driver";

    public static final int MAX_NUMBER_OF_SLAVES = 16;
    public static final int MAX_NUMBER_OF_OPERATORS = 5;

    public static final String URL_REGEX = "^(http://|https://)?(www.|)?([a-zA-Z0-9]+).[a-zA-Z0-9]*.[a-z]{3}.?([a-z]+)?$";

    /**
     * Event codes are kept as strings, so a received code must be compared with equals, not by
     * numeric value.
     */
    public static final String SENS_EVENT_STARTUP = "40";
    public static final String SENS_EVENT_MEASURE = "1";
    public static final String SENS_EVENT_FIRE = "2";
    public static final String SENS_EVENT_TILT = "4";
    public static final String SENS_EVENT_LOWBAT = "10";
    public static final String SENS_EVENT_SLAVE = "8";

    public static final String ZERO_MODULE_ID = "00000000";
    public static final String ZERO_MODULE_SIGFOX_ID = "000000";
    public static final String ARGS_SENSOR_DATA = "args_sensor_data";

    public static final String CHECK_HTTPS = "https://";

    public static final String API_KEY = "YOUR_API_KEY";
    public static final String X_API_KEY = "YOUR_X_API_KEY";
    public static final String API_BASE_URL = "https://prodapi.acmesens.example";
    public static final String API_BASE_URL_V1 = "https://prodapiv1.acmesens.example";
    /**
     * Paths begin with a slash and the base addresses don't end with one, so plain concatenation
     * gives exactly one slash between them.
     */
    public static final String API_LOGIN = "/authentication/login";
    public static final String API_SESSION = "/session";
    public static final String API_STANDS = "/stand";
    public static final String API_FIRMWARE = "/api/v2/configure/sensor_firmware/";
    public static final String API_FIRMWARE_LIST = "/api/v2/configure/sensor_firmware_list/";
    public static final String API_CONFIGURE = "/api/v2/sensor-configure/";
    public static final String API_DIAGNOSTIC = "/api/v2/sensor-diagnostic/";
    public static final String API_TEMPLATE = "/api/v2/configure/template/";

    /**
     * Setting (a system property) holding the server address that takes the place of every base address
     * the requests name; unset, each request goes to the address it names.
     */
    public static final String SERVER_SETTING = "configurator.server";

    /**
     * The property is read on every call, so a change to it takes effect the next time an address
     * is built.
     */
    public static String serverUrl(String defaultBaseUrl) {
        return System.getProperty(SERVER_SETTING, defaultBaseUrl);
    }

    /**
     * LogUtils builds both the log folder and its firmware subfolder from FILE_LOG_BASE and
     * FILE_FIRMWARE.
     */
    public static final String FILE_FIRMWARE = "ConfiguratorFirmware";
    public static final String FILE_LOG_BASE = "ConfiguratorLog";
    public static final String FILE_LOG_SUFFIX = ".txt";
    public static final String FILE_JSON_SUFFIX = ".json";
    public static final boolean LOG_TXT_FILE = true;    //  Turn on/off logging to text file

    /**
     * Values mostly repeat the field name, but some differ. Examples are LoraSettings =
     * LORA_SETTINGS, SetPreferences = SET_PREFERENCES, DeleteAllSlaves = DelAllSlaves and Otaa =
     * OTAA, so code must use the constant and not the field name text.
     */
    public final static String LoraSettings = "LORA_SETTINGS";
    public final static String Pdp_context = "Pdp_context";
    public final static String MovementDuration = "Movement_duration";
    public final static String Acc_sensitivity = "Acc_sensitivity";

    //  GET ACTIONS
    public final static String GetMeasurement = "GetMeasurement";
    public final static String SendMeasurement = "SendMeasurement";
    public final static String GetDiagnostic = "GetDiagnostic";
    public final static String GetOP = "GetOP";

    //  SET ACTIONS
    public final static String SetMInterval = "SetMInterval";
    public final static String SetMTimes = "SetMTimes";
    public final static String SetPreferences = "SET_PREFERENCES";
    public final static String SetNetwork = "SetNetwork";
    public final static String SetScan = "SetScan";
    public final static String SetGTelephone = "SetGTelephone";
    public final static String SetGIP = "SetGIP";
    public final static String SetTilt = "SetTilt";
    public final static String SetMaster = "SetMaster";
    public final static String SetSlave = "SetSlave";
    public final static String SetStandalone = "SetStandalone";
    public final static String SetWakeup = "SetWakeup";
    public final static String SetATemp = "SetATemp";
    public final static String SetOperator_APN_GPRS = "SetOperator_APN_GPRS";
    public final static String SetOperator_APN_NBIOT = "SetOperator_APN_NBIOT";

    //  OTHER ACTIONS
    public final static String GetSlaves = "GetSlaves";
    public final static String AddSlave = "AddSlave";
    public final static String DeleteAllSlaves = "DelAllSlaves";
    public final static String FactoryDefault = "FactoryDefault";
    public final static String FactoryReset = "FactoryReset";
    public final static String EnableTiltAxis = "EnableTiltAxis";

    public final static String LoRaChannelsFreq = "LoRaChannelsFreq";
    public final static String GPSFix = "GPSFix";
    public final static String CalibrateUS = "CalibrateUS";
    public final static String Otaa = "OTAA";
    public final static String Reboot = "Reboot";

    public static final ParcelUuid PARCEL_UUID_UBLOX = ParcelUuid.fromString("00002a00-0000-1000-8000-00805f9b34fb");
    private static final String UBLOX_SERVICE = "00002a00-0000-1000-8000-00805f9b34fb";

    // Matrix
    public static final int MATRIX_ROW = 6;
    public static final int MATRIX_COLUMN = 4;

    /**
     * Each is one less than its dimension: 6 - 1 = 5 and 4 - 1 = 3, which are the last zero-based
     * row and column indexes.
     */
    public static final int MATRIX_ROW_MINUS = MATRIX_ROW - 1;
    public static final int MATRIX_COLUMN_MINUS = MATRIX_COLUMN - 1;

    public static final int SCREEN_DIVIDER = 3;
}
