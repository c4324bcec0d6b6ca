package com.brivavio.astoaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivavio.scankey.ScanKeyService;
import com.brivavio.uhf.EPC;
import com.brivavio.uhf.UHFService;

import host.UniAppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import rfidsim.TagField;

@RunWith(RobolectricTestRunner.class)
public class HelloWorldTest {
    private static final String TAG1 = "\"E2000017221101441890ABCD\"";
    private UniAppHost.Host host;

    @Before
    public void setUp() throws Exception {
        TagField.reload();
        UHFService.reset();
        ScanKeyService.reset();
        host = new UniAppHost.Host();
        assertEquals("打开成功", last("HelloWorld.open(callback)"));
    }

    /** Calls the line and returns what its callback got (null when it fired none). */
    private Object last(String line) throws Exception {
        int before = host.fired.size();
        host.call(line);
        return host.fired.size() > before ? host.fired.get(host.fired.size() - 1).data : null;
    }

    @Test
    public void openIsOpenClose() throws Exception {
        assertEquals("true", last("HelloWorld.isOpen(callback)"));
        assertEquals("关闭成功", last("HelloWorld.close(callback)"));
        assertEquals("false", last("HelloWorld.isOpen(callback)"));
        assertEquals("获取温度失败", last("HelloWorld.getPower(callback)"));
    }

    @Test
    public void openThatCannotReachTheDeviceFailsOnce() throws Exception {
        ((HelloWorld) host.module("HelloWorld")).mUniSDKInstance = null;
        int before = host.fired.size();
        assertEquals("打开失败", last("HelloWorld.open(callback)"));
        assertEquals(before + 1, host.fired.size());
    }

