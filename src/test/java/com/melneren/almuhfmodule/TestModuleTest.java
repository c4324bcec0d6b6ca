/*
 * Calls TestModule through the host's one-line call syntax. A plain call hands back the method's
 * result, and a call given callback records one delivery in host.fired. A call to hashCode is
 * refused with IllegalAccessException instead of being run.
 */
package com.melneren.almuhfmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import host.UniAppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestModuleTest {

    @Test
    public void addReturnsTheSum() throws Exception {
        assertEquals(5, new UniAppHost.Host().call("TestModule.add(2, 3)"));
    }

    @Test
    public void addCallbackHandsTheSumToTheCallback() throws Exception {
        UniAppHost.Host host = new UniAppHost.Host();
        host.call("TestModule.addCallback(3, 4, callback)");
        // There must be exactly one delivery, of kind invoke, carrying 3 + 4.
        assertEquals(1, host.fired.size());
        assertEquals("invoke", host.fired.get(0).kind);
        assertEquals(7, host.fired.get(0).data);
    }

    @Test
    public void aMethodWithoutTheAnnotationIsRefused() throws Exception {
        assertThrows(IllegalAccessException.class, () -> new UniAppHost.Host().call("TestModule.hashCode()"));
    }
}
