/*
 * Bridges a UHF RFID reader, a scan beep and hardware key events to uni-app JavaScript. Each
 * @UniJSMethod runs off the UI thread, parses its string arguments into ints or hex byte arrays,
 * calls UHFService and replies through the JS callback with a status string or data. open must run
 * first: it sets mDevice and the sound pool, and the methods without a null check dereference
 * mDevice. For continuous inventory a thread posts to handler every 100 ms, and handler's listener
 * pushes tag lists to the callback saved by inventoryStart until inventoryStop clears
 * mInventoryStart. KeyListen registers mCallback, which forwards key events to keyCallback.
 */
package com.brivavio.astoaar;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.brivavio.misc.Misc;
import com.brivavio.scankey.IKeyEventCallback;
import com.brivavio.scankey.ScanKeyService;
import com.brivavio.uhf.EPC;
import com.brivavio.uhf.IReadTagsListener;
import com.brivavio.uhf.UHFService;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.List;

public class HelloWorld extends UniModule implements IReadTagsListener {

    /**
     * Null until open gets it from getInstance; some methods test it for null, the rest assume
     * open has run.
     */
    private UHFService mDevice;
    public static final int ItemSelectColor = 0x44000000;
    /**
     * Minimum size of the read and write buffers; a larger requested length gets a buffer of
     * exactly that length.
     */
    public static final int MAX_LEN = 64;
    private List<EPC> mEPCList = new ArrayList<EPC>();
    /**
     * Replaced by tagsRead with the list the device hands over, so it points at that same list
     * rather than a copy.
     */
    private List<EPC> mEPCList2 = new ArrayList<EPC>();
    private List<NewEPC> mNewEPCList = new ArrayList<>();
    /**
     * Emptied on every inventoryStart call.
     */
    private List<NewEPC> mNewEPCList2 = new ArrayList<>();
    /**
     * One runnable shared by every inventory thread; each run loops only while mInventoryStart is
     * true.
     */
    private InventoryRunable mInventoryRunable = new InventoryRunable();
    private Thread mInventoryThread;
    /**
     * Written by the JS-call thread and read by the inventory thread's loop; setting it false ends
     * that loop.
     */
    public boolean mInventoryStart = false;
    Misc misc;
    /**
     * Static, so one pool and one soundID serve every module instance; open and playSound create
     * it.
     */
    private static SoundPool mSoundPool;
    private static int soundID;
    private ScanKeyService mScanKeyService = ScanKeyService.getInstance();
    /**
     * Set by inventoryStart only when no inventory thread is alive, and read by the listener that
     * handler registers.
     */
    private UniJSCallback inventoryCallback;
    /**
     * Set by KeyListen; mCallback sends every key down and key up to it.
     */
    private UniJSCallback keyCallback;

    @UniJSMethod(uiThread = false)
    public void open(UniJSCallback callback) {
        try {
            Log.i("zy", "初始化方法");
            // getInstance may throw; the error is reported and open returns before the sound pool
            // is touched.
            mDevice = UHFService.getInstance(mUniSDKInstance.getContext());
        } catch (Exception e) {
            callback.invoke("打开失败");
            Log.i("zy", "初始化方法e：" + e.getMessage());
            return;
        }
        // The pool is static, so it is shared by every instance of this module. It plays up to 3
        // streams at once on the music stream. A pool from an earlier open is released first.
        if (mSoundPool != null) {
            mSoundPool.release();
        }
        mSoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 20);
        // soundID is the sample that playSound plays.
        soundID = mSoundPool.load(mUniSDKInstance.getContext(), R.raw.scan, 1);

