/*
 * Drives DT50ReadIDSDKModule through host.call, where each call's newest callback payload is a
 * JSONObject whose code field gives the outcome. Reads need a successful PowerOn, which writes 1
 * to a GPIO enable file under the gpio.root property; PowerDown writes 0. setUp lays the default
 * card. The tests cover PowerOn's error codes, one read with its photo, auto-read until stopped,
 * and two other certificate types.
 */
package com.selderix.platformSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import host.UniAppHost;
import idcardsim.IdReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class DT50ReadIDSDKModuleTest {
    private static final String POWER_ON = "DT50ReadIDSDKModule.PowerOn(\"/dev/ttyS1\", 115200, callback)";
    private static final String READ = "DT50ReadIDSDKModule.startReadCard(callback)";
    private UniAppHost.Host host;

    @Before
    public void setUp() throws Exception {
        IdReader.lay("stubs/idcard.properties");
        host = new UniAppHost.Host();
    }

    /**
     * Returns the newest delivery, so line must fire one. Otherwise this re-reads an older result,
     * or throws if nothing has fired yet.
     */
    private JSONObject call(String line) throws Exception {
        host.call(line);
        return (JSONObject) host.fired.get(host.fired.size() - 1).data;
    }

    private int code(String line) throws Exception {
        return call(line).getIntValue("code");
    }

    /**
     * Reads the enable file that PowerOn and PowerDown write. Throws if the file is not there.
     */
    private String node() throws Exception {
        return new String(Files.readAllBytes(new File(System.getProperty("gpio.root"),
                "sys/devices/soc/soc:sectrl/ugp_ctrl/gp_pogo_5v_ctrl/enable").toPath()));
    }

    @Test
    public void powerOnOpensTheReaderAndPowerDownCutsItsPower() throws Exception {
        // An empty path gives -6. A gpio.root without the enable file gives -3; finally restores
        // the root for the rest of the test. An unknown device or baud 9600 gives -4.
        assertEquals(-6, code("DT50ReadIDSDKModule.PowerOn(\"\", 115200, callback)"));
        String root = System.getProperty("gpio.root");
        System.setProperty("gpio.root", Files.createTempDirectory("nogpio").toString());
        try {
            assertEquals(-3, code(POWER_ON));
        } finally {
            System.setProperty("gpio.root", root);
        }
        assertEquals(-4, code("DT50ReadIDSDKModule.PowerOn(\"/dev/video0\", 115200, callback)"));
        assertEquals(-4, code("DT50ReadIDSDKModule.PowerOn(\"/dev/ttyS1\", 9600, callback)"));
        assertEquals(0, code(POWER_ON));
        assertEquals("1", node());
        assertEquals(0, code("DT50ReadIDSDKModule.PowerDown(callback)"));
        assertEquals("0", node());
        // After PowerDown a read fails with -4, as it does before PowerOn.
        assertEquals(-4, code(READ));
    }

    @Test
    public void startReadCardDeliversTheCardAndItsPhoto() throws Exception {
        assertEquals(-4, code(READ));
        code(POWER_ON);
        JSONObject card = call(READ);
        assertEquals(0, card.getIntValue("code"));
        assertEquals("林晓雨", card.getString("PeopleName"));
        assertEquals("女", card.getString("Sex"));
        assertEquals("汉", card.getString("People"));
        assertEquals("江南省云栖市青石区梧桐路88号3栋502室", card.getString("Addr"));
        assertEquals("990102199203140028", card.getString("IDCard"));
        assertEquals("20300601", card.getString("EndDate"));
        assertEquals("5A3C0F1E22B47D90", card.getString("UID"));
        byte[] bmp = Files.readAllBytes(new File(card.getString("bmpPath")).toPath());
        // The photo is saved as a BMP file, named by bmpPath, with a BM header.
        assertEquals(38862, bmp.length);
        assertEquals("BM", new String(bmp, 0, 2, StandardCharsets.US_ASCII));
        IdReader.take();
        // With the card removed the read gives -7.
        assertEquals(-7, code(READ));
    }

    @Test
    public void autoReadReportsEachReadUntilStopped() throws Exception {
        code(POWER_ON);
        host.call("DT50ReadIDSDKModule.startAutoReadCard(callback)");
        host.waitMs(800);
        // fired[0] is PowerOn's reply, so everything after it comes from auto-read: at least two
        // deliveries in 800 ms. The first is a keepAlive and the newest carries the card.
        int reads = host.fired.size() - 1;
        assertTrue(reads >= 2);
        assertEquals("keepAlive", host.fired.get(1).kind);
        assertEquals("林晓雨", ((JSONObject) host.fired.get(reads).data).getString("PeopleName"));
        // While auto-read runs, a manual read is refused with -5.
        assertEquals(-5, code(READ));
        host.call("DT50ReadIDSDKModule.stopAutoReadCard(callback)");
        host.waitMs(500);
        // Allows 500 ms for the stop to take effect, then requires silence over the next 600 ms. A
        // manual read works again afterwards.
        int stopped = host.fired.size();
        host.waitMs(600);
        assertEquals(stopped, host.fired.size());
        assertEquals(0, code(READ));
    }

    @Test
    public void otherCardTypesFillTheirOwnFields() throws Exception {
        code(POWER_ON);
        IdReader.lay(card("certType=I\nname=MARTIN, ANNA\nsex=2\nid=DEU110086050101\nnationCode=DEU\n"
                + "chineseName=马安娜\nstart=20210101\nend=20310101\nbirth=19860501\ncertVer=02\nissuer=1100\n"));
        JSONObject foreign = call(READ);
        assertEquals("I", foreign.getString("certType"));
        assertEquals("MARTIN, ANNA", foreign.getString("PeopleName"));
        assertEquals("DEU110086050101", foreign.getString("IDCard"));
        assertEquals("DEU", foreign.getString("NationCode"));
        assertEquals("马安娜", foreign.getString("strChineseName"));
        assertEquals("02", foreign.getString("strCertVer"));
        assertEquals("19860501", foreign.getString("BirthDay"));
        IdReader.lay(card("certType=J\nname=陈家明\nsex=1\nbirth=19900909\naddress=云栖市青石区\nid=810000199009090011\n"
                + "issuer=云栖市公安局\nstart=20220101\nend=20270101\npassNo=H12345678\nissues=03\n"));
        JSONObject permit = call(READ);
        assertEquals("J", permit.getString("certType"));
        assertEquals("男", permit.getString("Sex"));
        assertEquals("H12345678", permit.getString("PassCheckID"));
        assertEquals("03", permit.getString("issuesNum"));
        assertEquals("810000199009090011", permit.getString("IDCard"));
    }

    /**
     * Writes the lines to a new temp file and returns its path for IdReader.lay.
     */
    private static String card(String properties) throws Exception {
        Path file = Files.createTempFile("card", ".properties");
        Files.write(file, properties.getBytes(StandardCharsets.UTF_8));
        return file.toString();
    }
}
