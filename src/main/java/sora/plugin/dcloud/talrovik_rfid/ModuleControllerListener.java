/*
 * Passes each event the RFID SDK's ModuleController reports on to one uni-app JavaScript callback
 * as a JSON object. Each override logs the event and builds a fresh JSONObject whose
 * "callbackName" holds the event name. It then adds the event's arguments, turning byte arrays
 * into hex strings, and sends the object through invokeAndKeepAlive. All events share one
 * callback, so the receiver must branch on callbackName. TalrovikRfidBridge creates an instance in
 * connectRFID and also calls onError itself when converting arguments throws.
 */
package sora.plugin.dcloud.talrovik_rfid;

import com.alibaba.fastjson.JSONObject;
import com.talrovik.rfidservice.sdk.DataUtils;
import com.talrovik.rfidservice.sdk.ModuleController;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * Subclasses the SDK's DataListener, so the SDK decides when and on which thread each method runs.
 */
class ModuleControllerListener extends ModuleController.DataListener {

    /**
     * Every payload carries this key because one callback receives all event kinds; renaming the
     * key or any event string changes what the JavaScript side must match.
     */
    private static final String TAG_CALLBACK_NAME = "callbackName";

    /**
     * Set once in the constructor and never replaced, so sending events to a different callback
     * means building a new listener.
     */
    private final UniJSCallback callback;

