/*
 * Exposes a serial-port ID card reader to uni-app JavaScript. PowerOn prepares the photo folder,
 * builds the SDK, enables a GPIO line and opens the port, and PowerDown undoes this. Reads come
 * either one at a time from startReadCard, answered through that call's callback, or from a
 * background loop started by startAutoReadCard. The loop posts results to messageHandler, which
 * pushes them through the kept-alive callback in mCallbackDatas. The flags m_Com (port open),
 * m_Auto (loop requested) and m_Stop (no loop pass running) order these calls, so PowerOn must
 * succeed before any read, and every reply is JSON with code and retMsg.
 */
package com.selderix.platformSDK;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.milatro.otg.sdk.HSIDCardInfo;
import com.milatro.otg.sdk.HsSerialPortSDK;
import com.selderix.platformSDK.utils.OTGUtilsCVR100;
import com.selderix.platformSDK.utils.ReadIDStatus;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.text.SimpleDateFormat;

public class DT50ReadIDSDKModule extends UniModule {
    private final String TAG = "DT50ReadIDSDKModule";

    /**
     * Kept-alive target for pushed results: set by registerCallbackDatas and startAutoReadCard,
     * cleared by stopAutoReadCard.
     */
    private UniJSCallback mCallbackDatas;
    /**
     * The flags are volatile because the loop thread reads them while bridge calls change them.
     */
    private volatile boolean m_Auto = false;;
    private volatile boolean m_Com=false;

    /**
     * The loop clears this on entry and sets it on exit; PowerDown waits on it and startReadCard
     * refuses while it is false.
     */
    private volatile boolean m_Stop=true;
    private  HsSerialPortSDK ComApi = null;

    /**
     * Stays empty until initFile sets it, so initFile must run before instanceSdk hands it to the
     * SDK.
     */
    private  String filepath = "";

    private long startTime;//记录起始时间

    private  SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");

    @UniJSMethod(uiThread = false)
    public void registerCallbackDatas(UniJSCallback callbackDatas) {
        mCallbackDatas = callbackDatas;
    }


