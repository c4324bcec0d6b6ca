/*
 * Tests RFIDRoyalRayImpl against the tags held in TagField. setUp reloads TagField, builds the
 * impl and registers two callbacks that append readable strings to events. It then connects and
 * clears events, so each test sees only what its own commands produce. Command results arrive as
 * "CMD STATUS" hex pairs, and ISO 6B results carry a "6b" prefix. The helpers read those strings
 * back: the newest one, the newest status of one command, or the tags seen by a short inventory.
 */
package com.obrovik.usdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obrovik.usdk.rfid.aidl.IRfidCallback;
import com.obrovik.usdk.rfid.aidl.ITag6BCallback;
import com.obrovik.usdk.rfid.aidl.RfidDate;
import com.rfid.trans.ReaderHelp;

import host.UniAppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rfidsim.TagField;

/** RFIDRoyalRayImpl's calls for Java callers, on the reader module stand-in over the default tags file. */
@RunWith(RobolectricTestRunner.class)
public class RFIDRoyalRayImplTest {
    private static final String EPC = "E2000017221101441890ABCD";
    private static final byte[] ZERO = new byte[4];
    /**
     * Callbacks can arrive while an inventory is still running, after the test thread has moved
     * on, so the list is synchronized.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Holds the last RfidDate passed to refreshSetting. It is volatile because that call can come
     * from a thread other than the test's.
     */
    private volatile RfidDate setting;
    private RFIDRoyalRayImpl impl;

    @Before
    public void setUp() throws Exception {
        TagField.reload();
        new UniAppHost.Host();
        impl = new RFIDRoyalRayImpl(RuntimeEnvironment.getApplication());
        impl.registerCallback(new IRfidCallback() {
            // Only onInventory, refreshSetting and onExeCMDStatus are recorded. The other
            // callbacks are left empty.
            public void onInventoryTag(byte r, String pc, String crc, String epc, byte a, String rssi, String f, int p, int n, String tid) {
            }

            public void onInventory(String epc, String tid, String rssi) {
                events.add("inv " + epc);
            }

            public void onInventoryTagEnd(int a, int c, int r, int t, byte cmd) {
            }

            public void onOperationTag(String c, String pc, String epc, String data, int len, byte a, byte n) {
            }

            public void onOperationTagEnd(int count) {
            }

            public void refreshSetting(RfidDate d) {
                setting = d;
            }

            public void onExeCMDStatus(byte cmd, byte status) {
                // & 0xFF makes the byte an unsigned int, so command 0x83 with status 0x41 prints
                // as "83 41".
                events.add(String.format("%02X %02X", cmd & 0xFF, status & 0xFF));
            }
        }, 0);
        impl.tag6BCallback(new ITag6BCallback() {
            public void onInventory6BTag(String uid) {
                events.add("6b " + uid);
            }

            public void onRead6BTag(String data) {
                events.add("6b read " + data);
            }

            public void onLock6BTag(byte status) {
            }

            public void onLockQuery6BTag(byte lockState) {
                events.add("6b locked " + lockState);
            }

            public void onExeCMDStatus(byte cmd, byte status) {
                // The "6b " prefix keeps these statuses apart, so status("B2") never matches "6b
                // B2 10".
                events.add(String.format("6b %02X %02X", cmd & 0xFF, status & 0xFF));
            }
        });
        assertTrue(impl.connectCom("/dev/ttyS1", 115200));
        // Drops whatever connecting reported.
        events.clear();
    }

    /**
     * Throws IndexOutOfBoundsException if no event has arrived.
     */
    private String last() {
        return events.get(events.size() - 1);
    }

    /** The last status of command cmd (hex). */
    private String status(String cmd) {
        // Keeps the last event starting with cmd and a space. For example, "83" matches "83 10"
        // but not "6b 83 10" or "183 10". Returns null if none match.
        String found = null;
        for (String e : events) {
            found = e.startsWith(cmd + " ") ? e : found;
        }
        return found;
    }

    /**
     * Sends the byte length together with the bytes, for example 12 for a 24-digit EPC. Later
     * access commands act on the tag selected here.
     */
    private void select(String epc) {
        byte[] b = TagField.hex(epc);
        impl.setAccessEpcMatch((byte) 0, (byte) b.length, b);
    }

    /**
     * Starts one inventory, lets it run 300 ms, then stops it. It keeps only lines with the wanted
     * prefix. For 6B this also keeps "6b" status and read lines, which is why the 6B test uses
     * contains instead of an exact list.
     */
    private List<String> inventory(boolean sixB) throws InterruptedException {
        events.clear();
        if (sixB) {
            impl.iso180006BInventory((byte) 0);
        } else {
            impl.customizedSessionTargetInventory((byte) 0, (byte) 1, (byte) 0, (byte) 1);
        }
        Thread.sleep(300);
        impl.stopInventory();
        List<String> seen = new ArrayList<>();
        for (String e : events) {
            if (e.startsWith(sixB ? "6b " : "inv ")) {
                seen.add(e);
            }
        }
        return seen;
    }

