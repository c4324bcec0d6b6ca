/*
 * Drives HsSerialPortSDK against a card written to a temporary properties file. setUp lays the
 * card, enables GPIO 53 and opens the SDK, and init must return 0. Each test then checks one area:
 * SAM and authentication, M1 blocks and values, the bank card, the timeout of a silent reader, and
 * SIM APDUs. IdReader.take removes the card partway through a test to check the no-card results.
 * tearDown closes the SDK after every test.
 */
package com.milatro.otg.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selderix.platformSDK.utils.OTGUtilsCVR100;

import host.UniAppHost;
import idcardsim.IdReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

/** HsSerialPortSDK as Java callers use it, against the reader stand-in; the card carries a MIFARE and a bank chip. */
@RunWith(RobolectricTestRunner.class)
public class HsSerialPortSDKTest {
    private static final byte A = 0x60;
    /**
     * This six-byte key is the one the M1 calls accept for blocks 4 to 6 of this card.
     */
    private static final byte[] KEY = hex("FFFFFFFFFFFF");
    private HsSerialPortSDK sdk;

    @Before
    public void setUp() throws Exception {
        UniAppHost.Host host = new UniAppHost.Host();
        Path card = Files.createTempFile("card", ".properties");
        Files.write(card, "id=990102199203140028\nm1=1A2B3C4D\npan=6217000012345678901\nexpiry=301231\n"
                .getBytes(StandardCharsets.UTF_8));
        IdReader.lay(card.toString());
        OTGUtilsCVR100.set53GPIOEnabled(true);
        sdk = new HsSerialPortSDK(host.activity, Files.createTempDirectory("wlt").toString());
        assertEquals(0, sdk.init("/dev/ttyS1", 115200, 0));
    }

    @After
    public void tearDown() {
        sdk.close();
    }

    @Test
    public void samNumberAndAuthentication() {
        assertEquals("05.01-0020260101-0000012345-0987654321", sdk.GetSAM());
        assertEquals(0, sdk.Authenticate(300));
        // Removing the card turns Authenticate's 0 into 2. NotAuthenticate still returns 0, and
        // Read_Card then returns 6.
        IdReader.take();
        assertEquals(2, sdk.Authenticate(300));
        assertEquals(0, sdk.NotAuthenticate(300));
        assertEquals(6, sdk.Read_Card(new HSIDCardInfo(), 300));
    }

    @Test
    public void m1BlocksNeedTheKeyAndReadBackWhatWasWritten() {
        sdk.NotAuthenticate(300);
        byte[] uid = new byte[4], atqa = new byte[2];
        assertEquals(0, sdk.M1_Request((byte) 0, uid, atqa));
        assertArrayEquals(hex("1A2B3C4D"), uid);
        // Each call gets uid.clone(), so anything a call writes into its uid array never reaches
        // the next call.
        assertEquals(1, sdk.M1_Auth(A, uid.clone(), (byte) 4, new byte[6]));
        assertEquals(0, sdk.M1_Auth(A, uid.clone(), (byte) 4, KEY));
        byte[] data = "sixteen bytes ok".getBytes(StandardCharsets.US_ASCII), back = new byte[16];
        assertEquals(0, sdk.M1_Write(A, uid.clone(), (byte) 4, KEY, data));
        assertEquals(0, sdk.M1_Read(A, uid.clone(), (byte) 4, KEY, back));
        assertArrayEquals(data, back);
        assertEquals(1, sdk.M1_Write(A, uid.clone(), (byte) 0, KEY, data));
    }

