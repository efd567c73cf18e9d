/*
 * Holds a set of settings: operator and APN strings, a network number, gateway and sensor id,
 * measurement times and two thresholds, with plain accessors and no checks.
 */
package com.miletor.configurator.pojos;

public class TemplateInitialPojo {

    /**
     * The three operator and APN strings start empty and network starts at -1, while gateway,
     * sensor_id and measurement_times start null and both thresholds start at 0. Unlike the
     * preference packets, every setter here stores null as given, so an empty default can later
     * become null.
     */
    String nbiotOperator = "";
    String nbiotApn = "";
    String gprsApn = "";
    int network = -1;
    String gateway;
    String sensor_id;
    String measurement_times;
    int tilt_treshlod;
    int temperature_treshlod;

    public String getGateway() {
        return gateway;
    }

    public String getGprsApn() {
        return gprsApn;
    }

    public String getMeasurement_times() {
        return measurement_times;
    }

    public String getNbiotApn() {
        return nbiotApn;
    }

    public String getNbiotOperator() {
        return nbiotOperator;
    }

    public int getNetwork() {
        return network;
    }

    public String getSensor_id() {
        return sensor_id;
    }

    public int getTemperature_treshlod() {
        return temperature_treshlod;
    }

    public int getTilt_treshlod() {
        return tilt_treshlod;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public void setGprsApn(String gprsApn) {
        this.gprsApn = gprsApn;
    }

    public void setMeasurement_times(String measurement_times) {
        this.measurement_times = measurement_times;
    }

    public void setNbiotApn(String nbiotApn) {
        this.nbiotApn = nbiotApn;
    }

    public void setNbiotOperator(String nbiotOperator) {
        this.nbiotOperator = nbiotOperator;
    }

    public void setNetwork(int network) {
        this.network = network;
    }

    public void setSensor_id(String sensor_id) {
        this.sensor_id = sensor_id;
    }

    public void setTemperature_treshlod(int temperature_treshlod) {
        this.temperature_treshlod = temperature_treshlod;
    }

    public void setTilt_treshlod(int tilt_treshlod) {
        this.tilt_treshlod = tilt_treshlod;
    }
}
