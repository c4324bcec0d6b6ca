package com.ixrarel.r6rfidservice;

import android.content.Intent;

interface IScanBTCallback {
    void getDevices(in Intent scanIntent, int rssi, in byte[] bytes);
}
