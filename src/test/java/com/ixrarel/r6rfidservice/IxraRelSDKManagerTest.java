/*
 * Calls IxraRelSDKManager directly as a Java caller would, covering callback registration,
 * out-parameter reads, block permalock and update and barcode byte rules. setUp clears the
 * singleton's static instance and reloads TagField, then gets a manager bound to a new host's
 * activity. The pass helper advances the main looper; the results show that the manager answers -2
 * until the looper has run once, and -1 after that while unconnected. The ready helper idles,
 * connects to the default address, waits 400 ms and requires both powerOn and init.
 */
package com.ixrarel.r6rfidservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixrarel.r6rfidservice.callback.OBleConnectCallBack;
import com.ixrarel.r6rfidservice.callback.OBleKeyEventCallback;
import com.ixrarel.r6rfidservice.service.R6RfidService;

import host.UniAppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rfidsim.TagField;

/** The manager's calls that HikRFID does not reach, as a Java caller makes them, against the R6 service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IxraRelSDKManagerTest {
    private IxraRelSDKManager sdk;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(IxraRelSDKManager.class, "instance", null);
        TagField.reload();
        // getInstance is bound to the activity of a host that is created here and not kept.
        sdk = IxraRelSDKManager.getInstance(new UniAppHost.Host().activity);
    }

    private void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void ready() {
        // Without this first idle, calls answer -2 instead of acting on the connection.
        pass(0);
        sdk.connect("C4:7F:51:0A:12:34");
        pass(400);
        assertTrue(sdk.powerOn() && sdk.init());
    }

    @Test
    public void bleCallbacksAreKeptLocallyAndReplaced() throws Exception {
        // Each registration returns 0 right away, even before a connection. The second replaces
        // the first, so no "first" entry ever appears.
        assertEquals(0, sdk.setBleConnectStatusCallBack((address, status) -> events.add("first " + status)));
        OBleConnectCallBack second = (address, status) -> events.add(address + " " + status);
        assertEquals(0, sdk.setBleConnectStatusCallBack(second));
        assertEquals(0, sdk.setBleKeyEventCallback(new OBleKeyEventCallback() {
            @Override
            public void onKeyDown(int vKey) {
                events.add("down " + vKey);
            }

            @Override
            public void onKeyUp(int vKey) {
                events.add("up " + vKey);
            }
        }));
        ready();
        R6RfidService.pressKey(7);
        pass(0);
        // The status values come from the connect in ready and are reported with the address; the
        // key callback gets the down and up events for code 7 in that order.
        assertEquals("[C4:7F:51:0A:12:34 2, C4:7F:51:0A:12:34 0, down 7, up 7]", events.toString());
    }

    @Test
    public void readTagsAndPowerMapRules() {
        List<Map<String, String>> tags = new ArrayList<>();
        Map<String, Integer> power = new HashMap<>();
        // The return codes follow a ladder: -2 before the first looper pass, -1 when not connected
        // (and "power" is then set to -1), -3 for a null out-parameter once connected, and 0 on
        // success.
        assertEquals(-2, sdk.readTags(3, 0, 1, "", tags));
        assertEquals(-2, sdk.getPower(power));
        pass(0);
        assertEquals(-1, sdk.readTags(3, 0, 1, "", tags));
        assertEquals(-1, sdk.getPower(power));
        assertEquals(-1, (int) power.get("power"));
        ready();
        assertEquals(-3, sdk.readTags(3, 0, 1, "", null));
        assertEquals(-3, sdk.getPower(null));
        assertEquals(0, sdk.readTags(3, 0, 1, "", tags));
        // Each entry maps a TID, as readTagTids reports it, to one word read from bank 3 word 0.
        assertEquals("[{E28011052000720A1B2C3D4E=0011}, {E2003412013AF0000A1B2C3D=0000}]", tags.toString());
        assertEquals(0, sdk.getPower(power));
        assertEquals(30, (int) power.get("power"));
    }

    @Test
    public void userModeExAndGen2AndQtReadBack() {
        int[] match = new int[1], epcLen = new int[1], userStart = new int[1], userLen = new int[1];
        pass(0);
        // Before connecting, the Ex getter gives -1 and getGen2 gives null.
        assertEquals(-1, sdk.getEPCAndTIDUserModeEx(match, epcLen, userStart, userLen));
        assertNull(sdk.getGen2());
        ready();
        assertTrue(sdk.setEPCAndTIDUserModeEx(1, 6, 2, 3, 4));
        assertEquals(0, sdk.getEPCAndTIDUserModeEx(match, epcLen, userStart, userLen));
        // Four of the five setter arguments come back: 1, 6, 2 and 4; the value 3 is not among the
        // out-parameters.
        assertArrayEquals(new int[]{1, 6, 2, 4}, new int[]{match[0], epcLen[0], userStart[0], userLen[0]});
        // An out-array of length 0 is refused with -1 instead of being written.
        assertEquals(-1, sdk.getEPCAndTIDUserModeEx(match, epcLen, userStart, new int[0]));
        // The user data starts at word 2 and runs 4 words, which is 16 hex digits beginning after
        // the 00112233 that inventory shows at words 0 to 1.
        assertEquals("E28011052000|445566778899AABB", sdk.inventorySingleTag().getTid() + "|" + sdk.inventorySingleTag().getUser());
        assertTrue(sdk.setGen2(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14));
        assertEquals(14, sdk.getGen2()[13]);
        // A negative first value is refused, and getGen2 returns the 14 values set earlier.
        assertFalse(sdk.setGen2(-1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14));
        assertArrayEquals(new int[]{0}, sdk.getQTPara());
        assertTrue(sdk.setQTPara(true));
        assertArrayEquals(new int[]{1}, sdk.getQTPara());
    }

    @Test
    public void blockPermalockNeedsThePasswordAndKeepsOtherWords() {
        ready();
        sdk.setFilter(1, 32, 16, "E200");
        // The filter picks EPC1, and this write sets the password that the permalock needs.
        assertTrue(sdk.writeData("E2000017221101441890ABCD", 0, 2, 2, "12345678"));
        // A wrong password, or bank 2, is refused.
        assertFalse(sdk.uhfBlockPermalock("11111111", 3, 0, 0, "", 0, 0, 0, 2, new byte[]{(byte) 0x80}));
        assertFalse(sdk.uhfBlockPermalock("12345678", 2, 0, 0, "", 0, 0, 0, 2, new byte[]{(byte) 0x80}));
        assertTrue(sdk.uhfBlockPermalock("12345678", 3, 0, 1, "", 0, 0, 0, 2, new byte[]{(byte) 0x80}));
        // After the permalock, word 1 of bank 3 refuses writes, while words 0 and 2 still accept
        // them.
        assertFalse(sdk.writeData("E2000017221101441890ABCD", 3, 1, 1, "AAAA"));
        assertTrue(sdk.writeData("E2000017221101441890ABCD", 3, 2, 1, "AAAA"));
        assertTrue(sdk.writeData("E2000017221101441890ABCD", 3, 0, 1, "AAAA"));
    }

    @Test
    public void updatingAndBarcodeBytesRules() {
        pass(0);
        // Before connecting, the barcode bytes are null; afterwards they are the UTF-8 bytes of
        // the shown code.
        assertNull(sdk.scanBarcodeToBytes());
        ready();
        R6RfidService.showBarcode("4006381333931");
        assertArrayEquals("4006381333931".getBytes(StandardCharsets.UTF_8), sdk.scanBarcodeToBytes());
        // uhfUpdating succeeds only between uhfStartUpdate and uhfStopUpdate, which themselves
        // follow uhfJump2Boot, and only with a non-empty chunk.
        assertFalse(sdk.uhfUpdating(new byte[]{1, 2}));
        assertTrue(sdk.uhfJump2Boot() && sdk.uhfStartUpdate());
        assertFalse(sdk.uhfUpdating(new byte[0]));
        assertTrue(sdk.uhfUpdating(new byte[]{1, 2}));
        assertTrue(sdk.uhfStopUpdate());
        assertFalse(sdk.uhfUpdating(new byte[]{1, 2}));
    }
}
