// Stand-in for the handheld's UHF reader service (com.brivavio.uhf): a reader over the simulated tag field
// (rfidsim.TagField, the `tags` setting). Power, region, Q/session and the parameter blocks are kept as set; while
// inventory runs, a reader thread hands the tags it sees to the registered listener about every 100 ms.
// Parameter blocks: 0x1E embedded data [0] on, [1] bank, [2] words from word 0, [3..6] access password;
// 0x1F filter [0] bank, [1] 1 = report the tags that match (else those that don't), [2] byte count, [4..] the data,
// compared from the start of the bank (of the EPC itself in bank 1). Tags are addressed by EPC; none: the first tag
// that answers. Lengths are in bytes, pointers in words.
package com.brivavio.uhf;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import rfidsim.TagField;

public class UHFService {
    private static final String FIRMWARE = "UHF-SIM V1.0";
    private static final int MAX_POWER = 33;
    private static final List<String> REGIONS = Arrays.asList("FCC", "ETSI", "CHN", "JPN", "KOR");
    private static UHFService instance;

    private boolean open;
    private int power = 30;
    private String region = "FCC";
    private int q = 4, session;
    private byte[] embedded, filter;
    private volatile IReadTagsListener listener;
    private volatile Thread reader;
    private final Set<String> seen = new LinkedHashSet<>();

    public static synchronized UHFService getInstance(Context context) {
        if (instance == null) {
            instance = new UHFService();
        }
        return instance;
    }

    /** The device is switched off and on: every setting back to its default. */
    public static synchronized void reset() {
        if (instance != null) {
            instance.close();
        }
        instance = null;
    }

    public synchronized boolean open() {
        open = true;
        return true;
    }

    public boolean close() {
        inventoryStop();
        synchronized (this) {
            open = false;
        }
        return true;
    }

    public synchronized boolean isOpen() {
        return open;
    }

    public synchronized String getFirmwareVersion() {
        return open ? FIRMWARE : null;
    }

    /** The module warms with its RF power, and more while it reads. */
    public synchronized String getTemperature() {
        return open ? String.valueOf(25 + power / 3 + (reader != null ? 8 : 0)) : null;
    }

    public synchronized int getPower() {
        return open ? power : 0;
    }

    public synchronized boolean setPower(int dbm) {
        if (!open || dbm < 5 || dbm > MAX_POWER) {
            return false;
        }
        power = dbm;
        return true;
    }

    public synchronized String getRegion() {
        return open ? region : null;
    }

    public synchronized boolean setRegion(String name) {
        String r = name == null ? "" : name.toUpperCase();
        if (!open || !REGIONS.contains(r)) {
            return false;
        }
        region = r;
        return true;
    }

    public synchronized boolean setParameters(int q, int session) {
        if (!open || q < 0 || q > 15 || session < 0 || session > 3) {
            return false;
        }
        this.q = q;
        this.session = session;
        return true;
    }

    /** Sets (or with null clears) a parameter block: 0x1E embedded data, 0x1F filter. */
    public synchronized boolean setParamBytes(int id, byte[] data) {
        if (!open || (id != 0x1E && id != 0x1F) || (data != null && (data[id == 0x1E ? 1 : 0] & 0xFF) > 3)) {
            return false;
        }
        byte[] block = data == null ? null : data.clone();
        if (id == 0x1E) {
            embedded = block;
        } else {
            filter = block;
        }
        return true;
    }

    public void registerReadTags(IReadTagsListener listener) {
        this.listener = listener;
    }

    /** One round: the first tag that answers fills epc. */
    public boolean inventoryOnce(EPC epc, int timeoutMs) {
        List<EPC> round = round();
        if (round.isEmpty()) {
            return false;
        }
        EPC first = round.get(0);
        epc.epc = first.epc;
        epc.rssi = first.rssi;
        epc.embeded = first.embeded;
        synchronized (this) {
            seen.clear();
            seen.add(first.epc);
        }
        return true;
    }

    public synchronized boolean inventoryStart() {
        if (!open) {
            return false;
        }
        if (reader == null) {
            seen.clear();
            reader = new Thread(() -> {
                while (reader == Thread.currentThread()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                    IReadTagsListener l = listener;
                    List<EPC> round = round();
                    if (l != null && reader == Thread.currentThread()) {
                        l.tagsRead(round);
                    }
                }
            }, "uhf-inventory");
            reader.start();
        }
        return true;
    }

