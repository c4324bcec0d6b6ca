/*
 * Sends each message to logcat at verbose level under the caller's tag.
 */
package com.obrovik.usdk.util;

import android.util.Log;

public class LogUtils {
    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
