// Stand-in for the NFC ID-card reading library's device manager: before a card is read it asks the licence server
// (the `idcard.auth.url` setting; the host example points it at licence.LicenceServer) whether the app key is
// registered for this app, through okhttp with the project's AuthCallback, which reports to the listener.
package com.dzioe.id_card_reader_library.device;

import android.content.Context;

import app.auth.callback.AuthCallback;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class URSSPDeviceManager {
    private final OkHttpClient client = new OkHttpClient();
    private final Context context;
    private final String appKey;

    public URSSPDeviceManager(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
    }

    public void auth(OnURSSPDeviceManagerListener listener) {
        AuthCallback callback = new AuthCallback(this, listener);
        String url = System.getProperty("idcard.auth.url");
        if (url == null) {
            callback.onFailure(null, new IOException("idcard.auth.url is not set"));
            return;
        }
        FormBody form = new FormBody.Builder().add("appKey", appKey).add("packageName", context.getPackageName()).build();
        client.newCall(new Request.Builder().url(url).post(form).build()).enqueue(callback);
    }

    /** Cancels the requests still on their way. */
    public void release() {
        client.dispatcher().cancelAll();
    }
}
