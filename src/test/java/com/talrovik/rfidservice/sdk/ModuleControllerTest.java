/*
 * Fills the simulated tag field with 2003 tags from a temporary file and checks how the controller
 * reports them when more than 2000 are in view. The singleton is cleared before the test so a
 * fresh controller is built. The tags setting is removed afterwards, so later tests reload the
 * default field.
 */
package com.talrovik.rfidservice.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import host.UniAppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import rfidsim.TagField;

@RunWith(RobolectricTestRunner.class)
public class ModuleControllerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < 2003; i++) {
            // Each EPC is E200 followed by the index as 20 hex digits, 24 digits in all, so every
            // tag is distinct.
            tags.add(String.format("E200%020X", i));
        }
        File file = tmp.newFile("tags.txt");
        Files.write(file.toPath(), tags);
        System.setProperty("tags", file.getPath());
        TagField.reload();
        ReflectionHelpers.setStaticField(ModuleController.class, "instance", null);
    }

    @After
    public void tearDown() {
        System.clearProperty("tags");
        TagField.reload();
    }

    /** Past 2000 listed tags an interval starts, within which further new tags are read but not listed. */
    @Test
    public void aCrowdedFieldListsNewTagsOnlyBetweenIntervals() throws Exception {
        UniAppHost.Host host = new UniAppHost.Host();
        host.call("TalrovikRfidBridge.connectRFID(callback)");
        host.waitMs(100);
        host.call("TalrovikRfidBridge.moduleInventoryTag()");
        host.idle();
        // Advances the main looper's clock 40 ms while the inventory runs, so steps timed on it
        // can come due before the stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        host.call("TalrovikRfidBridge.moduleStopInventoryTag()");
        host.waitMs(100);
        int fresh = 0, reads = 0;
        for (UniAppHost.Fired f : host.fired) {
            String name = ((JSONObject) f.data).getString("callbackName");
            fresh += name.equals("onInventoryNewTag") ? 1 : 0;
            reads += name.equals("onInventoryTag") ? 1 : 0;
        }
        assertEquals(2003, reads);
        // Every tag is read, while only 2001 new-tag events fire.
        assertEquals(2001, fresh);
    }
}
