/*
 * Exposes an NFC ID card reader to uni-app JavaScript. onLoad builds the IDCardReader with a
 * listener, and onShow turns on reader mode and forwards each discovered tag to the reader's
 * handler. onHide turns reader mode off and onUnload releases the reader. Card data and read
 * errors reach JS only through that listener, via the kept-alive callback stored by
 * registerCallbackDatas.
 */
package com.selderix.platformSDK;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.dzioe.id_card_reader_library.IDCardReader;
import com.dzioe.id_card_reader_library.IdCardMessage;
import com.dzioe.id_card_reader_library.OnReadIDCardListener;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class NFCReadIDSDKModule extends UniModule {
    private final String TAG = "NFCReadIDSDKModule";

    /**
     * Nothing from the listener is sent until registerCallbackDatas sets this.
     */
    private UniJSCallback mCallbackDatas;

    private IDCardReader reader;

    private NfcAdapter mNfcAdapter;
    private Activity mActivity;

    @UniJSMethod(uiThread = false)
    public void registerCallbackDatas(UniJSCallback callbackDatas) {
        mCallbackDatas = callbackDatas;
    }

    /**
     * Replies 0, or -2 with the exception text when construction throws. If no reader exists
     * afterwards, the generic failure text replaces either message.
     */
    @UniJSMethod(uiThread = false)
    public void onLoad(UniJSCallback callback){
        int codeInt = -2;
        String message = "";
        try{

            reader = new IDCardReader(mUniSDKInstance.getContext(), "YOUR_ID_CARD_READER_APP_KEY", new OnReadIDCardListener() {
                @Override
                public void onReadCardSuccess(IdCardMessage idCardMessage) {
                    Log.e(TAG, "onLoad()  onReadCardSuccess()   ");
                    readSuccess(idCardMessage);
                }

                @Override
                public void onReadCardError(int errorCode, String errorMsg) {
                    Log.e(TAG, "onLoad()  onReadCardError()  var1 == "+errorCode+"    var2 == "+errorMsg);
                    if (mCallbackDatas!=null){
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("code",errorCode);
                        jsonObject.put("retMsg",errorMsg);
                        mCallbackDatas.invokeAndKeepAlive(jsonObject);
                    }
                }
            });

            codeInt = 0;
            message = "初始化成功。";
        }catch (Exception e){
            e.printStackTrace();
            codeInt = -2;
            message += e.getMessage();
        }

        if (reader==null){
            codeInt = -2;
            message = "初始化失败。";
        }

        if (callback!=null){
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code",codeInt);
            jsonObject.put("retMsg",message);
            callback.invoke(jsonObject);
        }
    }

    /**
     * Needs onLoad first, or tags are dropped because reader is null, and the context must be an
     * Activity. Replies -3 without NFC and -4 when NFC is disabled; on success the callback is not
     * invoked.
     */
    @UniJSMethod(uiThread = false)
    public void onShow(UniJSCallback callback){
        mNfcAdapter = NfcAdapter.getDefaultAdapter(mUniSDKInstance.getContext());
        mActivity = (Activity) mUniSDKInstance.getContext();

        if (mNfcAdapter == null){
            Log.e(TAG, "设备不支持NFC ");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", -3);
            jsonObject.put("retMsg", "设备不支持NFC ");
            callback.invoke(jsonObject);
            return;
        } else if (! mNfcAdapter.isEnabled()){
            Log.e(TAG, "请在系统设置中先启用NFC功能");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", -4);
            jsonObject.put("retMsg", "请在系统设置中先启用NFC功能 ");
            callback.invoke(jsonObject);
            return;
        }

        int flags = mNfcAdapter.FLAG_READER_NFC_A | mNfcAdapter.FLAG_READER_NFC_B | mNfcAdapter.FLAG_READER_NFC_F | mNfcAdapter.FLAG_READER_NFC_V | mNfcAdapter.FLAG_READER_NFC_BARCODE;
        Bundle extra_data = new Bundle();
        // "presence" is the key of NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, so this sets a
        // 300 ms presence-check delay.
        extra_data.putInt("presence",300);//减少对于对于正在使用的nfc卡的唤醒次数

        // 启用Reader模式
        mNfcAdapter.enableReaderMode(mActivity,new NfcAdapter.ReaderCallback(){
            @Override
            public void onTagDiscovered(Tag tag) {
                // The tag goes to the reader's own handler as message 1 instead of being read
                // here, and any exception is printed rather than thrown.
                try{
                    if (reader!=null){
                        Message msg = reader.mHandler.obtainMessage();
                        msg.what = 1;
                        msg.obj = tag;
                        reader.mHandler.sendMessage(msg);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        },flags,extra_data);
    }

    /**
     * Uses the Activity saved by onShow; before onShow ran, only a log line is written.
     */
    @UniJSMethod(uiThread = false)
    public void onHide(){
        if (mNfcAdapter!=null){
            mNfcAdapter.disableReaderMode(mActivity);
        }else{
            Log.e(TAG, "onHide()  mNfcAdapter == null");
        }
    }

    @UniJSMethod(uiThread = false)
    public void onUnload(){
        try{
            if (reader!=null){
                reader.release();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a code-0 reply, passing the picture on as the library returns it. The reply goes only
     * to the kept-alive callback, so it is lost if none is registered.
     */
    private void readSuccess(IdCardMessage idCardMessage){
        JSONObject jsonObject = null;
        try{
            jsonObject = new JSONObject();
            jsonObject.put("code",0);
            jsonObject.put("retMsg","读取成功.");
            jsonObject.put("classify", idCardMessage.getClassify());
            jsonObject.put("idType", idCardMessage.getIdType());
            jsonObject.put("birthDate", idCardMessage.getBirthDate());
            jsonObject.put("address", idCardMessage.getAddress());
            jsonObject.put("nation", idCardMessage.getNation());
            jsonObject.put("sex", idCardMessage.getSex());
            jsonObject.put("name", idCardMessage.getName());
            jsonObject.put("endTime", idCardMessage.getEndTime());
            jsonObject.put("signingOrganization", idCardMessage.getSigningOrganization());
            jsonObject.put("beginTime", idCardMessage.getBeginTime());
            jsonObject.put("idnum", idCardMessage.getIdnum());
            jsonObject.put("picture",idCardMessage.getPicture());//用于返回的图片数据
        }catch (Exception e){
            e.printStackTrace();
        }

        if (mCallbackDatas!=null){
            mCallbackDatas.invokeAndKeepAlive(jsonObject);
        }
    }
}
