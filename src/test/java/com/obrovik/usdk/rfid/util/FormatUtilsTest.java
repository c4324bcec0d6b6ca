/*
 * FormatUtils.format joins an operation label, picked by the first argument, with an outcome
 * picked by the second. For example, (-126, 16) gives "Write tag succeeded", while 64 adds a
 * reason after a colon. Unrecognised codes fall back to "Unknown operate" and "Unknown error".
 */
package com.obrovik.usdk.rfid.util;

import static org.junit.Assert.assertEquals;

import host.UniAppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormatUtilsTest {

    @Test
    public void formatJoinsTheLabelWithTheOutcome() throws Exception {
        UniAppHost.Host host = new UniAppHost.Host();
        String f = "com.obrovik.usdk.rfid.util.FormatUtils.format";
        assertEquals("Write tag succeeded", host.call(f + "(-126, 16)"));
        assertEquals("Get output power failed", host.call(f + "(119, 17)"));
        assertEquals("Lock tag failed: Access or password error", host.call(f + "(-125, 64)"));
        assertEquals("Set reader status failed: Kill password error", host.call(f + "(-96, 92)"));
        assertEquals("Unknown operate failed: Unknown error", host.call(f + "(-121, 20)"));
    }
}