    /**
     * Builds the SDK once and reuses it afterwards; if the constructor throws, the error is
     * printed and ComApi stays null.
     */
    private void instanceSdk() {
        try{
            if (ComApi == null) {
                ComApi = new HsSerialPortSDK(mUniSDKInstance.getContext(), filepath);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reply codes, checked in order: -6 for an empty port, -1 from initFile, -3 if the GPIO line
     * is not enabled, -4 if port init fails, else 0. A repeat call while the port is open skips
     * init but still re-enables GPIO and answers 0.
     */
    @UniJSMethod(uiThread = false)
    public void PowerOn(String port,int baudrate,UniJSCallback callBackDatas){
        Log.v(TAG, "PowerOn()   port  == "+port+"   baud == "+baudrate);
        if (TextUtils.isEmpty(port)){
            if (callBackDatas!=null){
                callBackDatas.invoke(getJsonObject(-6));
            }
            return;
        }

        int activeFile = initFile();
        if (activeFile !=0){
            if (callBackDatas!=null){
                callBackDatas.invoke(getJsonObject(activeFile));
            }
            return ;
        }

        instanceSdk();

        boolean action = OTGUtilsCVR100.set53GPIOEnabled(true);
        if (!action){
            if (callBackDatas!=null){
                callBackDatas.invoke(getJsonObject(-3));
            }
            return ;
        }

        SystemClock.sleep(200);
        if (m_Com == false) {
            int initResult = ComApi.init(port, baudrate, 0);
            if (initResult != 0) {
                if (callBackDatas!=null){
                    callBackDatas.invoke(getJsonObject(-4));
                }
                return ;
            }
            // Set only after init returns 0, so after a failed open the next PowerOn retries.
            m_Com = true;
        }

        if (callBackDatas!=null){
            callBackDatas.invoke(getJsonObject(0));
        }
        return ;
    }

    @UniJSMethod(uiThread = false)
    public void PowerDown(UniJSCallback callBackDatas){
        // The loop checks m_Auto on each pass, so it stops after its current pass. The port is
        // closed only once that pass has ended.
        if (m_Auto) {
            m_Auto = false;
        }
        while (!m_Stop) {
            SystemClock.sleep(50);
        }
        // m_Com is cleared even when close throws, so a later PowerOn opens the port again instead
        // of skipping init.
        if (m_Com == true) {
            try {
                ComApi.close();
                m_Com = false;
            }catch (Exception e){
                e.printStackTrace();
                m_Com = false;
            }
        }

        OTGUtilsCVR100.set53GPIOEnabled(false);

        if (callBackDatas!=null){
            callBackDatas.invoke(getJsonObject(0));
        }

    }

    /**
     * Replies -4 if the port is closed, -7 if Authenticate fails and -8 if Read_Card fails; on
     * success readSuccess answers through this call's callback.
     */
    @UniJSMethod(uiThread = false)
    public void startReadCard(UniJSCallback callBackDatas){

        if (m_Com == false) {
            if (callBackDatas!=null){
                callBackDatas.invoke(getJsonObject(-4));
            }
            return ;
        }

        // A single read is refused with -5 while the auto loop is using ComApi, also while a
        // stopped loop is still finishing its pass.
        if (m_Auto || !m_Stop){
            if (callBackDatas!=null){
                callBackDatas.invoke(getJsonObject(-5));
            }
            return ;
        }

        startTime = System.currentTimeMillis();
        int actResult = ComApi.Authenticate(1000);
        if (actResult != 0) {
            if (callBackDatas!=null){
                callBackDatas.invoke(getJsonObject(-7));
            }
            return ;
        }

        HSIDCardInfo m_Info = new HSIDCardInfo();
        int Read_Result = ComApi.Read_Card(m_Info,2300);
        if (Read_Result == 0) {
            this.readSuccess(m_Info, callBackDatas);
        } else{
            if (callBackDatas!=null){
                callBackDatas.invoke(getJsonObject(-8));
            }
        }
    }

    /**
     * Fills a code-0 reply from the card fields, then tries to unpack the photo to
     * filepath/zp.bmp. If a field put throws, the partly filled object is still sent.
     */
    private void readSuccess(HSIDCardInfo m_Info,UniJSCallback callBackDatas){

        JSONObject jsonObject = null;
        try{
            jsonObject = new JSONObject();
            jsonObject.put("code",0);
            jsonObject.put("retMsg","success.");

            jsonObject.put("certType", m_Info.getcertType());//证件类型
            jsonObject.put("PeopleName", m_Info.getPeopleName());//姓名
            jsonObject.put("Sex", m_Info.getSex());//性别
            jsonObject.put("People", m_Info.getPeople());//民族
            jsonObject.put("BirthDay", m_Info.getBirthDay());//出生日期
            jsonObject.put("Addr", m_Info.getAddr());//住址
            jsonObject.put("IDCard", m_Info.getIDCard());//身份证号
            jsonObject.put("Department", m_Info.getDepartment());//签发机关
            jsonObject.put("StrartDate", m_Info.getStrartDate());//有效期开始日期
            jsonObject.put("EndDate", m_Info.getEndDate());//有效期截止日期
            jsonObject.put("UID", m_Info.getUID());//识读记录编号
            jsonObject.put("issuesNum", m_Info.getissuesNum());//签发次数
            jsonObject.put("PassCheckID", m_Info.getPassCheckID());//通行证件签发机关代码
            jsonObject.put("NationCode", m_Info.getstrNationCode());//国籍或地区代码
            jsonObject.put("strChineseName", m_Info.getstrChineseName());//中文姓名
            jsonObject.put("strCertVer", m_Info.getstrCertVer());//证件版别

            String bmpPath = "";
            int resultCode = 0;
            try {
                final byte[] wltdataIn = m_Info.getwltdata();
                byte[] wltdataOut = new byte[38862];
                bmpPath = filepath+"/"+"zp.bmp";
                resultCode = ComApi.unpack(wltdataIn,wltdataOut,bmpPath);
                // Only a return of 1 keeps the path; any other result, or an exception, leaves
                // bmpPath empty.
                if (resultCode!=1){
                    bmpPath = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            jsonObject.put("bmpPath", bmpPath);//证件照
        }catch (Exception e){
            e.printStackTrace();
        }

        // A per-call callback is invoked once; a null one, as passed by messageHandler, routes to
        // the kept-alive callback, and with neither set the result is dropped.
        if (callBackDatas!=null){
            callBackDatas.invoke(jsonObject);
        }else if (mCallbackDatas!=null){
            mCallbackDatas.invokeAndKeepAlive(jsonObject);
        }
    }


    /**
     * Replaces mCallbackDatas even while a loop runs; only a call made while m_Auto is false
     * starts a thread. Success sends no reply.
     */
    @UniJSMethod(uiThread = false)
    public void startAutoReadCard(UniJSCallback callBackDatas){

        if (m_Com == false) {
            if (callBackDatas!=null){
                callBackDatas.invoke(getJsonObject(-4));
            }
            return ;
        }

        mCallbackDatas = callBackDatas;

        if (m_Auto == false) {
            m_Auto = true;
            Thread CPUTh = new Thread(new CPUThread());
            CPUTh.start();


        }

    }

    /**
     * Only asks the loop to stop after its current pass; clearing mCallbackDatas drops any result
     * still queued for messageHandler.
     */
    @UniJSMethod(uiThread = false)
    public void stopAutoReadCard(UniJSCallback callBackDatas){

        m_Auto = false;
        mCallbackDatas = null;

    }


    /**
     * Each pass calls Authenticate(200): on 0 it reads the card and posts what 11, on 3 it posts
     * what 100 and power-cycles the GPIO line, on anything else it posts what -10, and every pass
     * then sleeps 600 ms.
     */
    public  class CPUThread extends Thread {
        public void run() {
            super.run();
            m_Stop = false;
            while (true && m_Auto && m_Com) {
                startTime = System.currentTimeMillis();
                final int resultCode = ComApi.Authenticate(200);
                if (resultCode == 0) {
                    HSIDCardInfo mInfo = new HSIDCardInfo();
                    int CardDataReady = ComApi.Read_Card(mInfo,2300);
                    if (CardDataReady == 0) {
                        // 读卡成功
                        Message msg = Message.obtain();
                        msg.obj = mInfo;
                        msg.what = 11;
                        messageHandler.sendMessage(msg);

                    }
                } else if (resultCode == 3){
                    Message msg = Message.obtain();
                    msg.obj = "断线重连中......";
                    msg.what = 100;
                    messageHandler.sendMessage(msg);
                    // For example, a result of 3 costs 3000 ms of pauses here plus the 600 ms
                    // below before the next Authenticate.
                    SystemClock.sleep(1000);
                    OTGUtilsCVR100.set53GPIOEnabled(false);
                    SystemClock.sleep(1000);
                    OTGUtilsCVR100.set53GPIOEnabled(true);
                    SystemClock.sleep(1000);
                } else{
                    Message msg = Message.obtain();
                    msg.what = -10;
                    messageHandler.sendMessage(msg);
                }
                SystemClock.sleep(600);
            }
            // m_Stop turns true only after the final pass, which is the moment PowerDown waits
            // for.
            m_Stop = true;
            Message msg = Message.obtain();
            msg.obj = "";
            msg.what = 14;
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Bound to the looper of the thread that builds the module; what -10 reaches JS as code -9 and
     * what 11 goes to readSuccess with a null callback.
     */
    Handler messageHandler = new Handler(Looper.myLooper()) {


        @Override
        public void handleMessage(Message msg) {

            if (msg.what == -10) {
                if (mCallbackDatas!=null){
                    mCallbackDatas.invokeAndKeepAlive(getJsonObject(-9));
                }
            }

            if (msg.what == 11) {
                HSIDCardInfo mInfo = (HSIDCardInfo) msg.obj;

                readSuccess(mInfo,null);

            }

        }

    };

    /**
     * Sets filepath, through the assignment inside the log call, to wltlib under external storage
     * and creates the folder; returns -1 only if something throws.
     */
    private int initFile(){
        try{

            Log.e("LJFDJ",filepath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/wltlib");
            File file = new File(filepath);
            if(!file.exists()){
                file.mkdirs();
            }
            return 0;
        }catch (Exception e){
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Every error reply pairs its code with the text ReadIDStatus maps it to.
     */
    private JSONObject getJsonObject(int code){

        String message = ReadIDStatus.getMapMsg(code);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code",code);
        jsonObject.put("retMsg",message);
        return jsonObject;
    }


}
