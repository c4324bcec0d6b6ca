package com.ixrarel.r6rfidservice;

import android.content.Intent;

interface IConnectionStatusCallback {
    void getStatus(int status, in Intent intent);
}
