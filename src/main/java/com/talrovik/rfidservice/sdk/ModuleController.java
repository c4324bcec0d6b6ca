/*
 * Wraps a separate RFID service app behind a broadcast protocol. Public module* methods send
 * action intents to that app's package, and one registered receiver turns its reply intents into
 * calls on a DataListener. A single shared controller is reused across callers, and each
 * getInstance call rebinds it to a new context and listener. During inventory, readings are merged
 * into tagList by their epcTid hex string. Once the list grows large, new readings are accepted
 * into the list only once per time window. Call getInstance before any module* method, because
 * sendMsg does nothing until create has set a context; call close to stop inventory, disconnect
 * and unregister.
 */
package com.talrovik.rfidservice.sdk;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ModuleController {

    /**
     * The single shared controller. It is created lazily by getInstance and is never reset to
     * null, so isConnected and isBeep survive later getInstance calls.
     */
    private static ModuleController instance = null;
    private DataListener mDataListener;
    /**
     * True between moduleInventoryTag and moduleStopInventoryTag or close. Inventory replies are
     * ignored while it is false, and it decides whether an inventory-end reply starts another
     * round.
     */
    private boolean isInventory = false;
    private boolean isBeep = false;
    private Context mContext = null;
    /**
     * Gate for the throttling window. It is cleared when a reading is accepted under a non-zero
     * interval and set again by a delayed task on mHandler.
     */
    private boolean isReceiveMsg = true;
    /**
     * A Handler made with no arguments binds to the Looper of the thread that builds the
     * controller, so the delayed tasks below run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Throttle window in milliseconds; 0 means every inventory reading is merged into tagList.
     * Only refreshInterval raises it, and nothing in this class lowers it again.
     */
    private int currInterval = 0;
    /**
     * Set when the connect action is sent and cleared on disconnect or close, not when a connect
     * reply arrives.
     */
    private boolean isConnected = false;

    /**
     * Every call runs create again, even for the existing instance. That re-registers the
     * receiver, clears tagList and sends the start-service broadcasts again.
     */
    public static synchronized ModuleController getInstance(Context context, DataListener listener) {
        if (instance == null) {
            instance = new ModuleController();
        }
        instance.create(context, listener);
        return instance;
    }

    /**
     * Callback base class whose methods all do nothing, so a caller overrides only the replies it
     * needs. Each method is called from mReceiver on the thread that delivers broadcasts.
     */
    public static class DataListener {
        /**
         * 服务已经启动
         */
        public void onServiceStarted() {

        }

        /**
         * 错误反馈
         */
        public void onError() {

        }

        /**
         * 请求连接模块
         *
         * @param isSuccess
         * 是否成功连接
         */
        public void onConnect(boolean isSuccess) {

        }

        /**
         * 断开连接模块
         *
         * @param isSuccess
         * 是否成功断开
         */
        public void onDisConnect(boolean isSuccess) {

        }

        /**
         * 读标签反馈
         *
         * @param tagData
         * 标签数据 转换为字符串 DataUtils.byteToHexStr(byte[] bytes)
         */
        public void onReadTag(byte[] tagData) {

        }

        /**
         * 写标签反馈
         *
         * @param isSuccess
         * 是否写入成功
         */
        public void onWriteTag(boolean isSuccess) {

        }

        /**
         * 锁标签反馈
         *
         * @param errorCode
         * 锁标签结果
         */
        public void onLockTag(int errorCode) {

        }

        /**
         * 盘点标签一次反馈  转换为字符串 DataUtils.byteToHexStr(byte[] bytes)
         *
         * @param epcTid
         * @param epc
         * @param tid
         * @param pc
         * @param count
         * @param rssi
         * @param freq
         */
        public void onInventoryTag(byte[] epcTid, byte[] epc, byte[] tid, byte[] pc, byte count, float rssi, float freq) {

        }

        /**
         * 盘点标签发现新标签  转换为字符串 DataUtils.byteToHexStr(byte[] bytes)
         *
         * @param epcTid
         * @param epc
         * @param tid
         * @param pc
         * @param count
         * @param rssi
         * @param freq
         */
        public void onInventoryNewTag(byte[] epcTid, byte[] epc, byte[] tid, byte[] pc, byte count, float rssi, float freq) {

        }

        /**
         * 刷新模块反馈
         */
        public void onRefreshModule() {

        }

        /**
         * 设置响声反馈
         */
        public void onSetBeep() {

        }

        /**
         * 设置模块参数反馈
         *
         * @param paraKey
         * 参数键值
         * @param isSuccess
         * 是否设置成功
         */
        public void onSetParameters(int paraKey, boolean isSuccess) {
        }

        /**
         * 获取模块参数反馈
         *
         * @param paraKey
         * 参数键值
         * @param paraValue
         * 参数值
         */
        public void onGetParameters(int paraKey, int paraValue) {

        }

        /**
         * 获取模块信息
         *
         * @param info
         * 模块相应信息
         */
        public void onGetInfo(String info) {

        }

        /**
         * 设置rssi阀值反馈
         */
        public void onSetRssiRange() {
        }

        /**
         * 获取rssi阀值反馈
         *
         * @param rssiMin
         * 最小值
         * @param rssiMax
         * 最大值
         */
        public void onGetRssiRange(float rssiMin, float rssiMax) {

        }

        /**
         * 获取功率范围
         *
         * @param powerMin
         * 最小值
         * @param powerMax
         * 最大值
         */
        public void onGetPowerRange(int powerMin, int powerMax) {

        }

        /**
         * 检查天线的可用状态
         *
         * @param antEnable
         * 各天线的可用状态
         */
        public void onCheckAntennasEnable(int[] antEnable) {
        }

        /**
         * 设置天线可用状态
         *
         * @param isSuccess
         * 是否设置成功
         */
        public void onSetAntennasEnable(boolean isSuccess) {
        }
    }

    /**
     * Translates each reply action from the service into one DataListener call, reading the
     * payload from the intent extras under fixed key names.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();

            // Replies that arrive after close, when the listener is null, are dropped here. For
            // most actions a missing extras bundle also returns without a callback.
            if (mDataListener == null || action == null) {
                return;
            }
            switch (action) {
                case "com.talrovik.rfid.reply.servicestart":
                    if (!isConnected) {
                        // The first service-start reply triggers the connect request. When the
                        // shared instance is already marked connected, this step is skipped, and
                        // create replays onConnect instead.
                        moduleConnect();
                    }
                    mDataListener.onServiceStarted();
                    break;
                case "com.talrovik.rfid.reply.error":
                    mDataListener.onError();
                    break;
                case "com.talrovik.rfid.reply.connect":
                    if (bundle == null) {
                        return;
                    }
                    boolean isSuccess = bundle.getBoolean("isSuccess", false);
                    mDataListener.onConnect(isSuccess);
                    break;
                case "com.talrovik.rfid.reply.disconnect":
                    if (bundle == null) {
                        return;
                    }
                    boolean disSuccess = bundle.getBoolean("isSuccess", false);
                    mDataListener.onDisConnect(disSuccess);
                    break;
                case "com.talrovik.rfid.reply.readtag":
                    if (bundle == null) {
                        return;
                    }
                    byte[] readData = bundle.getByteArray("tagData");
                    mDataListener.onReadTag(readData);
                    break;
                case "com.talrovik.rfid.reply.writetag":
                    if (bundle == null) {
                        return;
                    }
                    boolean writeSuc = bundle.getBoolean("isSuccess", false);
                    mDataListener.onWriteTag(writeSuc);
                    break;
                case "com.talrovik.rfid.reply.locktag":
                    if (bundle == null) {
                        return;
                    }
                    int lockErr = bundle.getInt("lockType");
                    mDataListener.onLockTag(lockErr);
                    break;
                case "com.talrovik.rfid.reply.inventorytag":
                    if (bundle == null) {
                        return;
                    }
                    // Inventory readings that arrive after a stop are discarded before any
                    // parsing.
                    if (!isInventory) {
                        break;
                    }
                    byte[] epcTid = bundle.getByteArray("epcTid");
                    byte[] pc = bundle.getByteArray("pc");
                    byte count = bundle.getByte("count");
                    float rssi = bundle.getFloat("rssi");
                    float freq = bundle.getFloat("freq");
                    byte[] epc = bundle.getByteArray("epc");
                    byte[] tid = bundle.getByteArray("tid");
                    // 设置了间隔时间时，间隔内的标签不计入列表
                    if (currInterval == 0 || isReceiveMsg) {
                        // Byte fields become hex strings so that entries can be compared and
                        // shown; count, rssi and freq are stored as their decimal text.
                        HashMap<String, String> info = new HashMap<>();
                        if (epcTid != null) {
                            info.put("epcTid", DataUtils.byteToHexStr(epcTid));
                        }
                        if (epc != null) {
                            info.put("epc", DataUtils.byteToHexStr(epc));
                        }
                        if (tid != null) {
                            info.put("tid", DataUtils.byteToHexStr(tid));
                        }
                        if (pc != null) {
                            info.put("pc", DataUtils.byteToHexStr(pc));
                        }
                        info.put("count", String.valueOf(count));
                        info.put("rssi", String.valueOf(rssi));
                        info.put("freq", String.valueOf(freq));
                        addTagList(info, epcTid, epc, tid, pc, count, rssi, freq);
                        // For example, with currInterval 20 a reading at t=0 is merged, readings
                        // up to about t=20 ms skip the merge, and the task posted here reopens the
                        // gate.
                        if (currInterval > 0) {
                            isReceiveMsg = false;
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isReceiveMsg = true;
                                }
                            }, currInterval);
                        }
                    }
                    // The raw reading is always passed on, even when the throttle window kept it
                    // out of tagList.
                    mDataListener.onInventoryTag(epcTid, epc, tid, pc, count, rssi, freq);
                    break;
                case "com.talrovik.rfid.reply.inventorytagend":
                    // Each round of inventory ends with this reply, and a new round is requested
                    // while inventory is still active, so scanning keeps going until stopped.
                    if (isInventory) {
                        sendMsg("com.talrovik.rfid.action.inventorytag");
                    }
                    break;
                case "com.talrovik.rfid.reply.refreshmodule":
                    mDataListener.onRefreshModule();
                    break;
                case "com.talrovik.rfid.reply.setbeep":
                    mDataListener.onSetBeep();
                    break;
                case "com.talrovik.rfid.reply.setparameters":
                    if (bundle == null) {
                        return;
                    }
                    int setParakey = bundle.getInt("paraKey");
                    boolean setSuc = bundle.getBoolean("isSuccess");
                    mDataListener.onSetParameters(setParakey, setSuc);
                    break;
                case "com.talrovik.rfid.reply.getparameters":
                    if (bundle == null) {
                        return;
                    }
                    int getParakey = bundle.getInt("paraKey");
                    int getValue = bundle.getInt("paraValue");
                    mDataListener.onGetParameters(getParakey, getValue);
                    break;
                case "com.talrovik.rfid.reply.info":
                    if (bundle == null) {
                        return;
                    }
                    String info = bundle.getString("info");
                    mDataListener.onGetInfo(info);
                    break;
                case "com.talrovik.rfid.reply.getpowerrange":
                    if (bundle == null) {
                        return;
                    }
                    int MinPower = bundle.getInt("powerMin");
                    int MaxPower = bundle.getInt("powerMax");
                    mDataListener.onGetPowerRange(MinPower, MaxPower);
                    break;
                case "com.talrovik.rfid.reply.setrssirange":
                    mDataListener.onSetRssiRange();
                    break;
                case "com.talrovik.rfid.reply.getrssirange":
                    if (bundle == null) {
                        return;
                    }
                    float rssiMin = bundle.getFloat("rssiMin");
                    float rssiMax = bundle.getFloat("rssiMax");
                    mDataListener.onGetRssiRange(rssiMin, rssiMax);
                    break;
                case "com.talrovik.rfid.reply.checkantennasenable":
                    if (bundle == null) {
                        return;
                    }
                    int[] antennaEna = bundle.getIntArray("antEnable");
                    mDataListener.onCheckAntennasEnable(antennaEna);
                    break;
                case "com.talrovik.rfid.reply.setantennasenable":
                    if (bundle == null) {
                        return;
                    }
                    boolean setAntennas = bundle.getBoolean("isSuccess");
                    mDataListener.onSetAntennasEnable(setAntennas);
                    break;
                case "android.intent.action.returnHandLevel":
					if (bundle == null) {
						return;
					}
					int level = bundle.getInt("handlevel");
					// The battery level reply is delivered through onGetParameters under the
					// PARA_HANDLERBETTERY key instead of a separate callback.
					mDataListener.onGetParameters(DataUtils.PARA_HANDLERBETTERY, level);
					Log.e("handlevel ","handlevel "+ level);
					break;
            }
        }
    };

    /**
     * Tags found during the current inventory, one map per distinct epcTid, holding the string
     * fields built in the receiver. It is cleared by create and close.
     */
    public List<HashMap<String, String>> tagList = new ArrayList<>();

    /**
     * Chooses the throttle window from the number of distinct tags: above 2000 and below 6000
     * gives 20 ms, above 6000 and below 10000 gives 45 ms, and above 10000 gives 65 ms. For
     * example, 2500 tags gives 20 ms. A size of exactly 6000 or 10000, or 2000 or less, matches no
     * branch and keeps the current value.
     */
    private void refreshInterval() {
        int size = tagList.size();
        if (size > 2000 && size < 6000) {
            currInterval = 20;
        } else if (size > 6000 && size < 10000) {
            currInterval = 45;
        } else if (size > 10000) {
            currInterval = 65;
        }
    }

    /**
     * 添加新的tagList
     *
     * @param info
     * @param epcTid
     * @param epc
     * @param tid
     * @param pc
     * @param count
     * @param rssi
     * @param freq
     */
    private void addTagList(HashMap<String, String> info, byte[] epcTid, byte[] epc, byte[] tid, byte[] pc, byte count, float rssi, float freq) {
        if (tagList == null || info == null) {
            return;
        }
        // Linear search by epcTid, so each reading costs time proportional to the list size. The
        // throttling above limits how often this loop runs on large lists.
        for (HashMap<String, String> tag : tagList) {
            if (info.get("epcTid").equals(tag.get("epcTid"))) {
                // Counts are added, not replaced. A stored "3" plus a reading's "2" becomes "5",
                // while rssi and freq take the latest reading's values.
                tag.put("count", String.valueOf(Integer.valueOf(tag.get("count")) + Integer.valueOf(info.get("count"))));
                tag.put("rssi", String.valueOf(rssi));
                tag.put("freq", String.valueOf(freq));
                return;
            }
        }
        // Only a first sighting grows the list, recomputes the throttle window and fires
        // onInventoryNewTag.
        tagList.add(info);
        refreshInterval();
        mDataListener.onInventoryNewTag(epcTid, epc, tid, pc, count, rssi, freq);
    }

    /**
     * Sends nothing until create has set a context. Setting the package limits delivery to the
     * service app's receivers.
     */
    private void sendMsg(String action) {
        if (mContext == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setPackage("com.talrovik.rfidservice");
        mContext.sendBroadcast(intent);
    }

    /**
     * Same as the overload above, with the given bundle copied in as extras.
     */
    private void sendMsg(String action, Bundle bundle) {
        if (mContext == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setPackage("com.talrovik.rfidservice");
        intent.putExtras(bundle);
        mContext.sendBroadcast(intent);
    }

    private void create(Context context, DataListener listener) {
        // A receiver left registered by an earlier create is unregistered before the new one.
        if (mContext != null) {
            mContext.unregisterReceiver(mReceiver);
        }
        mContext = context;
        mDataListener = listener;
        // Inventory state and the tag list start fresh for each new binding, while isConnected and
        // isBeep carry over from earlier bindings.
        isInventory = false;
        tagList.clear();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.talrovik.rfid.reply.servicestart");
        intentFilter.addAction("com.talrovik.rfid.reply.error");
        intentFilter.addAction("com.talrovik.rfid.reply.connect");
        intentFilter.addAction("com.talrovik.rfid.reply.disconnect");
        intentFilter.addAction("com.talrovik.rfid.reply.readtag");
        intentFilter.addAction("com.talrovik.rfid.reply.writetag");
        intentFilter.addAction("com.talrovik.rfid.reply.locktag");
        intentFilter.addAction("com.talrovik.rfid.reply.inventorytag");
        intentFilter.addAction("com.talrovik.rfid.reply.inventorytagend");
        intentFilter.addAction("com.talrovik.rfid.reply.refreshmodule");
        intentFilter.addAction("com.talrovik.rfid.reply.setbeep");
        intentFilter.addAction("com.talrovik.rfid.reply.setparameters");
        intentFilter.addAction("com.talrovik.rfid.reply.getparameters");
        intentFilter.addAction("com.talrovik.rfid.reply.info");
        intentFilter.addAction("com.talrovik.rfid.reply.setrssirange");
        intentFilter.addAction("com.talrovik.rfid.reply.getrssirange");
        intentFilter.addAction("com.talrovik.rfid.reply.getpowerrange");
        intentFilter.addAction("com.talrovik.rfid.reply.checkantennasenable");
        intentFilter.addAction("com.talrovik.rfid.reply.setantennasenable");
		intentFilter.addAction("android.intent.action.returnHandLevel");
		
        // The receiver is registered before the start broadcasts, so that a service-start reply
        // sent in response can reach it.
        mContext.registerReceiver(mReceiver, intentFilter);
        Intent intent = new Intent("com.talrovik.rfid.action.startservice");
        // First sent as an implicit broadcast, then sent again below to the named
        // StartServiceReceiver component of the service app.
        mContext.sendBroadcast(intent);

        intent.setComponent(new ComponentName("com.talrovik.rfidservice","com.talrovik.rfidservice.receiver.StartServiceReceiver"));
        intent.setComponent(new ComponentName("com.talrovik.rfidservice",
               "com.talrovik.rfidservice.receiver.StartServiceReceiver"));   
        mContext.sendBroadcast(intent);
        // When the shared instance is already marked connected, the service-start reply will not
        // lead to a new connect request. The new listener instead receives onConnect(true) about
        // 100 ms later on mHandler.
        if (isConnected) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mDataListener != null) {
                        mDataListener.onConnect(true);
                    }
                }
            }, 100);
        }
    }

    /**
     * 服务关闭  释放资源
     */
    public void close() {
        // The listener is cleared first, so replies to the stop and disconnect requests below are
        // dropped by the receiver's guard.
        mDataListener = null;
        isInventory = false;
        isConnected = false;
        tagList.clear();
        if (mContext != null) {
            // Both requests go out while mContext is still set, because sendMsg does nothing once
            // it is null.
            moduleStopInventoryTag();
            moduleDisconnect();
            mContext.unregisterReceiver(mReceiver);
        }
        mContext = null;
    }

    private void moduleConnect() {
        sendMsg("com.talrovik.rfid.action.connect");
        // Marked connected as soon as the request is sent; the service's connect reply only
        // reaches the listener and does not change this flag.
        isConnected = true;
    }

    private void moduleDisconnect() {
        sendMsg("com.talrovik.rfid.action.disconnect");
        isConnected = false;
    }

    /**
     * 读标签
     *
     * @param memBank
     * 读取的bank区域
     * @param startAddr
     * 起始位
     * @param wordCount
     * 读取长度
     * @param accessCode
     * 访问密码
     * @param epc
     * 标签的epc
     */
    public void moduleReadTag(int memBank, int startAddr, int wordCount, byte[] accessCode, byte[] epc) {
        Bundle bundle = new Bundle();
        bundle.putInt("bank", memBank);
        bundle.putInt("address", startAddr);
        bundle.putInt("blockCount", wordCount);
        bundle.putByteArray("password", accessCode);
        bundle.putByteArray("tagEPC", epc);
        sendMsg("com.talrovik.rfid.action.readtag", bundle);
    }

    /**
     * 写标签
     *
     * @param memBank
     * 写入的bank
     * @param startAddr
     * 写入的起始位
     * @param data
     * 写入的数据
     * @param accessCode
     * 访问密码
     * @param epc
     * 标签的epc
     */
    public void moduleWriteTag(int memBank, int startAddr, byte[] data, byte[] accessCode, byte[] epc) {
        Bundle bundle = new Bundle();
        bundle.putInt("bank", memBank);
        bundle.putInt("address", startAddr);
        bundle.putByteArray("tagData", data);
        bundle.putByteArray("password", accessCode);
        bundle.putByteArray("tagEPC", epc);
        sendMsg("com.talrovik.rfid.action.writetag", bundle);
    }

    /**
     * 锁标签
     *
     * @param memBank
     * 写入的bank
     * @param lockType
     * 写入的类型
     * @param accessCode
     * 访问密码
     * @param epc
     * 标签的epc
     */
    public void moduleLockTag(int memBank, int lockType, byte[] accessCode, byte[] epc) {
        Bundle bundle = new Bundle();
        bundle.putInt("memBank", memBank);
        bundle.putInt("lockType", lockType);
        bundle.putByteArray("password", accessCode);
        bundle.putByteArray("tagEPC", epc);
        sendMsg("com.talrovik.rfid.action.locktag", bundle);
    }

    /**
     * 开始盘点
     */
    public void moduleInventoryTag() {
        isInventory = true;
        // Re-applies the saved beep choice, because stopping inventory always turns the beep off
        // in the module.
        setBeep(isBeep);
        sendMsg("com.talrovik.rfid.action.inventorytag");
    }

    /**
     * 停止盘点
     */
    public void moduleStopInventoryTag() {
        isInventory = false;
        // The module's beep is turned off, but isBeep is kept so the next inventory start turns it
        // back on.
        setBeep(false);
        sendMsg("com.talrovik.rfid.action.inventorytagstop");
    }

    /**
     * 请求刷新模块
     * <p/>
     * （刷新模块反馈 onRefreshModule ）
     */
    public void moduleRefreshModule() {
        sendMsg("com.talrovik.rfid.action.refreshmodule");
    }

    /**
     * 设置响声
     *
     * @param isOpen
     * 是否打开响声
     */
    public void moduleSetBeep(boolean isOpen) {
        // The choice is kept for later inventory starts and is also sent to the module at once.
        isBeep = isOpen;
        setBeep(isOpen);
    }

    /**
     * Sends the beep state to the module without changing the saved isBeep choice.
     */
    private void setBeep(boolean on_off) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("on_off", on_off);
        sendMsg("com.talrovik.rfid.action.setbeep", bundle);
    }

    /**
     * 设置模块参数
     *
     * @param paraKey
     * 设置的参数键值
     * @param paraValue
     * 设置的值
     */
    public void moduleSetParameters(int paraKey, int paraValue) {
        Bundle bundle = new Bundle();
        bundle.putInt("paraKey", paraKey);
        bundle.putInt("paraValue", paraValue);
        sendMsg("com.talrovik.rfid.action.setparameters", bundle);
    }

    /**
     * 获取模块参数值
     *
     * @param paraKey
     * 获取的参数键值
     */
    public void moduleGetParameters(int paraKey) {
        Bundle bundle = new Bundle();
        bundle.putInt("paraKey", paraKey);
        sendMsg("com.talrovik.rfid.action.getparameters", bundle);
    }

    /**
     * 获取模块信息
     */
    public void moduleGetInfo() {
        sendMsg("com.talrovik.rfid.action.info");
    }

    /**
     * 设置rssi阀值
     *
     * @param rssiMin
     * 最低阀值
     * @param rssiMax
     * 最高阀值
     */
    public void moduleSetRssiRange(float rssiMin, float rssiMax) {
        Bundle bundle = new Bundle();
        bundle.putFloat("rssiMin", rssiMin);
        bundle.putFloat("rssiMax", rssiMax);
        sendMsg("com.talrovik.rfid.action.setrssirange", bundle);
    }

    /**
     * 获取rssi阀值
     */
    public void moduleGetRssiRange() {
        sendMsg("com.talrovik.rfid.action.getrssirange");
    }

    /**
     * 获取功率范围
     */
    public void moduleGetPowerRange() {
        sendMsg("com.talrovik.rfid.action.getpowerrange");
    }

    /**
     * 检查模块天线可用情况
     */
    public void moduleCheckAntennasEnable() {
        sendMsg("com.talrovik.rfid.action.checkantennasenable");
    }

    /**
     * 设置模块天线的可用状态
     *
     * @param antEnable
     * 各天线的可用状态
     */
    public void moduleSetAntennasEnable(int[] antEnable) {
        Bundle bundle = new Bundle();
        bundle.putIntArray("antEnable", antEnable);
        sendMsg("com.talrovik.rfid.action.setantennasenable", bundle);
    }

    /**
     * Opened lazily by writeLog on its first call and then kept open for later lines.
     */
    private PrintWriter pw = null;

    /**
     * Logs to logcat, then appends the message to a text file whose name is built from pre,
     * flushing after each line so the file stays current.
     */
    private void writeLog(String msg, String pre) {
        Log.e("RFIDSERVICE", msg);
        if (pw == null) {
            try {
                String path = "/sdcard/log" + pre + ".txt";
                pw = new PrintWriter(new FileOutputStream(path));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        try {
            pw.println(msg);
            pw.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private long lastTimeMill = 0;
}
