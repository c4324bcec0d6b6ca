// Stand-in for the UHF reader module on a serial port and its Java library (com.rfid.trans.ReaderHelp), over the
// shared simulated tag field (rfidsim.TagField, `tags` setting). The module answers only when the port names a serial
// device, the baud rate is one it speaks and it is powered: the POGO 5V GPIO node (under `gpio.root`) reads 1. It
// keeps its power and frequency band from connect on. ISO 18000-6B: a tag with at least 8 TID bytes answers as a 6B
// tag whose UID is those bytes; its memory is the UID (bytes 0-7, locked) then its USER bank; byte locks are kept.
// Return codes: 0 done, 5 password refused, 9 the tag refused (locked, out of range), 0xFB no tag, 0x30 no reader,
// 0xFF bad parameter or busy.
package com.rfid.trans;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import rfidsim.TagField;

public class ReaderHelp {
    public static final int OK = 0, PASSWORD = 5, TAG_ERROR = 9, NO_TAG = 0xFB, NO_READER = 0x30, PARAM = 0xFF;
    private static final String POWER_NODE = "/sys/devices/soc/soc:sectrl/ugp_ctrl/gp_pogo_5v_ctrl/enable";
    private static final int[] BAUDS = {9600, 19200, 38400, 57600, 115200};
    private static final byte[] VERSION = {3, 2};
    private static final Map<TagField.Tag, BitSet> LOCKED_6B = new WeakHashMap<>();

    private volatile boolean connected;
    private ReaderParameter param = new ReaderParameter();
    private TagCallback callback;
    private Thread reading;
    private volatile boolean stop;
    private int power = 30, band = 2, minFreq = 0, maxFreq = 49;

    private interface Op {
        void run(TagField.Tag tag) throws TagField.TagException;
    }

    public int Connect(String port, int baud, int logswitch) {
        boolean baudOk = false;
        for (int b : BAUDS) {
            baudOk |= b == baud;
        }
        connected = port != null && port.matches("/dev/tty\\w+") && baudOk && powered();
        return connected ? OK : NO_READER;
    }

    public void DisConnect() {
        StopRead();
        connected = false;
    }

    public ReaderParameter GetInventoryPatameter() {
        return param.copy();
    }

    public void SetInventoryPatameter(ReaderParameter p) {
        param = p.copy();
    }

    public void SetCallBack(TagCallback callback) {
        this.callback = callback;
    }

    /** Firmware version, output power (dBm), frequency band, highest and lowest channel. */
    public int GetReaderInformation(byte[] version, byte[] power, byte[] band, byte[] maxFreq, byte[] minFreq) {
        if (!connected) {
            return NO_READER;
        }
        System.arraycopy(VERSION, 0, version, 0, 2);
        power[0] = (byte) this.power;
        band[0] = (byte) this.band;
        maxFreq[0] = (byte) this.maxFreq;
        minFreq[0] = (byte) this.minFreq;
        return OK;
    }

    public int SetRfPower(byte dbm) {
        if (!connected || dbm < 0 || dbm > 33) {
            return connected ? PARAM : NO_READER;
        }
        power = dbm;
        return OK;
    }

    public int SetRegion(byte band, byte maxFreq, byte minFreq) {
        if (!connected || minFreq < 0 || minFreq > maxFreq) {
            return connected ? PARAM : NO_READER;
        }
        this.band = band;
        this.maxFreq = maxFreq;
        this.minFreq = minFreq;
        return OK;
    }

    /** Degrees Celsius: warmer with more output power, and while reading. */
    public String GetRFIDTempreture() {
        return connected ? String.valueOf(25 + power / 3 + (reading != null ? 6 : 0)) : "";
    }

