// Stand-in for the UHF reader SDK's UART reader (a device): one reader per process over the simulated tag field
// (rfidsim.TagField, the `tags` setting). It answers only between init and free; it keeps power, frequency mode and
// a select filter per bank (bit pointer and length, as the SDK takes them); only the tags that match every filter
// answer. While inventory runs, each answering tag comes out of the buffer in turn. The getters are what the JS side
// sees when a module returns the reader.
package com.rscja.deviceapi;

import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.util.List;

import rfidsim.TagField;

public class RFIDWithUHFUART {
    private static RFIDWithUHFUART instance;
    private boolean open;
    private boolean inventory;
    private int next;
    private int power = 20;
    private int frequencyMode = 4;
    private final Filter[] filters = new Filter[4];

    private record Filter(int ptr, int len, String data) {
    }

    private RFIDWithUHFUART() {
    }

    public static synchronized RFIDWithUHFUART getInstance() {
        if (instance == null) {
            instance = new RFIDWithUHFUART();
        }
        return instance;
    }

    public synchronized boolean init() {
        open = true;
        return true;
    }

    public synchronized boolean free() {
        open = false;
        inventory = false;
        return true;
    }

    public synchronized boolean setPower(int power) {
        if (!open || power < 1 || power > 30) {
            return false;
        }
        this.power = power;
        return true;
    }

    public synchronized int getPower() {
        return open ? power : -1;
    }

    public synchronized boolean setFrequencyMode(int mode) {
        if (open) {
            frequencyMode = mode;
        }
        return open;
    }

    public synchronized int getFrequencyMode() {
        return open ? frequencyMode : -1;
    }

    /** A select filter on bank 1 (EPC), 2 (TID) or 3 (USER): ptr and len in bits; len 0 clears the bank's filter. */
    public synchronized boolean setFilter(int bank, int ptr, int len, String data) {
        try {
            if (!open || bank < TagField.EPC || bank > TagField.USER || ptr < 0 || len < 0
                    || (len > 0 && TagField.hex(data).length * 8 < len)) {
                return false;
            }
        } catch (IllegalArgumentException e) {
            return false;
        }
        filters[bank] = len == 0 ? null : new Filter(ptr, len, data);
        return true;
    }

    /** Tags report their EPC alone. */
    public synchronized boolean setEPCMode() {
        return open;
    }

    public synchronized UHFTAGInfo inventorySingleTag() {
        List<TagField.Tag> tags = answering();
        return inventory || tags.isEmpty() ? null : new UHFTAGInfo(tags.get(0).epc());
    }

    public synchronized boolean startInventoryTag() {
        if (!open || inventory) {
            return false;
        }
        inventory = true;
        next = 0;
        return true;
    }

    /** The next tag seen while inventory runs, each answering tag in turn; null when none. */
    public synchronized UHFTAGInfo readTagFromBuffer() {
        List<TagField.Tag> tags = answering();
        if (!inventory || tags.isEmpty()) {
            return null;
        }
        return new UHFTAGInfo(tags.get(next++ % tags.size()).epc());
    }

    public synchronized boolean stopInventory() {
        boolean was = inventory;
        inventory = false;
        return open && was;
    }

    /** cnt words from word ptr of the bank of the first answering tag, as hex; null when no tag answers or it refuses. */
    public synchronized String readData(String accessPwd, int bank, int ptr, int cnt) {
        List<TagField.Tag> tags = answering();
        if (inventory || tags.isEmpty()) {
            return null;
        }
        try {
            return tags.get(0).read(bank, ptr, cnt, accessPwd);
        } catch (TagField.TagException | RuntimeException e) {
            return null;
        }
    }

    private List<TagField.Tag> answering() {
        List<TagField.Tag> tags = TagField.get().inField();
        if (!open) {
            tags.clear();
        }
        for (int bank = TagField.EPC; bank <= TagField.USER; bank++) {
            Filter f = filters[bank];
            final int b = bank;
            if (f != null) {
                tags.removeIf(t -> !t.matches(b, f.ptr, f.len, f.data));
            }
        }
        return tags;
    }
}
