/*
 * Reads a device identifier in two steps. First, Build.BRAND is classified as SELDERIX, HYATTA or
 * the fallback IDATA. Then that vendor's SDK is asked for the ID, or the platform serial number
 * for the fallback. getCurrentDeviceId performs both steps, and getDeviceIdForBrand accepts a
 * brand chosen by the caller. Every exception path ends in getSerialNumber, which returns "-1"
 * when the serial cannot be read.
 */
package app.device.info;

import android.device.DeviceManager;
import android.os.Build;
import android.util.Log;

import com.hyatta.hdms.device.DeviceControlManager;

/**
 * Picks an ID source by Build.BRAND: the vendor SDK for SELDERIX or HYATTA, otherwise the platform
 * serial number.
 */
public class DeviceIdHelper {

    // 获取设备品牌
    public static String getDeviceBrand() {
        try {
            // Upper-casing makes the match case-insensitive, so a brand of "hyatta" returns
            // "HYATTA". Any other brand, or an exception, gives "IDATA".
            String brand = Build.BRAND.toUpperCase();
            switch (brand) {
                case "SELDERIX":
                case "HYATTA":
                    return brand;
                default:
                    return "IDATA";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "IDATA";
        }
    }

    // 根据品牌获取设备ID
    public static String getDeviceIdForBrand(String brand) {
        try {
            // A null brand makes the string switch throw, which is caught, so the result falls
            // back to the serial number.
            switch (brand) {
                case "SELDERIX":
                    DeviceManager deviceManager = new DeviceManager();
                    return deviceManager.getDeviceId();

                case "HYATTA":
                    DeviceControlManager controlManager = new DeviceControlManager();
                    return controlManager.getDeviceSN();

                default: // IDATA or 其他品牌
                    return getSerialNumber();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return getSerialNumber();
        }
    }

    // 获取当前设备的唯一ID
    public static String getCurrentDeviceId() {
        // Gives the same result as getDeviceIdForBrand(getDeviceBrand()).
        try {
            String brand = getDeviceBrand();
            switch (brand) {
                case "SELDERIX":
                    DeviceManager deviceManager = new DeviceManager();
                    return deviceManager.getDeviceId();

                case "HYATTA":
                    DeviceControlManager controlManager = new DeviceControlManager();
                    return controlManager.getDeviceSN();

                default: // IDATA 或其他品牌
                    return getSerialNumber();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return getSerialNumber();
        }
    }

    public static String getSerialNumber() {
        String serial = "-1";
        try {
            // Below Android O the static Build.SERIAL field is read. From O on, Build.getSerial()
            // is used, which throws SecurityException without phone-state permission, leaving
            // serial at "-1".
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                serial = Build.SERIAL;
            } else {
                serial = Build.getSerial(); // Android 8.0+ 需要该方法
            }
        } catch (Exception e) {
            Log.e("TAG", "请检查 READ_PHONE_STATE 权限");
        }
        return serial;
    }

}
