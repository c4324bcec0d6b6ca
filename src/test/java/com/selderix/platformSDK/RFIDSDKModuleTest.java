package com.selderix.platformSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import host.UniAppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import rfidsim.TagField;

@RunWith(RobolectricTestRunner.class)
public class RFIDSDKModuleTest {
    /**
     * A tag of the default simulated field; its user memory starts with 0011223344556677, as the
     * read test shows.
     */
    private static final String EPC = "E2000017221101441890ABCD";
    private UniAppHost.Host host;

    @Before
    public void setUp() throws Exception {
        TagField.reload();
        host = new UniAppHost.Host();
    }

    /** Registers the data (1), status (2) and inventory-end (3) callbacks, then inits (4). */
    private void init() throws Exception {
        host.call("RFIDSDKModule.registerCallbackDatas(callback)");
        host.call("RFIDSDKModule.registerCallbackStatus(callback)");
        host.call("RFIDSDKModule.registerCallbackInventoryEnd(callback)");
        host.call("RFIDSDKModule.initRFID(\"/dev/ttyS1\", 115200, callback)");
        // Lets the asynchronous connect finish before its answer on callback 4 is checked.
        host.idle();
        assertEquals("0", last(4).getString("code"));
    }

    private List<Object> of(int id) {
        List<Object> data = new ArrayList<>();
        // Holding the list's lock while copying keeps additions made under the same lock out until
        // the loop is done.
        synchronized (host.fired) {
            for (UniAppHost.Fired f : host.fired) {
                if (f.callback == id) {
                    data.add(f.data);
                }
            }
        }
        return data;
    }

    private JSONObject last(int id) {
        List<Object> data = of(id);
        // Throws when the id never fired, and fails on callbacks answered with a bare number such
        // as -10, which is why those are read with of(id).get(0).
        return (JSONObject) data.get(data.size() - 1);
    }

    private String gpio() throws Exception {
        return new String(Files.readAllBytes(Paths.get(System.getProperty("gpio.root")
                + "/sys/devices/soc/soc:sectrl/ugp_ctrl/gp_pogo_5v_ctrl/enable")));
    }

    @Test
    public void initAnswersMinusTenBeforeAndRefusesEmptyOrDeadPorts() throws Exception {
        host.call("RFIDSDKModule.setReadTid(true, callback)");
        host.call("RFIDSDKModule.startInventory(0, 1, 0, 1, callback)");
        host.call("RFIDSDKModule.readTag(0, 3, 0, 2, \"00000000\", callback)");
        host.call("RFIDSDKModule.onSelect(\"" + EPC + "\", callback)");
        for (int id = 1; id <= 4; id++) {
            // Ids 1 to 4 are the four calls above, each answered -10 because no reader is
            // connected yet.
            assertEquals(-10, of(id).get(0));
        }
        host.call("RFIDSDKModule.initRFID(\"\", 115200, callback)");
        assertEquals("-2", last(5).getString("code"));
        host.call("RFIDSDKModule.initRFID(\"/dev/ttyS1\", 1234, callback)");
        host.idle();
        // Baud 1234 makes the connect attempt end with -11 once the host idles.
        assertEquals("-11", last(6).getString("code"));
        // A fresh host restarts callback ids at 1, which init relies on when it checks callback 4.
        host = new UniAppHost.Host();
        init();
        assertEquals("1", gpio());
    }

    @Test
    public void initWithoutACallbackStillConnects() throws Exception {
        // A null callback takes no id, so startInventory's callback below is id 1.
        host.call("RFIDSDKModule.initRFID(\"/dev/ttyS1\", 115200, null)");
        host.idle();
        host.call("RFIDSDKModule.startInventory(0, 1, 0, 1, callback)");
        host.call("RFIDSDKModule.stopInventory()");
        assertEquals(0, of(1).get(0));
    }

    @Test
    public void inventoryReportsEachTagWithItsTidThenEnds() throws Exception {
        init();
        host.call("RFIDSDKModule.setReadTid(true, callback)");
        host.call("RFIDSDKModule.startInventory(0, 1, 0, 1, callback)");
        // Id 6 is startInventory's callback, since ids 1 to 5 went to init and setReadTid; it
        // answers 0 at once.
        assertEquals(0, of(6).get(0));
        host.waitMs(300);
        host.call("RFIDSDKModule.stopInventory()");
        List<String> seen = new ArrayList<>();
        for (Object o : of(1)) {
            JSONObject d = (JSONObject) o;
            // Only reports whose EPC belongs to the field are kept, leaving out any other data on
            // that callback.
            if (TagField.get().find(d.getString("epc")) != null) {
                seen.add(d.getString("epc") + " " + d.getString("data"));
            }
        }
        List<String> want = new ArrayList<>();
        for (TagField.Tag t : TagField.get().inField()) {
            want.add(t.epc() + " " + t.tid());
        }
        // Each tag in the field must appear exactly once, in field order, with its TID as the
        // data.
        assertEquals(want, seen);
        assertEquals("盘存结束", last(3).getString("msg"));
    }

    @Test
    public void selectedTagReadsBackWhatIsWritten() throws Exception {
        init();
        host.call("RFIDSDKModule.onSelect(\"" + EPC + "\", callback)");
        host.call("RFIDSDKModule.readTag(0, 3, 0, 4, \"00000000\", callback)");
        assertEquals("0011223344556677", last(1).getString("data"));
        // Word 1, one word long, overwrites the second 16-bit word: 0011 2233 4455 6677 becomes
        // 0011 BEEF 4455 6677.
        host.call("RFIDSDKModule.writeTag(0, 3, 1, 1, \"00000000\", \"BEEF\", callback)");
        host.call("RFIDSDKModule.readTag(0, 3, 0, 4, \"00000000\", callback)");
        assertEquals(EPC, last(1).getString("epc"));
        assertEquals("0011BEEF44556677", last(1).getString("data"));
        host.call("RFIDSDKModule.onCancel(callback)");
        host.call("RFIDSDKModule.writeTag(0, 3, 0, 1, \"00000000\", \"BEEF\", callback)");
        // After onCancel the write is answered on the status callback with 65, and the tag's
        // memory stays as it was.
        assertEquals("65", last(2).getString("code"));
        assertEquals("0011BEEF44556677", TagField.get().find(EPC).user().substring(0, 16));
    }

    @Test
    public void powerIsAnsweredThroughThePowerCallback() throws Exception {
        init();
        host.call("RFIDSDKModule.setPower(26, callback)");
        assertEquals("0", last(5).getString("code"));
        host.call("RFIDSDKModule.setPower(40, callback)");
        assertEquals("17", last(6).getString("code"));
        host.call("RFIDSDKModule.getPower(callback)");
        // The refused 40 left the power at 26.
        assertEquals("26", last(7).getString("msg"));
    }

    @Test
    public void disconnectAndReleaseLetTheReaderGo() throws Exception {
        init();
        host.call("RFIDSDKModule.disconnect()");
        assertEquals("0", gpio());
        host.call("RFIDSDKModule.onSelect(\"" + EPC + "\", callback)");
        // After disconnect, onSelect gets -10 as it did before init.
        assertEquals(-10, of(5).get(0));
        host.call("RFIDSDKModule.initRFID(\"/dev/ttyS1\", 115200, callback)");
        host.idle();
        int before = of(2).size();
        host.call("RFIDSDKModule.release()");
        assertEquals("0", gpio());
        host.call("RFIDSDKModule.setPower(20, callback)");
        assertTrue(of(7).isEmpty());
        // Neither release nor the later setPower fires anything, on the power callback or on the
        // status callback.
        assertEquals(before, of(2).size());
    }
}
