/*
 * Callbacks for text updates to the UI and log, raw command response bytes, service discovery, and
 * error or disconnect frames as byte lists.
 */
package com.miletor.configurator.interfaces;

import java.util.List;

public interface GattUpdateListener {
    void updateUI(String value);
    void updateLog(String value);
    void processCommandResponse(byte[] value);
    void serviceDiscovered();
    void errorCommandResponse(List<Byte> errorFrames);
    void disconnectReconnect(List<Byte> disconnectBytes);
    void disableReconnect(boolean dissable);
}