    @Test
    public void lockRemapsTypeAndBankAndNeedsASelectedEpc() {
        impl.lockTag((byte) 0, ZERO, (byte) 1, (byte) 1);
        assertEquals("83 41", last());
        select(EPC);
        TagField.Tag tag = TagField.get().find(EPC);
        // The third argument picks the area and the fourth the lock kind. (1, 1) locks USER, (3,
        // 2) makes EPC permanently open, and (5, 3) permanently locks KILL.
        assertEquals(0, impl.lockTag((byte) 0, ZERO, (byte) 1, (byte) 1));
        assertEquals(TagField.LOCKED, tag.lockState(TagField.AREA_USER));
        impl.lockTag((byte) 0, ZERO, (byte) 3, (byte) 2);
        assertEquals(TagField.PERMA_OPEN, tag.lockState(TagField.AREA_EPC));
        impl.lockTag((byte) 0, ZERO, (byte) 5, (byte) 3);
        assertEquals(TagField.PERMA_LOCKED, tag.lockState(TagField.AREA_KILL));
        assertEquals("83 10", status("83"));
        // (2, 0) reports 62 and a non-zero password reports 40. Area 6 or kind 4 return -1 before
        // anything is sent: the event count stays the same.
        impl.lockTag((byte) 0, ZERO, (byte) 2, (byte) 0);
        assertEquals("83 62", status("83"));
        impl.lockTag((byte) 0, new byte[]{1, 2, 3, 4}, (byte) 4, (byte) 1);
        assertEquals("83 40", status("83"));
        int seen = events.size();
        assertEquals(-1, impl.lockTag((byte) 0, ZERO, (byte) 6, (byte) 1));
        assertEquals(-1, impl.lockTag((byte) 0, ZERO, (byte) 1, (byte) 4));
        assertEquals(seen, events.size());
    }

    @Test
    public void writeAndKillReportTheReadersStatus() {
        impl.writeTag((byte) 0, ZERO, (byte) 3, (byte) 0, (byte) 1, new byte[]{1, 2});
        assertEquals("82 41", last());
        // Once an EPC is selected, the write at area 0 stores 12345678. killTag with those bytes
        // then succeeds with 10 where ZERO got 35. The tag leaves the field, and later writes
        // report 36.
        select(EPC);
        impl.killTag((byte) 0, ZERO);
        assertEquals("84 35", status("84"));
        impl.writeTag((byte) 0, ZERO, (byte) 0, (byte) 0, (byte) 2, new byte[]{0x12, 0x34, 0x56, 0x78});
        assertEquals("82 10", status("82"));
        impl.writeTag((byte) 0, new byte[]{9, 9, 9, 9}, (byte) 3, (byte) 0, (byte) 1, new byte[]{1, 2});
        assertEquals("82 40", status("82"));
        impl.writeTag((byte) 0, ZERO, (byte) 2, (byte) 0, (byte) 1, new byte[]{1, 2});
        assertEquals("82 62", status("82"));
        impl.killTag((byte) 0, new byte[]{0x12, 0x34, 0x56, 0x78});
        assertEquals("84 10", status("84"));
        assertNull(TagField.get().find(EPC));
        impl.writeTag((byte) 0, ZERO, (byte) 3, (byte) 0, (byte) 1, new byte[]{1, 2});
        assertEquals("82 36", status("82"));
        // Raw frames bypass the typed calls. The test expects 8D 10 for the five-byte frame, and
        // 8D 11 for the four-byte frame ending 8E.
        impl.sendCommand(new byte[]{(byte) 0xA0, 4, (byte) 0xFF, (byte) 0x8D, 0});
        assertEquals("8D 10", last());
        impl.sendCommand(new byte[]{(byte) 0xA0, 4, (byte) 0xFF, (byte) 0x8E});
        assertEquals("8D 11", last());
    }

