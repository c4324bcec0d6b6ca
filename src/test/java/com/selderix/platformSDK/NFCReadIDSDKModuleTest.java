/*
 * Tests NFCReadIDSDKModule's page lifecycle with Robolectric's NFC shadow. registerCallbackDatas
 * in setUp registers a callback whose deliveries are counted below. onLoad creates the reader,
 * onShow enters reader mode, and onHide and onUnload stop reading. NfcCard.lay presents a card,
 * and results arrive later on their own, so fired polls for them.
 */
package com.selderix.platformSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.nfc.NfcAdapter;

import com.alibaba.fastjson.JSONObject;

import host.NfcCard;
import host.UniAppHost;

import licence.LicenceServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNfcAdapter;

@RunWith(RobolectricTestRunner.class)
public class NFCReadIDSDKModuleTest {
    private UniAppHost.Host host;

    @Before
    public void setUp() throws Exception {
        host = new UniAppHost.Host();
        host.call("NFCReadIDSDKModule.registerCallbackDatas(callback)");
    }

    /**
     * Polls up to 100 × 50 ms, that is 5 s, for n deliveries. It then requires exactly n, so an
     * extra delivery also fails the test. Returns the data of the nth.
     */
    private JSONObject fired(int n) {
        for (int t = 0; t < 100 && host.fired.size() < n; t++) {
            host.waitMs(50);
        }
        assertEquals(n, host.fired.size());
        return (JSONObject) host.fired.get(n - 1).data;
    }

    @Test
    public void onLoadCreatesTheReader() throws Exception {
        host.call("NFCReadIDSDKModule.onLoad(callback)");
        assertEquals(0, fired(1).get("code"));
    }

    @Test
    public void aCardIsRefusedByTheLicenceServerOrFailsWithoutIt() throws Exception {
        host.call("NFCReadIDSDKModule.onLoad(callback)");
        host.call("NFCReadIDSDKModule.onShow(callback)");
        NfcCard.lay("5A3C19E2");
        // The result is the second delivery, a keepAlive with callback 1. While the licence server
        // runs, the card is refused with -302; once it stops, the same card gives -2.
        assertEquals(-302, fired(2).get("code"));
        assertEquals("keepAlive", host.fired.get(1).kind);
        assertEquals(1, host.fired.get(1).callback);

        LicenceServer.stop();
        NfcCard.lay("5A3C19E2");
        assertEquals(-2, fired(3).get("code"));
    }

    @Test
    public void onShowWithNfcOffOrMissing() throws Exception {
        shadowOf(NfcAdapter.getDefaultAdapter(host.activity)).setEnabled(false);
        host.call("NFCReadIDSDKModule.onShow(callback)");
        // NFC switched off gives -4. With no NFC hardware, the result is -3.
        assertEquals(-4, fired(1).get("code"));
        ShadowNfcAdapter.setNfcHardwareExists(false);
        host.call("NFCReadIDSDKModule.onShow(callback)");
        assertEquals(-3, fired(2).get("code"));
    }

    @Test
    public void noCardIsReadBeforeOnLoadAfterOnHideOrAfterOnUnload() throws Exception {
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(host.activity));
        host.call("NFCReadIDSDKModule.onShow(callback)");
        NfcCard.lay("5A3C19E2");
        host.call("NFCReadIDSDKModule.onLoad(callback)");
        host.call("NFCReadIDSDKModule.onHide()");
        assertFalse(nfc.isInReaderMode());
        NfcCard.lay("5A3C19E2");
        host.call("NFCReadIDSDKModule.onShow(callback)");
        assertTrue(nfc.isInReaderMode());
        host.call("NFCReadIDSDKModule.onUnload()");
        NfcCard.lay("5A3C19E2");
        host.waitMs(500);
        // Only one delivery arrives in total, so none of the three laid cards produces a result.
        assertEquals(1, host.fired.size());
    }
}
