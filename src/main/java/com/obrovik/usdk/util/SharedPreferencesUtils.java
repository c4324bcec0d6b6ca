/*
 * Reads and writes boolean flags in the context's default shared preferences. putBoolean uses
 * apply, so later reads see the value at once while the write to disk happens in the background.
 */
package com.obrovik.usdk.util;

import android.content.Context;
import android.preference.PreferenceManager;

/** Flags kept in the app's default preferences. */
public class SharedPreferencesUtils {
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
