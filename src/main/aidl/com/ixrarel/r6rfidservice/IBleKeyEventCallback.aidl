package com.ixrarel.r6rfidservice;

interface IBleKeyEventCallback {
    void onKeyDown(int keyCode);
    void onKeyUp(int keyCode);
}
