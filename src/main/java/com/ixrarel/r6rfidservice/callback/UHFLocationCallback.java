/*
 * Receives a single integer location reading on each call.
 */
package com.ixrarel.r6rfidservice.callback;

public interface UHFLocationCallback {
    void getLocationValue(int value);
}
