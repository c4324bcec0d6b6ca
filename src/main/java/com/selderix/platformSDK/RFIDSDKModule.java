/*
 * Exposes a UHF RFID reader to uni-app JavaScript through the vendor USDKManager/RfidManager
 * service. The script registers callbacks, calls initRFID, and then issues inventory, read, write,
 * EPC-match and power commands. Each tag command returns an immediate status code through its own
 * callback. Tag data, command results and inventory-end notices arrive later on the RegisterCall
 * listener, which forwards them to the callbacks stored by the register methods. The init flag
 * gates the reader commands, which answer -10 (or, for power, do nothing on the reader) until
 * initRFID has succeeded.
 */
package com.selderix.platformSDK;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.obrovik.usdk.USDKManager;
import com.obrovik.usdk.rfid.RfidManager;
import com.obrovik.usdk.rfid.aidl.IRfidCallback;
import com.obrovik.usdk.rfid.aidl.RfidDate;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class RFIDSDKModule extends UniModule {
    /**
     * Obtained from USDKManager only inside the SUCCESS branch of initRFID and stays null until
     * then. That is why stopInventory, disconnect and release null-check it, while the other
     * commands rely on init instead.
     */
    private RfidManager mRfidManager;
    private final String TAG = "RFIDSDKModule";

    /**
     * Long-lived data callback: RegisterCall pushes each inventory hit and each read/write result
     * here with invokeAndKeepAlive, so one registration serves many events.
     */
    private UniJSCallback mCallbackDatas;
    /**
     * Receives the status of every executed command except the output-power commands 0x76/0x77,
     * which go to mCallbackPoewer instead.
     */
    private UniJSCallback mCallbackStatus;
    /**
     * Fired with the same 盘存结束 payload both by stopInventory and by the reader's onOperationTagEnd
     * event.
     */
    private UniJSCallback mCBInventoryEnd;
    /**
     * Holds the callback of the latest setPower or getPower call. onExeCMDStatus answers it once
     * with invoke rather than invokeAndKeepAlive, so each power request needs a fresh callback.
     */
    private UniJSCallback mCallbackPoewer;
    /**
     * True only after connectCom succeeded inside the init listener; reset to false at the start
     * of each initRFID and on every failure path.
     */
    private boolean init = false;


    /**
     * A single listener instance is reused; it is registered on the RfidManager each time
     * initialisation reaches the SUCCESS status.
     */
    private RegisterCall mRegisterCall = new RegisterCall();

    /**
     * Starts with per-tag events enabled and no inventory running; initRFID resets isInventoryTag
     * again, but not inventoryIng.
     */
    public RFIDSDKModule() {
        isInventoryTag = true;
        inventoryIng = false;
    }

    @UniJSMethod(uiThread = false)
    public void registerCallbackDatas(UniJSCallback callbackDatas) {
        this.mCallbackDatas = callbackDatas;
    }

    @UniJSMethod(uiThread = false)
    public void registerCallbackStatus(UniJSCallback callbackStatus) {
        this.mCallbackStatus = callbackStatus;
    }

    @UniJSMethod(uiThread = false)
    public void registerCallbackInventoryEnd(UniJSCallback callbackEnd) {
        this.mCBInventoryEnd = callbackEnd;
    }

    /**
     * Connects the reader on the given serial port and baud rate and reports {code, retMsg} to
     * callback: -2 for an empty port, -10 when the service status is not SUCCESS, -11 when the
     * port connection fails, -999 when starting init throws, and 0 on success. Success is reported
     * from the USDKManager init listener, so init stays false, and other commands answer -10,
     * until that listener has run.
     */
    @UniJSMethod(uiThread = false)
    public void initRFID(String port, int baud, final UniJSCallback callback) {
        Log.v(TAG, "initRFID()   port  == " + port + "   baud == " + baud);
        // Re-enables per-tag events that an earlier onInventory event switched off, and drops the
        // initialised state until this attempt succeeds.
        isInventoryTag = true;
        init = false;
        if (TextUtils.isEmpty(port)) {
            if (callback != null) {
                JSONObject data = new JSONObject();
                data.put("code", "-2");
                data.put("retMsg", "parameter is null");
                callback.invoke(data);
            }
            return;
        }

        Log.v(TAG, "port  == " + port + "   baud == " + baud);

        try {

            // The listener can run after initRFID has returned; port, baud and callback are
            // captured for use there.
            USDKManager.getInstance().init(mUniSDKInstance.getContext(), new USDKManager.InitListener() {
                @Override
                public void onStatus(USDKManager.STATUS status) {
                    if (status == USDKManager.STATUS.SUCCESS) {
                        Log.d(TAG, "initRfidService: 状态成功");
                        mRfidManager = USDKManager.getInstance().getRfidManager();
                        // Registered before connectCom and the firmware queries below, so any
                        // event these trigger already has a listener.
                        mRfidManager.registerCallback(mRegisterCall);
                        boolean isOK = mRfidManager.connectCom(port, baud);
                        if (isOK) {
                            String mf = mRfidManager.getModuleFirmware();
                            Log.d(TAG, "initRfidService:   mf：" + mf);
                            mRfidManager.getFirmwareVersion(mRfidManager.getReadId());
                            init = true;
                            JSONObject data = new JSONObject();
                            data.put("code", "0");
                            data.put("retMsg", "init success");
                            if (callback != null) {
                                callback.invoke(data);
                            }
                        } else {
                            Log.d(TAG, "connectCom: 连接失败。");
                            init = false;
                            JSONObject data = new JSONObject();
                            data.put("code", "-11");
                            data.put("retMsg", " connect port fail");
                            if (callback != null) {
                                callback.invoke(data);
                            }
                        }
                    } else {
                        init = false;
                        JSONObject data = new JSONObject();
                        data.put("code", "-10");
                        data.put("retMsg", " call service error");
                        if (callback != null) {
                            callback.invoke(data);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            init = false;
            JSONObject data = new JSONObject();
            data.put("code", "-999");
            data.put("retMsg", " Exception:" + e.getMessage());
            if (callback != null) {
                callback.invoke(data);
            }
        }
    }

    /**
     * 身份识别模式设置
     */
    @UniJSMethod(uiThread = false)
    public void setReadTid(boolean isReadTid, UniJSCallback callback) {
        Log.v(TAG, "setReadTid()  isReadTid == " + isReadTid);
        int iRet;
        if (init) {
            iRet = mRfidManager.setImpinjFastTid(mRfidManager.getReadId(), isReadTid, isReadTid);
            Log.v(TAG, "setReadTid() iRet:" + iRet);
        } else {
            iRet = -10;
        }
        if (callback != null) {
            callback.invoke(iRet);
        }
    }

    /**
     * 盘存指令
     * int btSession, int btTarget, int btRepeat
     */
    @UniJSMethod(uiThread = false)
    public void startInventory(int unused, int btSession, int btTarget, int btRepeat, UniJSCallback callback) {
        Log.v(TAG, "startInventory()  btSession == " + btSession + "    btTarget == " + btTarget + "   btRepeat == " + btRepeat);
        int iRet;
        if (init) {
            if (!inventoryIng) {
                iRet = mRfidManager.customizedSessionTargetInventory(mRfidManager.getReadId(), (byte) btSession, (byte) btTarget, (byte) btRepeat);// 发送盘存指令;
                Log.v(TAG, "startInventory() iRet:" + iRet);
                // Only a zero result marks the inventory as running, and only stopInventory clears
                // the mark, so a second start without a stop answers -1.
                inventoryIng = iRet == 0;
            } else {
                Log.v(TAG, "startInventory() inventoryIng:" + inventoryIng);
                iRet = -1;
            }
        } else {
            iRet = -10;
        }
        if (callback != null) {
            callback.invoke(iRet);
        }
    }

    /**
     * Reads btWordCnt words from word address btWordAdd of the chosen memory bank using the hex
     * password. The immediate result code goes to callback, and read data reported by the reader
     * is forwarded through onOperationTag to mCallbackDatas; -999 if the call throws, -10 before
     * init.
     */
    @UniJSMethod(uiThread = false)
    public void readTag(byte unused, int btMemBank, int btWordAdd, int btWordCnt, String passwordStr, UniJSCallback callback) {
        Log.v(TAG, "readTag()  btMemBank == " + btMemBank + "    btWordAdd == " + btWordAdd + "   btWordCnt == " + btWordCnt);

        int iResultcode;
        if (init) {
            try {
                int memBank = 0;
                Log.v(TAG, "checkRaio:" + btMemBank);
                // Bank numbers 1 to 3 pass through unchanged; any other value, including 0,
                // selects bank 0.
                switch (btMemBank) {
                    case 1:
                        memBank = 1;
                        break;
                    case 2:
                        memBank = 2;
                        break;
                    case 3:
                        memBank = 3;
                        break;
                }
                // Starts as an empty array, so a null or unparsable password still yields a
                // non-null argument; parse errors are only logged.
                byte[] pwd = new byte[0];
                try {
                    pwd = hexStringToBytes(passwordStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Word address and count are cast to byte, so values above 255 wrap, for example
                // 260 becomes 4.
                iResultcode = mRfidManager.readTag(mRfidManager.getReadId(), (byte) memBank, (byte) btWordAdd, (byte) btWordCnt, pwd);
                Log.v(TAG, "readTag:" + iResultcode);
            } catch (Exception e) {
                e.printStackTrace();
                iResultcode = -999;
            }
        } else {
            iResultcode = -10;
        }
        if (callback != null) {
            callback.invoke(iResultcode);
        }
    }

    /**
     * 写标签
     */
    @UniJSMethod(uiThread = false)
    public void writeTag(byte unused, int btMemBank, int btWordAdd, int btWordCnt, String passwordStr, String writeDataStr, UniJSCallback callback) {
        Log.v(TAG, "readTag()  btMemBank == " + btMemBank + "    btWordAdd == " + btWordAdd + "   btWordCnt == " + btWordCnt + "   writeDataStr == " + writeDataStr);
        int iResultcode;
        if (init) {
            try {
                int memBank = 0;
                Log.v(TAG, "checkRaio:" + btMemBank);
                switch (btMemBank) {
                    case 1:
                        memBank = 1;
                        break;
                    case 2:
                        memBank = 2;
                        break;
                    case 3:
                        memBank = 3;
                        break;
                }
                // Unlike readTag, a password that fails to parse is passed on as null.
                byte[] pwd = null;
                try {
                    pwd = hexStringToBytes(passwordStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                byte[] writeData = null;
                try {
                    writeData = hexStringToBytes(writeDataStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                iResultcode = mRfidManager.writeTag(mRfidManager.getReadId(), pwd, (byte) memBank, (byte) btWordAdd, (byte) btWordCnt, writeData);
                Log.v(TAG, "writeTag:" + iResultcode);
            } catch (Exception e) {
                e.printStackTrace();
                iResultcode = -999;
            }
        } else {
            iResultcode = -10;
        }
        if (callback != null) {
            callback.invoke(iResultcode);
        }
    }

    /**
     * Converts pairs of hex digits into bytes, high digit first and case-insensitively; for
     * example "0A1b" gives {0x0A, 0x1B}. The array holds length/2 bytes and the loop returns once
     * index passes the last character. An empty string gives an empty array, and a null string
     * throws, which the callers catch.
     */
    public static byte[] hexStringToBytes(String hexString) {
        hexString = hexString.toLowerCase();
        final byte[] byteArray = new byte[hexString.length() >> 1];
        int index = 0;
        for (int i = 0; i < hexString.length(); i++) {
            if (index > hexString.length() - 1) {
                return byteArray;
            }
            byte highDit = (byte) (Character.digit(hexString.charAt(index), 16) & 0xFF);
            byte lowDit = (byte) (Character.digit(hexString.charAt(index + 1), 16) & 0xFF);
            // Shifting the high digit four bits left and OR-ing in the low digit builds the byte,
            // so 1 and 11 give 0x1B.
            byteArray[i] = (byte) (highDit << 4 | lowDit);
            index += 2;
        }
        return byteArray;
    }

    @UniJSMethod(uiThread = false)
    public void onCancel(UniJSCallback callback) {
        Log.v(TAG, "onCancel()  ");

        int iResultcode;
        if (init && mRfidManager.isConnected()) {
            iResultcode = mRfidManager.cancelAccessEpcMatch(mRfidManager.getReadId());
        } else {
            iResultcode = -10;
        }
        if (callback != null) {
            callback.invoke(iResultcode);
        }
    }

    @UniJSMethod(uiThread = false)
    public void onSelect(String strEPC, UniJSCallback callback) {
        Log.v(TAG, "onSelect()  strEPC == " + strEPC);

        try {
            int iResultcode;
            if (init && mRfidManager.isConnected()) {
                byte[] epcData = hexStringToBytes(strEPC);
                iResultcode = mRfidManager.setAccessEpcMatch(mRfidManager.getReadId(), (byte) epcData.length, epcData);
            } else {
                iResultcode = -10;
            }
            if (callback != null) {
                callback.invoke(iResultcode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.invoke(-2);
            }
        }
    }

    @UniJSMethod(uiThread = false)
    public void setPower(int power, UniJSCallback callback) {
        Log.v(TAG, "onSelect()  power == " + power);
        if (callback != null) {
            mCallbackPoewer = callback;
        }
        int iRet;
        if (init) {
            iRet = mRfidManager.setOutputPower(mRfidManager.getReadId(), (byte) power);
        } else {
            iRet = -10;
        }
        Log.v(TAG, "setPower()   iRet == " + iRet);
    }

    @UniJSMethod(uiThread = false)
    public void getPower(UniJSCallback callback) {
        if (callback != null) {
            mCallbackPoewer = callback;
        }
        if (init) {
            int power = mRfidManager.getOutputPower(mRfidManager.getReadId());
            Log.v(TAG, "getPower()   power == " + power);
        }
    }

    /**
     * Latest parameter snapshot from refreshSetting, written on the listener's thread and read by
     * onExeCMDStatus. volatile makes the newest reference visible there, and it is null until the
     * first refreshSetting.
     */
    private volatile RfidDate mRfidDate;

    /**
     * Bridges reader events to the registered JavaScript callbacks. Every payload carries code "0"
     * except command failures, and a missing callback is only logged.
     */
    class RegisterCall implements IRfidCallback {

        @Override
        public void onInventoryTag(byte btReadId, String strPc, String strCrc, String strEpc,
                                   byte btAntId, String strRssi, String strFreq, int phase,
                                   int antennaCount, String strTid) {
            // Suppressed once any onInventory event has arrived, until initRFID turns it back on.
            if (isInventoryTag) {
                Log.v(TAG, "onInventoryTag() , epc:" + strEpc + ", RSSI:" + strRssi);
                JSONObject data = new JSONObject();

                data.put("code", "0");
                data.put("retMsg", "");
                data.put("epc", strEpc);
                // Per-tag events here carry no TID, so data is sent empty.
                data.put("data", "");
                data.put("rssi", strRssi);
                if (mCallbackDatas != null) {
                    mCallbackDatas.invokeAndKeepAlive(data);
                } else {
                    Log.v(TAG, " mCallbackDatas == null ");
                }
            }
        }

        @Override
        public void onInventory(String epc, String tid, String rssi) {
            // From here on, onInventoryTag results are no longer forwarded, so tags reach the
            // script only through this event, with the TID in data.
            isInventoryTag = false;
            Log.v(TAG, "onInventory() , epc:" + epc + " , tid:" + tid + ", RSSI:" + rssi);
            JSONObject data = new JSONObject();

            data.put("code", "0");
            data.put("retMsg", "");
            data.put("epc", epc);
            data.put("data", tid);
            data.put("rssi", rssi);
            if (mCallbackDatas != null) {
                mCallbackDatas.invokeAndKeepAlive(data);
            } else {
                Log.v(TAG, " mCallbackDatas == null ");
            }
        }

        @Override
        public void onInventoryTagEnd(int currentAnt, int tagCount, int readRate, int totalRead, byte cmd) {

        }

        @Override
        public void onOperationTag(String cmdType, String strPc, String strEpc, String strReadData,
                                   int dataLen, byte btAntId, byte btReadCount) {
            // Result of a read or write: any data read from the bank goes in data alongside the
            // EPC.
            Log.v(TAG, "onOperationTag, EPC:" + strEpc + " , Data:" + strReadData);
            JSONObject data = new JSONObject();

            data.put("code", "0");
            data.put("retMsg", "");
            data.put("epc", strEpc);
            data.put("data", strReadData);
            if (mCallbackDatas != null) {
                mCallbackDatas.invokeAndKeepAlive(data);
            } else {
                Log.v(TAG, " mCallbackDatas == null ");
            }
        }

        @Override
        public void onOperationTagEnd(int count) {
            if (mCBInventoryEnd != null) {
                JSONObject data = new JSONObject();
                data.put("code", "0");
                data.put("msg", "盘存结束");
                mCBInventoryEnd.invokeAndKeepAlive(data);
            } else {
                Log.v(TAG, " mCBInventoryEnd == null ");
            }
        }

        /**
         * 实时显示参数
         */
        @Override
        public void refreshSetting(RfidDate rfidDate) {
            Log.v(TAG, "refreshSetting");
            mRfidDate = rfidDate;
        }

        /**
         * 指令调用返回值
         *
         * @param cmdType
         * @param btStatus
         */
        @Override
        public void onExeCMDStatus(byte cmdType, byte btStatus) {
            String code;
            String msg;
            JSONObject data = new JSONObject();

            if (cmdType == 0x77 || cmdType == 0X76) {
                //用户设置出力功率
                if (btStatus == 0x10) {
                    code = "0";
                    msg = null;
                    try {
                        // Power is read from the first entry of the latest snapshot. If no
                        // snapshot has arrived, the exception is caught and msg stays null while
                        // code remains "0".
                        msg = String.valueOf(mRfidDate.getbtAryOutputPower()[0]);
                        data.put("code", "0");
                        data.put("msg", msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    data.put("code", code);
                    data.put("msg", msg);
                    Log.v(TAG, "Module OutPutPower get success：" + msg);
                } else {
                    // btStatus is a signed byte, so statuses above 0x7F appear negative; for
                    // example 0x80 gives "-128".
                    code = String.valueOf(btStatus);
                    msg = "指令执行失败  cmd:" + cmdType;
                    data.put("code", String.valueOf(btStatus));
                    data.put("msg", msg);
                }
                if (mCallbackPoewer != null) {
                    mCallbackPoewer.invoke(data);
                }
            } else {
                if (mCallbackStatus != null) {
                    if (btStatus == 0x10) {
                        code = "0";
                        msg = "";
                    } else {
                        code = String.valueOf(btStatus);
                        msg = "指令执行失败  cmd:" + cmdType;
                    }
                    data.put("code", code);
                    data.put("msg", msg);
                    mCallbackStatus.invokeAndKeepAlive(data);
                } else {
                    Log.v(TAG, " mCallbackStatus == null ");
                }
            }

        }
    }

    /**
     * Gate for forwarding onInventoryTag events, shared between the module and its listener.
     */
    private boolean isInventoryTag;
    /**
     * Marks that an inventory was started successfully; startInventory checks it before sending a
     * new start command.
     */
    private boolean inventoryIng;

    @UniJSMethod(uiThread = false)
    public void stopInventory() {
        Log.v(TAG, "stopInventory()   ");
        if (mRfidManager != null) {
            mRfidManager.stopInventory();
        }
        inventoryIng = false;

        SystemClock.sleep(100);

        if (mCBInventoryEnd != null) {
            JSONObject data = new JSONObject();
            data.put("code", "0");
            data.put("msg", "盘存结束");
            mCBInventoryEnd.invokeAndKeepAlive(data);
        } else {
            Log.v(TAG, " mCBInventoryEnd == null ");
        }
    }

    @UniJSMethod(uiThread = false)
    public void disconnect() {
        Log.v(TAG, "disconnect()   ");
        if (mRfidManager != null) {
            mRfidManager.disConnect();
        }
    }

    @UniJSMethod(uiThread = false)
    public void release() {
        Log.v(TAG, "release()   ");
        if (mRfidManager != null) {
            mRfidManager.release();
        }
    }
}
