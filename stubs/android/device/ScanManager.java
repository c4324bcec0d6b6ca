// Stand-in for the platform's barcode scanner service (android.device.ScanManager). The device has one scanner, so
// every ScanManager shares its state: int and string parameters by id, as the scanner keeps them. The trigger mode
// (Triggering ordinal), the output mode (0 broadcast intent, 1 keyboard text) and whether it is decoding (0 or 1)
// are int parameters too, under the ids TRIGGER, OUTPUT and DECODING, so they read back like any other.
package android.device;

import android.device.scanner.configuration.Triggering;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ScanManager {
    public static final int TRIGGER = 1, OUTPUT = 2, DECODING = 3;
    private static final Map<Integer, Integer> INTS = new ConcurrentHashMap<>();
    private static final Map<Integer, String> STRINGS = new ConcurrentHashMap<>();

    public void setTriggerMode(Triggering mode) {
        INTS.put(TRIGGER, mode.ordinal());
    }

    /** Only the two output modes the scanner has are taken. */
    public boolean switchOutputMode(int mode) {
        if (mode != 0 && mode != 1) {
            return false;
        }
        INTS.put(OUTPUT, mode);
        return true;
    }

    public boolean startDecode() {
        INTS.put(DECODING, 1);
        return true;
    }

    public boolean stopDecode() {
        INTS.put(DECODING, 0);
        return true;
    }

    /** 0 when each id got its value, -1 (nothing set) when the two arrays don't pair up. */
    public int setParameterInts(int[] ids, int[] values) {
        if (ids == null || values == null || ids.length != values.length) {
            return -1;
        }
        for (int i = 0; i < ids.length; i++) {
            INTS.put(ids[i], values[i]);
        }
        return 0;
    }

    /** The value of each id; -1 for an id never set. */
    public int[] getParameterInts(int[] ids) {
        int[] values = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            Integer value = INTS.get(ids[i]);
            values[i] = value == null ? -1 : value;
        }
        return values;
    }

    public boolean setParameterString(int[] ids, String[] values) {
        if (ids == null || values == null || ids.length != values.length) {
            return false;
        }
        for (int i = 0; i < ids.length; i++) {
            STRINGS.put(ids[i], values[i]);
        }
        return true;
    }

    /** The value of each id; "" for an id never set. */
    public String[] getParameterString(int[] ids) {
        String[] values = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            values[i] = STRINGS.getOrDefault(ids[i], "");
        }
        return values;
    }
}
