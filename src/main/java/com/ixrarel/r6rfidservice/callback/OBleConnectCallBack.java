/*
 * Receives a connection outcome as a result string and integer status.
 */
package com.ixrarel.r6rfidservice.callback;

public interface OBleConnectCallBack {
    public void getStatus(String result, int status);
}
