package com.obrovik.usdk.util;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Powers the reader module on and off through the POGO 5V and OTG enable GPIO nodes. The node paths
 * are prefixed with the `gpio.root` setting (empty: the device's own sysfs paths).
 */
public class OtgUtils {
    private static final String POGO_5V = "/sys/devices/soc/soc:sectrl/ugp_ctrl/gp_pogo_5v_ctrl/enable";
    private static final String OTG_EN = "/sys/devices/soc/soc:sectrl/ugp_ctrl/gp_otg_en_ctrl/enable";

    /** Writes "1" or "0" to both nodes, in the same order either way; true when both were written. */
    public static boolean set53GPIOEnabled(boolean enable) {
        String value = enable ? "1" : "0";
        boolean pogo = writeNode(POGO_5V, value);
        boolean otg = writeNode(OTG_EN, value);
        return pogo && otg;
    }

    private static boolean writeNode(String path, String value) {
        try (FileOutputStream fos = new FileOutputStream(System.getProperty("gpio.root", "") + path)) {
            fos.write(value.getBytes());
            return true;
        } catch (IOException e) {
            LogUtils.v("OtgUtils", "write " + path + ": " + e.getMessage());
            return false;
        }
    }
}