    public ModuleControllerListener(UniJSCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onServiceStarted() {
        L.d("onServiceStarted");
        JSONObject callbackObject = new JSONObject();
        callbackObject.put(TAG_CALLBACK_NAME, "onServiceStarted");
        // invokeAndKeepAlive, rather than a one-shot invoke, keeps the callback usable after this
        // call; later events need that, since they all reuse this callback.
        callback.invokeAndKeepAlive(callbackObject);
    }

    @Override
    public void onError() {
        L.d("onError");
        JSONObject callbackObject = new JSONObject();
        callbackObject.put(TAG_CALLBACK_NAME, "onError");
        callback.invokeAndKeepAlive(callbackObject);
    }

    @Override
    public void onConnect(boolean isSuccess) {
        L.d("onConnect: " + isSuccess);
        JSONObject callbackObject = new JSONObject();
        callbackObject.put(TAG_CALLBACK_NAME, "onConnect");
        // The SDK's success flag goes out unchanged under "isSuccess", the same key the
        // disconnect, write, set-parameter and antenna replies use.
        callbackObject.put("isSuccess", isSuccess);
        callback.invokeAndKeepAlive(callbackObject);
    }

    @Override
    public void onDisConnect(boolean isSuccess) {
        L.d("onDisConnect: " + isSuccess);
        JSONObject callbackObject = new JSONObject();
        callbackObject.put(TAG_CALLBACK_NAME, "onDisConnect");
        callbackObject.put("isSuccess", isSuccess);
        callback.invokeAndKeepAlive(callbackObject);
    }

    @Override
    public void onInventoryNewTag(byte[] tag_epc_id, byte[] tag_epc,
                                  byte[] tag_id, byte[] tag_pc,
                                  byte count, float rssi, float freq) {
        L.d("onInventoryNewTag");
        JSONObject callbackObject = new JSONObject();
        callbackObject.put(TAG_CALLBACK_NAME, "onInventoryNewTag");
        // The byte arrays become hex strings, the same form the bridge's read, write and lock
        // methods take for password and EPC, so the JavaScript side can send an EPC it received
        // straight back.
        callbackObject.put("epcTid", DataUtils.byteToHexStr(tag_epc_id));
        callbackObject.put("epc", DataUtils.byteToHexStr(tag_epc));
        callbackObject.put("tid", DataUtils.byteToHexStr(tag_id));
        callbackObject.put("pc", DataUtils.byteToHexStr(tag_pc));
        // count is a Java byte, so JavaScript receives it as a number from -128 to 127.
        callbackObject.put("count", count);
        callbackObject.put("rssi", rssi);
        callbackObject.put("freq", freq);
        callback.invokeAndKeepAlive(callbackObject);
    }

    /**
     * Builds the same payload as onInventoryNewTag, with a different callbackName only; any field
     * added to one should be added to the other so receivers can handle both alike.
     */
    @Override
    public void onInventoryTag(byte[] tag_epc_id, byte[] tag_epc,
                               byte[] tag_id, byte[] tag_pc,
                               byte count, float rssi, float freq) {
        L.d("onInventoryTag");
        JSONObject callbackObject = new JSONObject();
        callbackObject.put(TAG_CALLBACK_NAME, "onInventoryTag");
        callbackObject.put("epcTid", DataUtils.byteToHexStr(tag_epc_id));
        callbackObject.put("epc", DataUtils.byteToHexStr(tag_epc));
        callbackObject.put("tid", DataUtils.byteToHexStr(tag_id));
        callbackObject.put("pc", DataUtils.byteToHexStr(tag_pc));
        callbackObject.put("count", count);
        callbackObject.put("rssi", rssi);
        callbackObject.put("freq", freq);
        callback.invokeAndKeepAlive(callbackObject);
    }

    @Override
    public void onReadTag(byte[] tagData) {
        L.d("onReadTag");
        JSONObject callbackObject = new JSONObject();
        callbackObject.put(TAG_CALLBACK_NAME, "onReadTag");
        // Answers moduleReadTag, with the memory that was read sent as one hex string.
        callbackObject.put("tagData", DataUtils.byteToHexStr(tagData));
        callback.invokeAndKeepAlive(callbackObject);
    }

    @Override
    public void onWriteTag(boolean isSuccess) {
        L.d("onWriteTag: " + isSuccess);
        JSONObject callbackObject = new JSONObject();
        callbackObject.put(TAG_CALLBACK_NAME, "onWriteTag");
        callbackObject.put("isSuccess", isSuccess);
        callback.invokeAndKeepAlive(callbackObject);
    }

    @Override
    public void onLockTag(int lockType) {
        L.d("onLockTag, lockType = " + lockType);
        JSONObject callbackObject = new JSONObject();
        callbackObject.put(TAG_CALLBACK_NAME, "onLockTag");
        // lockType is passed through as the SDK gives it.
        callbackObject.put("lockType", lockType);
        callback.invokeAndKeepAlive(callbackObject);
    }

    @Override
    public void onRefreshModule() {
        L.d("onRefreshModule");
        JSONObject callbackObject = new JSONObject();
        callbackObject.put(TAG_CALLBACK_NAME, "onRefreshModule");
        callback.invokeAndKeepAlive(callbackObject);
    }

    @Override
    public void onSetBeep() {
        L.d("onSetBeep");
        JSONObject callbackObject = new JSONObject();
        callbackObject.put(TAG_CALLBACK_NAME, "onSetBeep");
        callback.invokeAndKeepAlive(callbackObject);
    }

    @Override
    public void onSetParameters(int paraKey, boolean isSuccess) {
        L.d("onSetParameters");
        JSONObject callbackObject = new JSONObject();
        callbackObject.put(TAG_CALLBACK_NAME, "onSetParameters");
        // paraKey goes back with the result so the receiver can match it to its
        // moduleSetParameters request, since every reply comes through the one callback.
        callbackObject.put("paraKey", paraKey);
        callbackObject.put("isSuccess", isSuccess);
        callback.invokeAndKeepAlive(callbackObject);
    }

    @Override
    public void onGetParameters(int paraKey, int paraValue) {
        L.d("onGetParameters");
        JSONObject callbackObject = new JSONObject();
        callbackObject.put(TAG_CALLBACK_NAME, "onGetParameters");
        callbackObject.put("paraKey", paraKey);
        // Answers moduleGetParameters; the key goes back so replies for different keys can be told
        // apart.
        callbackObject.put("paraValue", paraValue);
        callback.invokeAndKeepAlive(callbackObject);
    }

    @Override
    public void onGetInfo(String info) {
        L.d("onGetInfo");
        JSONObject callbackObject = new JSONObject();
        callbackObject.put(TAG_CALLBACK_NAME, "onGetInfo");
        callbackObject.put("info", info);
        callback.invokeAndKeepAlive(callbackObject);
    }

    @Override
    public void onSetRssiRange() {
        L.d("onSetRssiRange");
        JSONObject callbackObject = new JSONObject();
        callbackObject.put(TAG_CALLBACK_NAME, "onSetRssiRange");
        callback.invokeAndKeepAlive(callbackObject);
    }

    @Override
    public void onGetRssiRange(float rssiMin, float rssiMax) {
        L.d("onGetRssiRange");
        JSONObject callbackObject = new JSONObject();
        callbackObject.put(TAG_CALLBACK_NAME, "onGetRssiRange");
        // Answers moduleGetRssiRange with both bounds as floats.
        callbackObject.put("rssiMin", rssiMin);
        callbackObject.put("rssiMax", rssiMax);
        callback.invokeAndKeepAlive(callbackObject);
    }

    @Override
    public void onGetPowerRange(int powerMin, int powerMax) {
        L.d("onGetPowerRange");
        JSONObject callbackObject = new JSONObject();
        callbackObject.put(TAG_CALLBACK_NAME, "onGetPowerRange");
        // Answers moduleGetPowerRange with both bounds as ints.
        callbackObject.put("powerMin", powerMin);
        callbackObject.put("powerMax", powerMax);
        callback.invokeAndKeepAlive(callbackObject);
    }

    @Override
    public void onCheckAntennasEnable(int[] ants) {
        L.d("onCheckAntennasEnable");
        JSONObject callbackObject = new JSONObject();
        callbackObject.put(TAG_CALLBACK_NAME, "onCheckAntennasEnable");
        // The enabled-antenna int array is stored under "paraValue", the same key onGetParameters
        // uses, not under a name of its own, so receivers must read it from there.
        callbackObject.put("paraValue", ants);
        callback.invokeAndKeepAlive(callbackObject);
    }

    @Override
    public void onSetAntennasEnable(boolean isSuccess) {
        L.d("onSetAntennasEnable");
        JSONObject callbackObject = new JSONObject();
        callbackObject.put(TAG_CALLBACK_NAME, "onSetAntennasEnable");
        callbackObject.put("isSuccess", isSuccess);
        callback.invokeAndKeepAlive(callbackObject);
    }

}
