package com.obrovik.usdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obrovik.usdk.impl.RFIDRoyalRayImpl;
import com.obrovik.usdk.rfid.RfidManager;

/**
 * Entry point of the USDK: init creates the reader module's RFIDFactory and reports the result
 * later, on the main thread, through InitListener.onStatus; getRfidManager then gives the manager.
 */
public class USDKManager {
    public enum STATUS {
        SUCCESS, FAILED
    }

    public interface InitListener {
        void onStatus(STATUS status);
    }

    private static USDKManager sInstance;
    private RfidManager mRfidManager;

    public static synchronized USDKManager getInstance() {
        if (sInstance == null) {
            sInstance = new USDKManager();
        }
        return sInstance;
    }

    public void init(final Context context, final InitListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    listener.onStatus(STATUS.FAILED);
                    return;
                }
                mRfidManager = new RfidManager(new RFIDRoyalRayImpl(context.getApplicationContext()));
                listener.onStatus(STATUS.SUCCESS);
            }
        });
    }

    public RfidManager getRfidManager() {
        return mRfidManager;
    }
}
