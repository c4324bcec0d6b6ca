// Stand-in for the NFC ID-card reading library's listener for the licence check: onFinish(0, reply) when the app
// key is registered, another code and a message when not.
package com.dzioe.id_card_reader_library.device;

public interface OnURSSPDeviceManagerListener {
    void onFinish(int code, String msg);
}
