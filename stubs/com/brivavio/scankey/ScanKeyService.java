// Stand-in for the handheld's scan-key service: callbacks registered for a list of key codes hear those keys go
// down and up. press(keyCode) is the physical event: a scan key pressed and let go (the host example calls it as
// com.brivavio.scankey.ScanKeyService.press(249)).
package com.brivavio.scankey;

import android.os.RemoteException;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ScanKeyService {
    private static ScanKeyService instance;
    private final Map<IKeyEventCallback, Set<Integer>> callbacks = new LinkedHashMap<>();

    public static synchronized ScanKeyService getInstance() {
        if (instance == null) {
            instance = new ScanKeyService();
        }
        return instance;
    }

    /** The device is switched off and on: no callback registered. */
    public static synchronized void reset() {
        instance = null;
    }

    /** keyCodes: the codes to hear, as "248,249,250". */
    public synchronized void registerCallback(IKeyEventCallback callback, String keyCodes) {
        Set<Integer> codes = new HashSet<>();
        for (String code : keyCodes.split(",")) {
            codes.add(Integer.parseInt(code.trim()));
        }
        callbacks.put(callback, codes);
    }

    public synchronized void unregisterCallback(IKeyEventCallback callback) {
        callbacks.remove(callback);
    }

    /** A key pressed and let go: each callback registered for its code hears key down, then key up. */
    public static void press(int keyCode) throws RemoteException {
        ScanKeyService service = getInstance();
        Map<IKeyEventCallback, Set<Integer>> now;
        synchronized (service) {
            now = new LinkedHashMap<>(service.callbacks);
        }
        for (Map.Entry<IKeyEventCallback, Set<Integer>> e : now.entrySet()) {
            if (e.getValue().contains(keyCode)) {
                e.getKey().onKeyDown(keyCode);
                e.getKey().onKeyUp(keyCode);
            }
        }
    }
}
