/*
 * Receives press and release events, each carrying an integer key code.
 */
package com.ixrarel.r6rfidservice.callback;

public interface KeyEventCallback {
    public void onKeyDown(int vKey);

    public void onKeyUp(int vKey);
}