    /** Reads in rounds on a thread, reporting each tag to the callback; StopRead ends it after the round under way. */
    public int StartRead() {
        if (!connected || reading != null) {
            return connected ? PARAM : NO_READER;
        }
        final ReaderParameter p = param.copy();
        final TagCallback cb = callback;
        stop = false;
        reading = new Thread(() -> {
            Set<String> answered = new HashSet<>();
            do {
                pause(50 + p.Interval);
                for (ReadTag tag : round(p)) {
                    if (cb != null && (p.Session <= 0 || answered.add(tag.epcId))) {
                        cb.tagCallback(tag);
                    }
                }
            } while (!stop);
            if (cb != null) {
                cb.StopReadCallBack();
            }
        });
        reading.start();
        return OK;
    }

    public void StopRead() {
        Thread t = reading;
        stop = true;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        reading = null;
    }

    /** The nearest tag's EPC, "" when no tag answers. */
    public String InventorySingle_G2(byte inventoryFlag, byte matching) {
        TagField.Tag tag = connected ? nearest() : null;
        return tag == null ? "" : tag.epc();
    }

    /** Words of a bank of the tag with this EPC ("" the nearest tag), as hex; "" when the tag does not answer. */
    public String ReadData_G2(String epc, byte bank, byte wordPtr, byte wordCnt, String pwd) {
        final String[] out = {""};
        op(epc.isEmpty() ? nearest() : TagField.get().find(epc), tag -> out[0] = tag.read(bank, wordPtr & 0xFF, wordCnt & 0xFF, pwd));
        return out[0];
    }

    public int WriteData_G2(String data, String epc, byte bank, byte wordPtr, String pwd) {
        return op(TagField.get().find(epc), tag -> tag.write(bank, wordPtr & 0xFF, data, pwd));
    }

    public int WriteDataByTID(String tid, byte bank, byte wordPtr, byte[] data, String pwd) {
        TagField.Tag found = null;
        for (TagField.Tag tag : TagField.get().inField()) {
            found = tag.tid().equalsIgnoreCase(tid) ? tag : found;
        }
        return op(found, tag -> tag.write(bank, wordPtr & 0xFF, hex(data), pwd));
    }

    /** Writes a new EPC to the nearest tag. */
    public int WriteEPC_G2(String epc, String pwd) {
        return op(nearest(), tag -> tag.writeEpc(epc, pwd));
    }

    public int WriteEPC_G2(byte epcWords, byte[] epc, byte[] pwd, byte[] errorCode) {
        return coded(errorCode, op(nearest(), tag -> tag.writeEpc(TagField.hexOf(epc, 0, epcWords * 2), hex(pwd))));
    }

    public int Kill_G2(byte epcWords, byte[] epc, byte[] killPwd, byte[] errorCode) {
        return coded(errorCode, op(TagField.get().find(TagField.hexOf(epc, 0, epcWords * 2)), tag -> tag.kill(hex(killPwd))));
    }

    /** Locks one area (0 kill password, 1 access password, 2 EPC, 3 TID, 4 USER) as protect says (TagField's actions). */
    public int Lock_G2(byte epcWords, byte[] epc, byte area, byte protect, byte[] pwd, byte[] errorCode) {
        return coded(errorCode, op(TagField.get().find(TagField.hexOf(epc, 0, epcWords * 2)), tag -> tag.lock(area, protect, hex(pwd))));
    }

    /** count bytes of a 6B tag's memory from byte start into out. */
    public int ReadData_6B(byte start, byte[] uid, byte count, byte[] out) {
        return op(find6B(uid), tag -> {
            byte[] mem = TagField.hex(uid(tag) + tag.user());
            if (count == 0 || (start & 0xFF) + (count & 0xFF) > mem.length) {
                throw new TagField.TagException("memory overrun");
            }
            System.arraycopy(mem, start & 0xFF, out, 0, count & 0xFF);
        });
    }

    public int WriteData_6B(byte start, byte[] uid, byte length, byte[] data) {
        return op(find6B(uid), tag -> {
            int from = (start & 0xFF) - 8, n = length & 0xFF;
            byte[] user = TagField.hex(tag.user());
            for (int a = from + 8; a < from + 8 + n; a++) {
                if (locked6B(tag, a)) {
                    throw new TagField.TagException("memory locked");
                }
            }
            if (n == 0 || from + n > user.length) {
                throw new TagField.TagException("memory overrun");
            }
            System.arraycopy(data, 0, user, from, n);
            int w0 = from / 2, w1 = (from + n + 1) / 2;
            tag.write(TagField.USER, w0, TagField.hexOf(user, w0 * 2, (w1 - w0) * 2), "");
        });
    }

