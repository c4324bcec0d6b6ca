/*
 * Runs each HikRFID job as a text call line through UniAppHost.Host and checks the JSON "code" and
 * "data" fields it returns, along with the callback payloads the host records in host.fired.
 * Before each test, setUp clears the IxraRelSDKManager singleton and reloads TagField, so every
 * test starts with a new manager and the default tags. The call, code and data helpers add the
 * "HikRFID." prefix and then idle the main looper for zero milliseconds, which runs any posted
 * work before the asserts. The connect and ready helpers build the state most tests need: a
 * connection, then powerOn and init, both returning "1". Timed behaviour is driven only by pass,
 * which advances the Robolectric main looper clock.
 */
package com.hikvision.hikrfid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixrarel.r6rfidservice.IxraRelSDKManager;

import host.UniAppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import rfidsim.TagField;

/** Each job of HikRFID through the host, against the R6 service stand-in and the default tags. */
@RunWith(RobolectricTestRunner.class)
public class HikRFIDTest {
    /**
     * HANDLE, EPC1 and EPC2 carry their own double quotes, so they can be spliced straight into
     * call lines as string arguments; KEY is a complete host call line, not a HikRFID job.
     */
    private static final String HANDLE = "\"C4:7F:51:0A:12:34\"", EPC1 = "\"E2000017221101441890ABCD\"",
            EPC2 = "\"300833B2DDD9014000000001\"", KEY = "com.ixrarel.r6rfidservice.service.R6RfidService.pressKey(280)";
    private UniAppHost.Host host;

    @Before
    public void setUp() throws Exception {
        // Without this reset, the manager left by the previous test would carry over, along with
        // its connection, power state and settings.
        ReflectionHelpers.setStaticField(IxraRelSDKManager.class, "instance", null);
        // Reloading undoes the tag memory that tagMemory and lockAndKill rewrite or kill, so those
        // changes do not leak into later tests.
        TagField.reload();
        host = new UniAppHost.Host();
    }

    private JSONObject call(String line) throws Exception {
        // The host parses the text line itself, so argument literals such as callback or quoted
        // strings must be valid in its call syntax.
        Object ret = host.call("HikRFID." + line);
        // Idling zero milliseconds runs only the tasks that are already due, which lets callbacks
        // posted by the job reach host.fired before the caller checks them.
        pass(0);
        // The cast assumes the job returns a JSONObject; any other return type fails the test with
        // a ClassCastException.
        return (JSONObject) ret;
    }

    private String code(String line) throws Exception {
        return call(line).getString("code");
    }

    private String data(String line) throws Exception {
        return call(line).getString("data");
    }

