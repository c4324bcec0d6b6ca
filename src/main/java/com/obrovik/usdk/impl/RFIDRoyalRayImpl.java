/*
 * Adapts a serial UHF RFID reader, driven through ReaderHelp, to the RFIDFactory interface. Each
 * request becomes a reader call, and the result goes back through an IRfidCallback or
 * ITag6BCallback as a command code plus a status byte, 0x10 for success. connectCom powers the OTG
 * line, opens the port, sets default inventory parameters and installs TagCallbackImpl, which
 * turns each tag read during StartRead into callback events. Most other methods first require
 * isReaderInit, so calling them before a successful connect returns -1. Shared state links the
 * calls: setAccessEpcMatch stores the EPC that readTag, writeTag, killTag and lockTag target;
 * mixQuery picks EPC-only or EPC-plus-TID inventory; isReadTID changes how read tags are reported.
 */
package com.obrovik.usdk.impl;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.rfid.trans.ReadTag;
import com.rfid.trans.ReaderHelp;
import com.rfid.trans.ReaderParameter;
import com.rfid.trans.TagCallback;
import com.obrovik.usdk.rfid.aidl.IRfidCallback;
import com.obrovik.usdk.rfid.aidl.ITag6BCallback;
import com.obrovik.usdk.rfid.aidl.RfidDate;
import com.obrovik.usdk.util.ConvertUtils;
import com.obrovik.usdk.util.LogUtils;
import com.obrovik.usdk.util.OtgUtils;
import com.obrovik.usdk.util.SharedPreferencesUtils;
import com.util.StringTool;

/**
 * 与模块相关的，都在这一层实现
 */
public class RFIDRoyalRayImpl implements RFIDFactory {
    /**
     * Used only to read and write the FAST_TID and IS_READ_TID shared preferences.
     */
    private final Context mContext;
    private final Object mObject = new Object();
    /**
     * Gates every message sent through log(); other direct LogUtils calls ignore it.
     */
    private boolean isDebug = true;
    /**
     * Null until the first connectCom, which creates a new instance on every call. disConnect does
     * not clear it, so after a disconnect isReaderInit depends on isConnected alone.
     */
    private ReaderHelp mReaderHelp;
    /**
     * Volatile so a change made by connectCom or disConnect on one thread is seen by isReaderInit
     * checks on another.
     */
    private volatile boolean isConnected = false;
    private static volatile int inventoryCount;

    private static final String TAG = "RFIDRoyalRayImpl";

    /**
     * One instance for the object's lifetime, handed to each new ReaderHelp so inventory results
     * always reach the same handler.
     */
    private TagCallbackImpl mTagCallback = new TagCallbackImpl();
    /**
     * Static, so one registered callback is shared by every instance of this class, and the last
     * non-null registration wins.
     */
    private static IRfidCallback mIRfidCallback;
    /**
     * Uppercase-free hex text with spaces removed, or empty when no match is set. An empty value
     * makes writeTag, killTag and lockTag report status 0x41 without reaching the tag.
     */
    private String mEPC = "";
    /**
     * Restored from the FAST_TID preference on connect, changed by setImpinjFastTid, and read only
     * when an inventory starts.
     */
    private boolean mixQuery = false;

    /**
     * Volatile because TagCallbackImpl reads it on the reader's callback thread while setReadTid
     * may change it on another.
     */
    private volatile boolean isReadTID = false;
    private boolean inventoryFlag = false;

    /**
     * Passed unchanged as the third argument of every Connect call.
     */
    private int logswitch = 1;// 开启底层日志的开关
    /**
     * Static like mIRfidCallback; receives ISO 18000-6B results and also every tag seen during any
     * inventory.
     */
    private static ITag6BCallback mITag6BCallback;

    public RFIDRoyalRayImpl(Context context) {
        this.mContext = context;
    }

    @Override
    public boolean setOtgEnable(boolean enable) {
        // Delegates to OtgUtils; the boolean is whatever that helper reports.
        return OtgUtils.set53GPIOEnabled(enable);
    }

    @Override
    public boolean isReaderInit() {
        // Before the first connect there is no reader object, so the connection flag alone could
        // not be trusted.
        if (mReaderHelp == null) {
            return false;
        }
        return isConnected;
    }

    @Override
    public boolean connectCom(String comPath, int baudrate) {
        // The module is powered and then given a 1500 ms pause before the first Connect attempt on
        // the port.
        setOtgEnable(true);
        SystemClock.sleep(1500);
        mReaderHelp = new ReaderHelp();
        int iRet = mReaderHelp.Connect(comPath, baudrate, logswitch);
        log("connectCom:  port:" + comPath + "   baud == " + baudrate + "    iRet == " + iRet);
        // A non-zero result gets exactly one retry after 500 ms, so there are at most two attempts
        // per call.
        if (iRet != 0) {
            SystemClock.sleep(500);
            iRet = mReaderHelp.Connect(comPath, baudrate, logswitch);
        }
        if (iRet == 0) {
            // Defaults for every new connection: EPC-only inventory, session 0, Q value 4. The
            // edited object is written back because changes to it do nothing until set.
            ReaderParameter param = mReaderHelp.GetInventoryPatameter();
            param.IvtType = 0;// 0 EPC查询
            param.Session = 0;
            param.QValue = 4;
            mReaderHelp.SetInventoryPatameter(param);// 必须调用该方法设置生效
            // Without this registration, tags found by StartRead would not reach TagCallbackImpl.
            mReaderHelp.SetCallBack(mTagCallback);
            // The fast-TID choice survives reconnects only if it was saved with isSave true.
            mixQuery = SharedPreferencesUtils.getBoolean(mContext, "FAST_TID", false);
            isConnected = true;
            return true;
        }
        log("      connectCom() --> false");
        // On failure mReaderHelp stays assigned but the flag is false, so isReaderInit still
        // returns false.
        isConnected = false;
        return false;
    }

