// Stand-in for the R6 RFID service app (package com.ixrarel.r6rfidservice): the binder its service hands to
// IxraRelSDKManager for the action android.intent.action.IXRAREL_SERVICE, and the R6 handle behind it. It keeps the
// handle's state (its Bluetooth or serial link, UHF module power, reader settings, the tags it keeps in flash, LED,
// beeper, barcode scanner, firmware update mode) and works on the simulated tags of rfidsim.TagField. Scan results,
// connection changes, inventory rounds, locations and keys reach the callbacks on the main looper, as a bound
// service's callbacks would. Physical events: pressKey (a key on the handle), showBarcode (a label before its scanner).
// Arguments are taken in the meaning HikRFID gives them; those that have none on the simulated Gen2 tags (lockType,
// the second password of the long lock forms, the GB lock's lengths, the block permalock's filter) are not used.
package com.ixrarel.r6rfidservice.service;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.ixrarel.r6rfidservice.IBleConnectStatusCallback;
import com.ixrarel.r6rfidservice.IBleKeyEventCallback;
import com.ixrarel.r6rfidservice.IConnectionStatusCallback;
import com.ixrarel.r6rfidservice.IIxraRelSdkInterface;
import com.ixrarel.r6rfidservice.IScanBTCallback;
import com.ixrarel.r6rfidservice.IUHFInventoryCallback;
import com.ixrarel.r6rfidservice.IUHFLocationCallback;
import com.ixrarel.r6rfidservice.bean.TagInfo;
import com.ixrarel.r6rfidservice.bean.UHFTAGInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rfidsim.TagField;

public class R6RfidService extends IIxraRelSdkInterface.Stub {
    public static final String ACTION = "android.intent.action.IXRAREL_SERVICE", PACKAGE = "com.ixrarel.r6rfidservice";
    /** The serial port the handle can be cabled to, and the rates it speaks there. */
    public static final String PORT = "/dev/ttyS1";
    private static final List<Integer> BAUD_RATES = Arrays.asList(9600, 19200, 38400, 57600, 115200);
    private static final String TAG = "R6RfidService", UHF_VERSION = "UHF-5.2.7", STM32_VERSION = "STM32-1.4.0";
    private static final int OK = 0, FAIL = -1, CONNECTED = 0, DISCONNECTED = 1, CONNECTING = 2;
    /** LockMode codes (high nibble 1-4: LOCK, OPEN, PLOCK, POPEN) to TagField lock actions. */
    private static final int[] LOCK_ACTIONS = {-1, TagField.LOCKED, TagField.OPEN, TagField.PERMA_LOCKED, TagField.PERMA_OPEN};

    private static R6RfidService current;

    /** The R6 handles in Bluetooth range: address to the name each advertises. */
    public final Map<String, String> nearby = new LinkedHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private int link = DISCONNECTED;
    private String linkedTo;
    private boolean serial, powered, inited, inventory, scanning, updating, fastId, tagFocus, qt, led, beep = true;
    private int boot, received, rounds, run, freqMode = 1, power = 30, protocol, rfLink, cw, sleepTime = 10, mode, userOff, userCnt;
    private float freHop = 920.125f;
    private final int[] modeEx = new int[5];
    private char[] gen2 = new char[14];
    private int[] pwm = {100, 100};
    private int fBank, fPtr, fLen;
    private String fData, barcode = "";
    private final Tally buffer = new Tally(), flash = new Tally();
    private final Map<TagField.Tag, Set<Integer>> permalocked = new HashMap<>();
    private IScanBTCallback scanCb;
    private IConnectionStatusCallback statusCb;
    private IBleConnectStatusCallback bleStatusCb;
    private IBleKeyEventCallback bleKeyCb, keyCb;
    private IUHFInventoryCallback inventoryCb;
    private IUHFLocationCallback locationCb;
    private String locEpc;
    private int locBank, locWords;

    public R6RfidService() {
        nearby.put("C4:7F:51:0A:12:34", "R6-1234");
        nearby.put("C4:7F:51:0A:56:78", "R6-5678");
        current = this;
    }

    // ---- physical events ----

