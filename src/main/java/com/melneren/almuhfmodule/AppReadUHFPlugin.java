/*
 * Exposes the UHF reader to uni-app JavaScript, with every annotated method run off the UI thread.
 * getInstance must come first, called directly or through one of the two get-reader methods,
 * because the read methods use mReader and pda without null checks. Inventory reads poll EPCs from
 * the reader buffer between startInventoryTag and stopInventory, while memory reads go through
 * readData. The loop variants poll until the given number of milliseconds has passed. They keep
 * each distinct value once, in order of first sight, and beep on new values.
 */
package com.melneren.almuhfmodule;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.deviceapi.entity.UHFTAGInfo;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.List;

public class AppReadUHFPlugin extends UniModule {
    private final String TAG = "AppReadTagPlugin";
    private RFIDWithUHFUART mReader;
    private Context context;
    private AlmPDA pda;
    //获取mReader
    @UniJSMethod(uiThread = false)
    public RFIDWithUHFUART androidGetMReader(Context context){
        // Same setup as appGetMReader, but with a caller-supplied context instead of the module
        // instance's.
        getInstance(context);
        return mReader;
    }
    @UniJSMethod(uiThread = false)
    public RFIDWithUHFUART appGetMReader(){
        getInstance(mUniSDKInstance.getContext());
        return mReader;
    }

