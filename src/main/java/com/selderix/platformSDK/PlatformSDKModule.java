/*
 * Exposes handheld device functions to uni-app JavaScript: reading the device serial number,
 * driving the built-in barcode scanner, and printing on the built-in printer. The scanner methods
 * share one lazily created ScanManager field, so every call after the first reuses the same
 * instance and the trigger and output settings already applied to it. Each print method uses the
 * PrinterProviderImpl singleton in a fixed order: initPrint, then a status check that stops with
 * the status code when it is nonzero, then queuing lines, then startPrint, then close. startPrint
 * turns a JSON printData list into one Bundle per line for text, barcodes, QR codes, images and
 * paper feed. startPrintPaintView instead renders its text rows into a single bitmap through
 * PaintView and prints that. Results go back through the callback as JSON, with a message chosen
 * by getPrintertMsg.
 */
package com.selderix.platformSDK;

import android.content.Context;
import android.device.DeviceManager;
import android.device.ScanManager;
import android.device.scanner.configuration.Triggering;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.selderix.platformSDK.print.PrinterProviderImpl;
import com.selderix.platformSDK.print.paint.PaintView;
import com.selderix.platformSDK.print.paint.PictureTool;
import com.selderix.platformSDK.print.paint.PrintContentBean;
import com.selderix.platformSDK.utils.LogHelper;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The uni-app bridge calls each method marked uiThread = false off the UI thread; every method
 * that takes a callback checks it for null before invoking it, so JS callers may omit the
 * callback.
 */
public class PlatformSDKModule extends UniModule {
    /**
     * Used as the log tag by the two-argument LogHelper.e calls; several calls below use the
     * one-argument form and log without it.
     */
    private final String TAG="PlatformSDKModule";

   @UniJSMethod(uiThread = false)
   public void getSNNumber(UniJSCallback callback){
      DeviceManager deviceManager=new DeviceManager();
      String sn= deviceManager.getDeviceId();
      if(callback!=null){
         JSONObject  jsonObject=new JSONObject();
         // The result key is a fixed Chinese label, so JS callers must read that exact key to get
         // the serial.
         jsonObject.put("设备编号",sn);
         callback.invoke(jsonObject);
      }
   }

   /**
    * Shared by all scanner methods; initScanManager creates it on first use and nothing resets it,
    * so it lives as long as this module instance.
    */
   ScanManager scanManager ;
   @UniJSMethod(uiThread = false)
   public void setScanMode(int scanMode,int  outputMode){
      LogHelper.e(TAG,"setScanMode outputMode:"+outputMode);
      // Must run before the field is used, because the field is still null on the very first
      // scanner call.
      initScanManager();
        if(scanMode==0) {
           scanManager.setTriggerMode(Triggering.HOST);
        }else{
           scanManager.setTriggerMode(Triggering.CONTINUOUS);
        }
      scanManager.switchOutputMode(outputMode);
   }

    @UniJSMethod(uiThread = false)
    public void startScan(){
        LogHelper.e(TAG,"setScanMode startScan() ");
        initScanManager();
        if (scanManager != null) {
            // Starts a decode on the shared manager; stopScan ends it on the same instance.
            scanManager.startDecode();
        }
    }

    @UniJSMethod(uiThread = false)
    public void stopScan(){
        LogHelper.e(TAG,"setScanMode stopScan() ");
        initScanManager();
        if (scanManager != null) {
            scanManager.stopDecode();
        }
    }


   @UniJSMethod(uiThread = false)
   public void setScanParameterString(int[] aiType,String[] aString, UniJSCallback callback){
       LogHelper.e(TAG,"setScanParameterString()  ");
       initScanManager();
       boolean isSuccess=false;
       if(scanManager!=null){
           isSuccess=scanManager.setParameterString(aiType,aString);
       }
       int iResult=-1;
       if(isSuccess){
           iResult=0;
       }
       if(callback!=null){
           callback.invoke(iResult);
       }
   }