        Log.i("zy", "open");
        // On failure the pool has still been created and no tag listener is registered.
        if (!mDevice.open()) {
            Log.i("zy", "打开失败");
            callback.invoke("打开失败");
        } else {
            callback.invoke("打开成功");
            Log.i("zy", "打开成功");
            // Makes this module the read listener, so tagsRead stores the lists the device
            // delivers.
            mDevice.registerReadTags(this);
        }
    }

    @UniJSMethod(uiThread = false)
    public void close(UniJSCallback callback) {
        // Needs a prior successful open, as mDevice is used here without a null check.
        mDevice.close();
        callback.invoke("关闭成功");
    }

    @UniJSMethod(uiThread = false)
    public void isOpen(UniJSCallback callback) {
        // Replies with the text "true" or "false", not a boolean.
        if (mDevice.isOpen()) {
            callback.invoke("true");
        } else {
            callback.invoke("false");
        }
    }

    @UniJSMethod(uiThread = false)
    public void getFirmwareVersion(UniJSCallback callback) {
        // The device is queried up to three times; a null result and the literal text "null" both
        // count as failure.
        if (mDevice == null || mDevice.getFirmwareVersion() == null || "null".equals(mDevice.getFirmwareVersion())) {
            callback.invoke("获取固件版本号失败");
        } else {
            callback.invoke(mDevice.getFirmwareVersion());
        }
    }

    @UniJSMethod(uiThread = false)
    public void getTemperature(UniJSCallback callback) {
        if (mDevice == null || mDevice.getTemperature() == null || "null".equals(mDevice.getTemperature())) {
            callback.invoke("获取温度失败");
        } else {
            callback.invoke(mDevice.getTemperature());
        }
    }

    @UniJSMethod(uiThread = false)
    public void getPower(UniJSCallback callback) {
        // A power of zero counts as failure; any other value gets a "dBm" suffix, so 26 becomes
        // "26dBm".
        if (mDevice == null || mDevice.getPower() == 0) {
            callback.invoke("获取温度失败");
        } else {
            callback.invoke(mDevice.getPower() + "dBm");
        }
    }

    @UniJSMethod(uiThread = false)
    public void setPower(String power, UniJSCallback callback) {
        // parseInt throws NumberFormatException when power is not a decimal integer.
        if (mDevice == null || !mDevice.setPower(Integer.parseInt(power))) {
            callback.invoke("设置失败");
        } else {
            callback.invoke("设置成功");
        }
    }

    @UniJSMethod(uiThread = false)
    public void getRegion(UniJSCallback callback) {
        if (mDevice == null || mDevice.getRegion() == null || "null".equals(mDevice.getRegion())) {
            callback.invoke("获取区域失败");
        } else {
            callback.invoke(mDevice.getRegion());
        }
    }

    @UniJSMethod(uiThread = false)
    public void setRegion(String region, UniJSCallback callback) {
        // Only "FCC" or "ETSI", in any letter case, is sent to the reader; any other name fails
        // and leaves the reader's region as it was.
        if (mDevice == null || !(region.equalsIgnoreCase("FCC") || region.equalsIgnoreCase("ETSI")) || !mDevice.setRegion(region)) {
            callback.invoke("设置区域失败");
        } else {
            callback.invoke("设置区域成功");
        }
    }

    @UniJSMethod(uiThread = false)
    public void inventoryOnce(String timeout, UniJSCallback callback) {
        EPC epc = new EPC();
        // On success the EPC object filled in by the device is passed to the callback as it is.
        if (mDevice.inventoryOnce(epc, Integer.parseInt(timeout))) {
            callback.invoke(epc);
        } else {
            callback.invoke("未寻到");
        }
    }

    @UniJSMethod(uiThread = false)
    public void inventoryStart(final UniJSCallback callback) {
        // Cleared even when an inventory is already running.
        mNewEPCList2.clear();
        // While a thread is alive a second start returns at once, without a reply and without
        // replacing inventoryCallback.
        if (mInventoryThread != null && mInventoryThread.isAlive()) {
            return;
        }
        if (mDevice == null || !mDevice.inventoryStart()) {
            System.out.println("RfidInventoryStart faild.");
            callback.invoke("开始失败");
        } else {
            mInventoryStart = true;
            // A new Thread each time, since a finished Thread cannot be started again.
            mInventoryThread = new Thread(mInventoryRunable);
            mInventoryThread.start();
        }
        // Stored even when the device failed to start, after the failure reply has been sent.
        inventoryCallback = callback;
    }

    @UniJSMethod(uiThread = false)
    public void inventoryStop(UniJSCallback callback) {
        // Cleared before the interrupt so that the loop sees false when its interrupted sleep
        // returns, and exits.
        mInventoryStart = false;
        if (mInventoryThread != null) {
            mInventoryThread.interrupt();
            // Dropped so that the next inventoryStart finds no live thread and creates a fresh
            // one.
            mInventoryThread = null;
        }
        System.out.println("begin stop!!");
        if (mDevice.inventoryStop()) {
            System.out.println("end stop!!");
            callback.invoke("停止成功");
        } else {
            System.out.println("RfidInventoryStop faild.");
            callback.invoke("停止失败");
        }
    }

    @UniJSMethod(uiThread = false)
    public void getTagIDCount(UniJSCallback callback) {
        // A count of zero is reported as no tags; any other count is sent as a decimal string.
        if (mDevice == null || mDevice.getTagIDCount() == 0) {
            callback.invoke("未获取到标签");
        } else {
            callback.invoke(mDevice.getTagIDCount() + "");
        }
    }

    @UniJSMethod(uiThread = false)
    public void readTagData(String passwd, String bank, String ptr, String length, String tid, UniJSCallback callback) {
        // Any empty argument ends the call with no callback at all; tid is not checked.
        if (bank.isEmpty() || ptr.isEmpty() || passwd.isEmpty() || length.isEmpty()) {
            return;
        }
        int bt = Integer.parseInt(bank);
        int ptr1 = Integer.parseInt(ptr);
        int len = Integer.parseInt(length);

        byte[] accessPassword = BaseUtil.getHexByteArray2(passwd);
        // The tag ID is decoded into a fixed 16-byte buffer that is passed as uid.
        byte[] uid = new byte[16];
        BaseUtil.getHexByteArray(tid, uid, 16);

        // The buffer is MAX_LEN bytes unless len is larger: len 8 gets 64 bytes, len 100 gets 100.
        byte[] read = new byte[MAX_LEN];
        if (len > MAX_LEN) {
            read = new byte[len];
        }

        if (!mDevice.readTagData(accessPassword, uid, bt, ptr1, len, read)) {
            callback.invoke("读取失败");
            return;
        }
        // Only the first len bytes are formatted, separated by spaces.
        callback.invoke(BaseUtil.getHexString(read, len, " "));
    }

    @UniJSMethod(uiThread = false)
    public void writeTagData(String passwd, String data, String bank, String ptr, String length, String tid, UniJSCallback callback) {
        // Unlike readTagData, an empty password is not rejected here.
        if (bank.isEmpty() || ptr.isEmpty() || length.isEmpty()) {
            return;
        }
        int bt = Integer.parseInt(bank);
        int ptr1 = Integer.parseInt(ptr);
        int len = Integer.parseInt(length);
        byte[] accessPasswd = BaseUtil.getHexByteArray2(passwd);
        byte[] uid = new byte[16];
        BaseUtil.getHexByteArray(tid, uid, 16);
        // A data string that is empty or only spaces ends the call with no reply.
        String str = data.replace(" ", "");
        if (str.isEmpty()) {
            return;
        }
        byte[] write = new byte[MAX_LEN];
        if (len > MAX_LEN) {
            write = new byte[len];
        }
        BaseUtil.getHexByteArray(str, write, len);

        if (!mDevice.writeTagData(accessPasswd, uid, bt, ptr1, len, BaseUtil.getHexByteArray2(data))) {
            callback.invoke("写入失败");
        } else {
            callback.invoke("写入成功");
        }
    }

    @UniJSMethod(uiThread = false)
    public void blockWriteTagData(String passwd, String data, String bank, String ptr, String length, String tid, UniJSCallback callback) {
        // Same argument handling as writeTagData; only the device call differs.
        if (bank.isEmpty() || ptr.isEmpty() || length.isEmpty()) {
            return;
        }
        int bt = Integer.parseInt(bank);
        int ptr1 = Integer.parseInt(ptr);
        int len = Integer.parseInt(length);
        byte[] accessPasswd = BaseUtil.getHexByteArray2(passwd);
        byte[] uid = new byte[16];
        BaseUtil.getHexByteArray(tid, uid, 16);

        String str = data.replace(" ", "");
        if (str.isEmpty()) {
            return;
        }
        byte[] write = new byte[MAX_LEN];
        if (len > MAX_LEN) {
            write = new byte[len];
        }
        BaseUtil.getHexByteArray(str, write, len);

        if (!mDevice.blockWriteTagData(accessPasswd, uid, bt, ptr1, len, BaseUtil.getHexByteArray2(data))) {
            callback.invoke("写入失败");
        } else {
            callback.invoke("写入成功");
        }
    }

    @UniJSMethod(uiThread = false)
    public void blockEraseTagData(String passwd, String bank, String ptr, String length, String tid, UniJSCallback callback) {
        // Password, bank, pointer and length are required; tid is not checked.
        if (bank.isEmpty() || ptr.isEmpty() || passwd.isEmpty() || length.isEmpty()) {
            return;
        }
        int bt = Integer.parseInt(bank);
        int ptr1 = Integer.parseInt(ptr);
        int len = Integer.parseInt(length);

        byte[] accessPasswd = BaseUtil.getHexByteArray2(passwd);
        byte[] uid = new byte[16];
        BaseUtil.getHexByteArray(tid, uid, 16);
        // Erasing takes no data, only bank, pointer and length.
        if (!mDevice.blockEraseTagData(accessPasswd, uid, bt, ptr1, len)) {
            callback.invoke("擦除失败");
        } else {
            callback.invoke("擦除成功");
        }
    }

    @UniJSMethod(uiThread = false)
    public void lockTag(String passwd, String mask, String action, UniJSCallback callback) {
        if (passwd.isEmpty() || mask.isEmpty() || action.isEmpty()) {
            return;
        }
        int act = Integer.parseInt(action);
        byte[] accessPasswd = BaseUtil.getHexByteArray2(passwd);
        // The mask string is decoded whole and passed where the other methods pass the tag ID.
        byte[] uid = BaseUtil.getHexByteArray2(mask);

        if (!mDevice.lockTag(accessPasswd, uid, act)) {
            callback.invoke("锁失败");
        } else {
            callback.invoke("锁成功");
        }
    }

    @UniJSMethod(uiThread = false)
    public void killTag(String passwd, String tid, UniJSCallback callback) {
        if (passwd.isEmpty()) {
            return;
        }

        // Only the password is checked; tid is decoded at its own length instead of into a 16-byte
        // buffer.
        byte[] accessPasswd = BaseUtil.getHexByteArray2(passwd);
        byte[] uid = BaseUtil.getHexByteArray2(tid);

        if (!mDevice.killTag(accessPasswd, uid)) {
            callback.invoke("销毁失败");
        } else {
            callback.invoke("销毁成功");
        }
    }

    @UniJSMethod(uiThread = false)
    public void setParameters(String _q, String _s, UniJSCallback callback) {
        if (_q.isEmpty() || _s.isEmpty()) {
            return;
        }

        // q and s go to the device unchanged; parseInt throws on text that is not a decimal
        // integer.
        int q = Integer.parseInt(_q);
        int s = Integer.parseInt(_s);

        if (!mDevice.setParameters(q, s)) {
            callback.invoke("设置失败");
        } else {
            callback.invoke("设置成功");
        }
    }

    @UniJSMethod(uiThread = false)
    public void setEmbededData(String invflg, String model, String len, String data, UniJSCallback callback) {
        if (invflg.isEmpty() || model.isEmpty() || len.isEmpty() || data.isEmpty()) {
            return;
        }
        // Block layout: bytes 0 to 2 hold invflg, model and len, bytes 3 to 6 the first four
        // decoded data bytes, and the rest stay zero.
        byte[] bData = new byte[255];

        // The byte casts keep only the low 8 bits, so "300" becomes 44.
        bData[0] = (byte) Integer.parseInt(invflg);
        bData[1] = (byte) Integer.parseInt(model);
        bData[2] = (byte) Integer.parseInt(len);

        // Data that decodes to fewer than 4 bytes fails.
        byte[] decoded = BaseUtil.getHexByteArray(data);
        if (decoded.length < 4) {
            callback.invoke("设置失败");
            return;
        }
        // Decoded bytes past the fourth are dropped.
        System.arraycopy(decoded, 0, bData, 3, 4);

        // Sent under parameter 0x1E; setUnEmbededData sends null under the same id.
        if (!mDevice.setParamBytes(0x1E, bData)) {
            callback.invoke("设置失败");
        } else {
            callback.invoke("设置成功");
        }
    }

    @UniJSMethod(uiThread = false)
    public void setUnEmbededData(UniJSCallback callback) {
        if (!mDevice.setParamBytes(0x1E, null)) {
            callback.invoke("设置失败");
        } else {
            callback.invoke("设置成功");
        }
    }

    @UniJSMethod(uiThread = false)
    public void setFilter(String selected, String match, String len, String data, UniJSCallback callback) {
        if (selected.isEmpty() || match.isEmpty() || len.isEmpty() || data.isEmpty()) {
            return;
        }
        // Block layout: byte 0 holds selected, byte 1 match, byte 2 the data length, byte 3 zero,
        // and the filter bytes start at index 4.
        byte[] bData = new byte[255];

        bData[0] = (byte) Integer.parseInt(selected);
        bData[1] = (byte) Integer.parseInt(match);
        bData[2] = (byte) Integer.parseInt(len);
        bData[3] = 0x00;

        byte[] filterData = BaseUtil.getHexByteArray(data.toString());
        // len must equal the decoded byte count; bData[2] is a signed byte, so a len above 127
        // turns negative and never matches.
        if (bData[2] != filterData.length) {
            callback.invoke("设置失败");
        } else {
            // A matching length is at most 127, which always fits from index 4 in the 255-byte
            // array.
            System.arraycopy(filterData, 0, bData, 4, bData[2]);

            if (!mDevice.setParamBytes(0x1F, bData)) {
                callback.invoke("设置失败");
            } else {
                callback.invoke("设置成功");
            }
        }
    }

    @UniJSMethod(uiThread = false)
    public void setUnFilter(UniJSCallback callback) {
        // Uses the same parameter id as setFilter, with null in place of the data block.
        if (!mDevice.setParamBytes(0x1F, null)) {
            callback.invoke("设置失败");
        } else {
            callback.invoke("设置成功");
        }
    }

    @UniJSMethod(uiThread = false)
    public void getSN(UniJSCallback callback) {
        // A fresh Misc is built on each call; the reply is getSN's result turned into a string by
        // concatenation.
        misc = new Misc();
        misc.getSN();
        callback.invoke(misc.getSN() + "");
    }

    @UniJSMethod(uiThread = false)
    public void playSound(UniJSCallback callback) {
        // Covers a call made before open; otherwise the pool from open is reused.
        if (mSoundPool == null) {
            mSoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 20);
            soundID = mSoundPool.load(mUniSDKInstance.getContext(), R.raw.scan, 1);
        }
        // Full left and right volume, priority 0, no loop, normal rate; the reply 1 is sent
        // without waiting for playback.
        mSoundPool.play(soundID, 1.0f, 1.0f, 0, 0, 1.0f);
        callback.invoke(1);
    }

    @UniJSMethod(uiThread = false)
    public void KeyListen(UniJSCallback callback) {
        // Registers for the key codes listed in the string; keyCallback is replaced on each call,
        // so only the latest JS callback receives events.
        mScanKeyService.registerCallback(mCallback, "248,249,250");
        keyCallback = callback;
    }

    @UniJSMethod(uiThread = false)
    public void UnKeyListen(UniJSCallback callback) {
        // keyCallback is kept, and the callback argument is never invoked.
        mScanKeyService.unregisterCallback(mCallback);
    }


    @Override
    public void tagsRead(List<EPC> list) {
        // Stores the device's list itself, so later changes to that list show through mEPCList2.
        mEPCList2 = list;
    }

    /**
     * Runs on mInventoryThread and asks handler, every 100 ms, to do the work on handler's thread.
     */
    private class InventoryRunable implements Runnable {
        @Override
        public void run() {
            while (mInventoryStart) {
                Message msg = Message.obtain();
                msg.what = 1;
                handler.sendMessage(msg);
                try {
                    // An interrupt from inventoryStop lands here; the loop then rechecks
                    // mInventoryStart and exits.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs this
     * module, so handleMessage runs there, not on the inventory thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Each tick registers a new listener; tag lists reach inventoryCallback
                    // through invokeAndKeepAlive, which keeps the JS callback usable for repeated
                    // replies.
                    mDevice.registerReadTags(new IReadTagsListener() {
                        @Override
                        public void tagsRead(List<EPC> list) {
                            if (list.size() > 0) {
                                inventoryCallback.invokeAndKeepAlive(list);
                            } else {
                                // An empty list is reported as the not-found text rather than as
                                // an empty array.
                                inventoryCallback.invokeAndKeepAlive("未寻到");
                            }
                        }
                    });
                    break;
                case 2:
                    // Message 2 re-posts itself every 200 ms and then falls through to default.
                    handler.sendEmptyMessageDelayed(2, 200);
                default:
                    break;
            }
        }
    };

    private IKeyEventCallback mCallback = new IKeyEventCallback.Stub() {
        /**
         * 按键事件下发回调
         *
         * @param keyCode A key code that represents the button pressed.
         * @throws RemoteException
         */
        @Override
        public void onKeyDown(int keyCode) throws RemoteException {
            // Key down sends "0," plus the code, such as "0,249", and key up sends "1,249";
            // keyCallback must have been set by KeyListen before events arrive.
            keyCallback.invokeAndKeepAlive("0," + keyCode);
        }

        @Override
        public void onKeyUp(int keyCode) throws RemoteException {
            keyCallback.invokeAndKeepAlive("1," + keyCode);
        }
    };
}
