package com.milatro.otg.sdk;

import android.util.Log;

/** The SDK's log: each line to logcat under the tag HSLOG, frames as hex bytes. */
public class HSLOG {
    private static final String TAG = "HSLOG";

    public static void ADDLog(String msg) {
        Log.d(TAG, msg);
    }

    public static void ADDLog(String msg, byte[] data, int length) {
        StringBuilder line = new StringBuilder(msg);
        for (int i = 0; data != null && i < Math.min(length, data.length); i++) {
            line.append(String.format("%02X ", data[i]));
        }
        Log.d(TAG, line.toString());
    }
}
