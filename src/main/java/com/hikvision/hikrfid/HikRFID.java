/*
 * Exposes a UHF RFID reader, reached through IxraRelSDKManager, to uni-app JavaScript as a module.
 * Each bridge method fetches the manager for the instance's context, forwards its arguments and
 * turns the reply into a fastjson object. Synchronous calls answer with a "code" string and, for
 * queries, a "data" field, both built by the private result and convertResult helpers at the end.
 * Event-style calls register SDK listeners that push {"data": …} objects through kept-alive JS
 * callbacks, so scans, key presses, connection changes, tags and positions can arrive repeatedly.
 * The module keeps no state of its own, and every call looks the manager up again.
 */
package com.hikvision.hikrfid;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.ixrarel.r6rfidservice.IxraRelSDKManager;
import com.ixrarel.r6rfidservice.bean.UHFTAGInfo;
import com.ixrarel.r6rfidservice.callback.KeyEventCallback;
import com.ixrarel.r6rfidservice.utils.ConnectionStatus;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HikRFID extends UniModule {
    /**
     * Log tag shared by every method's debug line, so each bridge call can be traced in logcat
     * under one name.
     */
    private static final String TAG = "HikRFID";
    /**
     * Key under which every synchronous reply carries its status. The value is always a string and
     * never a number, so JS must compare against the text "1" or "0", or "-1"/"-2" for the
     * serial-port calls.
     */
    private static final String CODE_KEY = "code";
    /**
     * Key holding the payload. It holds a string from result(String), an object for a single tag
     * or status, and an array for tag lists. Callback events use the same key but never carry a
     * code.
     */
    private static final String DATA_KEY = "data";

    /**
     * Success marker written by result(true), by result(String), and directly by the status and
     * tag readers. JS callers test for the text "1".
     */
    private static final String CODE_SUCCESS = "1";
    /**
     * Failure marker used when the module has no instance, the SDK reports failure, an SDK string
     * is null or empty, or a sentinel such as -1 comes back.
     */
    private static final String CODE_FAIL = "0";

    /**
     * uiThread = false keeps the call off the UI thread and lets the JSONObject go straight back
     * to JS. A null mWXSDKInstance leaves no context to hand the manager, so the call reports code
     * "0" without touching the reader. Almost every method below repeats this guard-and-forward
     * shape.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject powerOn() {
        Log.d(TAG, "powerOn");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        // The SDK reply goes through whichever result overload matches the type it returns. A
        // boolean lands in result(Boolean) by autoboxing and becomes code "1" or "0" with no data.
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).powerOn());
    }

    /**
     * Same shape as powerOn: guard on the instance, forward, then wrap the manager's reply.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject powerOff() {
        Log.d(TAG, "powerOff");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).powerOff());
    }

    /**
     * Wraps the manager's init reply as is. This module does not record whether init has run, so
     * it does not stop other calls from reaching the manager before it.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject init() {
        Log.d(TAG, " init");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).init());
    }

    /**
     * Forwards release to the manager. Later calls still look the manager up through getInstance,
     * so this module does not refuse calls made after free.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject free() {
        Log.d(TAG, "free");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).free());
    }

    /**
     * Returns nothing, so the caller learns nothing synchronously. Without an instance the request
     * is dropped silently and the callback never fires. Each device the scan reports is pushed as
     * {"data":{"addr","name","rssi"}} with invokeAndKeepAlive, which keeps the JS callback usable
     * for the next device instead of releasing it after one call.
     */
    @UniJSMethod(uiThread = false)
    public void startScanBTDevices(UniJSCallback callback) {
        Log.d(TAG, "startScanBTDevices");
        if (mWXSDKInstance == null) {
            return;
        }
        IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).startScanBTDevices((device, rssi, scanRecord) -> {
            // A null callback still starts the scan. Found devices are simply not forwarded to JS.
            if (callback != null) {
                JSONObject data = new JSONObject();
                data.put("addr", device.getAddress());
                data.put("name", device.getName());
                data.put("rssi", rssi);
                JSONObject result = new JSONObject();
                result.put(DATA_KEY, data);
                callback.invokeAndKeepAlive(result);
            }
        });
    }

    /**
     * Pairs with startScanBTDevices. No JS callback is released here.
     */
    @UniJSMethod(uiThread = false)
    public void stopScanBTDevices() {
        Log.d(TAG, "stopScanBTDevices");
        if (mWXSDKInstance == null) {
            return;
        }
        IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).stopScanBTDevices();
    }

    /**
     * Fire-and-forget connect: no result or status reaches JS. A caller that needs progress uses
     * the overload with a callback, registers setConnectionStatusCallback, or polls
     * getConnectStatus.
     */
    @UniJSMethod(uiThread = false)
    public void connect(String addr) {
        Log.d(TAG, "connect " + addr);
        if (mWXSDKInstance == null) {
            return;
        }
        IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).connect(addr);
    }

    /**
     * Serial-port connection whose int reply is mapped three ways. 0 gives code "1". -1 or -2 pass
     * through as code "-1" or "-2", so JS can tell those two cases apart. Any other value
     * collapses to "0". For example, a reply of 3 yields {"code":"0"} and -2 yields {"code":"-2"}.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject connectCom(String comPortNumber, int baudRate) {
        Log.d(TAG, "connectCom");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        int ret = IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).connectCom(comPortNumber, baudRate);
        if (ret == 0) {
            return result(true);
        }
        // result(int) writes the number itself as the code, whereas convertResult would fold -1
        // and -2 into "0" and lose the distinction.
        if (ret == -1 || ret == -2) {
            return result(ret);
        }
        return result(false);
    }

    /**
     * Each status the manager reports for this connection is pushed as
     * {"data":{"addr","name","connectionStatus"}}, with the status rendered by its toString.
     * invokeAndKeepAlive lets the same JS callback receive several reports. Without an instance
     * nothing is registered and the callback never fires.
     */
    @UniJSMethod(uiThread = false)
    public void connect(String addr, UniJSCallback callback) {
        Log.d(TAG, "connect");
        if (mWXSDKInstance == null) {
            return;
        }
        IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).connect(addr, (connectionStatus, device) -> {
            if (callback != null) {
                JSONObject data = new JSONObject();
                data.put("addr", device.getAddress());
                data.put("name", device.getName());
                data.put("connectionStatus", connectionStatus.toString());
                JSONObject result = new JSONObject();
                result.put(DATA_KEY, data);
                callback.invokeAndKeepAlive(result);
            }
        });
    }

    /**
     * Reports code "1" whenever an instance exists. The actual state lives only in
     * data.connectionStatus as the enum's toString text, so JS must inspect that string rather
     * than the code.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject getConnectStatus() {
        Log.d(TAG, "getConnectStatus");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        ConnectionStatus connectionStatus = IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).getConnectStatus();
        JSONObject data = new JSONObject();
        // toString is called on the manager's value directly, so the payload carries the enum's
        // text and not an ordinal.
        data.put("connectionStatus", connectionStatus.toString());

        JSONObject result = new JSONObject();
        result.put(CODE_KEY, CODE_SUCCESS);
        result.put(DATA_KEY, data);

        return result;
    }

    /**
     * Void counterpart of connect(addr). Any outcome is visible only through a connection-status
     * callback or getConnectStatus.
     */
    @UniJSMethod(uiThread = false)
    public void disconnect() {
        Log.d(TAG, "disconnect");
        if (mWXSDKInstance == null) {
            return;
        }
        IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).disconnect();
    }

    /**
     * Uses the same mapping as connectCom: 0 gives "1", -1 and -2 pass through as their own codes,
     * and anything else gives "0".
     */
    @UniJSMethod(uiThread = false)
    public JSONObject disconnectCom() {
        Log.d(TAG, "disconnectCom");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        int ret = IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).disconnectCom();
        if (ret == 0) {
            return result(true);
        }
        if (ret == -1 || ret == -2) {
            return result(ret);
        }
        return result(false);
    }

    /**
     * Registers one listener that turns both key edges into payloads of the shape
     * {"data":{"keycode","action"}}, with action "KeyDown" or "KeyUp". One JS callback therefore
     * handles both edges, and a press followed by a release of the same key produces two calls
     * with the same keycode.
     */
    @UniJSMethod(uiThread = false)
    public void setKeyEventCallback(UniJSCallback callback) {
        Log.d(TAG, "setKeyEventCallback");
        if (mWXSDKInstance == null) {
            return;
        }
        IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).setKeyEventCallback(new KeyEventCallback() {
            @Override
            public void onKeyDown(int keycode) {
                if (callback != null) {
                    JSONObject data = new JSONObject();
                    data.put("keycode", keycode);
                    data.put("action", "KeyDown");

                    JSONObject result = new JSONObject();
                    // The literal "data" matches DATA_KEY, which keeps key events in the same
                    // shape as the other callback payloads.
                    result.put("data", data);
                    callback.invokeAndKeepAlive(result);
                }
            }

            @Override
            public void onKeyUp(int keycode) {
                if (callback != null) {
                    JSONObject data = new JSONObject();
                    data.put("keycode", keycode);
                    data.put("action", "KeyUp");

                    JSONObject result = new JSONObject();
                    result.put("data", data);
                    callback.invokeAndKeepAlive(result);
                }
            }
        });
    }

    /**
     * Wraps the manager's version reply through the matching result overload.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject getVersion() {
        Log.d(TAG, "getVersion");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).getVersion());
    }

    /**
     * Same guard-and-forward shape as getVersion, applied to the separate firmware version the
     * manager exposes.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject getStm32Version() {
        Log.d(TAG, "getStm32Version ");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).getStm32Version());
    }

    /**
     * Flattens the manager's version map into one string in the order FIRMWARE, HARDWARE,
     * SOFTWARE, joined by "|". For example, values 1.2, A and 3.4 become "1.2|A|3.4". A key
     * missing from the map reads as null, which string concatenation prints as "null" in its slot.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject getBluetoothVersion() {
        Log.d(TAG, "getBluetoothVersion");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        HashMap<String, String> versions = IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).getBluetoothVersion();
        return result(versions.get("FIRMWARE") + "|" + versions.get("HARDWARE")  + "|" + versions.get("SOFTWARE") );
    }

    /**
     * Appending "" turns the value into a String, so result(String) runs and returns code "1" with
     * the value in data. A mode of 4 gives {"code":"1","data":"4"}. Passed as a bare int, it would
     * instead select result(int) and come out as {"code":"4"}.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject getFrequencyMode() {
        Log.d(TAG, "getFrequencyMode");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).getFrequencyMode() + "");
    }

    /**
     * convertResult treats only 0 as success. The int status becomes code "1" for 0 and "0" for
     * every other value, and JS cannot see which nonzero value came back.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject setFrequencyMode(int freq) {
        Log.d(TAG, "setFrequencyMode");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return convertResult(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).setFrequencyMode(freq));
    }

    /**
     * Starts inventory and reduces the status int to "1" or "0" through convertResult. This call
     * returns no tags. The module delivers them separately through setInventoryCallback,
     * readTagFromBuffer and readTagFromBufferList.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject startInventoryTag() {
        Log.d(TAG, "startInventoryTag");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return convertResult(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).startInventoryTag());
    }

    /**
     * Same convertResult mapping as startInventoryTag: only a 0 status reports success.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject stopInventory() {
        Log.d(TAG, "stopInventory");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return convertResult(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).stopInventory());
    }

    /**
     * Copies the UHFTAGInfo fields into data under ten fixed keys (pc, epc, tid, user, rssi, ant,
     * reserved, remain, index, count) and always sets code "1". The same key set is repeated in
     * every tag-producing method, so a new field has to be added to each copy to keep the payloads
     * alike.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject readTagFromBuffer() {
        Log.d(TAG, "readTagFromBuffer");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        UHFTAGInfo tagInfo = IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).readTagFromBuffer();
        JSONObject data = new JSONObject();
        data.put("pc", tagInfo.getPc());
        data.put("epc", tagInfo.getEPC());
        data.put("tid", tagInfo.getTid());
        data.put("user", tagInfo.getUser());
        data.put("rssi", tagInfo.getRssi());
        data.put("ant", tagInfo.getAnt());
        data.put("reserved", tagInfo.getReserved());
        data.put("remain", tagInfo.getRemain());
        data.put("index", tagInfo.getIndex());
        data.put("count", tagInfo.getCount());

        JSONObject result = new JSONObject();
        result.put(CODE_KEY, CODE_SUCCESS);
        result.put(DATA_KEY, data);

        return result;
    }

    /**
     * Builds data as an array with one ten-key object per tag, in the list's order. An empty list
     * still yields code "1" with data [].
     */
    @UniJSMethod(uiThread = false)
    public JSONObject readTagFromBufferList() {
        Log.d(TAG, "readTagFromBufferList");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        List<UHFTAGInfo> tagInfos = IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).readTagFromBufferList();
        JSONArray dataList = new JSONArray();
        for (UHFTAGInfo tagInfo : tagInfos) {
            JSONObject data = new JSONObject();
            data.put("pc", tagInfo.getPc());
            data.put("epc", tagInfo.getEPC());
            data.put("tid", tagInfo.getTid());
            data.put("user", tagInfo.getUser());
            data.put("rssi", tagInfo.getRssi());
            data.put("ant", tagInfo.getAnt());
            data.put("reserved", tagInfo.getReserved());
            data.put("remain", tagInfo.getRemain());
            data.put("index", tagInfo.getIndex());
            data.put("count", tagInfo.getCount());

            dataList.add(data);
        }

        JSONObject result = new JSONObject();
        result.put(CODE_KEY, CODE_SUCCESS);
        result.put(DATA_KEY, dataList);

        return result;
    }

    /**
     * Single-shot read that returns the same ten-key payload as readTagFromBuffer, with the same
     * unconditional code "1".
     */
    @UniJSMethod(uiThread = false)
    public JSONObject inventorySingleTag() {
        Log.d(TAG, "inventorySingleTag");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        UHFTAGInfo tagInfo = IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).inventorySingleTag();
        JSONObject data = new JSONObject();
        data.put("pc", tagInfo.getPc());
        data.put("epc", tagInfo.getEPC());
        data.put("tid", tagInfo.getTid());
        data.put("user", tagInfo.getUser());
        data.put("rssi", tagInfo.getRssi());
        data.put("ant", tagInfo.getAnt());
        data.put("reserved", tagInfo.getReserved());
        data.put("remain", tagInfo.getRemain());
        data.put("index", tagInfo.getIndex());
        data.put("count", tagInfo.getCount());

        JSONObject result = new JSONObject();
        result.put(CODE_KEY, CODE_SUCCESS);
        result.put(DATA_KEY, data);

        return result;
    }

    /**
     * The manager fills the empty list passed in and signals success through its boolean. On false
     * the reply is code "0", and anything already added to the list is discarded.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject readTagTids() {
        Log.d(TAG, "readTagTids");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        List<String> tids = new ArrayList<>();
        boolean ret = IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).readTagTids(tids);
        if (!ret) {
          return result(false);
        }
        // Each TID string becomes {"tag": tid}. Two TIDs give data [{"tag":…},{"tag":…}] in list
        // order, and a true reply with an empty list yields data [].
        JSONArray dataList = new JSONArray();
        for (String tid : tids) {
          JSONObject data = new JSONObject();
          data.put("tag", tid);

          dataList.add(data);
        }

        JSONObject result = new JSONObject();
        result.put(CODE_KEY, CODE_SUCCESS);
        result.put(DATA_KEY, dataList);

        return result;
    }

    /**
     * Wraps the single membank in a one-element list because the manager takes a list, and passes
     * action alongside it. TextUtils.isEmpty covers both null and a zero-length string, so either
     * becomes code "0". Any other string comes back as data with code "1".
     */
    @UniJSMethod(uiThread = false)
    public JSONObject generateLockCode(int membank, int action) {
        Log.d(TAG, "generateLockCode");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        List<Integer> datas = new ArrayList<>();
        datas.add(membank);
        String lockCode = IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).generateLockCode(datas, action);
        if (TextUtils.isEmpty(lockCode)) {
            return result(false);
        }
        return result(lockCode);
    }

    /**
     * Takes a ready lock code, the kind generateLockCode builds, plus the access password, and
     * wraps the manager's reply.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject lockMem(String lockCode, String accessPassword) {
        Log.d(TAG, "lockMem");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).lockMem(lockCode, accessPassword));
    }

    /**
     * Overload that hands the raw lock parameters and a filter string straight to the manager
     * instead of a prebuilt code.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject lockMem(String bwPassword, int action, int membank, int lockType, String accessPassword, String filterData) {
        Log.d(TAG, "lockMem");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).lockMem(bwPassword, action, membank, lockType, accessPassword, filterData));
    }


    /**
     * Four-argument lock. The overload below adds the access password, two lengths and a match
     * start address, all passed through unchanged.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject uhfGBTagLock(String bwPassword, int action, int membank, int lockType) {
        Log.d(TAG, "uhfGBTagLock");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).uhfGBTagLock(bwPassword, action, membank, lockType));
    }

    /**
     * Forwards all eight arguments in declared order, with no checks on the lengths or the
     * address.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject uhfGBTagLock(String bwPassword, int action, int membank, int lockType, String accessPassword, int bwLockLength, int selectLockLength, int matchingStartAddress) {
        Log.d(TAG, "uhfGBTagLock");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).uhfGBTagLock(bwPassword, action, membank, lockType, accessPassword, bwLockLength, selectLockLength, matchingStartAddress));
    }

    /**
     * A null or empty string from the manager is reported as code "0". Otherwise the text read
     * comes back in data with code "1".
     */
    @UniJSMethod(uiThread = false)
    public JSONObject readData(String epc, int membank, int address, int wordcount) {
        Log.d(TAG, "readData");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        String data = IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).readData(epc, membank, address, wordcount);
        if (TextUtils.isEmpty(data)) {
            return result(false);
        }
        return result(data);
    }

    @UniJSMethod(uiThread = false)
    public JSONObject readTags(int membank, int address, int wordcount, String filterData) {
        Log.d(TAG, "readTags");
        return result(false);
    }

    /**
     * Applies the same empty-means-failure rule as the four-argument readData, adding an access
     * password and a filter given as bank, start address and bit length.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject readData(String epc, int membank, int address, int wordcount, String accessPassword, int filterMemBank, int filterStartAddre, int filterBitLength) {
        Log.d(TAG, "readData");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        String data = IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).readData(epc, membank, address, wordcount, accessPassword, filterMemBank, filterStartAddre, filterBitLength);
        if (TextUtils.isEmpty(data)) {
            return result(false);
        }
        return result(data);
    }

    /**
     * The write, erase, filter and kill calls from here on forward their arguments unchanged and
     * wrap the reply through the matching result overload. None of them checks word counts,
     * addresses or data strings before forwarding.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject writeData(String epc, int membank, int address, int wordcount, String data) {
        Log.d(TAG, "writeData");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).writeData(epc, membank, address, wordcount, data));
    }

    /**
     * Targets tags through a filter string rather than an EPC. Its argument order differs from
     * writeData: membank comes first, and data precedes filterData.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject writeTag(int membank, int address, int wordCount, String data, String filterData) {
        Log.d(TAG, "writeTag");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).writeTag(membank, address, wordCount, data, filterData));
    }

    /**
     * Here data is the last argument, but in the five-argument overload it is the fifth. Callers
     * must follow the order of the form they invoke.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject writeData(String epc, int membank, int address, int wordcount, String accessPassword, int filterMemBank, int filterStartAddre, int filterBitLength, String data) {
        Log.d(TAG, "writeTag");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).writeData(epc, membank, address, wordcount, accessPassword, filterMemBank, filterStartAddre, filterBitLength, data));
    }
    
    /**
     * Passes the old and new EPC straight through. The six-argument overload adds a bank, start,
     * pointer and access password.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject writeDataToEpc(String oldEpc, String newEpc) {
        Log.d(TAG, "writeDataToEpc");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).writeDataToEpc(oldEpc, newEpc));
    }

    @UniJSMethod(uiThread = false)
    public JSONObject writeDataToEpc(String epc, int membank, int sa, int ptr, String accesspwd, String newEpc) {
        Log.d(TAG, "writeDataToEpc");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).writeDataToEpc(epc, membank, sa, ptr, accesspwd, newEpc));
    }

    /**
     * Takes the same nine arguments in the same order as the long writeData, and forwards them to
     * the manager's block-write call.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject blockWriteData(String epc, int membank, int address, int wordcount, String accessPassword, int filterMemBank, int filterStartAddre, int filterBitLength, String data) {
        Log.d(TAG, "blockWriteData");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).blockWriteData(epc, membank, address, wordcount, accessPassword, filterMemBank, filterStartAddre, filterBitLength, data));
    }

    /**
     * Four-argument erase addressed by EPC, bank, address and word count.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject eraseData(String epc, int membank, int address, int wordcount) {
        Log.d(TAG, "eraseData");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).eraseData(epc, membank, address, wordcount));
    }

    /**
     * Erase with an access password and a filter, using the same parameter layout as the long
     * readData.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject eraseData(String epc, int membank, int address, int wordcount, String accessPassword, int filterMemBank, int filterStartAddre, int filterBitLength) {
        Log.d(TAG, "eraseData");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).eraseData(epc, membank, address, wordcount, accessPassword, filterMemBank, filterStartAddre, filterBitLength));
    }

    /**
     * Forwards bank, start address, bit length and match data in that order, and wraps the reply.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject setFilter(int bank, int startAddress, int bitLength, String data) {
        Log.d(TAG, "setFilter");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).setFilter(bank, startAddress, bitLength, data));
    }

    /**
     * Passes only the kill password. The overload below also narrows the target with a bank,
     * address, length and filter string.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject killTag(String killPassword) {
        Log.d(TAG, "killTag");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).killTag(killPassword));
    }

    @UniJSMethod(uiThread = false)
    public JSONObject killTag(String killPassword, int membank, int addre, int len, String filterData) {
        Log.d(TAG, "killTag");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).killTag(killPassword, membank, addre, len, filterData));
    }
    
    /**
     * Forwards the protocol number and wraps the manager's reply.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject setProtocol(int protocol) {
        Log.d(TAG, "setProtocol");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).setProtocol(protocol));
    }

    /**
     * As in getFrequencyMode, the "" append routes the value to result(String), so it comes back
     * in data under code "1" rather than being read as an error code.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject getProtocol() {
        Log.d(TAG, "getProtocol");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).getProtocol() + "");
    }

    /**
     * Takes a float interval that is passed to the manager as is.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject setFreHop(float time) {
        Log.d(TAG, "setFreHop");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).setFreHop(time));
    }

    /**
     * Forwards the link setting number without checking its range.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject setRFLink(int RFLink) {
        Log.d(TAG, "setRFLink");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).setRFLink(RFLink));
    }

    /**
     * Uses the same "" append as getProtocol, so the setting arrives as a string in data with code
     * "1".
     */
    @UniJSMethod(uiThread = false)
    public JSONObject getRFLink() {
        Log.d(TAG, "getRFLink");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).getRFLink() + "");
    }

    /**
     * Takes a boxed Boolean from JS and passes it to the manager as is.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject setFastID(Boolean enabled) {
        Log.d(TAG, "setFastID");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).setFastID(enabled));
    }

    /**
     * Same pass-through of a boxed Boolean as setFastID.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject setTagFocus(Boolean enabled) {
        Log.d(TAG, "setTagFocus");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).setTagFocus(enabled));
    }

    /**
     * The mode setters that follow forward their arguments and wrap the reply. This module keeps
     * no record of the chosen mode, so reading it back means asking the manager.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject setEPCMode() {
        Log.d(TAG, "setEPCMode");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).setEPCMode());
    }

    @UniJSMethod(uiThread = false)
    public JSONObject setEPCAndTIDMode() {
        Log.d(TAG, "setEPCAndTIDMode");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).setEPCAndTIDMode());
    }

    /**
     * Forwards the start address and length of the user-bank window unchanged.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject setEPCAndTIDUserMode(int startAddress, int length) {
        Log.d(TAG, "setEPCAndTIDUserMode");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).setEPCAndTIDUserMode(startAddress, length));
    }

    /**
     * Returns only the first byte of the manager's array, printed as a signed decimal string. A
     * byte 0x05 reads "5", and any byte at or above 0x80 reads as negative. A null array gives
     * code "0".
     */
    @UniJSMethod(uiThread = false)
    public JSONObject getEPCAndTIDUserMode() {
        Log.d(TAG, "getEPCAndTIDUserMode");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        byte[] bytes = IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).getEPCAndTIDUserMode();
        if (bytes == null) {
            return result(false);
        }
        return result(bytes[0] + "");
    }

    /**
     * Forwards the five parameters positionally in declared order.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject setEPCAndTIDUserModeEx(int Word_ptr, int MaskLen, int Adr, int TIDLen, int UserAdr) {
        Log.d(TAG, "setEPCAndTIDUserModeEx");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).setEPCAndTIDUserModeEx(Word_ptr, MaskLen, Adr, TIDLen, UserAdr));
    }

    @UniJSMethod(uiThread = false)
    public JSONObject getEPCAndTIDUserModeEx(int wordPtr, int tidLen, int userLen, int epcLen, int tag_sum) {
        Log.d(TAG, "getEPCAndTIDUserModeEx");
        return result(false);
    }

    /**
     * Uses the "" append to route the reading to result(String), so it comes back in data with
     * code "1".
     */
    @UniJSMethod(uiThread = false)
    public JSONObject getTemperature() {
        Log.d(TAG, "getTemperature");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).getTemperature() + "");
    }

    @UniJSMethod(uiThread = false)
    public JSONObject uhfBlockPermalock() {
        Log.d(TAG, "uhfBlockPermalock");
        return result(false);
    }

    /**
     * Forwards all fourteen parameters positionally in declared order. Reordering either list
     * would silently pass values into the wrong slots.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject setGen2(int qValue, int session, int target, int inventoryFlag, int algorithm, int p, int m, int frequency, int rssi, int ip, int mem, int mem1, int ipInve, int numberOfFrameSlots) {
        Log.d(TAG, "setGen2");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).setGen2(qValue, session, target, inventoryFlag, algorithm, p, m, frequency, rssi, ip, mem, mem1, ipInve, numberOfFrameSlots));
    }

    @UniJSMethod(uiThread = false)
    public JSONObject getGen2() {
        Log.d(TAG, "getGen2");
        return result(false);
    }

    /**
     * Forwards time and strength in that order.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject setPwm(int time, int strength) {
        Log.d(TAG, "setPwm");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).setPwm(time, strength));
    }

    /**
     * Joins the first two entries of the manager's array with "|", so {30, 70} gives data "30|70".
     * A null array gives code "0".
     */
    @UniJSMethod(uiThread = false)
    public JSONObject getPwm() {
        Log.d(TAG, "getPwm");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        int[] pwm = IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).getPwm();
        if (pwm == null) {
            return result(false);
        }
        return result(pwm[0] + "|" + pwm[1]);
    }

    /**
     * Passes the primitive flag to the manager and wraps the reply.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject setQTPara(boolean bIsEnabled) {
        Log.d(TAG, "setQTPara");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).setQTPara(bIsEnabled));
    }

    /**
     * Forwards the value unchanged and wraps the reply.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject setCW(int ndb) {
        Log.d(TAG, "setCW");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).setCW(ndb));
    }

    @UniJSMethod(uiThread = false)
    public JSONObject getCW(int ndb) {
        Log.d(TAG, "getCW");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).getCW() + "");
    }

    /**
     * The boot and update controls that follow forward directly, with no check here on whether
     * inventory or a connection is active.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject uhfJump2BootSTM32() {
        Log.d(TAG, "uhfJump2BootSTM32");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).uhfJump2BootSTM32());
    }

    @UniJSMethod(uiThread = false)
    public JSONObject uhfJump2Boot() {
        Log.d(TAG, "uhfJump2Boot");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).uhfJump2Boot());
    }

    @UniJSMethod(uiThread = false)
    public JSONObject uhfStartUpdate() {
        Log.d(TAG, "uhfStartUpdate");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).uhfStartUpdate());
    }

    @UniJSMethod(uiThread = false)
    public JSONObject uhfUpdating() {
        Log.d(TAG, "uhfUpdating");
        return result(false);
    }

    @UniJSMethod(uiThread = false)
    public JSONObject uhfStopUpdate() {
        Log.d(TAG, "uhfStopUpdate");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).uhfStopUpdate());
    }

    /**
     * Registers a standing listener whose payload has the same shape as connect(addr, callback):
     * addr, name and the connectionStatus text. It only registers the listener and starts no
     * connection itself.
     */
    @UniJSMethod(uiThread = false)
    public void setConnectionStatusCallback(UniJSCallback callback) {
        Log.d(TAG, "setConnectionStatusCallback");
        if (mWXSDKInstance == null) {
            return;
        }
        IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).setConnectionStatusCallback((connectionStatus, device) -> {
            if (callback != null) {
                JSONObject data = new JSONObject();
                data.put("addr", device.getAddress());
                data.put("name", device.getName());
                data.put("connectionStatus", connectionStatus.toString());
                JSONObject result = new JSONObject();
                result.put(DATA_KEY, data);
                callback.invokeAndKeepAlive(result);
            }
        });
    }

    /**
     * Returns the manager's count as a string in data with code "1", using the same "" append as
     * the other numeric getters.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject getAllTagTotalFromFlash() {
        Log.d(TAG, "getAllTagTotalFromFlash");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).getAllTagTotalFromFlash() + "");
    }

    /**
     * Wraps the manager's reply through the matching result overload.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject deleteAllTagToFlash() {
        Log.d(TAG, "deleteAllTagToFlash");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).deleteAllTagToFlash());
    }

    /**
     * Applies the same ten-key list conversion as readTagFromBufferList to the tags the manager
     * returns from flash. An empty list gives code "1" with data [].
     */
    @UniJSMethod(uiThread = false)
    public JSONObject getTagDataFromFlash() {
        Log.d(TAG, "getTagDataFromFlash");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        List<UHFTAGInfo> tagInfos = IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).getTagDataFromFlash();
        JSONArray dataList = new JSONArray();
        for (UHFTAGInfo tagInfo : tagInfos) {
            JSONObject data = new JSONObject();
            data.put("pc", tagInfo.getPc());
            data.put("epc", tagInfo.getEPC());
            data.put("tid", tagInfo.getTid());
            data.put("user", tagInfo.getUser());
            data.put("rssi", tagInfo.getRssi());
            data.put("ant", tagInfo.getAnt());
            data.put("reserved", tagInfo.getReserved());
            data.put("remain", tagInfo.getRemain());
            data.put("index", tagInfo.getIndex());
            data.put("count", tagInfo.getCount());
            dataList.add(data);
        }

        JSONObject result = new JSONObject();
        result.put(CODE_KEY, CODE_SUCCESS);
        result.put(DATA_KEY, dataList);

        return result;
    }

    /**
     * Forwards the time value unchanged.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject setReaderAwaitSleepTime(int time) {
        Log.d(TAG, "setReaderAwaitSleepTime");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).setReaderAwaitSleepTime(time));
    }

    /**
     * Treats -1 as the manager's failure value and maps it to code "0". Any other number, for
     * example 60, comes back as data "60" with code "1".
     */
    @UniJSMethod(uiThread = false)
    public JSONObject getReaderAwaitSleepTime() {
        Log.d(TAG, "getReaderAwaitSleepTime");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        int sleepTime = IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).getReaderAwaitSleepTime();
        if (sleepTime == -1) {
            return result(false);
        }
        return result(sleepTime + "");
    }

    /**
     * Wraps the manager's busy-state reply through the matching result overload.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject isWorking() {
        Log.d(TAG, "isWorking");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).isWorking());
    }

    /**
     * The synchronous reply says only whether the manager accepted the request. Each position the
     * listener later receives is pushed separately as {"data":{"pos":…}} to the kept-alive
     * callback.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject startLocation(String epc, int membank, int wordCount, UniJSCallback callback) {
        Log.d(TAG, "startLocation");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        // The local boolean named result does not clash with the result methods. The call
        // result(result) boxes it and selects result(Boolean).
        boolean result = IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).startLocation(epc, membank, wordCount, pos -> {

            if (callback != null) {
                JSONObject data = new JSONObject();
                data.put("pos", pos);

                JSONObject response = new JSONObject();
                response.put("data", data);
                callback.invokeAndKeepAlive(response);
            }
        });
        return result(result);
    }

    /**
     * Wraps the manager's reply to stopping location.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject stopLocation() {
        Log.d(TAG, "stopLocation");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).stopLocation());
    }

    /**
     * Registers a per-tag listener whose payload uses the same ten keys as readTagFromBuffer,
     * wrapped only as {"data":…} with no code. The returned code reflects only whether
     * registration succeeded, not any tag.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject setInventoryCallback(UniJSCallback callback) {
        Log.d(TAG, "setInventoryCallback");
        if (mWXSDKInstance == null) {
            return result(false);
        }


        boolean result = IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).setInventoryCallback(tagInfo -> {
            if (callback != null) {
                JSONObject data = new JSONObject();
                data.put("pc", tagInfo.getPc());
                data.put("epc", tagInfo.getEPC());
                data.put("tid", tagInfo.getTid());
                data.put("user", tagInfo.getUser());
                data.put("rssi", tagInfo.getRssi());
                data.put("ant", tagInfo.getAnt());
                data.put("reserved", tagInfo.getReserved());
                data.put("remain", tagInfo.getRemain());
                data.put("index", tagInfo.getIndex());
                data.put("count", tagInfo.getCount());


                JSONObject response = new JSONObject();
                response.put("data", data);
                callback.invokeAndKeepAlive(response);
            }
        });
        return result(result);
    }

    /**
     * Wraps the barcode reply through whichever result overload matches its type. A String would
     * come back as data under code "1" even when empty.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject scanBarcode() {
        Log.d(TAG, "scanBarcode");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).scanBarcode());
    }

    @UniJSMethod(uiThread = false)
    public JSONObject scanBarcodeToBytes() {
        Log.d(TAG, "scanBarcodeToBytes");
        return result(false);
    }

    /**
     * Forwards the new name without checking its length or content.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject setRemoteBluetoothName(String btName) {
        Log.d(TAG, "setRemoteBluetoothName");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).setRemoteBluetoothName(btName));
    }

    /**
     * Same guard-and-forward shape as the other device controls.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject openLed() {
        Log.d(TAG, "openLed");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).openLed());
    }

    @UniJSMethod(uiThread = false)
    public JSONObject closeLed() {
        Log.d(TAG, "closeLed");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).closeLed());
    }

    /**
     * led, cnt and period are passed through without range checks.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject blinkOfLed(int led, int cnt, int period) {
        Log.d(TAG, "blinkOfLed");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).blinkOfLed(led, cnt, period));
    }

    /**
     * Passes the primitive flag straight through.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject setBeep(boolean flag) {
        Log.d(TAG, "setBeep");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).setBeep(flag));
    }

    /**
     * Forwards the beep count unchanged.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject triggerBeep(int cnt) {
        Log.d(TAG, "triggerBeep");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return result(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).triggerBeep(cnt));
    }

    /**
     * The manager's -1 becomes code "0". Any other level, for example 80, comes back as data "80"
     * with code "1".
     */
    @UniJSMethod(uiThread = false)
    public JSONObject getBattery(int i) {
        Log.d(TAG, "getBattery");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        int battery = IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).getBattery();
        if (battery == -1) {
            return result(false);
        }
        return result(battery + "");
    }

    /**
     * convertResult maps a 0 status to code "1" and any other status to "0".
     */
    @UniJSMethod(uiThread = false)
    public JSONObject setPower(int power) {
        Log.d(TAG, "setPower");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        return convertResult(IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).setPower(power));
    }

    /**
     * Applies the same -1 rule as getBattery: -1 gives code "0", and any other power value is
     * returned as a string in data.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject getPower(int frequencyMode) {
        Log.d(TAG, "getPower");
        if (mWXSDKInstance == null) {
            return result(false);
        }
        int power = IxraRelSDKManager.getInstance(mWXSDKInstance.getContext()).getPower();
        if (power == -1) {
            return result(false);
        }
        return result(power + "");
    }

    @UniJSMethod(uiThread = false)
    public JSONObject getPower(Map<String, Integer> powerMap) {
        Log.d(TAG, "getPower");
        return result(false);
    }

    @UniJSMethod(uiThread = false)
    public JSONObject getPowerRange(HashMap<String, Integer> powerMap) {
        Log.d(TAG, "getPowerRange ");
        return result(false);
    }

    @JSMethod
    public void showToast(String message) {
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            Toast.makeText(mWXSDKInstance.getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps a status flag to code "1" or "0" with no data field. The parameter is a boxed Boolean,
     * so SDK boolean replies reach it by autoboxing.
     */
    private JSONObject result(Boolean result) {
        JSONObject jsonObject = new JSONObject();
        if (result) {
            jsonObject.put(CODE_KEY, CODE_SUCCESS);
        } else {
            jsonObject.put(CODE_KEY, CODE_FAIL);
        }
        return jsonObject;
    }

    /**
     * Writes the number itself as the code string, so -2 becomes "-2". connectCom and
     * disconnectCom call it for their -1 and -2 replies, which lets JS tell those apart from a
     * plain "0".
     */
    private JSONObject result(int errCode) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(CODE_KEY, errCode + "");
        return jsonObject;
    }

    /**
     * Always reports success. Any failure check on the string, such as the isEmpty tests in
     * readData, has to happen before this is called.
     */
    private JSONObject result(String data) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(CODE_KEY, CODE_SUCCESS);
        jsonObject.put(DATA_KEY, data);
        return jsonObject;
    }

    /**
     * Collapses an SDK status int in which 0 means success. 0 gives {"code":"1"}, and any other
     * value, for example -1 or 5, gives {"code":"0"}.
     */
    private JSONObject convertResult(int errCode) {
        if (errCode == 0) {
            return result(true);
        } else {
            return result(false);
        }
    }


}
