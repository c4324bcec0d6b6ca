// Stand-in for the reader module library's inventory parameters (com.rfid.trans): what the next StartRead uses.
package com.rfid.trans;

public class ReaderParameter {
    /** 0 EPC only, 1 EPC with Length words of bank Memory from WordPtr, 5 ISO 18000-6B. */
    public int IvtType;
    /** 0 every tag answers every round; 1 to 3 a tag answers once a read; -1 as 0. */
    public int Session;
    public int QValue = 4;
    /** Extra milliseconds between inventory rounds. */
    public int Interval;
    public int Memory = 2;
    public int WordPtr;
    public int Length = 6;
    /** Select mask: bank, bit address (2 bytes, high first), bit count (0: no mask) and the mask bits. */
    public int MaskMem = 1;
    public byte[] MaskAdr = new byte[2];
    public int MaskLen;
    public byte[] MaskData = new byte[96];

    ReaderParameter copy() {
        ReaderParameter p = new ReaderParameter();
        p.IvtType = IvtType;
        p.Session = Session;
        p.QValue = QValue;
        p.Interval = Interval;
        p.Memory = Memory;
        p.WordPtr = WordPtr;
        p.Length = Length;
        p.MaskMem = MaskMem;
        p.MaskAdr = MaskAdr.clone();
        p.MaskLen = MaskLen;
        p.MaskData = MaskData.clone();
        return p;
    }
}
