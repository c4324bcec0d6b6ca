package app.device.info;

import static org.junit.Assert.assertEquals;

import host.UniAppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdHelperTest {
    private UniAppHost.Host host;

    @Before
    public void setUp() throws Exception {
        host = new UniAppHost.Host();
        ShadowSystemProperties.override("ro.serialno", "VENDOR-SN");
        ShadowBuild.setSerial("BUILD-SN");
    }

    private Object call(String method) throws Exception {
        return host.call("app.device.info.DeviceIdHelper." + method);
    }

    @Test
    public void theBrandPicksTheIdSource() throws Exception {
        assertEquals("IDATA", call("getDeviceBrand()"));
        assertEquals("BUILD-SN", call("getCurrentDeviceId()"));
        ShadowBuild.setBrand("selderix");
        assertEquals("SELDERIX", call("getDeviceBrand()"));
        assertEquals("VENDOR-SN", call("getCurrentDeviceId()"));
        ShadowBuild.setBrand("Hyatta");
        assertEquals("HYATTA", call("getDeviceBrand()"));
        assertEquals("VENDOR-SN", call("getCurrentDeviceId()"));
        assertEquals("VENDOR-SN", call("getDeviceIdForBrand(\"HYATTA\")"));
    }

    @Test
    public void getDeviceIdForBrandFallsBackToTheSerial() throws Exception {
        assertEquals("VENDOR-SN", call("getDeviceIdForBrand(\"SELDERIX\")"));
        // HYATTA's SDK fails on this device; a brand is matched in its exact case; null throws inside
        assertEquals("BUILD-SN", call("getDeviceIdForBrand(\"HYATTA\")"));
        assertEquals("BUILD-SN", call("getDeviceIdForBrand(\"selderix\")"));
        assertEquals("BUILD-SN", call("getDeviceIdForBrand(null)"));
    }
}
