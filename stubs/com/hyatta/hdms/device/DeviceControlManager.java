// Stand-in for HYATTA's device management (HDMS) SDK. Its service runs only on HYATTA devices (Build.BRAND in any
// letter case): there it answers the device's serial number (its ro.serialno system property); elsewhere the call
// fails, as it does without the service.
package com.hyatta.hdms.device;

import android.os.Build;
import android.os.SystemProperties;

public class DeviceControlManager {
    public String getDeviceSN() {
        if (!"HYATTA".equalsIgnoreCase(Build.BRAND)) {
            throw new IllegalStateException("HDMS service not found");
        }
        return SystemProperties.get("ro.serialno");
    }
}
