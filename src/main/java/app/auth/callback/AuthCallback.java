/*
 * Turns the HTTP reply to an authorization request into one onFinish call on the stored listener.
 * A JSON body with code 0 and status true passes the raw body through with result 0. Any other
 * valid reply gives -302. Network or parsing failures give -2.
 */
package app.auth.callback;

import com.dzioe.id_card_reader_library.device.OnURSSPDeviceManagerListener;
import com.dzioe.id_card_reader_library.device.URSSPDeviceManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class AuthCallback implements Callback {

    public final OnURSSPDeviceManagerListener listener;

    public AuthCallback(URSSPDeviceManager ursspDeviceManager, OnURSSPDeviceManagerListener listener) {
        this.listener = listener;
    }


    /**
     * A network-level failure reports -2 with a fixed message, and only when a listener was
     * supplied.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        if (listener != null) {
            listener.onFinish(-2, "授权失败");
        }
    }

    @Override
    public void onResponse(Call call, Response mResponse) {
        // A missing code or status key, or a body that is not JSON, throws inside this try and is
        // reported as -2.
        try {
            String strRes = mResponse.body().string();
            JSONObject resJson = new JSONObject(strRes);
            int code = resJson.getInt("code");
            boolean status = resJson.getBoolean("status");
            // Both conditions must hold, so code 0 with status false still yields -302.
            if (code == 0 && status) {
                listener.onFinish(0, strRes);
            } else {
                listener.onFinish(-302, "未注册，请先注册再使用");
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onFinish(-2, "授权失败");
            }
            e.printStackTrace();
        }
    }
}
