/*
 * Exposes the RFID SDK's ModuleController to uni-app JavaScript as methods on one module object.
 * connectRFID must come first: it wraps the JavaScript callback in a ModuleControllerListener and
 * gets the controller. The other exposed methods pass their arguments on to that controller.
 * Results come back later as events on the listener's callback, not as return values. Methods that
 * take hex strings convert them to bytes in a try block and report any exception through
 * listener.onError. close releases the controller and clears the field, so connectRFID can set it
 * up again.
 */
package sora.plugin.dcloud.talrovik_rfid;

import com.talrovik.rfidservice.sdk.DataUtils;
import com.talrovik.rfidservice.sdk.ModuleController;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class TalrovikRfidBridge extends UniModule {

    //----------------------- Properties ------------------------

    private ModuleController controller;

    /**
     * Kept so that argument-conversion failures can be reported through onError on the same
     * JavaScript callback; close does not clear it, and the next connectRFID replaces it.
     */
    private ModuleControllerListener listener;

    //----------------------- Methods ------------------------

    @UniJSMethod(uiThread = true)
    public void connectRFID(UniJSCallback callback) {
        logD("connectRFID");

        // Until close, only the first call takes effect. A later call, even with a different callback, keeps
        // the first listener and controller.
        if (controller != null) return;

        listener = new ModuleControllerListener(callback);
        // Gets the controller with this listener attached, so every SDK event for this module goes
        // to the callback given here.
        controller = ModuleController.getInstance(mUniSDKInstance.getContext(), listener);
    }

    @UniJSMethod(uiThread = true)
    public void moduleGetInfo() {
        logD("moduleGetInfo");

        // The answer comes through the listener's onGetInfo event, not from this call.
        controller.moduleGetInfo();
    }

    @UniJSMethod(uiThread = true)
    public void moduleGetRssiRange() {
        logD("moduleGetRssiRange");

        controller.moduleGetRssiRange();
    }

    @UniJSMethod(uiThread = true)
    public void moduleGetPowerRange() {
        logD("moduleGetPowerRange");

        controller.moduleGetPowerRange();
    }

    @UniJSMethod(uiThread = true)
    public void moduleInventoryTag() {
        logD("moduleInventoryTag");

        // Tags that are found come through the listener's onInventoryTag and onInventoryNewTag
        // events.
        controller.moduleInventoryTag();
    }

    @UniJSMethod(uiThread = true)
    public void moduleStopInventoryTag() {
        logD("moduleStopInventoryTag");

        controller.moduleStopInventoryTag();
    }

    @UniJSMethod(uiThread = true)
    public void moduleReadTag(int bank, int offset, int blockCount,
                              String password, String epc) {
        logD("moduleReadTag ==> bank=" + bank + ", address=" + offset + "" +
                ", blockCount=" + blockCount + ", " +
                "passwordHexWithout0x=" + password + "" +
                "tagEPCHexWithout0x=" + epc);
        // The hex conversions run inside the try, so a malformed password or EPC string ends up as
        // an onError event instead of an exception thrown out of the JavaScript call; exceptions
        // from the SDK call itself end the same way.
        try {
            controller.moduleReadTag(bank, offset, blockCount,
                    DataUtils.hexStrToByte(password),
                    DataUtils.hexStrToByte(epc));
        } catch (Exception e) {
            logE("Params Error");
            e.printStackTrace();
            listener.onError();
        }
    }

    @UniJSMethod(uiThread = true)
    public void moduleWriteTag(int bank, int offset,
                               String data, String password,
                               String epc) {
        logD("moduleWriteTag ==> bank=" + bank + ", address=" + offset +
                ", tagDataHexWithout0x=" + data + ", passwordHexWithout0x=" +
                password + "tagEPCHexWithout0x=" + epc);
        try {
            // Any of data, password or epc can fail to convert; onError does not say which one, so
            // the log entry above is the only record of the values sent.
            controller.moduleWriteTag(bank, offset,
                    DataUtils.hexStrToByte(data),
                    DataUtils.hexStrToByte(password),
                    DataUtils.hexStrToByte(epc));
        } catch (Exception e) {
            logE("Params Error");
            e.printStackTrace();
            listener.onError();
        }
    }

    @UniJSMethod(uiThread = true)
    public void moduleLockTag(int memBank, int lockType,
                              String password, String epc) {
        logD("moduleLockTag ==> memBank=" + memBank + ", lockType=" +
                lockType + ", passwordHexWithout0x=" + password +
                ", tagEPCHexWithout0x=" + epc);
        try {
            // Handles failures like the read and write methods; on success the SDK reports through
            // onLockTag.
            controller.moduleLockTag(memBank, lockType,
                    DataUtils.hexStrToByte(password),
                    DataUtils.hexStrToByte(epc));
        } catch (Exception e) {
            logE("Params Error");
            e.printStackTrace();
            listener.onError();
        }
    }

    @UniJSMethod(uiThread = true)
    public void moduleSetParameters(int key, int value) {
        logD("moduleSetParameters ==> paraKey=" + key + "" +
                ", paraValue=" + value);

        // There is no try here, so exceptions from the SDK call go straight to the caller; the
        // reply comes back through onSetParameters with the same key.
        controller.moduleSetParameters(key, value);
    }

    @UniJSMethod(uiThread = true)
    public void moduleSetRssiRange(float min, float max) {
        logD("moduleSetRssiRange ==> rssiMin = " + min + "" +
                ", rssiMax = " + max);
        // Answered by onSetRssiRange, which carries no values; use moduleGetRssiRange to read the
        // range back.
        controller.moduleSetRssiRange(min, max);
    }

    @UniJSMethod(uiThread = true)
    public void moduleGetParameters(int key) {
        logD("moduleGetParameters ==> " + key);
        // Answered by onGetParameters with the key repeated.
        controller.moduleGetParameters(key);
    }

    @UniJSMethod(uiThread = true)
    public void moduleSetBeep(boolean isOpen) {
        logD("moduleSetBeep ==> " + isOpen);
        controller.moduleSetBeep(isOpen);
    }

    @UniJSMethod(uiThread = true)
    public void moduleRefreshModule() {
        logD("moduleRefreshModule");
        controller.moduleRefreshModule();
    }

    @UniJSMethod(uiThread = true)
    public void close() {
        logD("close");
        // Clearing the field after close lets the next connectRFID get past its guard and set up a
        // new listener and controller.
        controller.close();
        controller = null;
    }

    @UniJSMethod(uiThread = true)
    public void moduleCheckAntennasEnable() {
        logD("moduleCheckAntennasEnable");
        // The antenna list comes back through onCheckAntennasEnable under the "paraValue" key.
        controller.moduleCheckAntennasEnable();
    }

    @UniJSMethod(uiThread = true)
    public void moduleSetAntennasEnable(int[] ants) {
        // Unlike the other exposed methods, nothing is logged here; the result comes back through
        // onSetAntennasEnable.
        controller.moduleSetAntennasEnable(ants);
    }

    /**
     * Exposed to JavaScript, so script code can write to the same log tag the plugin uses.
     */
    @UniJSMethod(uiThread = true)
    public void logD(String msg) {
        L.d(msg);
    }

    /**
     * Private, so JavaScript cannot call it; only the parameter-error paths above use it.
     */
    private void logE(String msg) {
        L.e(msg);
    }

}