   @UniJSMethod(uiThread = false)
   public void setScanParameterInts(int[] aiType,int[] aiValue, UniJSCallback callback){
       LogHelper.e(TAG,"setScanParameterInts()  ");
       initScanManager();
       int iRet  =  new ScanManager().setParameterInts(aiType,aiValue);
       if(callback!=null){
           callback.invoke(iRet);
       }
    }

    @UniJSMethod(uiThread = false)
    public void getScanParameterInts(int[] aiType,UniJSCallback callback){
       LogHelper.e(TAG,"setScanParameterInts()  ");
        initScanManager();
        if (scanManager != null) {
            int [] aiRet = scanManager.getParameterInts(aiType);
            if(callback!=null){
                callback.invoke(aiRet);
            }
        }
    }

    @UniJSMethod(uiThread = false)
    public void getScanParameterString(int[] aiType,UniJSCallback callback){
        LogHelper.e(TAG,"setScanParameterInts()  ");
        initScanManager();
        if (scanManager != null) {
            String [] aiRet = scanManager.getParameterString(aiType);
            if(callback!=null){
                callback.invoke(aiRet);
            }
        }
    }

    /**
     * Lazy creation keeps a single ScanManager for the module, so settings applied through
     * setScanMode carry over to later startScan and stopScan calls.
     */
    private void initScanManager(){
        if(null ==scanManager ){
            scanManager = new ScanManager();
        }
    }
    @UniJSMethod(uiThread = false)
    public void startPrint(Context context,JSONObject jsonObject, UniJSCallback callback){
        LogHelper.e(TAG,"startPrint");
        try{
            // A null jsonObject and a missing printData key both take the final else branch, which
            // replies with code "00" and an empty-data message.
            if (jsonObject != null && jsonObject.get("printData") != null) {
                // If printData is not a list, this cast throws ClassCastException, and the outer
                // catch reports it as code "-1".
                List<JSONObject> printDataList = (List<JSONObject>) jsonObject.get("printData");
                if (printDataList != null && printDataList.size() > 0) {
                    LogHelper.e(TAG, printDataList.size() + "?printData==" + printDataList.toString());
                    //初始化对象,初始化方法必须调用
                    PrinterProviderImpl printerProvider=PrinterProviderImpl.getInstance(context);
                    //初始化打印机
                    printerProvider.initPrint();
                    // The status is read right after initPrint; any nonzero value is returned as
                    // retCode with its message (for example 240 gets its own specific text), and
                    // nothing is queued or printed.
                    int status =printerProvider.getStatus();
                    //检查状态
                    LogHelper.e(TAG,"Printer Status:"+status);

                    if (status != 0) {
                        if (callback != null) {
                            JSONObject retMap = new JSONObject();
                            retMap.put("retCode", status + "");
                            retMap.put("retMsg", getPrintertMsg(status));
                            callback.invoke(retMap);
                        }
                        return;
                    }

                    //字体大小和图片数据在各行之间沿用
                    int font = 1;
                    byte[] imageDataBytes = null;
                    // getIntValue returns 0 for a missing key, so an item without align or
                    // lineHeight sends 0 for each; both keys are put for every type, even types
                    // that may not read them.
                    for (JSONObject printitem :printDataList){
                        Bundle lineBundle=new Bundle();
                        int printType= printitem.getIntValue("type");
                        int align= printitem.getIntValue("align");
                        lineBundle.putInt("align",align);
                        lineBundle.putInt("lineHeight", printitem.getIntValue("lineHeight"));//行高
                        LogHelper.e("printType=="+printType);
                        // Type values other than 0 to 4 match no branch, so such items queue
                        // nothing and the loop moves on without reporting them.
                        if(printType==0){//文字打印
                            //字体大小
                            Object fontTextSizeObj = printitem.get("fontTextSize");
                            LogHelper.e("fontSizeObj="+fontTextSizeObj);
                            // fontTextSize wins when present: it is sent as "fontSize", and the
                            // carried font is neither sent nor changed. Otherwise a fontSize value
                            // updates font, and font is sent as "font". Example: rows {fontSize:2}
                            // then {} both send font 2; a later row {fontTextSize:24} sends
                            // fontSize 24 and leaves font at 2 for the rows after it.
                            if (fontTextSizeObj == null) {
                                Object fontSizeObj = printitem.get("fontSize");
                                if (fontSizeObj != null) {
                                    // The cast assumes fastjson parsed a whole number; a decimal
                                    // or string value throws here and aborts the whole job through
                                    // the outer catch.
                                    font = (Integer) fontSizeObj;
                                }
                                lineBundle.putInt("font", font);
                            }else{
                                lineBundle.putInt("fontSize",(int)fontTextSizeObj);
                            }
                            // getBooleanValue gives false when fontBold is absent.
                            lineBundle.putBoolean("fontBold",printitem.getBooleanValue("fontBold"));
                            //字体文件路径
                            String fontName =printitem.getString("fontName");
                            // fontName is put only when it is non-empty; otherwise the key is left
                            // out and the provider uses whatever it does without it.
                            if(!TextUtils.isEmpty(fontName)){
                                lineBundle.putString("fontName", fontName);
                            }
                            // With align 3, left and right text share one line; each missing part
                            // becomes an empty string, so the provider never receives null.
                            if (align == 3) {//左右对齐文字
                                String fontleftText = printitem.getString("leftText");
                                String fontrightText = printitem.getString("rightText");
                                if (TextUtils.isEmpty(fontleftText)) {
                                    fontleftText = "";
                                }
                                if (TextUtils.isEmpty(fontrightText)) {
                                    fontrightText = "";
                                }
                                printerProvider.addTextLeft_Right(lineBundle, fontleftText,fontrightText);
                            } else if (align == 4) {//左中右对齐文字
                                String fontleftText = printitem.getString("leftText");
                                String fontcenterText = printitem.getString("centerText");
                                String fontrightText = printitem.getString("rightText");
                                if (TextUtils.isEmpty(fontleftText)) {
                                    fontleftText = "";
                                }
                                if (TextUtils.isEmpty(fontcenterText)) {
                                    fontcenterText = "";
                                }
                                if (TextUtils.isEmpty(fontrightText)) {
                                    fontrightText = "";
                                }
                                printerProvider.addTextLeft_Center_Right(lineBundle, fontleftText,fontcenterText,fontrightText);
                            }else{
                                lineBundle.putInt("align", align);
                                //字体打印文字
                                String fontText = printitem.getString("text");
                                if (TextUtils.isEmpty(fontText)) {
                                    fontText = "";
                                }
                                // Every other align value, including 0, 1 and 2, prints the single
                                // "text" field, with missing text sent as an empty string.
                                printerProvider.addText(lineBundle, fontText);
                            }
                        }else if(printType==1){//一维条码
                            String barcodeText=printitem.getString("barcode");
                            int barcodeWidth =printitem.getIntValue("width");
                            int barcodeHeight=printitem.getIntValue("height");
                            // A missing or zero width becomes 300, and a missing or zero height
                            // becomes 100, so {type:1, barcode:"123"} is sent as 300 by 100.
                            if(barcodeWidth==0){
                                barcodeWidth=300;
                            }
                            lineBundle.putInt("width",barcodeWidth);
                            if(barcodeHeight==0){//默认100像素高度
                                barcodeHeight=100;
                            }
                            lineBundle.putInt("height",barcodeHeight);
                            if(TextUtils.isEmpty(barcodeText)){
                                barcodeText="";
                            }
                            printerProvider.addBarCode(lineBundle,barcodeText);
                        }else if(printType==2){//二维码
                            String qrCodeText= printitem.getString("barcode");
                            int qrCodeOffset=printitem.getIntValue("offset");
                            int qrCodeHeight=printitem.getIntValue("height");
                            // A missing height becomes 100 and is sent as expectedHeight; offset,
                            // yoffset and measure pass through as 0 when they are absent.
                            if(qrCodeHeight==0){//默认100像素高度

                                qrCodeHeight=100;
                            }
                            lineBundle.putInt("offset",qrCodeOffset);
                            lineBundle.putInt("expectedHeight",qrCodeHeight);
                            lineBundle.putInt("yoffset",printitem.getIntValue("yoffset"));
                            lineBundle.putInt("measure",printitem.getIntValue("measure"));

                            printerProvider.addQrCode(lineBundle,qrCodeText);
                        }else if(printType==3) {//图片打印
                            // This inner try means a failure while loading one image is only
                            // logged, and the loop continues with the next item instead of
                            // aborting the job.
                            try {
                                String imageData = printitem.getString("imageData");
                                int imageType = printitem.getIntValue("imageType");
                                if (TextUtils.isEmpty(imageData)) {
                                    // continue inside the try still advances the for loop, so an
                                    // image item with empty imageData queues nothing.
                                    continue;
                                }
                                //0代表字符串类型
                                if (imageType == 0) {
                                    // imageType 0 is base64 text and 1 is a file path; any other
                                    // imageType leaves imageDataBytes as it was, so it still holds
                                    // the last image decoded earlier in this job, or null if there
                                    // was none.
                                    imageDataBytes = PictureTool.base64ToBytes(imageData);
                                } else if (imageType == 1) {
                                    //1代表图片文件路径
                                    imageDataBytes = PictureTool.getImageBytesByPath(imageData);
                                }
                                // When the bytes are null nothing is queued for this item; a
                                // missing or zero height becomes 100.
                                if (imageDataBytes != null) {
                                    LogHelper.e(TAG,"imageDataBytes:"+imageDataBytes.length);
                                    lineBundle.putInt("offset", printitem.getIntValue("offset"));
                                    int imageHeight = printitem.getIntValue("height");
                                    if (imageHeight == 0) {
                                        imageHeight = 100;
                                    }
                                    lineBundle.putInt("height", imageHeight);
                                    printerProvider.addImage(lineBundle, imageDataBytes);
                                }
                            }catch(Exception ex){
                                ex.printStackTrace();
                                LogHelper.e(TAG,"addImage Exception"+ex.getMessage());
                            }
                        }else if(printType==4) {//走纸
                            int feedLineCount= printitem.getIntValue("feedLineCount");
                            // A missing or zero feedLineCount becomes 1, so {type:4} feeds one
                            // line.
                            if(feedLineCount==0){
                                feedLineCount=1;
                            }
                            printerProvider.feedLine(feedLineCount);
                        }
                    }
                    // The queued lines are printed only here, and close follows whatever iRet is.
                    int iRet = printerProvider.startPrint();
                    LogHelper.e(TAG,"Printer iRet:"+iRet);
                    printerProvider.close();
                    if (callback != null) {
                        JSONObject retMap = new JSONObject();
                        // A failed print reports its code under "retCode", as a failed status
                        // check does above.
                        if (iRet == 0) {
                            // A successful print reports key "code" with "00"; in both cases
                            // retMsg comes from getPrintertMsg.
                            retMap.put("code", "00");
                        } else {
                            retMap.put("retCode", iRet + "");
                        }
                        retMap.put("retMsg", getPrintertMsg(iRet));
                        callback.invoke(retMap);
                    }
                }else {
                    // An empty printData list replies with code "00" and a message saying the
                    // field is empty.
                    if (callback != null) {
                        JSONObject retMap = new JSONObject();
                        retMap.put("code", "00");
                        retMap.put("retMsg", "printData字段为空");
                        callback.invoke(retMap);
                    }
                    //printDataList为空
                    return;
                }
            }else{
                if (callback != null) {
                    JSONObject retMap = new JSONObject();
                    retMap.put("code", "00");
                    retMap.put("retMsg", "打印数据为空");
                    callback.invoke(retMap);
                }
            }
       }catch (Exception e) {
            // Any exception thrown in the outer try, including the casts above, is reported as
            // code "-1" with the generic error message.
            e.printStackTrace();
           LogHelper.e("startPrint Exception:" + e.getMessage());
            if (callback != null) {
                JSONObject retMap = new JSONObject();
                retMap.put("code", "-1");
                retMap.put("retMsg", "打印出错");
                callback.invoke(retMap);
            }
        }
    }

