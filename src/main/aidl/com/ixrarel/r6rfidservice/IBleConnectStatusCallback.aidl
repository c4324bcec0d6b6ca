package com.ixrarel.r6rfidservice;

interface IBleConnectStatusCallback {
    void getStatus(String address, int status);
}
