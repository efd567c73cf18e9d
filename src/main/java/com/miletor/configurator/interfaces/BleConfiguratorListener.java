/*
 * Declares the commands an implementer must handle to configure a device. These cover role
 * switches, LoRa and operator network settings, slave list management, measurement and tilt
 * parameters, and maintenance actions such as reboot and factory reset. Every value crosses the
 * interface as a String or not at all, so parsing and validation fall to the implementer.
 */
package com.miletor.configurator.interfaces;

public interface BleConfiguratorListener {
    void setSlave();

    void setMaster();

    void setStandalone();

    void setLoraSettings(String json_obj);

    void setGIP(String ip);

    void setGTelephone(String json_obj);

    void setOtaa(String otaa);

    void addSlaves(String json_obj);

    void delAllSlaves();

    void getSlaves();

    void getOP();

    void enableTiltAxis(String tiltAxis);

    void setWakeup(String wake);

    void setTilt(String tilt);

    void setScan(String scan);

    void setMTimes(String mtimes);

    void setATemp(String atemp);

    void setMInterval(String mint);

    void setAccSensitivity(String acc_sens);

    void getMeasurement();

    void sendMeasurement();

    void setMovementDuration(String dur);

    void tmUnixTimestamp(String unix_ts);

    void reboot();

    void getDiagnostic();

    void loRaChannelsFreq(String freqs);

    void factoryReset();

    void factoryDefault();

    void gpsFix();

    void setOperatorApnGprs(String json_obj);

    void setOperatorApnNbiot(String json_obj);

    void setNetwork(String network);

    void setPdbContext(String ctx_id);

    void setPreferences(String preferences);
}