    @UniJSMethod(uiThread = false)
    public void startPrintPaintView(Context context,JSONObject jsonObject, UniJSCallback callback){
        LogHelper.e("startPrintBitmap");
        try{
            List<JSONObject> printDataList = null;
            // A null jsonObject or a missing printData key replies with code "00" and returns
            // before the printer is touched.
            if (jsonObject != null && jsonObject.get("printData") != null) {
                printDataList = (List<JSONObject>) jsonObject.get("printData");
            }else{
                if (callback != null) {
                    JSONObject retMap = new JSONObject();
                    retMap.put("code", "00");
                    retMap.put("retMsg", "打印数据为空");
                    callback.invoke(retMap);
                }
                return;
            }

            // An empty list replies with code "00"; a non-empty list goes on to initialise the
            // printer.
            if(printDataList!=null&&printDataList.size()>0){
                LogHelper.e(TAG,printDataList.size()+"?printData=="+printDataList.toString());
                //初始化对象,初始化方法必须调用
                PrinterProviderImpl printerProvider = PrinterProviderImpl.getInstance(context);
                //初始化打印机
                printerProvider.initPrint();
                int status = printerProvider.getStatus();
                //检查状态
                LogHelper.e(TAG,"Printer Status:"+status);

                // A nonzero status is returned as retCode, and the method stops before any bitmap
                // is drawn.
                if (status != 0) {
                    if(callback!=null) {
                        JSONObject retMap = new JSONObject();
                        retMap.put("retCode", status + "");
                        retMap.put("retMsg", getPrintertMsg(status));
                        callback.invoke(retMap);
                    }
                    return;
                }
                PaintView paintView=PaintView.getInstance(context);
                int lineHeight=0;
                List<PrintContentBean> alLContents=new ArrayList<>();
                for (JSONObject printitem :printDataList){
                    int printType= printitem.getIntValue("type");
                    int align= printitem.getIntValue("align");
                    if(printType==0) {//文字打印
                        PrintContentBean bean=null;
                        //字体打印文字
                        //字体大小
                        int fontTextSize =printitem.getIntValue("fontSize");
                        boolean fontTextBold=printitem.getBooleanValue("fontBold");
                        // An align-3 row becomes two beans, the left one tagged 3 and the right
                        // one tagged 2, and each adds its own height. If each bean measures 30,
                        // the row adds 60 to lineHeight.
                        if (align ==3) {//左右对齐文字
                            String fontleftText = printitem.getString("leftText");
                            String fontrightText = printitem.getString("rightText");

                            bean=new PrintContentBean();
                            bean.setContent(fontleftText);
                            bean.setBold(fontTextBold);
                            bean.setFontSize(fontTextSize);
                            bean.setAlign(3);
                            alLContents.add(bean);
                            lineHeight +=paintView.getTextHeight(bean);

                            bean=new PrintContentBean();
                            bean.setContent(fontrightText);
                            bean.setBold(fontTextBold);
                            bean.setFontSize(fontTextSize);
                            bean.setAlign(2);
                            alLContents.add(bean);
                            lineHeight +=paintView.getTextHeight(bean);
                        }else if(align ==4){
                            //左中右对齐文字
                            String fontleftText = printitem.getString("leftText");
                            // An align-4 row becomes three beans tagged 3, 4 and 2 in left,
                            // center, right order, and each adds its own height.
                            String fontcenterText = printitem.getString("centerText");
                            String fontrightText =printitem.getString("rightText");
                            bean=new PrintContentBean();
                            bean.setContent(fontleftText);
                            bean.setFontSize(fontTextSize);
                            bean.setAlign(3);
                            bean.setBold(fontTextBold);
                            alLContents.add(bean);
                            lineHeight+=paintView.getTextHeight(bean);

                            bean=new PrintContentBean();
                            bean.setContent(fontcenterText);
                            bean.setFontSize(fontTextSize);
                            bean.setAlign(4);
                            bean.setBold(fontTextBold);
                            alLContents.add(bean);
                            lineHeight+=paintView.getTextHeight(bean);

                            bean=new PrintContentBean();
                            bean.setContent(fontrightText);
                            bean.setFontSize(fontTextSize);
                            bean.setAlign(2);
                            bean.setBold(fontTextBold);
                            alLContents.add(bean);
                            lineHeight +=paintView.getTextHeight(bean);
                        }else {
                            // Any other align value produces one bean carrying that align, with
                            // missing text replaced by an empty string.
                            String fontPrintText=printitem.getString("text");
                            bean =new PrintContentBean();
                            bean.setBold(fontTextBold);
                            bean.setFontSize(fontTextSize);
                            bean.setAlign(align);
                            if (TextUtils.isEmpty(fontPrintText)) {
                                fontPrintText="";
                            }
                            bean.setContent(fontPrintText);
                            alLContents.add(bean);
                            lineHeight +=paintView.getTextHeight(bean);
                        }
                    }
                }
                // drawPrintBitmap renders the beans into a bitmap whose height comes from the
                // summed lineHeight; addBitmap queues it with 0 as its second argument.
                Bitmap bitmap=printerProvider.drawPrintBitmap(alLContents,paintView,lineHeight);
                printerProvider.addBitmap(bitmap, 0);

                int iRet = printerProvider.startPrint();
                LogHelper.e(TAG,"Printer iRet:"+iRet);
                printerProvider.close();
                // Frees the bitmap's pixel memory after printing and closing; the bitmap must not
                // be used after this line.
                bitmap.recycle();
                if (callback != null) {
                    JSONObject retMap = new JSONObject();
                    // This reports the actual print result code, not the status read before printing.
                    retMap.put("retCode", iRet + "");
                    retMap.put("retMsg", getPrintertMsg(iRet));
                    callback.invoke(retMap);
                }
            }else {
                if (callback != null) {
                    JSONObject retMap = new JSONObject();
                    retMap.put("code", "00");
                    retMap.put("retMsg", "printData字段为空");
                    callback.invoke(retMap);
                }
                //printDataList为空
            }
        }catch (Exception e) {
            LogHelper.e("startPrint Exception:" + e.getMessage());
            if (callback != null) {
                JSONObject retMap = new JSONObject();
                retMap.put("code", "-1");
                retMap.put("retMsg", "打印出错");
                callback.invoke(retMap);
            }
        }
    }
    @UniJSMethod(uiThread = false)
    public void setPrinterGray(Context context,int gray){
        LogHelper.e("setPrinterGray:"+gray);
        //初始化对象,初始化方法必须调用
        PrinterProviderImpl printerProvider=PrinterProviderImpl.getInstance(context);
        printerProvider.initPrint();
        printerProvider.setGray(gray);
        printerProvider.close();
    }