    /** Locks one byte of a 6B tag's memory for good. */
    public int Lock_6B(byte address, byte[] uid) {
        return op(find6B(uid), tag -> {
            if ((address & 0xFF) >= 8 + tag.user().length() / 2) {
                throw new TagField.TagException("memory overrun");
            }
            LOCKED_6B.computeIfAbsent(tag, k -> new BitSet()).set(address & 0xFF);
        });
    }

    /** out[0]: 1 when the byte is locked, 0 when not. */
    public int CheckLock_6B(byte address, byte[] uid, byte[] out) {
        return op(find6B(uid), tag -> out[0] = (byte) (locked6B(tag, address & 0xFF) ? 1 : 0));
    }

    /** Runs a tag operation on the module and turns its outcome into the module's code. */
    private int op(TagField.Tag tag, Op op) {
        if (!connected) {
            return NO_READER;
        }
        if (tag == null) {
            return NO_TAG;
        }
        try {
            op.run(tag);
            return OK;
        } catch (TagField.TagException e) {
            return e.getMessage().contains("password") ? PASSWORD : e.getMessage().equals("no tag") ? NO_TAG : TAG_ERROR;
        } catch (RuntimeException e) {
            return PARAM;
        }
    }

    private static int coded(byte[] errorCode, int code) {
        errorCode[0] = (byte) code;
        return code;
    }

    private List<ReadTag> round(ReaderParameter p) {
        List<ReadTag> seen = new ArrayList<>();
        for (TagField.Tag tag : TagField.get().inField()) {
            ReadTag t = new ReadTag();
            t.antId = 1;
            t.rssi = tag.rssi();
            if (p.IvtType == 5) {
                if (uid(tag) == null) {
                    continue;
                }
                t.epcId = uid(tag);
            } else {
                int bitPtr = ((p.MaskAdr[0] & 0xFF) << 8) | (p.MaskAdr[1] & 0xFF);
                if (p.MaskLen > 0 && !tag.matches(p.MaskMem, bitPtr, p.MaskLen, TagField.hexOf(p.MaskData, 0, p.MaskData.length))) {
                    continue;
                }
                t.epcId = tag.epc();
                if (p.IvtType == 1) {
                    try {
                        t.memId = tag.read(p.Memory, p.WordPtr, p.Length, "");
                    } catch (TagField.TagException e) {
                        t.memId = "";
                    }
                }
            }
            seen.add(t);
        }
        return seen;
    }

    private static TagField.Tag nearest() {
        TagField.Tag best = null;
        for (TagField.Tag tag : TagField.get().inField()) {
            best = best == null || tag.rssi() > best.rssi() ? tag : best;
        }
        return best;
    }

    private static String uid(TagField.Tag tag) {
        return tag.tid().length() >= 16 ? tag.tid().substring(0, 16) : null;
    }

    private static TagField.Tag find6B(byte[] uid) {
        for (TagField.Tag tag : TagField.get().inField()) {
            if (uid != null && uid.length >= 8 && TagField.hexOf(uid, 0, 8).equals(uid(tag))) {
                return tag;
            }
        }
        return null;
    }

    private static boolean locked6B(TagField.Tag tag, int address) {
        BitSet locks = LOCKED_6B.get(tag);
        return address < 8 || (locks != null && locks.get(address));
    }

    private static String hex(byte[] b) {
        return b == null ? "" : TagField.hexOf(b, 0, b.length);
    }

    private static boolean powered() {
        try {
            return new String(Files.readAllBytes(Paths.get(System.getProperty("gpio.root", "") + POWER_NODE))).trim().equals("1");
        } catch (IOException e) {
            return false;
        }
    }

    private static void pause(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