    @Test
    public void readerSettings() throws Exception {
        assertEquals("UHF-SIM V1.0", last("HelloWorld.getFirmwareVersion(callback)"));
        assertEquals("35", last("HelloWorld.getTemperature(callback)"));
        assertEquals("设置成功", last("HelloWorld.setPower(\"20\", callback)"));
        assertEquals("20dBm", last("HelloWorld.getPower(callback)"));
        assertEquals("设置区域成功", last("HelloWorld.setRegion(\"etsi\", callback)"));
        assertEquals("ETSI", last("HelloWorld.getRegion(callback)"));
        // only FCC and ETSI reach the reader: CHN fails and the region stays
        assertEquals("设置区域失败", last("HelloWorld.setRegion(\"CHN\", callback)"));
        assertEquals("ETSI", last("HelloWorld.getRegion(callback)"));
        assertEquals("设置成功", last("HelloWorld.setParameters(\"4\", \"1\", callback)"));
        assertEquals("设置成功", last("HelloWorld.setEmbededData(\"1\", \"2\", \"6\", \"00000000\", callback)"));
        assertEquals("E28011052000720A1B2C3D4E", ((EPC) last("HelloWorld.inventoryOnce(\"100\", callback)")).embeded);
        assertEquals("设置成功", last("HelloWorld.setUnEmbededData(callback)"));
        assertEquals(null, ((EPC) last("HelloWorld.inventoryOnce(\"100\", callback)")).embeded);
        assertEquals("设置失败", last("HelloWorld.setFilter(\"1\", \"1\", \"3\", \"3034\", callback)"));
        assertEquals("设置成功", last("HelloWorld.setFilter(\"1\", \"1\", \"2\", \"3034\", callback)"));
        assertEquals("设置成功", last("HelloWorld.setUnFilter(callback)"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void inventoryReportsUntilStopped() throws Exception {
        assertEquals("E2000017221101441890ABCD", ((EPC) last("HelloWorld.inventoryOnce(\"100\", callback)")).epc);
        last("HelloWorld.setFilter(\"1\", \"1\", \"2\", \"3034\", callback)");
        host.call("HelloWorld.inventoryStart(callback)");
        int start = host.fired.size();
        host.waitMs(350);
        assertEquals("停止成功", last("HelloWorld.inventoryStop(callback)"));
        List<UniAppHost.Fired> rounds = host.fired.subList(start, host.fired.size() - 1);
        assertTrue(rounds.size() >= 2);
        for (UniAppHost.Fired round : rounds) {
            assertEquals("keepAlive", round.kind);
            List<EPC> tags = (List<EPC>) round.data;
            assertEquals(1, tags.size());
            assertEquals("3034257BF7194E4000001A85", tags.get(0).epc);
        }
        assertEquals("1", last("HelloWorld.getTagIDCount(callback)"));
        int after = host.fired.size();
        host.waitMs(250);
        assertEquals(after, host.fired.size());
    }

    @Test
    public void tagMemoryReadsBackWhatWasWritten() throws Exception {
        assertEquals("00 11 22 33 44 55 66 77", last("HelloWorld.readTagData(\"00000000\", \"3\", \"0\", \"8\", " + TAG1 + ", callback)"));
        assertEquals("写入成功", last("HelloWorld.writeTagData(\"00000000\", \"CA FE BA BE\", \"3\", \"0\", \"4\", " + TAG1 + ", callback)"));
        assertEquals("写入成功", last("HelloWorld.blockWriteTagData(\"\", \"01020304\", \"3\", \"4\", \"4\", " + TAG1 + ", callback)"));
        assertEquals("擦除成功", last("HelloWorld.blockEraseTagData(\"00000000\", \"3\", \"0\", \"2\", " + TAG1 + ", callback)"));
        assertEquals("00 00 BA BE 44 55 66 77 01 02 03 04", last("HelloWorld.readTagData(\"00000000\", \"3\", \"0\", \"12\", " + TAG1 + ", callback)"));
        assertEquals("读取失败", last("HelloWorld.readTagData(\"00000000\", \"3\", \"8\", \"2\", " + TAG1 + ", callback)"));
        assertEquals("写入失败", last("HelloWorld.writeTagData(\"00000000\", \"1234\", \"2\", \"0\", \"2\", " + TAG1 + ", callback)"));
        assertEquals(null, last("HelloWorld.readTagData(\"\", \"3\", \"0\", \"8\", " + TAG1 + ", callback)"));
        assertEquals(null, last("HelloWorld.writeTagData(\"00000000\", \" \", \"3\", \"0\", \"2\", " + TAG1 + ", callback)"));
    }

    @Test
    public void lockAndKill() throws Exception {
        last("HelloWorld.writeTagData(\"00000000\", \"12345678\", \"0\", \"2\", \"4\", " + TAG1 + ", callback)");
        assertEquals("锁失败", last("HelloWorld.lockTag(\"00000000\", " + TAG1 + ", \"3074\", callback)"));
        assertEquals("锁成功", last("HelloWorld.lockTag(\"12345678\", " + TAG1 + ", \"3074\", callback)"));
        assertEquals("写入失败", last("HelloWorld.writeTagData(\"00000000\", \"AAAA\", \"3\", \"0\", \"2\", " + TAG1 + ", callback)"));
        assertEquals("写入成功", last("HelloWorld.writeTagData(\"12345678\", \"AAAA\", \"3\", \"0\", \"2\", " + TAG1 + ", callback)"));
        assertEquals("销毁失败", last("HelloWorld.killTag(\"00000000\", " + TAG1 + ", callback)"));
        last("HelloWorld.writeTagData(\"12345678\", \"0BADCAFE\", \"0\", \"0\", \"4\", " + TAG1 + ", callback)");
        assertEquals("销毁成功", last("HelloWorld.killTag(\"0BADCAFE\", " + TAG1 + ", callback)"));
        assertEquals("300833B2DDD9014000000001", ((EPC) last("HelloWorld.inventoryOnce(\"100\", callback)")).epc);
    }

    @Test
    public void deviceSerialSoundAndKeys() throws Exception {
        assertEquals("BV2026UHF0001", last("HelloWorld.getSN(callback)"));
        assertEquals(1, last("HelloWorld.playSound(callback)"));
        host.call("HelloWorld.KeyListen(callback)");
        int start = host.fired.size();
        host.call("com.brivavio.scankey.ScanKeyService.press(249)");
        host.call("com.brivavio.scankey.ScanKeyService.press(100)");
        assertEquals(2, host.fired.size() - start);
        assertEquals("0,249", host.fired.get(start).data);
        assertEquals("1,249", host.fired.get(start + 1).data);
        host.call("HelloWorld.UnKeyListen(callback)");
        host.call("com.brivavio.scankey.ScanKeyService.press(249)");
        assertEquals(start + 2, host.fired.size());
    }
}
