package com.obrovik.usdk.rfid.aidl;

/** What the reader reports back for ISO 18000-6B tags. */
public interface ITag6BCallback {
    void onInventory6BTag(String uid);

    void onRead6BTag(String data);

    void onLock6BTag(byte status);

    void onLockQuery6BTag(byte lockState);

    void onExeCMDStatus(byte cmdType, byte btStatus);
}
