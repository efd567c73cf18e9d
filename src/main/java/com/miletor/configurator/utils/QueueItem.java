/*
 * Pairs a type code with a GATT characteristic; a new item starts at type -1 with no
 * characteristic.
 */
package com.miletor.configurator.utils;

import android.bluetooth.BluetoothGattCharacteristic;

public class QueueItem {
    public int itemType;
    public BluetoothGattCharacteristic characteristic;

    public QueueItem() {
        itemType = -1;
        characteristic = null;
    }
}
