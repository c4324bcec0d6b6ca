package sora.plugin.dcloud.talrovik_rfid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.talrovik.rfidservice.sdk.DataUtils;
import com.talrovik.rfidservice.sdk.ModuleController;

import host.UniAppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rfidsim.TagField;

@RunWith(RobolectricTestRunner.class)
public class TalrovikRfidBridgeTest {
    private static final String EPC1 = "E2000017221101441890ABCD", EPC2 = "300833B2DDD9014000000001";
    private UniAppHost.Host host;

    @Before
    public void setUp() throws Exception {
        TagField.reload();
        ReflectionHelpers.setStaticField(ModuleController.class, "instance", null);
        host = new UniAppHost.Host();
        run("connectRFID(callback)");
    }

    /** Calls a bridge method, lets the service answer, and gives the last event. */
    private JSONObject run(String call) throws Exception {
        host.call("TalrovikRfidBridge." + call);
        host.waitMs(80);
        // If a call answers nothing within 80 ms, this returns an earlier call's event, which is
        // why one test clears host.fired first.
        return (JSONObject) host.fired.get(host.fired.size() - 1).data;
    }

    private List<JSONObject> events(String name) {
        List<JSONObject> out = new ArrayList<>();
        // Iterates over a copy, since events can still be added while the list is read.
        for (UniAppHost.Fired f : new ArrayList<>(host.fired)) {
            if (name.equals(((JSONObject) f.data).getString("callbackName"))) {
                out.add((JSONObject) f.data);
            }
        }
        return out;
    }

    @Test
    public void connectStartsTheServiceThenConnects() {
        assertEquals(1, events("onServiceStarted").size());
        assertEquals(1, events("onConnect").size());
        assertTrue(events("onConnect").get(0).getBooleanValue("isSuccess"));
    }

    @Test
    public void settingsReadBack() throws Exception {
        assertTrue(run("moduleGetInfo()").getString("info").contains("3 tags"));
        JSONObject range = run("moduleGetPowerRange()");
        assertTrue(run("moduleSetParameters(0, 20)").getBooleanValue("isSuccess"));
        // One step past the reported maximum power is refused.
        assertFalse(run("moduleSetParameters(0, " + (range.getIntValue("powerMax") + 1) + ")").getBooleanValue("isSuccess"));
        assertEquals(20, run("moduleGetParameters(0)").getIntValue("paraValue"));
        JSONObject battery = run("moduleGetParameters(6)");
        assertEquals(6, battery.getIntValue("paraKey"));
        // Key 6 is echoed back in paraKey with a positive value.
        assertTrue(battery.getIntValue("paraValue") > 0);
        assertEquals("onSetRssiRange", run("moduleSetRssiRange(-60, -35)").getString("callbackName"));
        JSONObject rssi = run("moduleGetRssiRange()");
        assertEquals(-60f, rssi.getFloatValue("rssiMin"), 0f);
        assertEquals(-35f, rssi.getFloatValue("rssiMax"), 0f);
        assertEquals("onSetBeep", run("moduleSetBeep(true)").getString("callbackName"));
        assertEquals("onRefreshModule", run("moduleRefreshModule()").getString("callbackName"));
        assertTrue(run("moduleSetAntennasEnable([1, 0, 1, 0])").getBooleanValue("isSuccess"));
        assertArrayEquals(new int[]{1, 0, 1, 0}, (int[]) run("moduleCheckAntennasEnable()").get("paraValue"));
    }

    @Test
    public void inventoryReportsEachTagOnceAsNewUntilStopped() throws Exception {
        host.call("TalrovikRfidBridge.moduleInventoryTag()");
        host.waitMs(150);
        run("moduleStopInventoryTag()");
        int reads = events("onInventoryTag").size();
        host.waitMs(100);
        List<String> newEpcs = new ArrayList<>();
        for (JSONObject tag : events("onInventoryNewTag")) {
            // Upper-cased so the comparison does not depend on the case in which the service
            // reports EPCs.
            newEpcs.add(tag.getString("epc").toUpperCase());
        }
        assertEquals(Arrays.asList(EPC1, EPC2, "3034257BF7194E4000001A85"), newEpcs);
        // Each round reports all three tags, so the count is a multiple of 3, and at least two
        // rounds ran in 150 ms.
        assertTrue(reads >= 6 && reads % 3 == 0);
        // No reads arrive in the 100 ms after stopping.
        assertEquals(reads, events("onInventoryTag").size());
    }

    @Test
    public void tagMemoryReadsWritesAndLocks() throws Exception {
        String user = "(3, 0, 4, \"00000000\", \"" + EPC1 + "\")";
        assertEquals("0011223344556677", run("moduleReadTag" + user).getString("tagData"));
        assertTrue(run("moduleWriteTag(3, 0, \"CAFEBABE\", \"\", \"" + EPC1 + "\")").getBooleanValue("isSuccess"));
        // CAFEBABE replaced words 0 and 1; the data now reads back in lower case, unlike the first
        // read.
        assertEquals("cafebabe44556677", run("moduleReadTag" + user).getString("tagData"));
        assertEquals(0, run("moduleLockTag(3, 0, \"00000000\", \"" + EPC1 + "\")").getIntValue("lockType"));
    }

    @Test
    public void refusedTagOperationsReportFailure() throws Exception {
        // Writes 12345678 to words 2 and 3 of bank 0 of EPC2, where the Gen2 memory map keeps the
        // access password.
        run("moduleWriteTag(0, 2, \"12345678\", \"00000000\", \"" + EPC2 + "\")");
        // With that password set, a write given 11111111 fails.
        assertFalse(run("moduleWriteTag(3, 0, \"0000\", \"11111111\", \"" + EPC2 + "\")").getBooleanValue("isSuccess"));
        // Locking with a password other than the one just set gives LOCK_ERR rather than an
        // onError event.
        assertEquals(DataUtils.LOCK_ERR, run("moduleLockTag(1, 0, \"00000000\", \"" + EPC2 + "\")").getIntValue("lockType"));
        // EPC AAAABBBB is not in the field, so the read ends in onError.
        assertEquals("onError", run("moduleReadTag(3, 0, 2, \"12345678\", \"AAAABBBB\")").getString("callbackName"));
        // Cleared so the next result can only come from the next call.
        host.fired.clear();
        // A password that isn't hex, and an EPC with non-hex characters, both end in onError
        // rather than in a failed result.
        assertEquals("onError", run("moduleReadTag(3, 0, 2, \"zz345678\", \"" + EPC2 + "\")").getString("callbackName"));
        assertEquals("onError", run("moduleLockTag(3, 0, \"12345678\", \"E2-0\")").getString("callbackName"));
    }

    @Test
    public void aSecondGetInstanceKeepsOneReceiver() {
        ModuleController.getInstance(host.activity, new ModuleController.DataListener());
        // The second getInstance must not add a second receiver for REPLY_CONNECT.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(DataUtils.REPLY_CONNECT)).size());
    }

    @Test
    public void closeLetsTheReceiverGoAndConnectWorksAgain() throws Exception {
        host.call("TalrovikRfidBridge.close()");
        host.waitMs(80);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(DataUtils.REPLY_CONNECT)).isEmpty());
        host.fired.clear();
        JSONObject connect = run("connectRFID(callback)");
        assertEquals("onConnect", connect.getString("callbackName"));
        assertTrue(connect.getBooleanValue("isSuccess"));
        // The first event after reconnecting goes to callback 2, this call's callback, since
        // setUp's connect took 1.
        assertEquals(2, host.fired.get(0).callback);
    }
}
