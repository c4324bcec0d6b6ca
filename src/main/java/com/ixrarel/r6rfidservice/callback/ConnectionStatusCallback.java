/*
 * Receives a connection state change together with the Bluetooth device it concerns.
 */
package com.ixrarel.r6rfidservice.callback;

import android.bluetooth.BluetoothDevice;

import com.ixrarel.r6rfidservice.utils.ConnectionStatus;

public interface ConnectionStatusCallback {
    public void getStatus(ConnectionStatus connectionStatus, BluetoothDevice bluetoothDevice);
}
