/*
 * Forwards each reader call unchanged to the RFIDFactory given at construction and returns the
 * factory's result as is. registerCallback and release work as a pair: the callback is kept so
 * that release can unregister the same object with the same 0 it was registered with, then
 * disconnect the reader.
 */
package com.obrovik.usdk.rfid;

import com.obrovik.usdk.impl.RFIDFactory;
import com.obrovik.usdk.rfid.aidl.IRfidCallback;

/** The RFID calls of the USDK, handed on to the reader module's RFIDFactory. */
public class RfidManager {
    private final RFIDFactory mFactory;
    /**
     * Only the latest callback passed to registerCallback is kept, so release unregisters that
     * one; it is null until registerCallback is called.
     */
    private IRfidCallback mCallback;

    public RfidManager(RFIDFactory factory) {
        this.mFactory = factory;
    }

    public void registerCallback(IRfidCallback callback) {
        mCallback = callback;
        mFactory.registerCallback(callback, 0);
    }

    public boolean connectCom(String port, int baud) {
        return mFactory.connectCom(port, baud);
    }

    public boolean isConnected() {
        return mFactory.isConnected();
    }

    public void disConnect() {
        mFactory.disConnect();
    }

    /** The module the factory drives. */
    public String getModuleFirmware() {
        return mFactory.getModule();
    }

    public byte getReadId() {
        return mFactory.getReadId();
    }

    /**
     * The readId argument is normally the value from getReadId.
     */
    public int getFirmwareVersion(byte readId) {
        return mFactory.getFirmwareVersion(readId);
    }

    public int setImpinjFastTid(byte readId, boolean open, boolean save) {
        return mFactory.setImpinjFastTid(readId, open, save);
    }

    public int customizedSessionTargetInventory(byte readId, byte session, byte target, byte repeat) {
        return mFactory.customizedSessionTargetInventory(readId, session, target, repeat);
    }

    public int stopInventory() {
        return mFactory.stopInventory();
    }

    public int readTag(byte readId, byte memBank, byte wordAdd, byte wordCnt, byte[] password) {
        return mFactory.readTag(readId, memBank, wordAdd, wordCnt, password);
    }

    public int writeTag(byte readId, byte[] password, byte memBank, byte wordAdd, byte wordCnt, byte[] data) {
        return mFactory.writeTag(readId, password, memBank, wordAdd, wordCnt, data);
    }

    public int setAccessEpcMatch(byte readId, byte epcLen, byte[] epc) {
        return mFactory.setAccessEpcMatch(readId, epcLen, epc);
    }

    public int cancelAccessEpcMatch(byte readId) {
        return mFactory.cancelAccessEpcMatch(readId);
    }

    public int setOutputPower(byte readId, byte power) {
        return mFactory.setOutputPower(readId, power);
    }

    public int getOutputPower(byte readId) {
        return mFactory.getOutputPower(readId);
    }

    /** Lets the reader go: the callback no longer hears from it and a connected reader is disconnected. */
    public void release() {
        // The 0 here matches the 0 that registerCallback passes to the factory.
        mFactory.unregisterCallback(mCallback, 0);
        // Disconnects only when the factory reports a connection, so calling release on an idle
        // reader sends no disconnect.
        if (mFactory.isConnected()) {
            mFactory.disConnect();
        }
    }
}