    private void pass(long ms) {
        // idleFor moves the paused main looper clock forward by ms and runs every task falling due
        // in that span, so scans, connects and location reports advance only through this helper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** What the callbacks received, as JSON, from the index on. */
    private List<String> fired(int from) {
        // For example, fired(6) skips the first six entries; a from value larger than the current
        // size makes subList throw.
        List<String> out = new ArrayList<>();
        for (UniAppHost.Fired f : host.fired.subList(from, host.fired.size())) {
            out.add(JSON.toJSONString(f.data));
        }
        return out;
    }

    private void connect() throws Exception {
        // getConnectStatus is called before connecting and its result is discarded.
        call("getConnectStatus()");
        call("connect(" + HANDLE + ")");
        // The connection test shows that 400 ms is enough for the connect sequence to reach
        // CONNECTED.
        pass(400);
    }

    private void ready() throws Exception {
        connect();
        // The order matters: powerAndInit shows that init returns "0" until powerOn has succeeded
        // on a connected reader.
        assertEquals("1", code("powerOn()"));
        assertEquals("1", code("init()"));
    }

    @Test
    public void powerAndInit() throws Exception {
        assertEquals("0", code("powerOn()"));
        assertEquals("0", code("powerOn()"));
        connect();
        assertEquals("0", code("init()"));
        assertEquals("1", code("powerOn()"));
        assertEquals("1", code("init()"));
        assertEquals("1", code("free()"));
        assertEquals("0", code("free()"));
        assertEquals("1", code("powerOff()"));
        assertEquals("0", code("init()"));
    }

    @Test
    public void connection() throws Exception {
        // connectCom gives "-2" on a manager that has not yet had a looper pass or a connection,
        // and gives "-1" later for a wrong port or baud rate.
        assertEquals("-2", code("connectCom(\"/dev/ttyS1\", 115200)"));
        call("setConnectionStatusCallback(callback)");
        call("startScanBTDevices(callback)");
        pass(150);
        call("stopScanBTDevices()");
        pass(2000);
        // Scanning for 150 ms, then stopping and waiting 2000 ms, leaves exactly two entries; the
        // first is the device with HANDLE's address.
        assertEquals(2, fired(0).size());
        assertTrue(fired(0).get(0).contains("\"name\":\"R6-1234\",\"addr\":\"C4:7F:51:0A:12:34\""));
        call("connect(\"C4:7F:51:0A:99:99\", callback)");
        pass(400);
        // fired(2).get(3) is overall entry 5. The failed connect to the unknown address produces
        // entries 2 to 5, and the last of these reports DISCONNECTED.
        assertTrue(fired(2).get(3).contains("DISCONNECTED"));
        call("connect(" + HANDLE + ", callback)");
        pass(400);
        // The indexes follow on: the good connect's entries start at 6, with CONNECTING first and
        // CONNECTED third, and they end at 9, so disconnect's entry is at 10.
        assertTrue(fired(6).get(0).contains("CONNECTING") && fired(6).get(2).contains("\"CONNECTED\""));
        assertEquals("{\"connectionStatus\":\"CONNECTED\"}", data("getConnectStatus()"));
        // A serial connect while already connected over Bluetooth is refused with "0", but it
        // succeeds after disconnect, and the status then reads CONNECTED again.
        assertEquals("0", code("connectCom(\"/dev/ttyS1\", 115200)"));
        call("disconnect()");
        assertTrue(fired(10).get(0).contains("DISCONNECTED"));
        assertEquals("-1", code("connectCom(\"/dev/ttyS3\", 115200)"));
        assertEquals("-1", code("connectCom(\"/dev/ttyS1\", 1200)"));
        assertEquals("1", code("connectCom(\"/dev/ttyS1\", 115200)"));
        assertEquals("{\"connectionStatus\":\"CONNECTED\"}", data("getConnectStatus()"));
        assertEquals("1", code("disconnectCom()"));
        // disconnectCom gives "1" once; a second call on the closed port gives "-1".
        assertEquals("-1", code("disconnectCom()"));
    }

    @Test
    public void readerInfo() throws Exception {
        ready();
        assertEquals("UHF-5.2.7", data("getVersion()"));
        assertEquals("STM32-1.4.0", data("getStm32Version()"));
        assertEquals("BT-2.3.1|HW-0A1234|SW-1.4.0", data("getBluetoothVersion()"));
        assertEquals("28", data("getTemperature()"));
        assertEquals("100", data("getBattery(0)"));
        assertEquals("0", code("isWorking()"));
        call("startInventoryTag()");
        assertEquals("1", code("isWorking()"));
        call("disconnect()");
        // After disconnect, each of the three joined version parts is null, getBattery gives code
        // "0", and isWorking drops back to "0" even though inventory was started.
        assertEquals("null|null|null", data("getBluetoothVersion()"));
        assertEquals("0", code("getBattery(0)"));
        assertEquals("0", code("isWorking()"));
    }

    @Test
    public void settingsReadBack() throws Exception {
        ready();
        // Each row holds a setter line, its getter line and the expected data. All rows share one
        // reader, so their order matters: the four mode setters are checked in turn, and each
        // getter result reflects the last setter only.
        String[][] setGet = {{"setFrequencyMode(4)", "getFrequencyMode()", "4"}, {"setPower(25)", "getPower(0)", "25"},
                {"setProtocol(2)", "getProtocol()", "2"}, {"setRFLink(3)", "getRFLink()", "3"}, {"setCW(1)", "getCW(0)", "1"},
                {"setPwm(200, 50)", "getPwm()", "200|50"}, {"setReaderAwaitSleepTime(30)", "getReaderAwaitSleepTime()", "30"},
                {"setEPCAndTIDMode()", "getEPCAndTIDUserMode()", "1"}, {"setEPCAndTIDUserMode(0, 2)", "getEPCAndTIDUserMode()", "2"},
                {"setEPCAndTIDUserModeEx(0, 6, 2, 2, 2)", "getEPCAndTIDUserMode()", "3"}, {"setEPCMode()", "getEPCAndTIDUserMode()", "0"}};
        for (String[] s : setGet) {
            // The setter line is the assert message, so a failure names the row that broke.
            assertEquals(s[0], "1", code(s[0]));
            assertEquals(s[0], s[2], data(s[1]));
        }
        // Each of these is refused with "0" because a value is out of range. For example, power 40
        // is refused where 25 passes, protocol 3 where 2 passes, and a filter of 40 bits where the
        // four hex digits of "E200" give only 16.
        for (String bad : new String[]{"setPower(40)", "setProtocol(3)", "setCW(2)", "setFreHop(1000)", "setPwm(-1, 5)",
                "setFilter(1, 32, 40, \"E200\")"}) {
            assertEquals(bad, "0", code(bad));
        }
        for (String ok : new String[]{"setFreHop(915.25)", "setFastID(true)", "setTagFocus(true)", "setQTPara(true)",
                "setGen2(4, 1, 0, 0, 1, 2, 3, 1, 0, 0, 0, 1, 0, 1)", "setFilter(1, 32, 16, \"E200\")"}) {
            assertEquals(ok, "1", code(ok));
        }
        // The E200 filter set just above leaves one TID, whereas inventory, with no filter set,
        // gets two.
        assertEquals("[{\"tag\":\"E28011052000720A1B2C3D4E\"}]", data("readTagTids()"));
    }

    @Test
    public void inventory() throws Exception {
        ready();
        call("setEPCAndTIDUserMode(0, 2)");
        assertEquals("1", code("setInventoryCallback(callback)"));
        assertEquals("1", code("startInventoryTag()"));
        // A second start while inventory runs is refused with "0"; stopInventory behaves the same
        // way.
        assertEquals("0", code("startInventoryTag()"));
        pass(100);
        assertEquals("1", code("stopInventory()"));
        assertEquals("0", code("stopInventory()"));
        // Six entries in 100 ms is tied to both the pass length and the default tags; changing
        // either changes this count.
        assertEquals(6, host.fired.size());
        assertTrue(fired(4).get(0).contains("\"count\":2,\"epc\":\"300833B2DDD9014000000001\""));
        // The buffer holds three reads. Taking the first leaves remain at 2, which is why the next
        // list call returns two entries and the one after that returns none.
        JSONObject first = call("readTagFromBuffer()").getJSONObject("data");
        assertEquals("E2000017221101441890ABCD|E28011052000720A1B2C3D4E|00112233|2|2", first.getString("epc") + "|"
                + first.getString("tid") + "|" + first.getString("user") + "|" + first.get("count") + "|" + first.get("remain"));
        assertEquals(2, call("readTagFromBufferList()").getJSONArray("data").size());
        assertEquals(0, call("readTagFromBufferList()").getJSONArray("data").size());
        // inventorySingleTag works without a running inventory and reports the RSSI as a string.
        assertEquals("-48", call("inventorySingleTag()").getJSONObject("data").getString("rssi"));
        assertEquals("[{\"tag\":\"E28011052000720A1B2C3D4E\"},{\"tag\":\"E2003412013AF0000A1B2C3D\"}]", data("readTagTids()"));
    }

    @Test
    public void tagMemory() throws Exception {
        ready();
        assertEquals("1", code("writeData(" + EPC1 + ", 3, 0, 2, \"CAFEBABE\")"));
        assertEquals("CAFEBABE44556677", data("readData(" + EPC1 + ", 3, 0, 4)"));
        assertEquals("0", code("writeData(" + EPC1 + ", 3, 0, 2, \"CAFE\")"));
        // The value written to bank 0 words 2 to 3 becomes the password that the later calls must
        // pass: "12345678" succeeds and "11111111" fails.
        assertEquals("1", code("writeData(" + EPC2 + ", 0, 2, 2, \"12345678\")"));
        assertEquals("0", code("writeData(" + EPC2 + ", 3, 0, 1, \"11111111\", 1, 32, 96, \"BEEF\")"));
        assertEquals("1", code("writeData(" + EPC2 + ", 3, 0, 1, \"12345678\", 1, 32, 96, \"BEEF\")"));
        // blockWriteData fills bank 3 word 1, so the read two lines down joins BEEF from word 0
        // with 0042.
        assertEquals("1", code("blockWriteData(" + EPC2 + ", 3, 1, 1, \"12345678\", 1, 32, 32, \"0042\")"));
        // Here the first argument is only an eight-digit EPC prefix, yet it still selects the tag;
        // only the password decides between "0" and data.
        assertEquals("0", code("readData(\"300833B2\", 3, 0, 2, \"11111111\", 1, 32, 32)"));
        assertEquals("BEEF0042", data("readData(\"300833B2\", 3, 0, 2, \"12345678\", 1, 32, 32)"));
        assertEquals("1", code("eraseData(" + EPC1 + ", 3, 0, 1)"));
        assertEquals("1", code("eraseData(" + EPC2 + ", 3, 0, 1, \"12345678\", 1, 32, 96)"));
        // Erasing one word zeroes word 0 and leaves BABE in word 1.
        assertEquals("0000BABE", data("readData(" + EPC1 + ", 3, 0, 2)"));
        assertEquals("00000042", data("readData(" + EPC2 + ", 3, 0, 2, \"12345678\", 1, 32, 96)"));
        assertEquals("1", code("writeDataToEpc(\"3034257BF7194E4000001A85\", \"3034257BF7194E4000001A86\")"));
        assertEquals("1", code("writeDataToEpc(\"3034257B\", 1, 32, 32, \"\", \"1111\")"));
        // writeTag returns "0" here, and the read on the next line shows ABCD landed in word 3;
        // with "1111" it returns "-1".
        assertEquals("0", code("writeTag(3, 3, 1, \"ABCD\", \"E200\")"));
        assertEquals("0000BABE4455ABCD", data("readData(" + EPC1 + ", 3, 0, 4)"));
        assertEquals("-1", code("writeTag(3, 0, 1, \"ABCD\", \"1111\")"));
        // None of the EPC or user writes above change the TIDs.
        assertEquals("[{\"tag\":\"E28011052000720A1B2C3D4E\"},{\"tag\":\"E2003412013AF0000A1B2C3D\"}]", data("readTagTids()"));
        assertEquals("1111", TagField.get().inField().get(2).epc());
    }

    @Test
    public void lockAndKill() throws Exception {
        ready();
        // Only the returned string is checked. Argument 81 is refused with code "0".
        assertEquals("00C02", data("generateLockCode(80, 16)"));
        assertEquals("0", code("generateLockCode(81, 16)"));
        // The four words written hold two passwords: killTag later accepts the first two words,
        // while lockMem and uhfGBTagLock accept the last two.
        call("writeData(" + EPC2 + ", 0, 0, 4, \"8765432112345678\")");
        call("setFilter(1, 32, 96, " + EPC2 + ")");
        assertEquals("0", code("lockMem(\"00C02\", \"11111111\")"));
        assertEquals("1", code("lockMem(\"00C02\", \"12345678\")"));
        // After the lock, the same bank 3 write is refused; the second lockMem form on the next
        // line makes it succeed again.
        assertEquals("0", code("writeData(" + EPC2 + ", 3, 0, 1, \"AAAA\")"));
        assertEquals("1", code("lockMem(\"\", 32, 80, 0, \"12345678\", " + EPC2 + ")"));
        assertEquals("1", code("writeData(" + EPC2 + ", 3, 0, 1, \"AAAA\")"));
        assertEquals("0", code("uhfGBTagLock(\"00000001\", 16, 48, 0)"));
        assertEquals("1", code("uhfGBTagLock(\"12345678\", 48, 48, 0)"));
        // After uhfGBTagLock succeeds, writing EPC2's EPC is refused.
        assertEquals("0", code("writeDataToEpc(" + EPC2 + ", \"2222\")"));
        assertEquals("0", code("uhfGBTagLock(\"\", 32, 48, 0, \"12345678\", 0, 0, 0)"));
        assertEquals("0", code("killTag(\"11111111\")"));
        assertEquals("1", code("killTag(\"87654321\")"));
        // Clearing the filter lets the next write reach EPC1, whose first two bank 0 words then
        // become its kill password.
        call("setFilter(0, 0, 0, \"\")");
        assertEquals("1", code("writeData(" + EPC1 + ", 0, 0, 2, \"0BADCAFE\")"));
        assertEquals("1", code("killTag(\"0BADCAFE\", 1, 32, 16, \"E200\")"));
        assertEquals("0", code("readData(" + EPC1 + ", 1, 2, 6)"));
        // Both tags that have TIDs are now killed, so reads of EPC1 fail and no TIDs remain.
        assertEquals("[]", data("readTagTids()"));
    }

    @Test
    public void flash() throws Exception {
        ready();
        call("disconnect()");
        // Pressing the key twice while disconnected leaves three tags counted in flash after
        // reconnecting, with EPC1 first and a count of 2.
        host.call(KEY);
        host.call(KEY);
        connect();
        assertEquals("3", data("getAllTagTotalFromFlash()"));
        JSONObject first = call("getTagDataFromFlash()").getJSONArray("data").getJSONObject(0);
        assertEquals("E2000017221101441890ABCD 2", first.getString("epc") + " " + first.get("count"));
        assertEquals("1", code("deleteAllTagToFlash()"));
        assertEquals("0", data("getAllTagTotalFromFlash()"));
        call("disconnect()");
        // Deleting flash while disconnected is refused.
        assertEquals("0", code("deleteAllTagToFlash()"));
    }

    @Test
    public void location() throws Exception {
        ready();
        assertEquals("1", code("startLocation(" + EPC1 + ", 1, 6, callback)"));
        // A second start while locating is refused with "0".
        assertEquals("0", code("startLocation(" + EPC1 + ", 1, 6, callback)"));
        pass(400);
        assertEquals("1", code("stopLocation()"));
        pass(400);
        // Exactly three reports arrive across 400 ms of locating, and none arrive in the 400 ms
        // after stop.
        assertEquals("[{\"data\":{\"pos\":84}}, {\"data\":{\"pos\":84}}, {\"data\":{\"pos\":84}}]", fired(0).toString());
        assertEquals("0", code("stopLocation()"));
        call("startLocation(\"FFFF\", 1, 1, callback)");
        // An EPC that matches no tag reports pos 0 at once, with only the zero-millisecond pass
        // from call.
        assertEquals("{\"data\":{\"pos\":0}}", fired(3).get(0));
    }

    @Test
    public void peripherals() throws Exception {
        // Before connecting, openLed is refused, and a key press fires nothing: only the two
        // entries from the press after connect appear.
        assertEquals("0", code("openLed()"));
        call("setKeyEventCallback(callback)");
        host.call(KEY);
        connect();
        call("setKeyEventCallback(callback)");
        host.call(KEY);
        pass(0);
        assertEquals("[{\"data\":{\"keycode\":280,\"action\":\"KeyDown\"}}, {\"data\":{\"keycode\":280,\"action\":\"KeyUp\"}}]",
                fired(0).toString());
        assertEquals("1", code("openLed()"));
        assertEquals("1", code("closeLed()"));
        assertEquals("1", code("blinkOfLed(1, 3, 200)"));
        // A blink count of 0 is refused.
        assertEquals("0", code("blinkOfLed(1, 0, 200)"));
        assertEquals("1", code("setBeep(false)"));
        // With the beep turned off, triggerBeep gives "0"; once it is turned back on, it gives
        // "1".
        assertEquals("0", code("triggerBeep(1)"));
        call("setBeep(true)");
        assertEquals("1", code("triggerBeep(1)"));
        // scanBarcode gives an empty string until the service shows a barcode.
        assertEquals("", data("scanBarcode()"));
        host.call("com.ixrarel.r6rfidservice.service.R6RfidService.showBarcode(\"6901234567892\")");
        assertEquals("6901234567892", data("scanBarcode()"));
        assertEquals("1", code("setRemoteBluetoothName(\"R6-Dock\")"));
        assertEquals("0", code("setRemoteBluetoothName(\"\")"));
        call("showToast(\"R6 ready\")");
        assertEquals("R6 ready", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firmwareUpdate() throws Exception {
        ready();
        // Update start and stop are refused until uhfJump2Boot, and the STM32 jump is refused
        // while the UHF module is in boot, where getVersion is empty.
        assertEquals("0", code("uhfStartUpdate()"));
        assertEquals("0", code("uhfStopUpdate()"));
        assertEquals("1", code("uhfJump2Boot()"));
        assertEquals("0", code("uhfJump2BootSTM32()"));
        assertEquals("", data("getVersion()"));
        assertEquals("1", code("uhfStartUpdate()"));
        // A second start during an update is refused. After stop, init brings the reader back, and
        // then the STM32 jump and update also succeed.
        assertEquals("0", code("uhfStartUpdate()"));
        assertEquals("1", code("uhfStopUpdate()"));
        assertEquals("1", code("init()"));
        assertEquals("1", code("uhfJump2BootSTM32()"));
        assertEquals("1", code("uhfStartUpdate()"));
        assertEquals("1", code("uhfStopUpdate()"));
        assertEquals("1", code("init()"));
    }
}
