/*
 * Receives each found Bluetooth device with its signal strength and scan record.
 */
package com.ixrarel.r6rfidservice.callback;

import android.bluetooth.BluetoothDevice;

public interface ScanBTCallback {
    public void getDevices(BluetoothDevice device, int rssi, byte[] scanRecord);
}
