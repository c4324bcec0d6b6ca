package com.selderix.platformSDK.utils;

import java.util.HashMap;
import java.util.Map;

/** The text DT50ReadIDSDKModule reports beside each result code. */
public class ReadIDStatus {
    private static final Map<Integer, String> MSG = new HashMap<>();

    static {
        MSG.put(0, "success.");
        MSG.put(-1, "the photo folder could not be prepared.");
        MSG.put(-3, "the reader could not be powered (GPIO not written).");
        MSG.put(-4, "the serial port is not open: call PowerOn with the reader's port and baud rate.");
        MSG.put(-5, "auto reading is running: stop it before a single read.");
        MSG.put(-6, "the serial port name is empty.");
        MSG.put(-7, "no card found on the reader.");
        MSG.put(-8, "reading the card failed.");
        MSG.put(-9, "no card found on the reader (auto reading).");
    }

    public static String getMapMsg(int code) {
        String msg = MSG.get(code);
        return msg != null ? msg : "unknown code " + code + ".";
    }
}
