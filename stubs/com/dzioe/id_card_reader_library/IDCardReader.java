// Stand-in for the NFC ID-card reading library's reader (com.dzioe.id_card_reader_library, served by no registry).
// Each tag posted to mHandler (what 1, obj the Tag) is read only after URSSPDeviceManager has had the app key
// accepted by the licence server; the outcome reaches the listener on the main thread. A registered reader reads
// the card on the reader, the properties file named by the `idcard` setting (default stubs/idcard.properties).
package com.dzioe.id_card_reader_library;

import android.content.Context;
import android.nfc.Tag;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dzioe.id_card_reader_library.device.URSSPDeviceManager;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

public class IDCardReader {
    public final Handler mHandler;
    private final URSSPDeviceManager manager;
    private volatile boolean released;

    public IDCardReader(Context context, String appKey, OnReadIDCardListener listener) {
        manager = new URSSPDeviceManager(context, appKey);
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1 && msg.obj instanceof Tag && !released) {
                    manager.auth((code, message) -> mHandler.post(() -> report(code, message, listener)));
                }
            }
        };
    }

    private void report(int code, String message, OnReadIDCardListener listener) {
        if (released) {
            return;
        }
        if (code != 0) {
            listener.onReadCardError(code, message);
            return;
        }
        Properties card = new Properties();
        try (Reader in = Files.newBufferedReader(Paths.get(System.getProperty("idcard", "stubs/idcard.properties")))) {
            card.load(in);
        } catch (IOException e) {
            listener.onReadCardError(-1, "读卡失败");
            return;
        }
        listener.onReadCardSuccess(new IdCardMessage(card));
    }

    public void release() {
        released = true;
        mHandler.removeCallbacksAndMessages(null);
        manager.release();
    }
}
