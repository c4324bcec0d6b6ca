/*
 * Declares the operations a reader module implementation must provide. In this code USDKManager
 * creates the RFIDRoyalRayImpl one. The calls fall into four groups: connection control (OTG
 * enable, serial connect, connection state), reader settings keyed by a reader address byte, EPC
 * inventory and tag access, and a separate ISO 18000-6B group with its own listener type. Many
 * calls return an int, while the connection and state queries return booleans.
 */
package com.obrovik.usdk.impl;

import com.obrovik.usdk.rfid.aidl.IRfidCallback;
import com.obrovik.usdk.rfid.aidl.ITag6BCallback;

/**
 * The calls of one kind of reader module. The USDK layer creates the implementation for the module
 * it finds and hands every RfidManager call on to it.
 */
public interface RFIDFactory {
    /**
     * Returns a boolean, like isReaderInit, connectCom and isConnected, whereas the reader
     * commands below return ints.
     */
    boolean setOtgEnable(boolean enable);
    boolean isReaderInit();
    /**
     * comPath names the serial device and baudrate its speed. isConnected reports the state that
     * this call and disConnect leave behind.
     */
    boolean connectCom(String comPath, int baudrate);
    void disConnect();
    boolean isConnected();
    int reset(byte address);
    int sendCommand(byte[] cmd);
    int setAccessEpcMatch(byte address, byte epcLength, byte[] epc);
    int getAccessEpcMatch(byte address);
    int cancelAccessEpcMatch(byte address);
    byte getReadId();
    int getFirmwareVersion(byte address);
    int clearTagMask(byte address, byte mask);
    int setImpinjFastTid(byte address, boolean enable, boolean isSave);
    int getImpinjFastTid(byte address);
    int setScanInterval(byte address, int interval);
    int getScanInterval(byte address);
    /**
     * Takes each mask field as a single byte and the mask itself in mask_validData. getTagMask and
     * clearTagMask work on the same reader address.
     */
    int setTagMask(byte address, byte flag, byte ptr, byte mem, byte length, byte value, byte matching, byte[] mask_validData);
    int getTagMask(byte address);
    int setAntConnectionDetector(byte address, byte tag);
    int getAntConnectionDetector(byte address);
    int setOutputPower(byte address, byte powerDbm);
    int getOutputPower(byte address);
    int setTemporaryOutputPower(byte address, byte power);
    int setRfLinkProfile(byte address, byte profile);
    int getRfLinkProfile(byte address);
    /**
     * The frequency bounds are bytes but freqSpace is an int, so the spacing is not limited to a
     * byte's range.
     */
    int setUserDefineFrequency(byte address, byte maxFreq, byte minFreq, int freqSpace);
    int setFrequencyRegion(byte address, byte btRegion, byte btStartRegion, byte btEndRegion);
    byte[] getIdentifier();
    int setReaderIdentifier(byte address, byte[] readerId);
    String getModule();
    int setReaderAddress(byte address, byte newAddress);
    int getRfPortReturnLoss(byte address, byte freq);
    /**
     * Pairs with unregisterCallback, which takes the same listener and options. tag6BCallback and
     * cancelTag6BCallback pair the same way for the 6B listener.
     */
    void registerCallback(IRfidCallback iRfidCallback, int options);
    void unregisterCallback(IRfidCallback iRfidCallback, int options);
    void tag6BCallback(ITag6BCallback iTag6BCallback);
    void cancelTag6BCallback(ITag6BCallback iTag6BCallback);
    int inventory(byte mtype, byte num);
    int resetInventoryBuffer(byte address);
    int realTimeInventory(byte type, byte time);
    int getWorkAntenna(byte address);
    int stopInventory();
    int customizedSessionTargetInventory(byte antennaPara, byte session, byte target, byte select);
    int getFrequencyRegion(byte address);
    int getReaderTemperature(byte address);
    /**
     * Takes the bank and password as strings, whereas writeEpc takes its EPC and password as byte
     * arrays.
     */
    int writeEpcString(byte llData, String szBank, String szPwd);
    int writeEpc(byte llData, byte btMemBank, byte[] btArrayEPC, byte[] btArrayPassWord);
    /**
     * Picks the tag by its TID string rather than by an access match set beforehand through
     * setAccessEpcMatch.
     */
    int writeTagByTid(byte address, String szTid, byte btMemBank, byte btWordAddress, byte[] pBuff, String szPwd);
    int readTagOnce(byte antennaPara, byte inventoryFlag, byte matching);
    int blockWriteTag(byte address, byte[] btArrayTagPWD, byte btMemBank, byte btWordAddress, byte btWordCnt, byte[] pBuff);
    int writeTag(byte address, byte[] btArrayPassWord, byte btmemBank, byte btWordadd, byte btWordCnt, byte[] btArrayData);
    int killTag(byte address, byte[] btArrayPassWord);
    int lockTag(byte address, byte[] btArrayPassWord, byte btMemBank, byte Lock);
    int readTag(byte address, byte btMemBank, byte btWordAddress, byte btWordCnt, byte[] btArrayPassWord);
    /**
     * The 6B calls take no reader address. Reads, writes and locks identify the tag by a matching
     * byte array and an inventory flag.
     */
    int iso180006BInventory(byte antennaPara);
    int iso180006BReadTag(byte inventoryFlag, byte[] matching, byte start, byte length);
    int iso180006BWriteTag(byte inventoryFlag, byte[] matching, byte start, byte length, byte[] data);
    int iso180006BLockTag(byte inventoryFlag, byte[] matching, byte btMemBank);
    int iso180006BQueryLockTag(byte inventoryFlag, byte[] matching, byte btMemBank);
}
