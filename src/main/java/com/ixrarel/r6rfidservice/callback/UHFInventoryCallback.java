/*
 * Called once per reported tag, passing its details as a UHFTAGInfo.
 */
package com.ixrarel.r6rfidservice.callback;

import com.ixrarel.r6rfidservice.bean.UHFTAGInfo;

/**
 * UHF 标签信息回调
 */
public interface UHFInventoryCallback {
    void callback(UHFTAGInfo info);
}
