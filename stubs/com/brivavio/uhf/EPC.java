// Stand-in for the UHF reader SDK's tag record: the reader fills it in place for each tag it sees.
package com.brivavio.uhf;

public class EPC {
    /** The tag's EPC, hex. */
    public String epc;
    /** Signal strength in dBm. */
    public int rssi;
    /** The embedded data read with the tag (hex), when the reader is set to embed it; else null. */
    public String embeded;
}
