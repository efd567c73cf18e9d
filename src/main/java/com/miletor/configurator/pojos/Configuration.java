package com.miletor.configurator.pojos;

/**
 * Device configuration values. Strings default to "" and numbers to 0, except network, which
 * defaults to -1.
 */
public class Configuration {

    String sensor_id = "";
    int tilt_treshlod = 0;
    int temperature_treshlod = 0;
    String measurement_times = "";
    String gateway = "";
    String nbiotOperator = "";
    String nbiotApn = "";
    String gprsApn = "";
    int wakeupInterval = 0;
    /**
     * -1 is the default before a network is chosen.
     */
    int network = -1;

    /**
     * @return the gateway
     */
    public String getGateway() {
        return gateway;
    }

    /**
     * @return the gprsApn
     */
    public String getGprsApn() {
        return gprsApn;
    }

    /**
     * @return the measurement_times
     */
    public String getMeasurement_times() {
        return measurement_times;
    }

    /**
     * @return the nbiotApn
     */
    public String getNbiotApn() {
        return nbiotApn;
    }

    /**
     * @return the nbiotOperator
     */
    public String getNbiotOperator() {
        return nbiotOperator;
    }

    /**
     * @return the network
     */
    public int getNetwork() {
        return network;
    }

    /**
     * @return the sensor_id
     */
    public String getSensor_id() {
        return sensor_id;
    }

    /**
     * @return the temperature_treshlod
     */
    public int getTemperature_treshlod() {
        return temperature_treshlod;
    }

    /**
     * @return the tilt_treshlod
     */
    public int getTilt_treshlod() {
        return tilt_treshlod;
    }

    /**
     * @return the wakeupInterval
     */
    public int getWakeupInterval() {
        return wakeupInterval;
    }

    /**
     * @param gateway the gateway to set
     */
    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    /**
     * @param gprsApn the gprsApn to set
     */
    public void setGprsApn(String gprsApn) {
        this.gprsApn = gprsApn;
    }

    /**
     * @param measurement_times the measurement_times to set
     */
    public void setMeasurement_times(String measurement_times) {
        this.measurement_times = measurement_times;
    }

    /**
     * @param nbiotApn the nbiotApn to set
     */
    public void setNbiotApn(String nbiotApn) {
        this.nbiotApn = nbiotApn;
    }

    /**
     * @param nbiotOperator the nbiotOperator to set
     */
    public void setNbiotOperator(String nbiotOperator) {
        this.nbiotOperator = nbiotOperator;
    }

    /**
     * @param network the network to set
     */
    public void setNetwork(int network) {
        this.network = network;
    }

    /**
     * @param sensor_id the sensor_id to set
     */
    public void setSensor_id(String sensor_id) {
        this.sensor_id = sensor_id;
    }

    /**
     * @param temperature_treshlod the temperature_treshlod to set
     */
    public void setTemperature_treshlod(int temperature_treshlod) {
        this.temperature_treshlod = temperature_treshlod;
    }

    /**
     * @param tilt_treshlod the tilt_treshlod to set
     */
    public void setTilt_treshlod(int tilt_treshlod) {
        this.tilt_treshlod = tilt_treshlod;
    }

    /**
     * @param wakeupInterval the wakeupInterval to set
     */
    public void setWakeupInterval(int wakeupInterval) {
        this.wakeupInterval = wakeupInterval;
    }
}