    @Test
    public void temperatureRegionAndScanIntervalFollowTheirRules() {
        // Answers arrive through refreshSetting, not through return values. Region 3 reads back as
        // 4, and region 7 returns -1 with status 49. A scan interval of 201 returns -102, while
        // 100 is stored and read back.
        impl.getReaderTemperature((byte) 0);
        assertEquals(35, setting.btTemperature);
        assertEquals(1, setting.btPlusMinus);
        assertEquals("72 10", last());
        assertEquals(0, impl.setFrequencyRegion((byte) 0, (byte) 1, (byte) 5, (byte) 10));
        assertEquals("79 10", last());
        impl.getFrequencyRegion((byte) 0);
        assertEquals(1, setting.btRegion);
        assertEquals(5, setting.btFrequencyStart);
        assertEquals(10, setting.btFrequencyEnd);
        impl.setFrequencyRegion((byte) 0, (byte) 3, (byte) 0, (byte) 6);
        impl.getFrequencyRegion((byte) 0);
        assertEquals(4, setting.btRegion);
        assertEquals(-1, impl.setFrequencyRegion((byte) 0, (byte) 7, (byte) 0, (byte) 6));
        assertEquals("79 49", last());
        assertEquals(-102, impl.setScanInterval((byte) 0, 201));
        assertEquals(0, impl.setScanInterval((byte) 0, 100));
        assertEquals(100, impl.getScanInterval((byte) 0));
    }

    @Test
    public void tagMaskFiltersTheInventoryUntilCleared() throws Exception {
        byte[] mask = {(byte) 0xE2, 0, 0};
        // The seventh argument must match the mask: 24 is its 3 bytes × 8, while 16 is refused
        // with -2. Only the tag whose EPC begins E20000, the mask's bytes, is then seen.
        assertEquals(-2, impl.setTagMask((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 32, (byte) 16, mask));
        assertEquals(0, impl.setTagMask((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 32, (byte) 24, mask));
        assertEquals(Collections.singletonList("inv " + EPC), inventory(false));
        impl.clearTagMask((byte) 0, (byte) 0);
        // After clearing, the count matches TagField's inField size.
        assertEquals(TagField.get().inField().size(), inventory(false).size());
    }

    @Test
    public void iso6BCallsActOnTheField() throws Exception {
        List<String> seen = inventory(true);
        assertTrue(seen.contains("6b E28011052000720A"));
        assertTrue(seen.contains("6b E2003412013AF000"));
        byte[] uid = TagField.hex("E28011052000720A");
        // Bytes from address 8 read 00112233. Writing AABB at 9 changes only those two, so
        // 00AABB33 follows.
        impl.iso180006BReadTag((byte) 0, uid, (byte) 8, (byte) 4);
        assertEquals("6b read 00112233", last());
        impl.iso180006BWriteTag((byte) 0, uid, (byte) 9, (byte) 2, new byte[]{(byte) 0xAA, (byte) 0xBB});
        assertEquals("6b B2 10", last());
        impl.iso180006BReadTag((byte) 0, uid, (byte) 8, (byte) 4);
        assertEquals("6b read 00AABB33", last());
        // Locking byte 9 makes query 9 answer 1 and query 12 answer 0, and a later write at 9
        // fails with B2 09. An unknown uid reads as B1 FB.
        impl.iso180006BLockTag((byte) 0, uid, (byte) 9);
        impl.iso180006BQueryLockTag((byte) 0, uid, (byte) 9);
        assertEquals("6b locked 1", last());
        impl.iso180006BQueryLockTag((byte) 0, uid, (byte) 12);
        assertEquals("6b locked 0", last());
        impl.iso180006BWriteTag((byte) 0, uid, (byte) 9, (byte) 1, new byte[]{1});
        assertEquals("6b B2 09", last());
        impl.iso180006BReadTag((byte) 0, TagField.hex("0102030405060708"), (byte) 8, (byte) 4);
        assertEquals("6b B1 FB", last());
    }

    @Test
    public void iso6BReadTriesFiveTimes() throws Exception {
        // calls[0] counts ReadData_6B calls, and calls[1] says how many of the first calls return
        // NO_TAG. With 4 failures the fifth call succeeds. With 5, iso180006BReadTag returns
        // NO_TAG after exactly five calls.
        final int[] calls = {0, 4};
        ReaderHelp flaky = new ReaderHelp() {
            @Override
            public int ReadData_6B(byte start, byte[] uid, byte count, byte[] out) {
                return ++calls[0] <= calls[1] ? ReaderHelp.NO_TAG : super.ReadData_6B(start, uid, count, out);
            }
        };
        flaky.Connect("/dev/ttyS1", 115200, 0);
        // Puts the connected wrapper in place of the private mReaderHelp by reflection. The test
        // breaks if that field is renamed.
        Field f = RFIDRoyalRayImpl.class.getDeclaredField("mReaderHelp");
        f.setAccessible(true);
        f.set(impl, flaky);
        byte[] uid = TagField.hex("E28011052000720A");
        assertEquals(0, impl.iso180006BReadTag((byte) 0, uid, (byte) 8, (byte) 2));
        assertEquals("6b read 0011", last());
        calls[0] = 0;
        calls[1] = 5;
        assertEquals(ReaderHelp.NO_TAG, impl.iso180006BReadTag((byte) 0, uid, (byte) 8, (byte) 2));
        assertEquals(5, calls[0]);
        assertEquals("6b B1 FB", last());
    }
}