    @Override
    public void disConnect() {
        log("disConnect()  ");
        // A failing DisConnect is only printed, so the power-down and the flag reset below still
        // run.
        try {
            if (mReaderHelp != null) {
                mReaderHelp.DisConnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Waits 1500 ms after closing the port before cutting OTG power, the reverse order of
        // connectCom.
        SystemClock.sleep(1500);
        setOtgEnable(false);
        isConnected = false;
    }

    @Override
    public boolean isConnected() {
        log("isConnected:" + isConnected);
        return isConnected;
    }

    @Override
    public int reset(byte address) {
        // Returns 0 without contacting the reader.
        return 0;
    }

    @Override
    public int sendCommand(byte[] cmd) {
        // The bytes are never sent to the reader. The status byte is 0x10 only when their hex text
        // starts with "A0 04 FF 8D", otherwise 0x11, under command code -115 (0x8D), and the
        // method returns -1 on every path.
        if (!isReaderInit()) {
            return -1;
        }
        String data = StringTool.byteArrayToString(cmd, 0, cmd.length);
        log("sendCommand:" + data);
        if (isReaderInit()) {
            try {
                if (mIRfidCallback != null) {
                    boolean success = data.startsWith("A0 04 FF 8D");
                    mIRfidCallback.onExeCMDStatus((byte) -115, (byte) (success ? 0x10 : 0x11));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    @Override
    public int setAccessEpcMatch(byte address, byte epcLength, byte[] epc) {
        if (!isReaderInit()) {
            return -1;
        }
        // Only the first epcLength bytes are used; the spaces in the hex text are stripped so the
        // string can later be passed to the reader or turned back into bytes with
        // hexStringToBytes. Status goes out under command code -123 (0x85).
        mEPC = StringTool.byteArrayToString(epc, 0, epcLength).replaceAll(" ", "");
        log("setAccessEpcMatch：" + mEPC);
        try {
            if (mIRfidCallback != null) {
                mIRfidCallback.onExeCMDStatus((byte) -123, (byte) 0x10);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int getAccessEpcMatch(byte address) {
        // Does not contact the reader and needs no connection: 0 means an EPC match is stored, -1
        // means none.
        if (TextUtils.isEmpty(mEPC)) {
            return -1;
        }
        return 0;
    }

    @Override
    public int cancelAccessEpcMatch(byte address) {
        log("cancelAccessEpcMatch");
        if (!isReaderInit()) {
            return -1;
        }
        // Clearing the match makes later writeTag, killTag and lockTag calls report 0x41, and
        // readTag pass an empty EPC.
        mEPC = "";
        try {
            if (mIRfidCallback != null) {
                mIRfidCallback.onExeCMDStatus((byte) -123, (byte) 0x10);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public byte getReadId() {
        return 0;
    }

    @Override
    public int getFirmwareVersion(byte address) {
        // GetReaderInformation fills five one- or two-byte output arrays; only the two version
        // bytes are forwarded here, as major and minor. The reader's own result code is returned.
        if (isReaderInit()) {
            log("getFirmwareVersion");
            byte[] btHarewareVersion = new byte[2];
            byte[] btOutputPower = new byte[1];
            byte[] btRegion = new byte[1];
            byte[] btEndFrequency = new byte[1];
            byte[] btStartFrequency = new byte[1];
            int iRet = mReaderHelp.GetReaderInformation(btHarewareVersion, btOutputPower, btRegion, btEndFrequency, btStartFrequency);
            try {
                if (mIRfidCallback != null) {
                    if (iRet == 0) {
                        RfidDate settings = new RfidDate();
                        settings.btMajor = btHarewareVersion[0];
                        settings.btMinor = btHarewareVersion[1];
                        mIRfidCallback.refreshSetting(settings);
                    }
                    mIRfidCallback.onExeCMDStatus((byte) 0x72, (byte) (iRet == 0 ? 0x10 : 0x11));
                } else {
                    log("GetReaderInformation()   mIRfidCallback == null");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return iRet;
        }
        return -1;

    }

    @Override
    public int clearTagMask(byte address, byte mask) {
        if (!isReaderInit()) {
            return -1;
        }
        // Resets the inventory mask to zero length with fresh empty buffers and MaskMem 1; the
        // mask argument is not used.
        ReaderParameter param = mReaderHelp.GetInventoryPatameter();
        param.MaskAdr = new byte[2];
        param.MaskData = new byte[96];
        param.MaskLen = 0;
        param.MaskMem = 1;
        mReaderHelp.SetInventoryPatameter(param);// 必须调用该方法设置生效
        return 0;
    }

    @Override
    public int setImpinjFastTid(byte address, boolean enable, boolean isSave) {
        // The in-memory flag always follows enable. The stored FAST_TID value is enable only when isSave,
        // otherwise false, so a later connect starts without fast TID.
        mixQuery = enable;
        log("setImpinjFastTid:" + enable + ", " + isSave);
        if (isSave) {
            SharedPreferencesUtils.putBoolean(mContext, "FAST_TID", enable);
        } else {
            SharedPreferencesUtils.putBoolean(mContext, "FAST_TID", false);
        }
        try {
            if (mIRfidCallback != null) {
                try {
                    mIRfidCallback.onExeCMDStatus((byte) -116, (byte) 0x10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int setReadTid(byte address, boolean enable) {
        // Needs no connection and affects only how TagCallbackImpl reports tags. The value is
        // stored under IS_READ_TID and the status goes out under code -82 (0xAE).
        isReadTID = enable;
        log("setReadTid()  isReadTID:" + isReadTID);
        SharedPreferencesUtils.putBoolean(mContext, "IS_READ_TID", isReadTID);
        try {
            if (mIRfidCallback != null) {
                try {
                    mIRfidCallback.onExeCMDStatus((byte) (-82), (byte) 0x10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int getImpinjFastTid(byte address) {
        log("getImpinjFastTid:");
        try {
            if (mIRfidCallback != null) {
                try {
                    RfidDate settings = new RfidDate();
                    // Reports the in-memory flag, not the saved preference: Monza status 0x8D when
                    // fast TID is on and 0x01 when off, with a fixed store byte of 0x8A, under
                    // command code 0x8E.
                    settings.setbtMonzaStatus((byte) (mixQuery ? 0x8d : 0x01));
                    settings.setBlnMonzaStore((byte) 0x8A);
                    mIRfidCallback.refreshSetting(settings);
                    mIRfidCallback.onExeCMDStatus((byte) 0x8e, (byte) 0x10);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;

    }

    @Override
    public int setScanInterval(byte address, int interval) {
        if (isReaderInit()) {
            // Accepts 0 through 200 inclusive; for example 250 returns -102 and leaves the reader
            // untouched.
            if (interval < 0 || interval > 200) {
                return -102;
            }
            ReaderParameter param = mReaderHelp.GetInventoryPatameter();
            param.Interval = interval;
            mReaderHelp.SetInventoryPatameter(param);
            return 0;
        }
        return -1;
    }

    @Override
    public int getScanInterval(byte address) {
        if (isReaderInit()) {
            ReaderParameter readerParameter = mReaderHelp.GetInventoryPatameter();
            // Returns the interval held in the reader's inventory parameters; -1 cannot be a valid
            // interval, so it unambiguously means not connected.
            return readerParameter.Interval;
        }
        return -1;
    }

    @Override
    public int setTagMask(byte address, byte flag, byte ptr, byte mem, byte length, byte value, byte matching, byte[] mask_validData) {
        if (!isReaderInit()) {
            return -1;
        }
        // matching is a bit count and must equal eight times the mask data length, so a 4-byte
        // mask needs matching 32; otherwise -2 is returned before any change.
        if (matching != mask_validData.length * 8) {
            return -2;
        }
        ReaderParameter param = mReaderHelp.GetInventoryPatameter();
        // The mask address is built as the two bytes 0 and value, so only the low byte of the
        // start address can be set. MaskMem takes the length argument as given.
        param.MaskAdr = new byte[]{0, value};
        param.MaskLen = matching;
        param.MaskData = mask_validData;
        param.MaskMem = length;
        mReaderHelp.SetInventoryPatameter(param);// 必须调用该方法设置生效
        return 0;
    }

    @Override
    public int getTagMask(byte address) {
        return 0;
    }

    @Override
    public int setAntConnectionDetector(byte address, byte tag) {
        return 0;
    }

    @Override
    public int getAntConnectionDetector(byte address) {
        return 0;
    }

    @Override
    public int setOutputPower(byte address, byte powerDbm) {
        if (isReaderInit()) {
            // The method returns 0 whenever connected; success or failure of SetRfPower is visible
            // only in the status byte under code 0x76.
            int iRet = mReaderHelp.SetRfPower(powerDbm);
            log("setOutputPower:" + powerDbm + ", iRet:" + iRet);
            try {
                if (mIRfidCallback != null)
                    mIRfidCallback.onExeCMDStatus((byte) 0x76, (byte) (iRet == 0 ? 0x10 : 0x11));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        return -1;
    }

    @Override
    public int getOutputPower(byte address) {
        // Reuses GetReaderInformation and forwards only the one-byte power array; status goes out
        // under 0x77 and the return value is 0 regardless of iRet.
        if (isReaderInit()) {
            log("getOutputPower");
            byte[] btHarewareVersion = new byte[2];//版本 值
            byte[] btOutputPower = new byte[1];
            byte[] btRegion = new byte[1];
            byte[] btEndFrequency = new byte[1];//频率
            byte[] btStartFrequency = new byte[1];
            int iRet = mReaderHelp.GetReaderInformation(btHarewareVersion, btOutputPower, btRegion, btEndFrequency, btStartFrequency);
            try {
                if (mIRfidCallback != null) {
                    if (iRet == 0) {
                        RfidDate settings = new RfidDate();
                        settings.setbtAryOutputPower(btOutputPower);
                        mIRfidCallback.refreshSetting(settings);
                    }
                    mIRfidCallback.onExeCMDStatus((byte) 0x77, (byte) (iRet == 0 ? 0x10 : 0x11));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
        return -1;
    }

    @Override
    public int setTemporaryOutputPower(byte address, byte power) {
        return 0;
    }

    @Override
    public int setRfLinkProfile(byte address, byte profile) {
        return 0;
    }

    @Override
    public int getRfLinkProfile(byte address) {
        return 0;
    }

    @Override
    public int setUserDefineFrequency(byte address, byte maxFreq, byte minFreq, int freqSpace) {
        return 0;
    }

    @Override
    public int setFrequencyRegion(byte address, byte btRegion, byte btStartRegion, byte btEndRegion) {
        if (isReaderInit()) {
            log("setFrequencyRegion btRegion:" + btRegion + ", btStartRegion:" + btStartRegion + ", btEndRegion:" + btEndRegion);
            // Maps the caller's region code to the reader's: 1 to 2, 5 to 1, 6 to 3, 2 to 4 and 3
            // to 8. Any other code reports status 0x49 under 0x79 and returns -1 without calling
            // the reader.
            byte btProtocol = 0;
            if (btRegion == 0x01)
                btProtocol = 0x02;
            else if (btRegion == 0x05)
                btProtocol = 0x01;
            else if (btRegion == 0x06)
                btProtocol = 0x03;
            else if (btRegion == 0x02)
                btProtocol = 0x04;
            else if (btRegion == 0x03)
                btProtocol = 0x08;
            else {
                if (mIRfidCallback != null) {
                    try {
                        mIRfidCallback.onExeCMDStatus((byte) 0x79, (byte) 0x49);
                        return -1;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return -1;
                    }
                }
                return -1;
            }
            // SetRegion takes the end frequency before the start frequency, the reverse of this
            // method's parameters.
            int iRet = mReaderHelp.SetRegion(btProtocol, btEndRegion, btStartRegion);
            log("setFrequencyRegion:" + iRet);
            if (mIRfidCallback != null) {
                try {
                    if (iRet == 0) {
                        RfidDate settings = new RfidDate();
                        // On success the settings carry the fixed work-antenna byte 0xAA together
                        // with the requested start and end frequencies.
                        settings.setbtWorkAntenna((byte) 0xAA);
                        settings.setbtFrequencyStart(btStartRegion);
                        settings.setbtFrequencyEnd(btEndRegion);
                        mIRfidCallback.refreshSetting(settings);
                    }
                    mIRfidCallback.onExeCMDStatus((byte) 0x79, (byte) (iRet == 0 ? 0x10 : 0x11));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return iRet;
        }
        return -1;
    }

    @Override
    public byte[] getIdentifier() {
        // Always a new 12-byte array of zeros; no reader identifier is read.
        return new byte[12];
    }

    @Override
    public int setReaderIdentifier(byte address, byte[] readerId) {
        return 0;
    }

    @Override
    public String getModule() {
        // Fixed module name, independent of the connected hardware.
        return "royalRay";
    }

    @Override
    public int setReaderAddress(byte address, byte newAddress) {
        return 0;
    }

    @Override
    public int getRfPortReturnLoss(byte address, byte freq) {
        return 0;
    }

    @Override
    public void registerCallback(IRfidCallback iRfidCallback, int options) {
        // A null argument is ignored, so registering null cannot clear an existing callback.
        if (iRfidCallback != null) {
            mIRfidCallback = iRfidCallback;
        }
    }

    @Override
    public void unregisterCallback(IRfidCallback iRfidCallback, int options) {
        try {
            if (iRfidCallback != null) {
                // Compared by identity, so only the exact registered object can unregister itself;
                // any other callback leaves the field unchanged.
                if (mIRfidCallback == iRfidCallback) {
                    mIRfidCallback = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void tag6BCallback(ITag6BCallback iTag6BCallback) {
        // Same rule as registerCallback: null is ignored and the last non-null callback replaces
        // the previous one.
        if (iTag6BCallback != null) {
            mITag6BCallback = iTag6BCallback;
        }
    }

    @Override
    public void cancelTag6BCallback(ITag6BCallback iTag6BCallback) {
        try {
            if (iTag6BCallback != null) {
                if (mITag6BCallback == iTag6BCallback) {
                    mITag6BCallback = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int inventory(byte mtype, byte num) {
        return 0;
    }

    @Override
    public int resetInventoryBuffer(byte address) {
        return 0;
    }

    @Override
    public int realTimeInventory(byte type, byte time) {
        // type and time are not used. The fixed arguments lead to a continuous read with session
        // 1, since customizedSessionTargetInventory uses only the session among them.
        return customizedSessionTargetInventory(type, (byte) 1, (byte) 0, (byte) 1);
    }

    /**
     * Receives tags from ReaderHelp while a read started by StartRead runs, plus a stop notice
     * when the read ends, and forwards both to the static callbacks.
     */
    private class TagCallbackImpl implements TagCallback {

        @Override
        public void tagCallback(ReadTag tag) {
            log("tagCallback:" + tag.epcId + ", " + tag.memId + ", " + tag.antId + ", " + tag.rssi + ", " + tag.phase);
            try {
                // A missing TID becomes an empty string so the length() call and the concatenation
                // below work on tags read without TID.
                if (tag.memId == null) {
                    tag.memId = "";
                }
                if (mIRfidCallback != null) {
                    // Three cases. With isReadTID the TID and its length go to onOperationTag
                    // under code 0x81. Without a TID only the EPC is reported. With a TID from a
                    // mixed query the EPC and TID are joined, so EPC "E200" and TID "ABCD" become
                    // "E200ABCD" for onInventoryTag, while onInventory gets them separately.
                    if (isReadTID) {
                        mIRfidCallback.onOperationTag("", "", tag.epcId, tag.memId, tag.memId.length(), (byte) tag.antId, (byte) 0x81);
                    } else if (TextUtils.isEmpty(tag.memId)) {
                        mIRfidCallback.onInventoryTag((byte) 0, "", "", tag.epcId, (byte) tag.antId, String.valueOf(tag.rssi), "", tag.phase, 0, "");
                        mIRfidCallback.onInventory(tag.epcId, "", "" + tag.rssi);
                    } else {
                        mIRfidCallback.onInventoryTag((byte) 0, "", "", (tag.epcId + tag.memId), (byte) tag.antId, String.valueOf(tag.rssi), "", tag.phase, 0, "");
                        mIRfidCallback.onInventory(tag.epcId, tag.memId, "" + tag.rssi);
                    }
                }
                // Every tag is also sent to the 6B callback when one is registered, whatever the
                // inventory type.
                if (mITag6BCallback != null) {
                    mITag6BCallback.onInventory6BTag(tag.epcId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void StopReadCallBack() {
            log("===============>StopReadCallBack");
            try {
                if (mIRfidCallback != null) {
                    // All counts in the end event are zero, because no tag count is kept.
                    mIRfidCallback.onInventoryTagEnd(0, 0, 0, 0, (byte) 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getWorkAntenna(byte address) {
        return 0;
    }

    @Override
    public int stopInventory() {
        if (isReaderInit()) {
            LogUtils.v(TAG, "===============>stop");
            // Only requests the stop; the return value is 0 whenever connected, whatever the
            // reader does.
            mReaderHelp.StopRead();
            return 0;
        }
        return -1;
    }

    @Override
    public int customizedSessionTargetInventory(byte antennaPara, byte session, byte target, byte select) {
        log("customizedSessionTargetInventory, btSession:" + session + ", btTarget:" + target);
        if (!isReaderInit()) {
            return -1;
        }
        ReaderParameter param = mReaderHelp.GetInventoryPatameter();
        // Mixed query reads memory bank 2 (TID in Gen2) from word 0 with length 6 alongside each
        // EPC; otherwise the inventory returns EPCs only.
        if (mixQuery) {
            log("customizedSessionTargetInventory()  混合查询TID");
            param.IvtType = 1;
            param.Memory = 2;
            param.WordPtr = 0;
            param.Length = 6;

        } else {
            log("customizedSessionTargetInventory()  查询EPC");
            param.IvtType = 0;
        }
        // Session value 4 is mapped to -1 before it reaches the reader; any other value passes
        // through, so session 1 stays 1. antennaPara, target and select are not used.
        param.Session = session == (byte) 0x04 ? -1 : session;
        mReaderHelp.SetInventoryPatameter(param);// 必须调用该方法设置生效

        // Returns StartRead's result right away; tags then arrive on TagCallbackImpl until
        // stopInventory.
        return mReaderHelp.StartRead();
    }

    @Override
    public int getFrequencyRegion(byte address) {
        if (isReaderInit()) {
            // Logs under the firmware name but reports the region and frequency range, under the
            // same command code 0x72 as getFirmwareVersion.
            log("getFirmwareVersion");
            byte[] btHarewareVersion = new byte[2];// 版本 值
            byte[] btOutputPower = new byte[1];
            byte[] btRegion = new byte[1];
            byte[] btEndFrequency = new byte[1];// 频率
            byte[] btStartFrequency = new byte[1];
            int iRet = mReaderHelp.GetReaderInformation(btHarewareVersion, btOutputPower, btRegion, btEndFrequency, btStartFrequency);
            try {
                if (mIRfidCallback != null) {
                    if (iRet == 0) {
                        RfidDate settings = new RfidDate();
                        // The reader's region byte is mapped back: 8 becomes 4 and any other value
                        // is reduced by one, so 2 becomes 1 and 1 becomes 0.
                        switch (btRegion[0]) {
                            case 0x08:
                                settings.setbtRegion((byte) 0x04);
                                break;
                            default:
                                settings.setbtRegion((byte) (btRegion[0] - 0x01));
                                break;
                        }
                        settings.setbtWorkAntenna((byte) 0xAA);
                        settings.setbtFrequencyStart(btStartFrequency[0]);
                        settings.setbtFrequencyEnd(btEndFrequency[0]);
                        mIRfidCallback.refreshSetting(settings);
                    }
                    mIRfidCallback.onExeCMDStatus((byte) 0x72, (byte) (iRet == 0 ? 0x10 : 0x11));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
        return -1;
    }

    @Override
    public int getReaderTemperature(byte address) {
        if (isReaderInit()) {
            // The temperature comes back as text; an empty result reports only status 0x11 under
            // 0x72.
            String temper = mReaderHelp.GetRFIDTempreture();
            log("getReaderTemperature:" + temper);
            try {
                if (mIRfidCallback != null) {
                    if (TextUtils.isEmpty(temper)) {
                        mIRfidCallback.onExeCMDStatus((byte) 0x72, (byte) 0x11);
                    } else {
                        RfidDate settings = new RfidDate();
                        // The sign byte is 0 for a leading minus and 1 otherwise, and the whole
                        // text, sign included, is parsed, so "-5" gives sign 0 and value -5, and
                        // "35" gives 1 and 35. Text outside the byte range throws, is printed, and
                        // no status is sent.
                        if (temper.startsWith("-")) {
                            settings.setbtPlusMinus((byte) 0x00);
                            settings.setbtPlusMinus((byte) 0x00);
                        } else {
                            settings.setbtPlusMinus((byte) 0x01);
                        }
                        settings.setbtTemperature(Byte.parseByte(temper));
                        mIRfidCallback.refreshSetting(settings);
                        mIRfidCallback.onExeCMDStatus((byte) 0x72, (byte) 0x10);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
        return -1;
    }

    @Override
    public int writeEpcString(byte llData, String szBank, String szPwd) {
        if (isReaderInit()) {
            // The two strings are passed to WriteEPC_G2 unchanged and llData is not used; status
            // goes out under 0x82 and the return value is 0 whenever connected.
            int iRet = mReaderHelp.WriteEPC_G2(szBank, szPwd);

            log("WriteEPC_G2:" + iRet);
            try {
                if (mIRfidCallback != null)
                    mIRfidCallback.onExeCMDStatus((byte) 0x82, (byte) (iRet == 0 ? 0x10 : 0x11));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return 0;
        }

        return -1;
    }

    @Override
    public int writeEpc(byte llData, byte btMemBank, byte[] btArrayEPC, byte[] btArrayPassWord) {
        if (isReaderInit()) {
            byte[] pErrorCode = new byte[1];
            // The length argument is in 16-bit words, so a 12-byte EPC is sent as 6. On failure
            // the status byte is the tag error code the reader wrote into pErrorCode; btMemBank is
            // not used.
            int iRet = mReaderHelp.WriteEPC_G2((byte) (btArrayEPC.length / 2), btArrayEPC, btArrayPassWord, pErrorCode);

            log("WriteEPC_G2:" + iRet);
            try {
                if (mIRfidCallback != null)
                    mIRfidCallback.onExeCMDStatus((byte) 0x82, (byte) (iRet == 0 ? 0x10 : pErrorCode[0]));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
        return -1;
    }

    @Override
    public int writeTagByTid(byte address, String szTid, byte btMemBank, byte btWordAddress, byte[] pBuff, String szPwd) {
        if (isReaderInit()) {
            // Targets the tag by TID rather than by the stored EPC, so no setAccessEpcMatch is
            // needed. On success szPwd is what onOperationTag receives as its third argument, and
            // the reader's code is returned.
            int iRet = mReaderHelp.WriteDataByTID(szTid, btMemBank, btWordAddress, pBuff, szPwd);
            log("writeTagByTid:" + iRet);
            try {
                if (mIRfidCallback != null) {
                    mIRfidCallback.onExeCMDStatus((byte) 0x82, (byte) (iRet == 0 ? 0x10 : 0x11));
                    if (iRet == 0) {
                        mIRfidCallback.onOperationTag("", "", szPwd, "", 0, (byte) 0, (byte) 0x82);
                        mIRfidCallback.onOperationTagEnd(1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return iRet;
        }
        return -1;
    }

    @Override
    public int readTagOnce(byte antennaPara, byte inventoryFlag, byte matching) {
        if (isReaderInit()) {
            // A single inventory round; an empty result produces no callbacks at all, and a found
            // EPC is reported with status 0x10 under 0x81.
            String epc = mReaderHelp.InventorySingle_G2(inventoryFlag, matching);
            log("readTagOnce result :" + epc);
            try {
                if (!TextUtils.isEmpty(epc)) {
                    mIRfidCallback.onInventoryTag((byte) 0, "", "", epc, (byte) 0, "0", "", 0, 0, "");
                    if (mIRfidCallback != null) {
                        int iRet = TextUtils.isEmpty(epc) ? -1 : 0;
                        mIRfidCallback.onExeCMDStatus((byte) 0x81, (byte) (iRet == 0 ? 0x10 : 0x11));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
        return -1;
    }

    @Override
    public int blockWriteTag(byte address, byte[] btArrayTagPWD, byte btMemBank, byte btWordAddress, byte btWordCnt, byte[] pBuff) {
        return 0;
    }

    @Override
    public int writeTag(byte address, byte[] btArrayPassWord, byte btmemBank, byte btWordadd, byte btWordCnt, byte[] btArrayData) {
        if (isReaderInit()) {
            // A write needs a stored EPC match; without one it reports 0x41 under 0x82 and never
            // reaches the reader.
            if (TextUtils.isEmpty(mEPC)) {
                try {
                    if (mIRfidCallback != null)
                        mIRfidCallback.onExeCMDStatus((byte) 0x82, (byte) 0x41);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                log("epc:" + mEPC + ", byArrayData:" + ConvertUtils.bytesToHexString(btArrayData) + ", memBank:" + btmemBank
                        + ", btWordAdd:" + btWordadd + ", btAryPassWord:" + ConvertUtils.bytesToHexString(btArrayPassWord));
                // The data written is taken from btArrayData and the access password from
                // btArrayPassWord, in the order WriteData_G2 expects.
                String data = ConvertUtils.bytesToHexString(btArrayData);
                String pwd = ConvertUtils.bytesToHexString(btArrayPassWord);
                LogUtils.v("ubx", "strData：" + data + ", strEPC：" + mEPC + ", Mem:" + btmemBank + ", WordPtr:" +
                        btWordadd + ", Password：" + pwd);
                // btWordCnt is not passed on; the amount written follows from the hex data string.
                int iRet = mReaderHelp.WriteData_G2(data, mEPC, btmemBank, btWordadd, pwd);

                log("writeTag:" + iRet);
                try {
                    if (mIRfidCallback != null) {
                        // The reader's error number is translated by getOperateCode instead of a
                        // fixed failure byte, and only success also sends onOperationTag with the
                        // written data and onOperationTagEnd(1).
                        mIRfidCallback.onExeCMDStatus((byte) 0x82, getOperateCode(iRet));
                        if (iRet == 0) {
                            mIRfidCallback.onOperationTag("", "", data, "", 0, (byte) 0, (byte) 0x82);
                            mIRfidCallback.onOperationTagEnd(1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return 0;
        }

        return -1;
    }

    // 将读写器错误码转换为命令状态码
    private byte getOperateCode(int error) {
        // For example error 0 gives 0x10, 1 and 251 give 0x36, 5 and 252 give 0x40, 9 and 10 give
        // 0x62, and any other value such as 7 gives 0x41.
        return (byte) (error == 0 ? 0x10 : (error == 1 ? 0x36 : (error == 9 || error == 10 ? 0x62 : (error == 5 ? 0x40 : (error == 251 ? 0x36 : (error == 252 ? 0x40 : 0x41))))));
    }

    @Override
    public int killTag(byte address, byte[] btArrayPassWord) {
        if (isReaderInit()) {
            // As with writeTag, a kill needs a stored EPC match and otherwise reports 0x41 under
            // 0x84.
            if (TextUtils.isEmpty(mEPC)) {
                try {
                    if (mIRfidCallback != null)
                        mIRfidCallback.onExeCMDStatus((byte) 0x84, (byte) 0x41);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The stored hex EPC is turned back into bytes and sent with its length in words,
                // so 24 hex characters become 12 bytes and a length of 6. Any failure reports the
                // fixed status 0x35.
                byte[] data_id = StringTool.hexStringToBytes(mEPC);
                byte[] pErrorCode = new byte[1];
                int iRet = mReaderHelp.Kill_G2((byte) (data_id.length / 2), data_id, btArrayPassWord, pErrorCode);
                log("killTag:" + iRet);
                try {
                    if (mIRfidCallback != null) {
                        mIRfidCallback.onExeCMDStatus((byte) 0x84, (byte) (iRet == 0 ? 0x10 : 0x35));
                        if (iRet == 0) {
                            mIRfidCallback.onOperationTag("", "", mEPC, "", 0, (byte) 0, (byte) 0x84);
                            mIRfidCallback.onOperationTagEnd(1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return 0;
        }
        return -1;
    }

    @Override
    public int lockTag(byte address, byte[] btArrayPassWord, byte btMemBank, byte Lock) {
        if (isReaderInit()) {
            byte btLockType;
            byte btMembank;
            // Maps the caller's lock action to the reader's lock type: 0 to 0, 1 to 2, 2 to 1 and
            // 3 to 3. Any other value returns -1 with no callback.
            if (Lock == (byte) 0x00)
                btLockType = 0;
            else if (Lock == (byte) 0x01)
                btLockType = 2;
            else if (Lock == (byte) 0x02)
                btLockType = 1;
            else if (Lock == (byte) 0x03)
                btLockType = 3;
            else
                return -1;
            // Maps the caller's bank code to the reader's: 1 to 4, 2 to 3, 3 to 2, 4 to 1 and 5 to
            // 0; anything else returns -1 with no callback.
            if (btMemBank == (byte) 0x01)
                btMembank = 4;
            else if (btMemBank == (byte) 0x02)
                btMembank = 3;
            else if (btMemBank == (byte) 0x03)
                btMembank = 2;
            else if (btMemBank == (byte) 0x04 || btMemBank == (byte) 0x05)
                btMembank = btMemBank == (byte) 0x04 ? (byte) 1 : 0;
            else return -1;


            String epc = mEPC;
            byte[] pErrorCode = new byte[2];
            // Starts at -1 so the no-EPC path below returns -1 after reporting 0x41.
            int iRet = -1;
            log("lockTag:btMemBank:" + btMembank + ", btLockType:" + btLockType + ", value:" + epc);
            if (TextUtils.isEmpty(epc)) {
                log("广播方式锁定");
                try {
                    if (mIRfidCallback != null)
                        mIRfidCallback.onExeCMDStatus((byte) 0x83, (byte) 0x41);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                log("指定epc方式锁定");
                byte[] data_id = StringTool.hexStringToBytes(epc);
                log("epc length:" + data_id.length);
                // The EPC length argument is in words, the stored EPC's byte count divided by two.
                iRet = mReaderHelp.Lock_G2((byte) (data_id.length / 2), data_id, btMembank, btLockType, btArrayPassWord, pErrorCode);
                if (iRet != 0)
                    log("error:" + StringTool.byteArrayToString(data_id, 0, 2));
                // After every targeted lock attempt, successful or not, the inventory type is set
                // back to 0 (EPC query).
                ReaderParameter parameter = mReaderHelp.GetInventoryPatameter();
                parameter.IvtType = 0;// 0 EPC查询
                mReaderHelp.SetInventoryPatameter(parameter);
                try {
                    if (mIRfidCallback != null) {
                        // The status byte comes from getOperateCode, so the mapping above applies.
                        mIRfidCallback.onExeCMDStatus((byte) 0x83, getOperateCode(iRet));
                        if (iRet == 0) {
                            mIRfidCallback.onOperationTag("", "", epc, "", 0, (byte) 0, (byte) 0x83);
                            mIRfidCallback.onOperationTagEnd(1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            log("lockTag:" + iRet);
            return iRet;
        }
        return -1;
    }

    @Override
    public int readTag(byte address, byte btMemBank, byte btWordAddress, byte btWordCnt, byte[] btArrayPassWord) {
        // The password is converted and logged before the connection check, so a null array
        // reaches ConvertUtils even when disconnected.
        String btAryPassWord = ConvertUtils.bytesToHexString(btArrayPassWord);
        log("readTag：" + btAryPassWord + ", btMemBank:" + btMemBank + ", btWordAdd:" + btWordAddress + ", epc:" + mEPC + ", btWordCnt:" + btWordCnt);
        if (isReaderInit()) {
            final String currentEPC = mEPC;
            // An empty stored EPC is passed as an empty string rather than null.
            String epc = TextUtils.isEmpty(currentEPC) ? "" : currentEPC;
            String data = mReaderHelp.ReadData_G2(epc, btMemBank, btWordAddress, btWordCnt, btAryPassWord);
            try {
                if (mIRfidCallback != null) {
                    if (!TextUtils.isEmpty(data)) {
                        log("read tag：" + data);
                        mIRfidCallback.onOperationTag("", "", epc, data, 0, (byte) 0, (byte) 0x81);
                    }
                    // A missing result reports 0x36 and any data reports 0x10 under 0x81; the
                    // method returns 0 whenever connected.
                    mIRfidCallback.onExeCMDStatus((byte) 0x81, TextUtils.isEmpty(data) ? (byte) 0x36 : (byte) 0x10);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
        return -1;
    }

    @Override
    public int iso180006BInventory(byte antennaPara) {
        log("iso180006BInventory()");
        if (isReaderInit()) {
            ReaderParameter param = mReaderHelp.GetInventoryPatameter();
            // Inventory type 5 switches the reader to ISO 18000-6B; the 100 ms pause separates
            // setting the parameter from StartRead. Tags then arrive through TagCallbackImpl and
            // reach mITag6BCallback.onInventory6BTag. mixQuery is not consulted here.
            param.IvtType = 0x05;
            mReaderHelp.SetInventoryPatameter(param);
            SystemClock.sleep(100);
            log("iso180006BInventory()     StartRead)()");
            return mReaderHelp.StartRead();
        }
        return -1;
    }

    @Override
    public int iso180006BReadTag(byte inventoryFlag, byte[] matching, byte start, byte length) {
        log("iso180006BInventory()");
        if (isReaderInit()) {
            int iRet = 0;
            // The buffer size is the unsigned value of length, so (byte) 0x80 gives 128 bytes
            // rather than a negative size.
            byte[] pOut = new byte[length & 0xFF];
            // Up to five attempts, stopping at the first that returns 0; after five failures the
            // last error code is kept.
            for (int i = 0; i < 5; i++) {
                iRet = mReaderHelp.ReadData_6B(start, matching, length, pOut);
                if (iRet == 0) {
                    break;
                }
            }
            if (mITag6BCallback != null) {
                // On failure only the low byte of the error is sent, so 258 would report 0x02.
                mITag6BCallback.onExeCMDStatus((byte) 0xB1, iRet == 0 ? (byte) 0x10 : (byte) (iRet & 0xFF));
                if (iRet == 0) {
                    // The whole buffer is sent as hex, its size fixed by length.
                    String strData = ConvertUtils.bytesToHexString(pOut);
                    try {
                        mITag6BCallback.onRead6BTag(strData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return iRet;
        }
        return -1;
    }

    @Override
    public int iso180006BWriteTag(byte inventoryFlag, byte[] matching, byte start, byte length, byte[] data) {
        if (!isReaderInit()) {
            return -1;
        }
        int iRet = 0;
        // Same five-attempt pattern as the 6B read; status goes out under 0xB2 and the last reader
        // code is returned.
        for (int i = 0; i < 5; i++) {
            iRet = mReaderHelp.WriteData_6B(start, matching, length, data);
            if (iRet == 0) {
                break;
            }
        }
        if (mITag6BCallback != null) {
            mITag6BCallback.onExeCMDStatus((byte) 0xB2, iRet == 0 ? (byte) 0x10 : (byte) (iRet & 0xFF));
        }
        return iRet;
    }

    @Override
    public int iso180006BLockTag(byte inventoryFlag, byte[] matching, byte btMemBank) {
        log("iso180006BLockTag()");
        if (isReaderInit()) {
            int iRet = 0;
            // Five attempts as for read and write. The status goes out under 0xB1, with the error
            // cast to a byte on failure; onLock6BTag then receives 0, the success code.
            for (int i = 0; i < 5; i++) {
                iRet = mReaderHelp.Lock_6B(btMemBank, matching);
                if (iRet == 0) {
                    break;
                }
            }
            if (mITag6BCallback != null) {
                mITag6BCallback.onExeCMDStatus((byte) 0xB1, iRet == 0 ? (byte) 0x10 : (byte) iRet);
                if (iRet == 0) {
                    try {
                        mITag6BCallback.onLock6BTag((byte) iRet);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return iRet;
        }
        return -1;
    }

    @Override
    public int iso180006BQueryLockTag(byte inventoryFlag, byte[] matching, byte btMemBank) {
        log("iso180006BQueryLockTag()");
        if (isReaderInit()) {
            int iRet = 0;
            byte[] pOut = new byte[1];
            for (int i = 0; i < 5; i++) {
                // The reader writes the bank's lock state into the single byte of pOut, which
                // onLockQuery6BTag receives only after a successful attempt.
                iRet = mReaderHelp.CheckLock_6B(btMemBank, matching, pOut);
                if (iRet == 0) {
                    break;
                }
            }
            if (mITag6BCallback != null) {
                mITag6BCallback.onExeCMDStatus((byte) 0xB1, iRet == 0 ? (byte) 0x10 : (byte) iRet);
                if (iRet == 0) {
                    try {
                        mITag6BCallback.onLockQuery6BTag(pOut[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return iRet;
        }
        return -1;
    }

    /**
     * All diagnostic output of this class except two direct LogUtils calls goes through here under
     * TAG.
     */
    private void log(String msg) {
        if (isDebug)
            LogUtils.v(TAG, msg);
    }


}
