// Stand-in for the reader module library's tag report (com.rfid.trans): one tag seen in an inventory round.
package com.rfid.trans;

public class ReadTag {
    public String epcId;
    /** The memory read with the EPC in a mixed inventory, "" when none. */
    public String memId = "";
    public int antId;
    public int rssi;
    public int phase;
}
