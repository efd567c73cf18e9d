/*
 * Carries one set of measurement values for a single uid, all kept as strings exactly as set, with
 * plain getters and setters and no parsing or checks.
 */
package com.miletor.configurator.pojos;

public class MeasurementPacket {

    /**
     * All eight fields start null and stay null until their setter is called; the setters store
     * null and empty strings as given, so callers must check a value before converting it.
     */
    private String sensor0;
    private String sensor1;
    private String sensor2;
    private String sensor3;
    private String temperature;
    private String tilt;
    private String uid;
    private String volt;

    public String getSensor0() {
        return sensor0;
    }

    public String getSensor1() {
        return sensor1;
    }

    public String getSensor2() {
        return sensor2;
    }

    public String getSensor3() {
        return sensor3;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getTilt() {
        return tilt;
    }

    public String getUid() {
        return uid;
    }

    public String getVolt() {
        return volt;
    }

    public void setSensor0(String sensor0) {
        this.sensor0 = sensor0;
    }

    public void setSensor1(String sensor1) {
        this.sensor1 = sensor1;
    }

    public void setSensor2(String sensor2) {
        this.sensor2 = sensor2;
    }

    public void setSensor3(String sensor3) {
        this.sensor3 = sensor3;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setTilt(String tilt) {
        this.tilt = tilt;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVolt(String volt) {
        this.volt = volt;
    }
}
