package com.selderix.platformSDK.utils;

import android.util.Log;

/**
 * Error-level logging for the platform SDK modules.
 */
public class LogHelper {
    private static final String TAG = "PlatformSDK";

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