    @Test
    public void m1ValueBlocksCountAndCopy() {
        sdk.NotAuthenticate(300);
        byte[] uid = hex("1A2B3C4D"), value = new byte[4];
        // Op 2 fails with 1 while block 5 holds nothing yet. The expected 115 is 100 + 20 - 5, the
        // amounts passed with ops 1, 2 and 4, read back from block 6 after ops 3 and 5.
        assertEquals(1, sdk.M1_Vaule(A, uid.clone(), (byte) 5, KEY, (byte) 2, Utility.intToBytes(1)));
        assertEquals(0, sdk.M1_Vaule(A, uid.clone(), (byte) 5, KEY, (byte) 1, Utility.intToBytes(100)));
        assertEquals(0, sdk.M1_Vaule(A, uid.clone(), (byte) 5, KEY, (byte) 2, Utility.intToBytes(20)));
        assertEquals(0, sdk.M1_Vaule(A, uid.clone(), (byte) 5, KEY, (byte) 4, Utility.intToBytes(5)));
        assertEquals(0, sdk.M1_Vaule(A, uid.clone(), (byte) 5, KEY, (byte) 3, new byte[] {6}));
        assertEquals(0, sdk.M1_Vaule(A, uid.clone(), (byte) 6, KEY, (byte) 5, value));
        assertArrayEquals(Utility.intToBytes(115), value);
    }

    @Test
    public void bankCardNumberAndExpiry() {
        sdk.NotAuthenticate(300);
        byte[] number = new byte[20], expiry = new byte[3], length = new byte[1];
        assertEquals(0, sdk.GetFisCardID(number, expiry, length));
        // The 19-digit pan comes back as 10 bytes ending in an F nibble. length[0] holds that byte
        // count, so copyOf trims number to it. The expiry 301231 fills the three bytes.
        assertArrayEquals(hex("6217000012345678901F"), Arrays.copyOf(number, length[0]));
        assertArrayEquals(hex("301231"), expiry);
        byte[] out = new byte[64], outlen = new byte[2];
        assertEquals(5, sdk.NFCSend(hex("00520700A4040002AAAA"), 10, out, outlen));
        assertArrayEquals(hex("0000906A82"), Arrays.copyOf(out, 5));
        IdReader.take();
        assertEquals(-1, sdk.GetFisCardID(number, expiry, length));
    }

    @Test
    public void aSilentReaderTimesOutAndCloseMayBeRepeated() throws Exception {
        OTGUtilsCVR100.set53GPIOEnabled(false);
        int[] sent = {0};
        // NFCSend runs on a daemon thread so a hang cannot keep the JVM alive. join(6000) bounds
        // the wait, and the call must give up on its own with -1 before then.
        Thread nfc = new Thread(() -> sent[0] = sdk.NFCSend(hex("00520700A4040002AAAA"), 10, new byte[64], new byte[2]));
        nfc.setDaemon(true);
        nfc.start();
        nfc.join(6000);
        assertFalse(nfc.isAlive());
        assertEquals(-1, sent[0]);
        assertEquals(0, sdk.close());
        assertEquals(0, sdk.close());
    }

    @Test
    public void simAnswersOnlyAfterAReset() {
        // Nothing is answered before a successful reset: argument 2 fails and the APDU gives null.
        // The final read returns the CAFEBABE written earlier, between the same 02 and 9000 seen
        // in the write's answer.
        assertFalse(sdk.SIM_DefaultReset(2));
        assertNull(sdk.SIM_APDU(hex("00B0000004"), 1500));
        assertTrue(sdk.SIM_DefaultReset(1));
        assertArrayEquals(hex("029000"), sdk.SIM_APDU(hex("00D6000004CAFEBABE"), 1500));
        assertTrue(sdk.SIM_Reset(1, 1, 1));
        assertTrue(sdk.SIM_AutoReset());
        assertArrayEquals(hex("02CAFEBABE9000"), sdk.SIM_APDU(hex("00B0000004"), 1500));
    }

    /**
     * The leading 1 keeps leading zero digits and stops BigInteger from adding a sign byte; that
     * first byte is then dropped. For example, "0A" becomes 0x10A, then bytes {01, 0A}, then {0A}.
     * The input needs an even number of digits: "ABC" yields only {BC}.
     */
    private static byte[] hex(String s) {
        byte[] b = new BigInteger("1" + s, 16).toByteArray();
        return Arrays.copyOfRange(b, 1, b.length);
    }
}
