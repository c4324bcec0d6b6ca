package com.obrovik.usdk.rfid.aidl;

/**
 * What the reader reports back: tags seen in an inventory, tag operations, settings read from the
 * module and the status of each command.
 */
public interface IRfidCallback {
    void onInventoryTag(byte btReadId, String strPc, String strCrc, String strEpc, byte btAntId, String strRssi,
                        String strFreq, int phase, int antennaCount, String strTid);

    void onInventory(String epc, String tid, String rssi);

    void onInventoryTagEnd(int currentAnt, int tagCount, int readRate, int totalRead, byte cmd);

    void onOperationTag(String cmdType, String strPc, String strEpc, String strReadData, int dataLen, byte btAntId,
                        byte btReadCount);

    void onOperationTagEnd(int count);

    void refreshSetting(RfidDate rfidDate);

    void onExeCMDStatus(byte cmdType, byte btStatus);
}
