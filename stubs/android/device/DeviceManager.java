// Stand-in for the platform's device manager service (android.device.DeviceManager): it answers the device's serial
// number, which the device keeps in its ro.serialno system property (the host example sets one).
package android.device;

import android.os.SystemProperties;

public class DeviceManager {
    public String getDeviceId() {
        return SystemProperties.get("ro.serialno");
    }
}
