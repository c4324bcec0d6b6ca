/*
 * Lock-bank codes are the values one to five shifted left four bits, for example USER is 0x05 << 4
 * = 0x50.
 */
package com.ixrarel.r6rfidservice.utils;

public class LockBank {
    public static final int LockBank_KILL=(0x01 << 4);//灭活区
    public static final int LockBank_ACCESS =(0x02 << 4);
    public static final int LockBank_EPC=(0x03 << 4);
    public static final int LockBank_TID=(0x04 << 4);
    public static final int LockBank_USER=(0x05 << 4);
}
