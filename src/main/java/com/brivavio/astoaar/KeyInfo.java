/*
 * Pairs a key type with a key code in public fields; getLen and setLen reach ketType, and getRssi
 * and setRssi reach keyCode.
 */
package com.brivavio.astoaar;

public class KeyInfo {

    public int ketType;
    public int keyCode;

    public KeyInfo(int keyType, int keyCode) {
        this.ketType = keyType;
        this.keyCode = keyCode;
    }

    public int getLen() {
        return ketType;
    }

    public void setLen(int len) {
        this.ketType = len;
    }

    public int getRssi() {
        return keyCode;
    }

    public void setRssi(int rssi) {
        this.keyCode = rssi;
    }

}
