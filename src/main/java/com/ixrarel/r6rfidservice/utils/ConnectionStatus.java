/*
 * Names the three connection states that ConnectionStatusCallback reports with each device.
 */
package com.ixrarel.r6rfidservice.utils;

public enum ConnectionStatus {
    CONNECTED,
    DISCONNECTED,
    CONNECTING
}
