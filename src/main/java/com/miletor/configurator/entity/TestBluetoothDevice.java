/*
 * Holds one scanned Bluetooth device together with its raw scan record and two flags, one for
 * whether data was sent and one for whether it was selected for sending, plus an optional
 * timestamp.
 */
package com.miletor.configurator.entity;

import android.bluetooth.BluetoothDevice;

import java.util.Date;

public class TestBluetoothDevice {
	
	private BluetoothDevice bluetoothDevice;
	private byte[] scanRecord;
	private boolean isSendedData = false;
	/**
	 * The constructor does not set this, so it starts false for every new instance.
	 */
	private boolean isSelectedSendData = false;
	
	/**
	 * Stays null until setCurrentTime is called.
	 */
	private Date currentTime;
	
	public TestBluetoothDevice(BluetoothDevice bluetoothDevice, byte[] scanRecord, boolean isSendedData) {
		super();
		this.bluetoothDevice = bluetoothDevice;
		// The array reference is kept as passed; no copy is made here.
		this.scanRecord = scanRecord;
		this.isSendedData = isSendedData;
	}

	public BluetoothDevice getBluetoothDevice() {
		return bluetoothDevice;
	}

	public Date getCurrentTime() {
		return currentTime;
	}

	public byte[] getScanRecord() {
		return scanRecord;
	}

	public boolean isSelectedSendData() {
		return isSelectedSendData;
	}

	public boolean isSendedData() {
		return isSendedData;
	}

	public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
		this.bluetoothDevice = bluetoothDevice;
	}

	public void setCurrentTime(Date currentTime) {
		this.currentTime = currentTime;
	}

	public void setScanRecord(byte[] scanRecord) {
		this.scanRecord = scanRecord;
	}

	public void setSelectedSendData(boolean isSelectedSendData) {
		this.isSelectedSendData = isSelectedSendData;
	}

	public void setSendedData(boolean isSendedData) {
		this.isSendedData = isSendedData;
	}
}
