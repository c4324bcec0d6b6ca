package com.ixrarel.r6rfidservice;

import android.content.Intent;

import com.ixrarel.r6rfidservice.IBleConnectStatusCallback;
import com.ixrarel.r6rfidservice.IBleKeyEventCallback;
import com.ixrarel.r6rfidservice.IConnectionStatusCallback;
import com.ixrarel.r6rfidservice.IScanBTCallback;
import com.ixrarel.r6rfidservice.IUHFInventoryCallback;
import com.ixrarel.r6rfidservice.IUHFLocationCallback;
import com.ixrarel.r6rfidservice.bean.TagInfo;
import com.ixrarel.r6rfidservice.bean.UHFTAGInfo;

/** The R6 RFID service: the calls IxraRelSDKManager makes, in the form it makes them. */
interface IIxraRelSdkInterface {
    int powerOn();
    int powerOff();
    int init();
    int free();

    void startScanBTDevices(IScanBTCallback callback);
    void stopScanBTDevices();
    void setBleConnectStatusCallBack(IBleConnectStatusCallback callback);
    void setBleKeyEventCallback(IBleKeyEventCallback callback);
    int connectCom(String port, int baudRate);
    void connectBT(String address);
    void connect(String deviceName, IConnectionStatusCallback callback);
    int getConnectStatus();
    void disconnect();
    int disconnectCom();
    void setKeyEventCallback(IBleKeyEventCallback callback);
    void setConnectionStatusCallback(IConnectionStatusCallback callback);

    String getVersion();
    String getSTM32Version();
    Intent getBluetoothVersion();
    int getTemperature();
    int getBattery();
    int isWorking();

    int getFrequencyMode();
    int setFrequencyMode(int frequency);
    int setPower(int power);
    int getPower();
    int setProtocol(int protocol);
    int getProtocol();
    int setFreHop(float freHop);
    int setRFLink(int rfLink);
    int getRFLink();
    int setFastID(boolean enable);
    int setTagFocus(boolean enable);
    int setEPCMode();
    int setEPCAndTIDMode();
    int setEPCAndTIDUserMode(int offset, int dataCount);
    byte[] getEPCAndTIDUserMode();
    int setEPCAndTIDUserModeEx(int enableEPCMatch, int epcLen, int accessWrod, int dataCount, int tidLen);
    int getEPCAndTIDUserModeEx(out int[] isEPCMatch, out int[] epcLen, out int[] userStart, out int[] userLen);
    int setGen2(int target, int action, int t, int q, int startQ, int minQ, int maxQ, int dr,
            int coding, int p, int sel, int session, int g, int linkFrequency);
    char[] getGen2();
    int setPwm(int high_level, int low_level);
    int[] getPwm();
    int setQTPara(boolean enable);
    int[] getQTPara();
    int setCW(int openFlag);
    int getCW();
    int setReaderAwaitSleepTime(int sleeptime);
    int getReaderAwaitSleepTime();
    int setFilter(int filterENum, int filterTid, int tidMatchType, String data);

    int startInventoryTag();
    UHFTAGInfo readTagFromBuffer();
    List<UHFTAGInfo> readTagFromBufferList();
    int stopInventory();
    UHFTAGInfo inventorySingleTag();
    int readTagTids(out List<String> tids);
    void setInventoryCallback(IUHFInventoryCallback callback);

    String readData(String stringPwd, int memBank, int startAdr, int length);
    String readSpecifiedData(String epcId, int memBank, int startAdr, int length, String accessPwd, int type,
            int dataCount, int offset);
    int writeData(String EPCID, int memBank, int startAdd, int length, String data);
    int writeSpecifiedData(String EPCID, int memBank, int startAdd, int length, String data, int type,
            int dataCount, int offset, String accessPwd);
    int writeDataToEpc(String EPCID, String data);
    int writeDataToSpecifiedEpc(String accessPwd, int memBank, int startAdr, int dataCount, String data,
            String password);
    int blockWriteData(String accessPwd, int memBank, int offset, int dataCount, String data, int type,
            int length, int startAdr, String password);
    int eraseData(String accessPwd, int memBank, int offset, int dataCount);
    int eraseSpecifiedData(String specifiedaccessPwd, int memBank, int offset, int dataCount, String password,
            int type, int length, int startAdr);
    List<TagInfo> readTags(int memBank, int offset, int dataCount, String accessPwd);
    int writeTag(int memBank, int offset, int dataCount, String accessPwd, String data);

    String generateLockCode(in List filterValue, int filterAdr);
    int lockMem(String password, String lockCodes);
    int lockSpecifiedMem(String epcId, int uhfLockMem, int uhfLockType, int uhfLockModetype, String password,
            String lockCodes);
    int uhfGBTagLock(String password, int lockArea, int lockType, int accesPwd);
    int uhfSpecifiedGBTagLock(String epcId, int lockArea, int lockType, int accesPwd, String password,
            int specifiedLockArea, int specifiedLockType, int specifiedAccesPwd);
    int uhfBlockPermalock(String accessPwd, int memBank, int dataCount, int offset, String password, int type,
            int length, int startAdr, int range, in byte[] aucMask);
    int killTag(String killpassWord);
    int killSpecifiedTag(String accessPwd, int memBank, int length, int startAdr, String password);

    int getAllTagTotalFromFlash();
    List<UHFTAGInfo> getTagDataFromFlash();
    int deleteAllTagToFlash();

    int startLocation(String tagStr, int filterType, int length, IUHFLocationCallback callback);
    int stopLocation();

    String scanBarcode();
    byte[] scanBarcodeToBytes();
    int setRemoteBluetoothName(String name);
    int openLed();
    int closeLed();
    int blinkOfLed(int led_on_time, int led_close_time, int led_blink_times);
    int setBeep(boolean open);
    int triggerBeep(int duration);

    int uhfJump2Boot();
    int uhfJump2BootSTM32();
    int uhfStartUpdate();
    int uhfUpdating(in byte[] bytes);
    int uhfStopUpdate();
}
