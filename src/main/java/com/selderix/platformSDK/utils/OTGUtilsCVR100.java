package com.selderix.platformSDK.utils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Powers the ID-card reader through its GPIO enable nodes, written as HsSerialPortSDK's set53CGPIOEnabled writes them.
 * The gpio.root setting, empty on a device, is put before the node paths.
 */
public class OTGUtilsCVR100 {
    private static final String NODES = "/sys/devices/soc/soc:sectrl/ugp_ctrl/";

    /** Writes "1" (on) or "0" (off) to both nodes; true when both were written. */
    public static boolean set53GPIOEnabled(boolean enable) {
        String root = System.getProperty("gpio.root", "") + NODES;
        String value = enable ? "1" : "0";
        return setNode(root + "gp_pogo_5v_ctrl/enable", value) & setNode(root + "gp_otg_en_ctrl/enable", value);
    }

    private static boolean setNode(String path, String value) {
        try (FileOutputStream fos = new FileOutputStream(path)) {
            fos.write(value.getBytes());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