    //PDA初始化    调用AlmPDA
    @UniJSMethod(uiThread = false)
    public void getInstance(Context context) {
        // Each call creates a new AlmPDA and reinitialises the reader. The previous AlmPDA's
        // sounds and reader are released first.
        if (pda != null) {
            pda.destoryUHF();
        }
        pda = new AlmPDA();
        this.context=context;
        mReader=pda.getMReader(context);
    }
    //单标签识别
    @UniJSMethod(uiThread = false)
    public String singleStepReadTag() {
        // One inventory attempt: a tag found beeps with sound 1 and returns its EPC, otherwise
        // null.
        UHFTAGInfo uhf = mReader.inventorySingleTag();
        String info=null;
        if (uhf != null) {
            pda.playSound(1);
            return info = uhf.getEPC();
        } else {
            return info;
        }
    }
    //选定模式执行连续扫描代码，使用后必须终止
    @UniJSMethod(uiThread = false)
    public void startInventory(){
        // Leaves the reader inventorying; readTagFromBuffer or readerInventoryData collect the
        // tags, and stopInventory must be called afterwards.
        mReader.startInventoryTag();
    }
    //单标签模式，执行读取--读取成功即终止执行
    @UniJSMethod(uiThread = false)
    public String readTagFromBuffer() {
        // Returns null when the buffer holds no tag; unlike singleStepReadTag, no sound is played.
        UHFTAGInfo uhfInfo1 = mReader.readTagFromBuffer();
        String info1=null;
        if (uhfInfo1 != null) {
            info1=uhfInfo1.getEPC();
            return info1;
        }
        else {
            return info1;
        }
    }
    //播放声音
    @UniJSMethod(uiThread = false)
    public void playSound(int id){
        pda.playSound(id);
    }
    //循环读取标签数据 先打开读取模式 再连续读取标签中的数据
    @UniJSMethod(uiThread = false)
    public List<String> readerInventoryData(final long time) {
        // Expects startInventory to have run. The loop is a busy poll with no sleep, and as a
        // do-while it reads at least once even when time is 0 or negative. Example: time 500 polls
        // for about half a second, and an EPC seen three times appears once.
        long start = System.currentTimeMillis();
        List<String> listUhf = new ArrayList<String>();
        boolean newTag = false;
        do {
            UHFTAGInfo info = mReader.readTagFromBuffer();
            if (info != null) {
                String epc = info.getEPC();
                if(listUhf.contains(epc)){
                    // continue in a do-while jumps to the time check, so duplicates do not end the
                    // loop.
                    continue;
                }else {
                    newTag = true;
                    listUhf.add(epc);
                }
            }
        } while (System.currentTimeMillis() <= start + time);

        // One beep for the whole call, however many new tags were seen.
        if(newTag == true){
            pda.playSound(1);//有新标签创建并播放声音
        }
        return listUhf;
    }
    //终止标签读取
    @UniJSMethod(uiThread = false)
    public void stopInventory(){
        mReader.stopInventory();
    }
    //循环扫描标签传递数据包
    @UniJSMethod(uiThread = false)
    public  List<String>  loopReadTag(final long time){
        long start = System.currentTimeMillis();
        String info=null;
        List<String> listUhf = new ArrayList<String>();
        // Starts inventory itself; if the start returns false the list comes back empty, yet
        // stopInventory still runs at the end.
        Boolean started=mReader.startInventoryTag();
        boolean newTag = false;
        if(started == true){
            do{
                UHFTAGInfo infEpc = mReader.readTagFromBuffer();
                if (infEpc != null) {
                    info=infEpc.getEPC();//读取标签中的EPC号
                    if(listUhf.contains(info)){
                        continue;
                    }else {
                        newTag = true;
                        listUhf.add(info);
                    }
                }
            }while (System.currentTimeMillis() <= start + time);
        }

        if(newTag == true){
            pda.playSound(1);//有新标签创建并播放声音
        }
        mReader.stopInventory();
        //有新标签创建才播放声音
        return  listUhf;
    }
    //读取前部数据字节ID   读卡中的数据包
    @UniJSMethod(uiThread = false)
    public String readData(String count){
        String password="00000000";
        Integer bank=1;
        Integer ptr=2;
        // count goes through Integer.parseInt, so a non-numeric string throws
        // NumberFormatException to the caller; an empty or null result is logged and returned as
        // is.
        String data1=mReader.readData(password, bank, ptr, Integer.parseInt(count));

        if (!TextUtils.isEmpty(data1)) {
            pda.playSound(1);
        } else {
            String info=TAG.concat("-readData");
            Log.i(info, "数据读取异常");
        }
        return  data1;
    }
    //短连接循环读卡且连续传递数据到UNI中
    @UniJSMethod(uiThread = false)
    public  List<String>   loopReadData(String count,final long time){
        String password="00000000";
        Integer bank=1;
        Integer ptr=2;
        long start = System.currentTimeMillis();
        List<String> listUhf = new ArrayList<String>();
        String info=null;
        // Unlike the inventory loops, this beeps once for each new distinct value rather than once
        // per call.
        do{
            info=mReader.readData(password, bank, ptr, Integer.parseInt(count));
            if(!TextUtils.isEmpty(info)){
                if(listUhf.contains(info)){
                    continue;
                }else {
                    listUhf.add(info);
                    pda.playSound(1);//声明字符串时候就制定成空值，读取不到信息应该不会进入这个空值的循环
                }
            }

        }while (System.currentTimeMillis() <= start + time);
        return  listUhf;
    }
    //根据输入的字节读取自定义的MB区数据-传输指令达到自定义变换MB区数据
    @UniJSMethod(uiThread = false)
    public String readBankData(String assignSize,Integer assignBank){
        String password="00000000";
        Integer ptr=2;

        // Same as readData except that the bank comes from the caller.
        String data1=mReader.readData(password, assignBank, ptr, Integer.parseInt(assignSize));

        if (!TextUtils.isEmpty(data1)) {
            pda.playSound(1);
        } else {
            String info=TAG.concat("-readBankData");
            Log.i(info, "数据读取异常");
        }
        return  data1;
    }
    //根据输入的字节循环读取自定义的MB区数据
    @UniJSMethod(uiThread = false)
    public  List<String>   loopReadBankData(String assignSize,Integer assignBank,final long time){
        String password="00000000";
        Integer ptr=2;
        long start = System.currentTimeMillis();
        List<String> listUhf = new ArrayList<String>();
        String info=null;
        do{
            // Same loop as loopReadData with a bank chosen by the caller.
            info=mReader.readData(password, assignBank, ptr, Integer.parseInt(assignSize));
            if(!TextUtils.isEmpty(info)){
                if(listUhf.contains(info)){
                    continue;
                }else {
                    listUhf.add(info);
                    pda.playSound(1);//声明字符串时候就制定成空值，读取不到信息应该不会进入这个空值的循环
                }
            }

        }while (System.currentTimeMillis() <= start + time);
        return  listUhf;
    }

    //摧毁PDA实例
    @UniJSMethod(uiThread = false)
    public   void destroyPDA(){
        // Releases the sounds and frees the reader of the current pda; a later getInstance builds
        // fresh ones.
        pda.destoryUHF();
    }

    //Android底层推送数据到UNI 框架自带回调返回机制
    @UniJSMethod(uiThread = false)
    public void addCallback(int a,int b,UniJSCallback callback){
        // Sample bridge method: the sum goes to the callback when one is given.
        int result = a + b;
        if(callback!=null){
            callback.invoke(result);
        }
    }

    //uni-app 框架 JS 同步调用原生 java 方法
    @UniJSMethod(uiThread = false)
    public int add(int a,int b){
        return a+b;
    }
}
