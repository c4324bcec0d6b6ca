/*
 * Drives the AppReadUHFPlugin module through UniAppHost.Host, checking reader setup, single and
 * looped tag reads, bank data reads, sounds, teardown and the add helpers. setUp clears the "tags"
 * system property and reloads TagField, so each test sees the three default tags listed in ALL, in
 * that order. One test points "tags" at a temp file holding only a comment line, which gives a
 * field with no tags. The sounds helper reads the module's private pda and its soundPool by
 * reflection, so tests can check which raw resources were played.
 */
package com.melneren.almuhfmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.rscja.deviceapi.RFIDWithUHFUART;

import host.UniAppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import rfidsim.TagField;

@RunWith(RobolectricTestRunner.class)
public class AppReadUHFPluginTest {
    private static final String EPC1 = "E2000017221101441890ABCD";
    private static final List<String> ALL = Arrays.asList(EPC1, "300833B2DDD9014000000001", "30099FAAF40A34E8B1079CF8");
    private UniAppHost.Host host;

    @Before
    public void setUp() throws Exception {
        // A system property stays set for the whole JVM, so without this clear the empty field
        // from the single-read test would reach later tests.
        System.clearProperty("tags");
        TagField.reload();
        host = new UniAppHost.Host();
    }

    /** The sound pool the module's AlmPDA plays on. */
    private ShadowSoundPool sounds() throws Exception {
        // These field names must match the private fields; if one is renamed, getDeclaredField
        // throws NoSuchFieldException.
        Field pda = AppReadUHFPlugin.class.getDeclaredField("pda");
        Field pool = AlmPDA.class.getDeclaredField("soundPool");
        pda.setAccessible(true);
        pool.setAccessible(true);
        return shadowOf((SoundPool) pool.get(pda.get(host.module("AppReadUHFPlugin"))));
    }

    @Test
    public void initSetsUpTheReaderAndClearsItsFilters() throws Exception {
        // The reader is first set to power 5 with an "FF" filter. After appGetMReader, the power
        // reads 30 and EPC1 is still found, so the module's init replaces those settings.
        RFIDWithUHFUART reader = RFIDWithUHFUART.getInstance();
        reader.init();
        reader.setPower(5);
        reader.setFilter(1, 32, 8, "FF");
        RFIDWithUHFUART got = (RFIDWithUHFUART) host.call("AppReadUHFPlugin.appGetMReader()");
        assertEquals(30, got.getPower());
        assertEquals(8, got.getFrequencyMode());
        assertEquals(EPC1, host.call("AppReadUHFPlugin.singleStepReadTag()"));
    }

    @Test
    public void singleStepReadTagBeepsOnAHitAndGivesNullOnNone() throws Exception {
        host.call("AppReadUHFPlugin.getInstance()");
        assertEquals(EPC1, host.call("AppReadUHFPlugin.singleStepReadTag()"));
        assertTrue(sounds().wasResourcePlayed(R.raw.barcodebeep));

        Path empty = Files.createTempFile("tags", ".txt");
        // The file holds only a comment line, so after the reload no tag answers.
        Files.write(empty, "# no tags\n".getBytes());
        System.setProperty("tags", empty.toString());
        TagField.reload();
        // Clearing the played record keeps the earlier hit's beep from satisfying the check below.
        sounds().clearPlayed();
        assertNull(host.call("AppReadUHFPlugin.singleStepReadTag()"));
        assertFalse(sounds().wasResourcePlayed(R.raw.barcodebeep));
    }

    @Test
    public void inventoryGivesEachTagInTurnAndEachEpcOnce() throws Exception {
        host.call("AppReadUHFPlugin.appGetMReader()");
        host.call("AppReadUHFPlugin.startInventory()");
        // Each buffer read returns the next tag in the order of ALL.
        for (String epc : ALL) {
            assertEquals(epc, host.call("AppReadUHFPlugin.readTagFromBuffer()"));
        }
        // The set comparison and the size of 3 together show that each EPC appears exactly once.
        List<?> seen = (List<?>) host.call("AppReadUHFPlugin.readerInventoryData(50)");
        assertEquals(new HashSet<>(ALL), new HashSet<>(seen));
        assertEquals(3, seen.size());
        host.call("AppReadUHFPlugin.stopInventory()");
        // After stop, the buffer returns null.
        assertNull(host.call("AppReadUHFPlugin.readTagFromBuffer()"));

        // loopReadTag returns the tags in field order and leaves the buffer empty.
        assertEquals(ALL, host.call("AppReadUHFPlugin.loopReadTag(50)"));
        assertNull(host.call("AppReadUHFPlugin.readTagFromBuffer()"));
    }

    @Test
    public void dataReadsTheWordsOfTheBankFromWordTwo() throws Exception {
        host.call("AppReadUHFPlugin.appGetMReader()");
        assertEquals(EPC1, host.call("AppReadUHFPlugin.readData(\"6\")"));
        assertEquals(Arrays.asList(EPC1), host.call("AppReadUHFPlugin.loopReadData(\"6\", 30)"));
        // The expected strings are the tag data after its first two words. For example, the TID
        // E28011052000720A1B2C3D4E yields 2000720A1B2C3D4E.
        assertEquals("445566778899AABB", host.call("AppReadUHFPlugin.readBankData(\"4\", 3)"));
        assertEquals(Arrays.asList("2000720A1B2C3D4E"), host.call("AppReadUHFPlugin.loopReadBankData(\"4\", 2, 30)"));
        // past the end of the USER bank: the tag refuses, null and no beep
        sounds().clearPlayed();
        // Past the end of the bank, the tag refuses, and the module returns null and plays
        // nothing.
        assertNull(host.call("AppReadUHFPlugin.readBankData(\"9\", 3)"));
        assertFalse(sounds().wasResourcePlayed(R.raw.barcodebeep));
    }

    @Test
    public void playSoundPlaysEachToneAndDestroyFreesReaderAndSounds() throws Exception {
        host.call("AppReadUHFPlugin.appGetMReader()");
        ShadowSoundPool pool = sounds();
        host.call("AppReadUHFPlugin.playSound(2)");
        // Tone 2 plays only serror, and tone 1 plays barcodebeep.
        assertTrue(pool.wasResourcePlayed(R.raw.serror));
        assertFalse(pool.wasResourcePlayed(R.raw.barcodebeep));
        host.call("AppReadUHFPlugin.playSound(1)");
        assertTrue(pool.wasResourcePlayed(R.raw.barcodebeep));

        // After destroyPDA, tone 1 plays nothing and single reads give null until getInstance sets
        // everything up again.
        host.call("AppReadUHFPlugin.destroyPDA()");
        pool.clearPlayed();
        host.call("AppReadUHFPlugin.playSound(1)");
        assertFalse(pool.wasResourcePlayed(R.raw.barcodebeep));
        assertNull(host.call("AppReadUHFPlugin.singleStepReadTag()"));
        // initialising again brings the freed reader back
        host.call("AppReadUHFPlugin.getInstance()");
        assertEquals(EPC1, host.call("AppReadUHFPlugin.singleStepReadTag()"));
    }

    @Test
    public void addAndAddCallbackGiveTheSum() throws Exception {
        assertEquals(5, host.call("AppReadUHFPlugin.add(2, 3)"));
        // addCallback reports its sum once through the callback, and the value is the integer 7.
        host.call("AppReadUHFPlugin.addCallback(3, 4, callback)");
        assertEquals(1, host.fired.size());
        assertEquals(7, host.fired.get(0).data);
    }
}
