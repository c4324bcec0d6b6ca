package sora.plugin.dcloud.talrovik_rfid;

import android.util.Log;

/**
 * Shared logger; all plugin messages use the one TalrovikRFID tag.
 */
class L {

    private static final String TAG = "TalrovikRFID";

    public static void d(String msg) {
        Log.v(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

}