    /** A key pressed and released on the handle: sent to the app while linked, else an offline inventory round into flash. */
    public static void pressKey(int keyCode) {
        R6RfidService s = current;
        if (s.link == CONNECTED) {
            for (IBleKeyEventCallback cb : new IBleKeyEventCallback[]{s.bleKeyCb, s.keyCb}) {
                if (cb != null) {
                    s.post(0, () -> cb.onKeyDown(keyCode));
                    s.post(0, () -> cb.onKeyUp(keyCode));
                }
            }
        } else {
            s.rounds++;
            for (TagField.Tag t : s.field()) {
                s.flash.add(s.report(t));
            }
        }
    }

    /** A barcode label held before the handle's scanner. */
    public static void showBarcode(String code) {
        current.barcode = code;
    }

    // ---- power ----

    public int powerOn() {
        powered = link == CONNECTED;
        return powered ? OK : FAIL;
    }

    public int powerOff() {
        if (link != CONNECTED) {
            return FAIL;
        }
        stopWork();
        powered = inited = false;
        return OK;
    }

    public int init() {
        inited = link == CONNECTED && powered && boot == 0;
        return inited ? OK : FAIL;
    }

    public int free() {
        if (!inited) {
            return FAIL;
        }
        stopWork();
        inited = false;
        return OK;
    }

    // ---- connection ----

    public void startScanBTDevices(IScanBTCallback callback) {
        scanCb = callback;
        scanning = true;
        scanRound(callback);
    }

    private void scanRound(IScanBTCallback callback) {
        if (!scanning || scanCb != callback) {
            return;
        }
        for (Map.Entry<String, String> d : nearby.entrySet()) {
            if (!d.getKey().equals(linkedTo)) {
                byte[] name = d.getValue().getBytes(StandardCharsets.UTF_8);
                byte[] adv = new byte[5 + name.length];
                adv[0] = 2; adv[1] = 0x01; adv[2] = 0x06; adv[3] = (byte) (name.length + 1); adv[4] = 0x09;
                System.arraycopy(name, 0, adv, 5, name.length);
                post(100, () -> callback.getDevices(deviceIntent(d.getKey()), -45 - Math.floorMod(d.getKey().hashCode(), 30), adv));
            }
        }
        main.postDelayed(() -> scanRound(callback), 1000);
    }

    public void stopScanBTDevices() {
        scanning = false;
        scanCb = null;
    }

    public void setBleConnectStatusCallBack(IBleConnectStatusCallback callback) {
        bleStatusCb = callback;
    }

    public void setBleKeyEventCallback(IBleKeyEventCallback callback) {
        bleKeyCb = callback;
    }

    public void setKeyEventCallback(IBleKeyEventCallback callback) {
        keyCb = callback;
    }

    public void setConnectionStatusCallback(IConnectionStatusCallback callback) {
        statusCb = callback;
    }

    /** 0 linked; -1 the port is not the handle's or the rate not one it speaks; 1 a link is already up. */
    public int connectCom(String port, int baudRate) {
        if (link != DISCONNECTED) {
            return 1;
        }
        if (!PORT.equals(port) || !BAUD_RATES.contains(baudRate)) {
            return FAIL;
        }
        link = CONNECTED;
        serial = true;
        linkedTo = port;
        return OK;
    }

    public int disconnectCom() {
        if (!serial || link != CONNECTED) {
            return FAIL;
        }
        unlink();
        return OK;
    }

    public void connectBT(String address) {
        connect(address, null);
    }

    /** Connecting takes a moment; a handle out of range ends disconnected. */
    public void connect(String address, IConnectionStatusCallback callback) {
        if (address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return;
        }
        if (link != DISCONNECTED) {
            if (address.equals(linkedTo)) {
                status(link, address, callback);
            }
            return;
        }
        link = CONNECTING;
        linkedTo = address;
        serial = false;
        status(CONNECTING, address, callback);
        main.postDelayed(() -> {
            if (link == CONNECTING && address.equals(linkedTo)) {
                link = nearby.containsKey(address) ? CONNECTED : DISCONNECTED;
                linkedTo = link == CONNECTED ? address : null;
                status(link, address, callback);
            }
        }, 300);
    }

    public int getConnectStatus() {
        return link;
    }

