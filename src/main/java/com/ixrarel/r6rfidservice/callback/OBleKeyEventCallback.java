/*
 * Receives key press and release notifications, each with an integer key code.
 */
package com.ixrarel.r6rfidservice.callback;

public interface OBleKeyEventCallback {
    public void onKeyDown(int vKey);

    public void onKeyUp(int vKey);
}
