// Stand-in for the handheld's system helper: the device's serial number, as the device keeps it.
package com.brivavio.misc;

public class Misc {
    private static final String SERIAL = "BV2026UHF0001";

    public String getSN() {
        return SERIAL;
    }
}