    public void disconnect() {
        if (serial || link == DISCONNECTED) {
            return;
        }
        String address = linkedTo;
        unlink();
        status(DISCONNECTED, address, null);
    }

    private void unlink() {
        stopWork();
        link = DISCONNECTED;
        linkedTo = null;
        serial = false;
    }

    private void status(int state, String address, IConnectionStatusCallback callback) {
        for (IConnectionStatusCallback cb : new IConnectionStatusCallback[]{callback, statusCb}) {
            if (cb != null) {
                post(0, () -> cb.getStatus(state, deviceIntent(address)));
            }
        }
        IBleConnectStatusCallback ble = bleStatusCb;
        if (ble != null) {
            post(0, () -> ble.getStatus(address, state));
        }
    }

    private static Intent deviceIntent(String address) {
        return new Intent().putExtra("device", BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
    }

    // ---- reader info ----

    public String getVersion() {
        return ready() ? UHF_VERSION : "";
    }

    public String getSTM32Version() {
        return link == CONNECTED ? STM32_VERSION : "";
    }

    /** The handle's Bluetooth module versions; none while no Bluetooth link is up. */
    public Intent getBluetoothVersion() {
        HashMap<String, String> v = new HashMap<>();
        if (link == CONNECTED && !serial) {
            v.put("FIRMWARE", "BT-2.3.1");
            v.put("HARDWARE", "HW-" + linkedTo.substring(9).replace(":", ""));
            v.put("SOFTWARE", "SW-" + STM32_VERSION.substring(6));
        }
        return new Intent().putExtra("bluetoothVersion", v);
    }

    /** The module warms with the rounds it has run. */
    public int getTemperature() {
        return ready() ? 28 + Math.min(rounds / 10, 30) : FAIL;
    }

    /** The handle's battery drains with the rounds it has run. */
    public int getBattery() {
        return link == CONNECTED ? Math.max(0, 100 - rounds / 50) : FAIL;
    }

    public int isWorking() {
        return inventory || locationCb != null ? OK : 1;
    }

    // ---- settings ----

    public int getFrequencyMode() {
        return ready() ? freqMode : FAIL;
    }

    public int setFrequencyMode(int frequency) {
        return set(frequency >= 0 && frequency <= 0xFF, () -> freqMode = frequency);
    }

    public int setPower(int p) {
        return set(p >= 5 && p <= 30, () -> power = p);
    }

    public int getPower() {
        return ready() ? power : FAIL;
    }

    /** 0 ISO 18000-6C, 1 GB/T 29768, 2 GJB 7377.1. */
    public int setProtocol(int p) {
        return set(p >= 0 && p <= 2, () -> protocol = p);
    }

    public int getProtocol() {
        return ready() ? protocol : FAIL;
    }

    /** A hop frequency in MHz, within the UHF RFID band. */
    public int setFreHop(float f) {
        return set(f >= 840 && f <= 960, () -> freHop = f);
    }

    public int setRFLink(int l) {
        return set(l >= 0 && l <= 3, () -> rfLink = l);
    }

    public int getRFLink() {
        return ready() ? rfLink : FAIL;
    }

    /** With FastID the TID comes with every EPC. */
    public int setFastID(boolean enable) {
        return set(true, () -> fastId = enable);
    }

    public int setTagFocus(boolean enable) {
        return set(true, () -> tagFocus = enable);
    }

    public int setEPCMode() {
        return set(true, () -> mode = 0);
    }

    public int setEPCAndTIDMode() {
        return set(true, () -> mode = 1);
    }

    /** EPC, TID and dataCount words of USER from word offset (0 words: to the end). */
    public int setEPCAndTIDUserMode(int offset, int dataCount) {
        return set(offset >= 0 && dataCount >= 0, () -> {
            mode = 2;
            userOff = offset;
            userCnt = dataCount;
        });
    }

    /** The mode (0 EPC, 1 EPC+TID, 2 EPC+TID+USER, 3 the Ex form), then the USER offset and words. */
    public byte[] getEPCAndTIDUserMode() {
        return ready() ? new byte[]{(byte) mode, (byte) userOff, (byte) userCnt} : null;
    }

    /** The Ex form, as HikRFID names it: EPC match flag, mask length, USER address, TID words, USER words. */
    public int setEPCAndTIDUserModeEx(int wordPtr, int maskLen, int adr, int tidLen, int userLen) {
        return set(wordPtr >= 0 && maskLen >= 0 && adr >= 0 && tidLen >= 0 && userLen >= 0, () -> {
            mode = 3;
            int[] v = {wordPtr, maskLen, adr, tidLen, userLen};
            System.arraycopy(v, 0, modeEx, 0, 5);
        });
    }

    public int getEPCAndTIDUserModeEx(int[] isEPCMatch, int[] epcLen, int[] userStart, int[] userLen) {
        if (!ready() || isEPCMatch == null || epcLen == null || userStart == null || userLen == null
                || isEPCMatch.length == 0 || epcLen.length == 0 || userStart.length == 0 || userLen.length == 0) {
            return FAIL;
        }
        isEPCMatch[0] = modeEx[0];
        epcLen[0] = modeEx[1];
        userStart[0] = modeEx[2];
        userLen[0] = modeEx[4];
        return OK;
    }

    public int setGen2(int a, int b, int c, int d, int e, int f, int g, int h, int i, int j, int k, int l, int m, int n) {
        int[] v = {a, b, c, d, e, f, g, h, i, j, k, l, m, n};
        boolean valid = true;
        char[] next = new char[v.length];
        for (int x = 0; x < v.length; x++) {
            valid &= v[x] >= 0 && v[x] <= Character.MAX_VALUE;
            next[x] = (char) v[x];
        }
        return set(valid, () -> gen2 = next);
    }

    public char[] getGen2() {
        return ready() ? gen2.clone() : null;
    }

    public int setPwm(int high, int low) {
        return set(high >= 0 && low >= 0, () -> pwm = new int[]{high, low});
    }

    public int[] getPwm() {
        return ready() ? pwm.clone() : null;
    }

    public int setQTPara(boolean enable) {
        return set(true, () -> qt = enable);
    }

    public int[] getQTPara() {
        return ready() ? new int[]{qt ? 1 : 0} : null;
    }

    public int setCW(int openFlag) {
        return set(openFlag == 0 || openFlag == 1, () -> cw = openFlag);
    }

    public int getCW() {
        return ready() ? cw : FAIL;
    }

    public int setReaderAwaitSleepTime(int t) {
        return set(t >= 0, () -> sleepTime = t);
    }

    public int getReaderAwaitSleepTime() {
        return ready() ? sleepTime : FAIL;
    }

    /** Inventory and the calls without a tag of their own see only tags whose bank matches data from bit ptr; 0 bits: all. */
    public int setFilter(int bank, int ptr, int bits, String data) {
        boolean valid = bits == 0 || (bank >= TagField.EPC && bank <= TagField.USER && ptr >= 0 && bits > 0
                && data != null && data.matches("[0-9A-Fa-f]*") && data.length() % 2 == 0 && bits <= data.length() * 4);
        return set(valid, () -> {
            fBank = bank;
            fPtr = ptr;
            fLen = bits;
            fData = data;
        });
    }

    private int set(boolean valid, Runnable apply) {
        if (!ready() || !valid) {
            return FAIL;
        }
        apply.run();
        return OK;
    }

    // ---- inventory ----

    public int startInventoryTag() {
        if (!ready() || inventory || locationCb != null) {
            return FAIL;
        }
        inventory = true;
        buffer.clear();
        buffer.seen = 0;
        inventoryRound(++run);
        return OK;
    }

    /** One round of run r; a round posted by an earlier run that was stopped ends there. */
    private void inventoryRound(int r) {
        if (!inventory || r != run) {
            return;
        }
        rounds++;
        for (TagField.Tag t : field()) {
            UHFTAGInfo info = buffer.add(report(t));
            IUHFInventoryCallback cb = inventoryCb;
            if (cb != null) {
                post(0, () -> cb.callback(info));
            }
        }
        main.postDelayed(() -> inventoryRound(r), 100);
    }

    public UHFTAGInfo readTagFromBuffer() {
        Iterator<UHFTAGInfo> it = buffer.values().iterator();
        if (!it.hasNext()) {
            return null;
        }
        UHFTAGInfo next = it.next();
        it.remove();
        return copy(next, buffer.size(), next.getIndex(), next.getCount());
    }

    public List<UHFTAGInfo> readTagFromBufferList() {
        List<UHFTAGInfo> all = new ArrayList<>();
        for (UHFTAGInfo next; (next = readTagFromBuffer()) != null; ) {
            all.add(next);
        }
        return all;
    }

    public int stopInventory() {
        if (!inventory) {
            return FAIL;
        }
        inventory = false;
        return OK;
    }

    /** One round: the strongest tag that answers. */
    public UHFTAGInfo inventorySingleTag() {
        if (!ready() || inventory) {
            return null;
        }
        rounds++;
        TagField.Tag best = null;
        for (TagField.Tag t : field()) {
            best = best == null || t.rssi() > best.rssi() ? t : best;
        }
        return best == null ? null : report(best);
    }

    public int readTagTids(List<String> tids) {
        if (!ready()) {
            return FAIL;
        }
        for (TagField.Tag t : field()) {
            if (!t.tid().isEmpty()) {
                tids.add(t.tid());
            }
        }
        return OK;
    }

    public void setInventoryCallback(IUHFInventoryCallback callback) {
        inventoryCb = callback;
    }

    /** The live tags that pass the filter. */
    private List<TagField.Tag> field() {
        List<TagField.Tag> seen = new ArrayList<>();
        for (TagField.Tag t : TagField.get().inField()) {
            if (fLen == 0 || t.matches(fBank, fPtr, fLen, fData)) {
                seen.add(t);
            }
        }
        return seen;
    }

    /** The tag as the current mode reports it. */
    private UHFTAGInfo report(TagField.Tag t) {
        String tid = mode > 0 || fastId ? t.tid() : "", user = "";
        if (mode == 2) {
            user = quietRead(t, TagField.USER, userOff, userCnt);
        } else if (mode == 3) {
            tid = quietRead(t, TagField.TID, 0, modeEx[3]);
            user = quietRead(t, TagField.USER, modeEx[2], modeEx[4]);
        }
        return new UHFTAGInfo(t.pc(), t.epc(), tid, user, String.valueOf(t.rssi()), "1", null, 0, 1, 1);
    }

    private static String quietRead(TagField.Tag t, int bank, int ptr, int words) {
        String read = on(t, tag -> tag.read(bank, ptr, words, null));
        return read == null ? "" : read;
    }

    private static UHFTAGInfo copy(UHFTAGInfo i, int remain, int index, int count) {
        return new UHFTAGInfo(i.getPc(), i.getEPC(), i.getTid(), i.getUser(), i.getRssi(), i.getAnt(), i.getReserved(),
                remain, index, count);
    }

    /** Tags kept by EPC, in the order first seen, each with how often it was seen. */
    private static final class Tally extends LinkedHashMap<String, UHFTAGInfo> {
        int seen;

        UHFTAGInfo add(UHFTAGInfo read) {
            UHFTAGInfo had = get(read.getEPC());
            UHFTAGInfo now = copy(read, had == null ? size() + 1 : size(), had == null ? ++seen : had.getIndex(),
                    had == null ? 1 : had.getCount() + 1);
            put(read.getEPC(), now);
            return now;
        }
    }

    // ---- tag memory ----

    private interface Op {
        String on(TagField.Tag t) throws TagField.TagException;
    }

    /** What op gives on the tag, or null: no tag, or the tag refused. */
    private static String on(TagField.Tag t, Op op) {
        try {
            return t == null ? null : op.on(t);
        } catch (TagField.TagException | IllegalArgumentException e) {
            Log.d(TAG, e.toString());
            return null;
        }
    }

    private String read(TagField.Tag t, Op op) {
        return ready() ? on(t, op) : null;
    }

    private int done(TagField.Tag t, Op op) {
        return ready() && on(t, op) != null ? OK : FAIL;
    }

    /** The live tag with this EPC. */
    private static TagField.Tag byEpc(String epc) {
        return epc == null ? null : TagField.get().find(epc);
    }

    /** The first tag that passes the filter. */
    private TagField.Tag first() {
        List<TagField.Tag> tags = field();
        return tags.isEmpty() ? null : tags.get(0);
    }

    /** The first live tag whose bank matches data over bits from bitPtr; 0 bits: the first tag that passes the filter. */
    private TagField.Tag select(int bank, int bitPtr, int bits, String data) {
        if (bits == 0) {
            return first();
        }
        try {
            for (TagField.Tag t : TagField.get().inField()) {
                if (bank >= TagField.RESERVED && bank <= TagField.USER && t.matches(bank, bitPtr, bits, data)) {
                    return t;
                }
            }
        } catch (IllegalArgumentException e) {
            Log.d(TAG, e.toString());
        }
        return null;
    }

    /** Writes words words of data, refusing permalocked USER words. */
    private String write(TagField.Tag t, int bank, int ptr, int words, String data, String pwd) throws TagField.TagException {
        if (data == null || data.length() != words * 4) {
            throw new TagField.TagException("data is not " + words + " words");
        }
        Set<Integer> locked = permalocked.get(t);
        for (int w = ptr; bank == TagField.USER && locked != null && w < ptr + words; w++) {
            if (locked.contains(w)) {
                throw new TagField.TagException("block permalocked");
            }
        }
        t.write(bank, ptr, data, pwd);
        return "";
    }

    public String readData(String epc, int bank, int ptr, int words) {
        return read(byEpc(epc), t -> t.read(bank, ptr, words, null));
    }

    public String readSpecifiedData(String epc, int bank, int ptr, int words, String pwd, int fBank, int fStart, int fBits) {
        return read(select(fBank, fStart, fBits, epc), t -> t.read(bank, ptr, words, pwd));
    }

    public int writeData(String epc, int bank, int ptr, int words, String data) {
        return done(byEpc(epc), t -> write(t, bank, ptr, words, data, null));
    }

    public int writeSpecifiedData(String epc, int bank, int ptr, int words, String pwd, int fBank, int fStart, int fBits, String data) {
        return done(select(fBank, fStart, fBits, epc), t -> write(t, bank, ptr, words, data, pwd));
    }

    public int blockWriteData(String epc, int bank, int ptr, int words, String pwd, int fBank, int fStart, int fBits, String data) {
        return writeSpecifiedData(epc, bank, ptr, words, pwd, fBank, fStart, fBits, data);
    }

    public int writeDataToEpc(String oldEpc, String newEpc) {
        return done(byEpc(oldEpc), t -> {
            t.writeEpc(newEpc, null);
            return "";
        });
    }

    public int writeDataToSpecifiedEpc(String epc, int fBank, int fStart, int fBits, String pwd, String newEpc) {
        return done(select(fBank, fStart, fBits, epc), t -> {
            t.writeEpc(newEpc, pwd);
            return "";
        });
    }

    public int eraseData(String epc, int bank, int ptr, int words) {
        return done(byEpc(epc), t -> write(t, bank, ptr, words, "0000".repeat(Math.max(words, 0)), null));
    }

    public int eraseSpecifiedData(String epc, int bank, int ptr, int words, String pwd, int fBank, int fStart, int fBits) {
        return done(select(fBank, fStart, fBits, epc), t -> write(t, bank, ptr, words, "0000".repeat(Math.max(words, 0)), pwd));
    }

    /** Reads each tag that passes the filter; a tag that refuses is left out. */
    public List<TagInfo> readTags(int bank, int ptr, int words, String pwd) {
        if (!ready()) {
            return null;
        }
        List<TagInfo> read = new ArrayList<>();
        for (TagField.Tag t : field()) {
            String data = on(t, tag -> tag.read(bank, ptr, words, pwd));
            if (data != null) {
                read.add(new TagInfo(t.tid(), data));
            }
        }
        return read;
    }

    /** Writes data to every tag whose EPC begins with filterData; fails unless there is one and all take it. */
    public int writeTag(int bank, int ptr, int words, String data, String filterData) {
        if (!ready()) {
            return FAIL;
        }
        String prefix = filterData == null ? "" : filterData.replaceAll("\\s", "").toUpperCase();
        int written = 0, matched = 0;
        for (TagField.Tag t : field()) {
            if (t.epc().startsWith(prefix)) {
                matched++;
                written += on(t, tag -> write(tag, bank, ptr, words, data, null)) != null ? 1 : 0;
            }
        }
        return matched > 0 && written == matched ? OK : FAIL;
    }

    // ---- lock and kill ----

    /** The Gen2 lock payload (hex) that applies one LockMode to each LockBank area given; "" for an unknown one. */
    public String generateLockCode(List banks, int lockMode) {
        int action = lockMode >> 4 >= 1 && lockMode >> 4 <= 4 && (lockMode & 0x0F) == 0 ? LOCK_ACTIONS[lockMode >> 4] : -1;
        int payload = 0;
        for (Object bank : banks) {
            int area = bank instanceof Integer ? ((Integer) bank >> 4) - 1 : -1;
            if (action < 0 || area < TagField.AREA_KILL || area > TagField.AREA_USER || ((Integer) bank & 0x0F) != 0) {
                return "";
            }
            int shift = 8 - area * 2;
            payload |= 3 << (10 + shift) | action << shift;
        }
        return banks.isEmpty() ? "" : String.format("%05X", payload);
    }

    public int lockMem(String lockCode, String accessPassword) {
        return done(first(), t -> {
            t.lockPayload(Integer.parseInt(lockCode, 16), accessPassword);
            return "";
        });
    }

    public int lockSpecifiedMem(String bwPassword, int action, int membank, int lockType, String accessPassword, String filterData) {
        return lock(byEpc(filterData), action, membank, accessPassword);
    }

    public int uhfGBTagLock(String bwPassword, int action, int membank, int lockType) {
        return lock(first(), action, membank, bwPassword);
    }

    public int uhfSpecifiedGBTagLock(String bwPassword, int action, int membank, int lockType, String accessPassword,
                                     int bwLockLength, int selectLockLength, int matchingStartAddress) {
        return lock(first(), action, membank, accessPassword);
    }

    /** Sets one LockBank area of the tag to one LockMode. */
    private int lock(TagField.Tag tag, int action, int membank, String pwd) {
        return done(tag, t -> {
            int area = (membank >> 4) - 1, mode = action >> 4;
            if (area < TagField.AREA_KILL || area > TagField.AREA_USER || mode < 1 || mode > 4) {
                throw new TagField.TagException("no lock area or mode");
            }
            t.lock(area, LOCK_ACTIONS[mode], pwd);
            return "";
        });
    }

    /**
     * Permanently locks the USER words from offset on whose bit is set in the mask (most significant first), on the
     * first tag that passes the filter; needs its access password.
     */
    public int uhfBlockPermalock(String accessPwd, int memBank, int dataCount, int offset, String password, int type,
                                 int length, int startAdr, int range, byte[] aucMask) {
        return done(first(), t -> {
            if (accessPwd == null || !t.accessPassword().equalsIgnoreCase(accessPwd.trim()) || memBank != TagField.USER
                    || aucMask == null || range <= 0 || range > aucMask.length * 8 || offset < 0 || offset + range > t.words(memBank)) {
                throw new TagField.TagException("block permalock refused");
            }
            Set<Integer> locked = permalocked.computeIfAbsent(t, k -> new HashSet<>());
            for (int b = 0; b < range; b++) {
                if ((aucMask[b / 8] >> (7 - b % 8) & 1) != 0) {
                    locked.add(offset + b);
                }
            }
            return "";
        });
    }

    public int killTag(String killPassword) {
        return kill(first(), killPassword);
    }

    public int killSpecifiedTag(String killPassword, int membank, int addre, int len, String filterData) {
        return kill(select(membank, addre, len, filterData), killPassword);
    }

    private int kill(TagField.Tag tag, String killPassword) {
        return done(tag, t -> {
            t.kill(killPassword);
            return "";
        });
    }

    // ---- the handle's flash ----

    public int getAllTagTotalFromFlash() {
        return link == CONNECTED ? flash.size() : FAIL;
    }

    public List<UHFTAGInfo> getTagDataFromFlash() {
        return link == CONNECTED ? new ArrayList<>(flash.values()) : null;
    }

    public int deleteAllTagToFlash() {
        if (link != CONNECTED) {
            return FAIL;
        }
        flash.clear();
        flash.seen = 0;
        return OK;
    }

    // ---- location ----

    /** Every 200 ms, how near the tag is (0-100, from its signal; 0 while it is not in the field). */
    public int startLocation(String epc, int membank, int wordCount, IUHFLocationCallback callback) {
        if (!ready() || inventory || locationCb != null || callback == null) {
            return FAIL;
        }
        locationCb = callback;
        locEpc = epc;
        locBank = membank;
        locWords = wordCount;
        locationRound(callback);
        return OK;
    }

    private void locationRound(IUHFLocationCallback callback) {
        if (locationCb != callback) {
            return;
        }
        rounds++;
        TagField.Tag t = select(locBank, locBank == TagField.EPC ? 32 : 0, locWords * 16, locEpc);
        int value = t == null ? 0 : Math.max(0, Math.min(100, 2 * (t.rssi() + 90)));
        post(0, () -> callback.getLocationValue(value));
        main.postDelayed(() -> locationRound(callback), 200);
    }

    public int stopLocation() {
        if (locationCb == null) {
            return FAIL;
        }
        locationCb = null;
        return OK;
    }

    // ---- peripherals ----

    public String scanBarcode() {
        return link == CONNECTED ? barcode : "";
    }

    public byte[] scanBarcodeToBytes() {
        return link == CONNECTED ? barcode.getBytes(StandardCharsets.UTF_8) : null;
    }

    /** Renames the handle on the Bluetooth link (1-20 characters); it advertises the new name. */
    public int setRemoteBluetoothName(String name) {
        if (link != CONNECTED || serial || name == null || name.isEmpty() || name.length() > 20) {
            return FAIL;
        }
        nearby.put(linkedTo, name);
        return OK;
    }

    public int openLed() {
        return handle(true, () -> led = true);
    }

    public int closeLed() {
        return handle(true, () -> led = false);
    }

    public int blinkOfLed(int on, int off, int times) {
        return handle(on > 0 && off > 0 && times > 0, () -> led = false);
    }

    public int setBeep(boolean open) {
        return handle(true, () -> beep = open);
    }

    public int triggerBeep(int duration) {
        return handle(beep && duration > 0, () -> { });
    }

    private int handle(boolean valid, Runnable apply) {
        if (link != CONNECTED || !valid) {
            return FAIL;
        }
        apply.run();
        return OK;
    }

    // ---- firmware update ----

    public int uhfJump2Boot() {
        return jump(1);
    }

    public int uhfJump2BootSTM32() {
        return jump(2);
    }

    private int jump(int target) {
        if (link != CONNECTED || boot != 0 || (target == 1 && !powered)) {
            return FAIL;
        }
        stopWork();
        inited = false;
        boot = target;
        return OK;
    }

    public int uhfStartUpdate() {
        if (boot == 0 || updating) {
            return FAIL;
        }
        updating = true;
        received = 0;
        return OK;
    }

    public int uhfUpdating(byte[] bytes) {
        if (!updating || bytes == null || bytes.length == 0) {
            return FAIL;
        }
        received += bytes.length;
        return OK;
    }

    /** Ends the update: the chip restarts from its new firmware, the module needs init again. */
    public int uhfStopUpdate() {
        if (!updating) {
            return FAIL;
        }
        Log.i(TAG, "firmware update ended after " + received + " bytes");
        updating = false;
        boot = 0;
        return OK;
    }

    // ---- common ----

    /** The UHF module answers: the handle is linked, powered, initialised and not in its boot loader. */
    private boolean ready() {
        return link == CONNECTED && powered && inited && boot == 0;
    }

    private void stopWork() {
        inventory = false;
        locationCb = null;
    }

    private interface Event {
        void run() throws RemoteException;
    }

    /** Delivers a callback on the main looper after delay ms, as a bound service's would arrive. */
    private void post(long delay, Event event) {
        main.postDelayed(() -> {
            try {
                event.run();
            } catch (RemoteException e) {
                Log.w(TAG, e);
            }
        }, delay);
    }
}
