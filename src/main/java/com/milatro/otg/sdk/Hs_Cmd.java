package com.milatro.otg.sdk;

/**
 * The fixed command frames HsSerialPortSDK sends, each whole as send2Recv describes it: AA AA AA 96 69, a two-byte
 * big-endian length, then the command and parameter bytes and an XOR check over the length and command bytes
 * (the SIM frames end in 0x35 instead, as HsSerialPortSDK's own SIM frames do).
 */
public class Hs_Cmd {
    /** Read the SAM number. */
    public static final byte[] cmd_SAM = {-86, -86, -86, -106, 105, 0, 3, 0x12, (byte) 0xFF, (byte) 0xEE};
    /** Switch the reader's antenna on. */
    public static final byte[] cmd_AntennaPowerOn = {-86, -86, -86, -106, 105, 0, 3, 0x10, 0x01, 0x12};
    /** Find an ID card in the field. */
    public static final byte[] cmd_find = {-86, -86, -86, -106, 105, 0, 3, 0x20, 0x01, 0x22};
    /** Read the selected card's text, photo and fingerprint data. */
    public static final byte[] cmd_read_ftp = {-86, -86, -86, -106, 105, 0, 3, 0x30, 0x10, 0x23};
    /** Read the selected card's 8-byte chip UID. */
    public static final byte[] cmd_UID = {-86, -86, -86, -106, 105, 0, 3, 0x20, 0x03, 0x20};
    /** Reset the SIM in slot 1, the reader choosing voltage and clock. */
    public static final byte[] SIM_AutoReset = {-86, -86, -86, -106, 105, 0, 3, 0x31, 0x01, 0x35};
}