    @UniJSMethod(uiThread = false)
    public void startPrintPaintViewTest(Context context,UniJSCallback callback){
        LogHelper.e("startPrintPaintViewTest");
        try{
            //初始化对象,初始化方法必须调用
            PrinterProviderImpl printerProvider=PrinterProviderImpl.getInstance(context);
            //初始化打印机
            printerProvider.initPrint();
            int status =printerProvider.getStatus();
            //检查状态
            LogHelper.e(TAG,"Printer Status:"+status);

            if (status != 0) {
                if(callback!=null) {
                    JSONObject retMap = new JSONObject();
                    retMap.put("retCode", status + "");
                    retMap.put("retMsg", getPrintertMsg(status));
                    callback.invoke(retMap);
                }
                return;
            }

            // Sizing works as in startPrintPaintView: each bean's text height is added to
            // lineHeight before the bitmap is drawn.
            PaintView paintView=PaintView.getInstance(context);
            int lineHeight=0;
            List<PrintContentBean> alLContents=new ArrayList<>();

            PrintContentBean bean=new PrintContentBean();
            bean.setContent("CENTERCENTERCENTER");
            bean.setFontSize(2);
            bean.setAlign(1);
            bean.setBold(false);
            alLContents.add(bean);
            lineHeight +=paintView.getTextHeight(bean);

            bean=new PrintContentBean();
            bean.setContent("LEFTLEFTLEFTLEFT");
            bean.setFontSize(1);
            bean.setAlign(0);
            bean.setBold(true);
            alLContents.add(bean);
            lineHeight +=paintView.getTextHeight(bean);

            bean=new PrintContentBean();
            bean.setContent("RIGHTRIGHTRIGHT");
            bean.setFontSize(1);
            bean.setAlign(2);
            bean.setBold(true);
            alLContents.add(bean);
            lineHeight +=paintView.getTextHeight(bean);

            bean=new PrintContentBean();
            bean.setContent("LEFTLEFT");
            bean.setFontSize(1);
            bean.setAlign(3);
            bean.setBold(false);
            alLContents.add(bean);
            lineHeight +=paintView.getTextHeight(bean);

            bean=new PrintContentBean();
            bean.setContent("RIGHTRIGHT");
            bean.setFontSize(1);
            bean.setAlign(2);
            bean.setBold(false);
            alLContents.add(bean);
            lineHeight +=paintView.getTextHeight(bean);

            bean=new PrintContentBean();
            bean.setContent("LEFT");
            bean.setFontSize(1);
            bean.setAlign(4);
            bean.setBold(false);
            alLContents.add(bean);
            lineHeight +=paintView.getTextHeight(bean);

            bean=new PrintContentBean();
            bean.setContent("CENTER");
            bean.setFontSize(1);
            bean.setAlign(3);
            bean.setBold(false);
            alLContents.add(bean);
            lineHeight +=paintView.getTextHeight(bean);

            bean=new PrintContentBean();
            bean.setContent("RIGHT");
            bean.setFontSize(1);
            bean.setAlign(2);
            bean.setBold(false);
            alLContents.add(bean);
            lineHeight +=paintView.getTextHeight(bean);
            // Drawn, queued, printed and then recycled in the same order as in
            // startPrintPaintView.
            Bitmap bitmap=printerProvider.drawPrintBitmap(alLContents,paintView,lineHeight);
            printerProvider.addBitmap(bitmap, 0);

            int iRet = printerProvider.startPrint();
            LogHelper.e(TAG,"Printer iRet:"+iRet);
            printerProvider.close();

            bitmap.recycle();
            if (callback != null) {
                JSONObject retMap = new JSONObject();
                retMap.put("retCode", iRet + "");
                retMap.put("retMsg", getPrintertMsg(iRet));
                callback.invoke(retMap);
            }
        }catch (Exception e) {
            LogHelper.e("startPrint Exception:" + e.getMessage());
            if (callback != null) {
                JSONObject retMap = new JSONObject();
                retMap.put("code", "-1");
                retMap.put("retMsg", "打印出错");
                callback.invoke(retMap);
            }
        }
    }
    @UniJSMethod(uiThread = false)
    public void startPrintTest(Context context,UniJSCallback callback){
        LogHelper.e("startPrint");
        try{

            //初始化对象,初始化方法必须调用
            PrinterProviderImpl printerProvider=PrinterProviderImpl.getInstance(context);
            //初始化打印机
            printerProvider.initPrint();
            int status =printerProvider.getStatus();
            //检查状态
            LogHelper.e(TAG,"Printer Status:"+status);

            if (status != 0) {
                if(callback!=null) {
                    JSONObject retMap = new JSONObject();
                    retMap.put("retCode", status + "");
                    retMap.put("retMsg", getPrintertMsg(status));
                    callback.invoke(retMap);
                }
                return;
            }

            // All three text lines use this font file path under external storage.
            String fontFile = Environment.getExternalStorageDirectory() + "/fonts/consolas.ttf";
            Bundle lineBundle = new Bundle();
            lineBundle.putInt("font", 1);
            lineBundle.putInt("align", 0);
            lineBundle.putBoolean("fontBold",false);
            lineBundle.putString("fontName",fontFile);
            // Only the first text line sets lineHeight; the other two leave the key out.
            lineBundle.putInt("lineHeight",10);//行高
            printerProvider.addText(lineBundle, "LEFT(左对齐)");

            Bundle lineBundle1 = new Bundle();
            lineBundle1.putInt("font", 1);
            lineBundle1.putInt("align", 1);
            lineBundle1.putBoolean("fontBold",true);
            lineBundle1.putString("fontName",fontFile);
            printerProvider.addText(lineBundle1,"CENTER(中间对齐)");

            Bundle lineBundle2 = new Bundle();
            lineBundle2.putInt("font", 1);
            lineBundle2.putInt("align", 2);
            lineBundle2.putBoolean("fontBold",true);
            lineBundle2.putString("fontName",fontFile);
            printerProvider.addText(lineBundle2,"RIGHT(右对齐)");

            Bundle lineBundle3 = new Bundle();
            lineBundle3.putInt("align", 1);
            lineBundle3.putInt("width", 300);
            lineBundle3.putInt("height", 100);
            // Sets the same width 300 and height 100 that startPrint uses as defaults for
            // barcodes.
            printerProvider.addBarCode(lineBundle3,"70050020020");


            Bundle lineBundle4 = new Bundle();
            //左边空出的距离
            lineBundle4.putInt("offset", 20);
            //二维码图大小
            lineBundle4.putInt("height", 300);
            // This QR Bundle carries only offset and height.
            printerProvider.addQrCode(lineBundle4,"222222222222222222222");
            // Queued after the QR code, so the paper advances three lines once the sample has
            // printed.
            printerProvider.feedLine(3);

            int iRet = printerProvider.startPrint();
            LogHelper.e(TAG,"Printer iRet:"+iRet);
            printerProvider.close();

            if (callback != null) {
                JSONObject retMap = new JSONObject();
                retMap.put("retCode", iRet + "");
                retMap.put("retMsg", getPrintertMsg(iRet));
                callback.invoke(retMap);
            }
        }catch (Exception e) {
            e.printStackTrace();
            LogHelper.e("startPrint Exception:" + e.getMessage());
            if (callback != null) {
                JSONObject retMap = new JSONObject();
                retMap.put("code", "-1");
                retMap.put("retMsg", "打印出错");
                callback.invoke(retMap);
            }
        }
    }




    /**
     * The resource must be a bitmap drawable; any other drawable type makes the cast throw
     * ClassCastException.
     */
    private Bitmap getLogoBitmap(Context context,int logoResId){
        BitmapDrawable bd = (BitmapDrawable) context.getResources().getDrawable(logoResId);
        return bd.getBitmap();
    }

    /**
     * Compresses to JPEG at quality 100; if compression throws, the exception is printed and null
     * is returned.
     */
    private byte[]  getBitmapBytes(Bitmap bitmap){
        byte[] bytes=null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            bytes = baos.toByteArray();
        }catch (Exception e){
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Exactly five codes get their own message: 0 and the four printer states tested below. Every
     * other code, including negative values, keeps the generic error text that the catch blocks
     * also send.
     */
    private String getPrintertMsg(int retCode){
        String retMsg="打印出错";
        if(retCode==0){//打印成功
            retMsg="打印成功";
        }else if(retCode==240){//打印机缺纸
            retMsg="打印机缺纸";
        }else if(retCode==243){//打印机过热
            retMsg="打印机过热";
        }else if(retCode==225){//电量过低
            retMsg="电量过低";
        }else if(retCode==247){//打印机忙
            retMsg="打印机忙";
        }
        return retMsg;
    }
}
