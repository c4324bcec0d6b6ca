package com.ixrarel.r6rfidservice.utils;

public class IUHF {

    /**
     * UHF Update Action
     */
    public final static char UPDATE_UHF = 0x01;

    /**
     * Reserved District
     */
    public static final int Bank_RESERVED = 0;

    /**
     * UII/EPC District
     */
    public static final int Bank_EPC = 1;

    /**
     * TID District
     */
    public static final int Bank_TID = 2;

    /**
     * User District
     */
    public static final int Bank_USER = 3;


}
