// Stand-in for the scan service's Logger: d and e with a tag and any number of parts, joined, to android.util.Log.
package com.alipay.mobile.bqcscanservice;

import android.util.Log;

public class Logger {
    public static void d(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }

    public static void e(String tag, Object... parts) {
        Log.e(tag, join(parts));
    }

    private static String join(Object[] parts) {
        StringBuilder text = new StringBuilder();
        for (Object part : parts) {
            text.append(part);
        }
        return text.toString();
    }
}
