package com.miletor.configurator.utils;

/**
 * GATT names of the sensor's serial link.
 */
public class GattAttributes {

    /**
     * FIFO characteristic of the u-blox serial port service, in lower case as UUID.toString()
     * gives it. The app reads and writes the sensor's text protocol through it.
     */
    public static final String UUID_CHARACTERISTIC_FIFO = "2456e1b9-26e2-8f83-e744-f34f01e9d703";
}
