/*
 * Wraps android.util.Log so that one static switch, on by default, can silence all output. While
 * it is off, each method logs nothing and returns -1 instead of Log's result.
 */
package com.ixrarel.r6rfidservice.utils;

import android.util.Log;

/**
 * 打印日志 工具类
 */
public class LogUtils {

    /**
     * Process-wide flag read by all five log methods; setIsDebug changes it for every caller.
     */
    private static boolean isDebug = true;

    public static void setIsDebug(boolean isDebug) {
        LogUtils.isDebug = isDebug;
    }

    public static int v(String tag, String msg) {
        if (isDebug) {
            return Log.v(tag, msg);
        }
        return -1;

    }

    public static int d(String tag, String msg) {
        if (isDebug) {
            return Log.d(tag, msg);
        }
        return -1;
    }

    public static int i(String tag, String msg) {
        if (isDebug) {
            return Log.i(tag, msg);
        }
        return -1;

    }

    public static int w(String tag, String msg) {
        if (isDebug) {
            return Log.w(tag, msg);
        }
        return -1;

    }

    public static int e(String tag, String msg) {
        if (isDebug) {
            return Log.e(tag, msg);
        }
        return -1;
    }

}
