package com.ixrarel.r6rfidservice.utils;

/**
 * Mode codes also sit in the high nibble: LOCK is 0x10 and POPEN is 0x40.
 */
public class LockMode {
    public static final int LockMode_OPEN=(0x02 << 4);//Open
    public static final int LockMode_LOCK=(0x01<<4);//Lock
    public static final int LockMode_PLOCK=(0x03<<4);//Permanent lock
    public static final int LockMode_POPEN=(0x04<<4);//Permanent unlock
}