    public boolean inventoryStop() {
        Thread t;
        synchronized (this) {
            if (!open) {
                return false;
            }
            t = reader;
            reader = null;
        }
        if (t != null) {
            t.interrupt();
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return true;
    }

    /** The distinct tags seen since inventory started (or by the last inventoryOnce). */
    public synchronized int getTagIDCount() {
        return open ? seen.size() : 0;
    }

    public boolean readTagData(byte[] pwd, byte[] uid, int bank, int ptr, int len, byte[] out) {
        try {
            byte[] data = TagField.hex(select(uid).read(bank, ptr, (len + 1) / 2, hex(pwd)));
            System.arraycopy(data, 0, out, 0, Math.min(len, data.length));
            return true;
        } catch (TagField.TagException | RuntimeException e) {
            return false;
        }
    }

    public boolean writeTagData(byte[] pwd, byte[] uid, int bank, int ptr, int len, byte[] data) {
        try {
            select(uid).write(bank, ptr, TagField.hexOf(data, 0, len), hex(pwd));
            return true;
        } catch (TagField.TagException | RuntimeException e) {
            return false;
        }
    }

    /** The same words as writeTagData, written in one command. */
    public boolean blockWriteTagData(byte[] pwd, byte[] uid, int bank, int ptr, int len, byte[] data) {
        return writeTagData(pwd, uid, bank, ptr, len, data);
    }

    public boolean blockEraseTagData(byte[] pwd, byte[] uid, int bank, int ptr, int len) {
        try {
            select(uid).erase(bank, ptr, len / 2, hex(pwd));
            return true;
        } catch (TagField.TagException | RuntimeException e) {
            return false;
        }
    }

    /** Locks by a Gen2 lock payload: 10 mask bits, then 10 action bits. */
    public boolean lockTag(byte[] pwd, byte[] uid, int payload) {
        try {
            select(uid).lockPayload(payload, hex(pwd));
            return true;
        } catch (TagField.TagException | RuntimeException e) {
            return false;
        }
    }

    public boolean killTag(byte[] killPwd, byte[] uid) {
        try {
            select(uid).kill(hex(killPwd));
            return true;
        } catch (TagField.TagException | RuntimeException e) {
            return false;
        }
    }

    /** The tags that answer one round, strongest first, as the filter lets them, with their embedded data. */
    private List<EPC> round() {
        byte[] f, emb;
        int p;
        synchronized (this) {
            if (!open) {
                return new ArrayList<>();
            }
            f = filter;
            emb = embedded;
            p = power;
        }
        List<EPC> found = new ArrayList<>();
        for (TagField.Tag tag : answering(f)) {
            EPC epc = new EPC();
            epc.epc = tag.epc();
            epc.rssi = tag.rssi() - (MAX_POWER - p);
            if (emb != null && emb[0] != 0) {
                try {
                    epc.embeded = tag.read(emb[1], 0, emb[2] & 0xFF, TagField.hexOf(emb, 3, 4));
                } catch (TagField.TagException | RuntimeException e) {
                    epc.embeded = null;
                }
            }
            found.add(epc);
        }
        synchronized (this) {
            for (EPC epc : found) {
                seen.add(epc.epc);
            }
        }
        return found;
    }

    private List<TagField.Tag> answering(byte[] f) {
        List<TagField.Tag> tags = new ArrayList<>();
        for (TagField.Tag tag : TagField.get().inField()) {
            if (f == null || tag.matches(f[0], f[0] == TagField.EPC ? 32 : 0, f[2] * 8, TagField.hexOf(f, 4, f[2])) == (f[1] == 1)) {
                tags.add(tag);
            }
        }
        tags.sort((a, b) -> b.rssi() - a.rssi());
        return tags;
    }

    /** The tag whose EPC the uid holds (zero-padded); an empty or zero uid: the first tag that answers. */
    private TagField.Tag select(byte[] uid) throws TagField.TagException {
        byte[] f;
        synchronized (this) {
            if (!open) {
                throw new TagField.TagException("reader closed");
            }
            f = filter;
        }
        boolean any = true;
        for (byte b : uid) {
            any &= b == 0;
        }
        for (TagField.Tag tag : any ? answering(f) : TagField.get().inField()) {
            byte[] e = TagField.hex(tag.epc());
            boolean same = true;
            for (int i = 0; i < uid.length; i++) {
                same &= uid[i] == (i < e.length ? e[i] : 0);
            }
            if (any || same) {
                return tag;
            }
        }
        throw new TagField.TagException("no tag");
    }

    private static String hex(byte[] b) {
        return TagField.hexOf(b, 0, b.length);
    }
}
