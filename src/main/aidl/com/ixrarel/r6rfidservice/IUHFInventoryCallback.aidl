package com.ixrarel.r6rfidservice;

import com.ixrarel.r6rfidservice.bean.UHFTAGInfo;

interface IUHFInventoryCallback {
    void callback(in UHFTAGInfo uhftagInfo);
}
