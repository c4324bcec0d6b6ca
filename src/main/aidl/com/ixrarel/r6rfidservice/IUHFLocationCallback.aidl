package com.ixrarel.r6rfidservice;

interface IUHFLocationCallback {
    void getLocationValue(int value);
}
