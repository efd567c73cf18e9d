/*
 * Callback that passes a GATT characteristic together with the bytes to send for it.
 */
package com.miletor.configurator.interfaces;

import android.bluetooth.BluetoothGattCharacteristic;

public interface IChatInteractionListener {
    void onSendMessage(BluetoothGattCharacteristic characteristic, byte[] value);
}
