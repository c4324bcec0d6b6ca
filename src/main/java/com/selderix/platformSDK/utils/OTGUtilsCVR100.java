package com.selderix.platformSDK.utils;

import com.obrovik.usdk.util.OtgUtils;

/**
 * Powers the ID-card reader through its GPIO enable nodes, written as HsSerialPortSDK's set53CGPIOEnabled writes them:
 * the same POGO 5V and OTG enable nodes that OtgUtils writes for the RFID module, under the gpio.root setting.
 */
public class OTGUtilsCVR100 {

    /** Writes "1" (on) or "0" (off) to both nodes; true when both were written. */
    public static boolean set53GPIOEnabled(boolean enable) {
        return OtgUtils.set53GPIOEnabled(enable);
    }
}
