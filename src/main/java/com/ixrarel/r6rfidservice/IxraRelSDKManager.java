/*
 * Connects an app to a reader service in another package over Android Binder and turns its reader,
 * tag, Bluetooth, serial, barcode, LED, beeper and flash operations into plain Java calls. One
 * lazily created instance binds to the service in its constructor; when the binding arrives, the
 * connection callback stores the remote proxy and registers two long-lived relay stubs for
 * connection-status and key events. Nearly every public method follows one path: test the proxy,
 * call the matching remote method, and map the outcome to a boolean, a passed-through int code or
 * null. Listener setters either store a local field that those relays read per event, or wrap the
 * caller's listener in a fresh stub registered remotely on each call. The shared state is the
 * proxy and the two local listener fields, written by the binding callback and the setters and
 * read when the service reports back.
 */
package com.ixrarel.r6rfidservice;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.ixrarel.r6rfidservice.bean.TagInfo;
import com.ixrarel.r6rfidservice.bean.UHFTAGInfo;
import com.ixrarel.r6rfidservice.callback.ConnectionStatusCallback;
import com.ixrarel.r6rfidservice.callback.KeyEventCallback;
import com.ixrarel.r6rfidservice.callback.OBleConnectCallBack;
import com.ixrarel.r6rfidservice.callback.OBleKeyEventCallback;
import com.ixrarel.r6rfidservice.callback.ScanBTCallback;
import com.ixrarel.r6rfidservice.callback.UHFInventoryCallback;
import com.ixrarel.r6rfidservice.callback.UHFLocationCallback;
import com.ixrarel.r6rfidservice.utils.ConnectionStatus;
import com.ixrarel.r6rfidservice.utils.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Facade over a service reached through bindService. Binding finishes asynchronously, so
 * iIxraRelSdkInterface is null until onServiceConnected runs. Every method checks it first and
 * returns a failure value instead of throwing, which means a call made right after getInstance
 * usually fails quietly.
 */
public class IxraRelSDKManager {
    /**
     * Holds the only instance getInstance hands out; nothing in this class resets it, so the
     * context and binding chosen on the first call last as long as the class stays loaded.
     */
    private static IxraRelSDKManager instance = null;
    private final static String TAG = "IxraRelSDKManager";
    /**
     * Application context used only to bind; it is null when getInstance first received null.
     */
    private final Context mContext;
    /**
     * Remote proxy set in onServiceConnected. onServiceDisconnected leaves it unchanged, so after
     * the service dies calls still reach the old proxy and end in their RemoteException branch
     * (DeadObjectException is a RemoteException). Int methods that report SDK_NOT_INIT while
     * unbound then return ERR instead.
     */
    private IIxraRelSdkInterface iIxraRelSdkInterface;

    /**
     * Local result codes. SUCCESS (0) is what the boolean wrappers compare the service's code
     * against, while ERR, SDK_NOT_INIT and SDK_PARAM_ERROR are produced here for exceptions, a
     * missing binding and bad arguments. Int methods pass the service's own code through
     * unchanged, so a -1 from the service cannot be told apart from an ERR produced locally.
     */
    private static final int ERR = -1,
            SDK_NOT_INIT = -2,
            SDK_PARAM_ERROR = -3,
            SUCCESS = 0;

    /**
     * Runs only from getInstance while it holds the class lock, so a bind request is sent at most
     * once for the one instance.
     */
    private IxraRelSDKManager(Context mContext) {
        System.out.println("Singleton has loaded");
        // Assigned before bindScanService runs because that method reads mContext; with the two
        // lines swapped it would see the default null and skip binding.
        this.mContext = mContext == null ? null : mContext.getApplicationContext();
        // Binding is asynchronous, so this returns before onServiceConnected and the caller
        // receives the instance with the proxy still null.
        bindScanService();
    }

    /**
     * Only the application context of the context given on the very first call is kept and used
     * for binding, so no Activity is held; contexts passed later are ignored. If that first context is null, bindScanService returns early and this
     * instance never binds.
     */
    public static IxraRelSDKManager getInstance(Context mContext) {
        // First check lets calls after creation skip the lock entirely.
        if (instance == null) {
            LogUtils.d(TAG, "instance==null");
            synchronized (IxraRelSDKManager.class
            ) {
                // Second check under the lock: a thread that waited while another thread built the
                // instance finds it here and does not create a second one, which would bind the
                // service again.
                if (instance == null) {
                    instance = new IxraRelSDKManager(mContext);
                }
            }
        }
        return instance;
    }
    /**
     * Listener set by setBleConnectStatusCallBack and read by mConnectStatusCallback on each
     * event, so replacing or clearing it takes effect for the next event without a remote call,
     * and it may be set before the binding exists.
     */
    private OBleConnectCallBack mBleConnectCallBack;
    /**
     * Listener set by setBleKeyEventCallback and read by mKeyEventCallback on each key event, with
     * the same swap-at-any-time behaviour as mBleConnectCallBack.
     */
    private OBleKeyEventCallback mBleKeyEventCallback;
    /**
     * Relay registered with the service in onServiceConnected. It forwards address and status
     * unchanged to the current mBleConnectCallBack and drops the event when that field is null.
     */
    private IBleConnectStatusCallback mConnectStatusCallback = new IBleConnectStatusCallback.Stub() {
        @Override
        public void getStatus(String address, int status) throws RemoteException {
            if (mBleConnectCallBack != null) {
                mBleConnectCallBack.getStatus(address, status);
            }
        }
    };
    /**
     * Relay for key events: onKeyDown and onKeyUp pass the key code through to
     * mBleKeyEventCallback, or do nothing while it is null.
     */
    private IBleKeyEventCallback mKeyEventCallback = new IBleKeyEventCallback.Stub() {
        @Override
        public void onKeyDown(int keyCode) throws RemoteException {
            if (mBleKeyEventCallback != null) {
                mBleKeyEventCallback.onKeyDown(keyCode);
            }
        }

        @Override
        public void onKeyUp(int keyCode) throws RemoteException {
            if (mBleKeyEventCallback != null) {
                mBleKeyEventCallback.onKeyUp(keyCode);
            }
        }
    };
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.i(TAG, "r6rfidservice mServiceConnection");
            // asInterface returns the service's own object when it runs in this process and a
            // Binder proxy otherwise; either way every later call goes through this field.
            iIxraRelSdkInterface = IIxraRelSdkInterface.Stub.asInterface(service);
            LogUtils.i(TAG, "r6rfidservice iIxraRelSdkInterface = " + iIxraRelSdkInterface);
            // The relays are registered right after the proxy is stored, and again whenever the
            // system calls onServiceConnected after a service restart, which attaches them to the
            // new service. If the first registration throws, the second is skipped but the proxy
            // stays set, so other calls still work.
            try {
                iIxraRelSdkInterface.setBleConnectStatusCallBack(mConnectStatusCallback);
                iIxraRelSdkInterface.setBleKeyEventCallback(mKeyEventCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs. For a BIND_AUTO_CREATE binding the system calls onServiceConnected again
            // once the service comes back, which replaces the proxy and re-registers the relays.
            Log.e(TAG, "r6rfidservice onServiceDisconnected");
        }
    };

    /**
     * Sends the one bind request this class makes; it is called only from the constructor.
     */
    private void bindScanService() {
        if (mContext == null) {
            return;
        }
        Log.i(TAG, "r6rfidservice bindScanService mContext：" + mContext);
        // The intent names both an action and a package. Android 5.0 and later reject bindService
        // with an implicit intent, so setPackage is what lets this bind go through.
        final Intent intent = new Intent();
        intent.setAction("android.intent.action.IXRAREL_SERVICE");
        intent.setPackage("com.ixrarel.r6rfidservice");
        // BIND_AUTO_CREATE starts the service if needed and keeps it running while bound. The
        // boolean result is not read, so if the system cannot bind, onServiceConnected never runs
        // and every method keeps returning its not-bound value. Nothing in this class unbinds.
        mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }



    /**
     * powerOn reader
     *
     * @return boolean true:success;false failure
     */
    public boolean powerOn() {
        // Returns true only when the service's code is exactly 0; any other code, positive or
        // negative, a missing binding and a RemoteException all give false. The boolean wrappers
        // below use the same mapping, except setInventoryCallback.
        LogUtils.d(TAG, "r6rfidservice powerOn");
        if (iIxraRelSdkInterface == null) {
            return false;
        }
        try {
            return (iIxraRelSdkInterface.powerOn() == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * powerOff reader
     *
     * @return boolean true:success;false failure
     */
    public boolean powerOff() {
        // Same mapping as powerOn; while unbound nothing is sent and the result is false.
        LogUtils.d(TAG, "powerOff");
        if (iIxraRelSdkInterface == null) {
            return false;
        }
        try {
            return (iIxraRelSdkInterface.powerOff() == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * init reader
     *
     * @return boolean true:success;false failure
     */
    public boolean init() {
        // A false here may only mean the binding has not arrived yet; a call made straight after
        // getInstance normally gets false for that reason alone.
        LogUtils.d(TAG, "init");
        if (iIxraRelSdkInterface == null) {
            return false;
        }
        try {
            return (iIxraRelSdkInterface.init() == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * free
     *
     * @return boolean true:success;false failure
     */
    public boolean free() {
        // Same mapping as powerOn; a false result does not say whether the service refused or was
        // never reached.
        LogUtils.d(TAG, "free");
        if (iIxraRelSdkInterface == null) {
            return false;
        }
        try {
            return (iIxraRelSdkInterface.free() == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Scan for bluetooth devices
     *
     * @param scanBTCallback scanBTCallback
     */
    public void startScanBTDevices(ScanBTCallback scanBTCallback) {
        // Returns nothing, so a missing binding or a RemoteException shows up only in the log.
        // Each call builds and registers a new stub around the given listener.
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "startScanBTDevices fail: iIxraRelSdkInterface == null");
            return;
        }
        try {
            // When the service runs in another process, getDevices arrives on a Binder thread of
            // this process rather than the main thread, so the listener has to move any UI work
            // itself.
            iIxraRelSdkInterface.startScanBTDevices(new IScanBTCallback.Stub() {
                @Override
                public void getDevices(Intent scanIntent, int rssi, byte[] bytes) throws RemoteException {
                    LogUtils.d(TAG, "startScanBTDevices");
                    // The device travels as the "device" extra of an Intent; getParcelableExtra
                    // returns null when that extra is absent, and the null is passed on as is.
                    // scanBTCallback is called without a null check, so it must be non-null.
                    BluetoothDevice device = scanIntent.getParcelableExtra("device");
                    scanBTCallback.getDevices(device, rssi, bytes);
                }
            });
        } catch (RemoteException e) {
            LogUtils.e(TAG, "startScanBTDevices fail: " + e.toString());
        }
    }

    /**
     * Stop scanning for bluetooth devices
     */
    public void stopScanBTDevices() {
        // Like startScanBTDevices, a missing binding or remote failure is only logged.
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "stopScanBTDevices fail: iIxraRelSdkInterface == null");
            return;
        }
        try {
            LogUtils.d(TAG, "stopScanBTDevices");
            iIxraRelSdkInterface.stopScanBTDevices();
        } catch (RemoteException e) {
            LogUtils.e(TAG, "stopScanBTDevices fail: " + e.toString());
        }
    }

    /**
     * set bluetooth connection status callback
     * <p> when a new callback comes, replace the current callback
     * @param callBack callBack
     * @return 0
     * @throws RemoteException Exception
     */
    public int setBleConnectStatusCallBack(OBleConnectCallBack callBack) throws RemoteException {
        // Only stores the listener for the relay registered at binding time, so it works before
        // the service is bound and always returns SUCCESS. The declared RemoteException is never
        // thrown by this body. Passing null silences connection-status events.
        mBleConnectCallBack = callBack;
        return SUCCESS;
    }
    /***
     * use to set key event callback
     * @param callback callback
     * @return 0
     * @throws RemoteException Exception
     */
    public int setBleKeyEventCallback(OBleKeyEventCallback callback) throws RemoteException {
        // Only stores the listener read by mKeyEventCallback; it always returns SUCCESS and takes
        // effect on the next key event. Passing null silences them.
        mBleKeyEventCallback = callback;
        return SUCCESS;
    }

    /**
     * use to serial port connection
     * @param port port
     * @param baudRate baudRate
     * @return result of the service; error：-1; service not bound：-2
     */
    public int connectCom(String port, int baudRate) {
        // Unlike the boolean wrappers, this returns the service's code unchanged; it produces -2
        // itself when unbound and -1 on a RemoteException.
        LogUtils.d(TAG, "connectCom");
        if (iIxraRelSdkInterface == null) {
            return SDK_NOT_INIT;
        }
        try {
            return iIxraRelSdkInterface.connectCom(port, baudRate);
        } catch (RemoteException e) {
            e.printStackTrace();
            return ERR;
        }
    }
    /**
     * connect to a bluetooth device
     *
     * @param address device address
     */
    public void connect(String address) {
        // Forwards to the service's connectBT. Nothing is returned, so failures before the remote
        // call are only logged or printed.
        LogUtils.d(TAG, "connectBT");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return;
        }
        try {
            iIxraRelSdkInterface.connectBT(address);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * connect
     * <p> the connection status is reported to the callback
     *
     * @param deviceName device to connect
     * @param callback   connection callback
     *
     */
    public void connect(String deviceName, ConnectionStatusCallback callback) {
        // Each call registers a new stub that wraps the given listener for this connection
        // attempt; the listener is called without a null check.
        LogUtils.d(TAG, "connect");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return;
        }
        try {
            iIxraRelSdkInterface.connect(deviceName, new IConnectionStatusCallback.Stub() {
                @Override
                public void getStatus(int status, Intent intent) throws RemoteException {
                    LogUtils.d(TAG, "getStatus");
                    // device is null when the status Intent has no "device" extra.
                    BluetoothDevice device = intent.getParcelableExtra("device");
                    // Codes map as 0 to CONNECTED, 1 to DISCONNECTED and every other value,
                    // negatives included, to CONNECTING. A status of 5 is reported as CONNECTING
                    // here but as DISCONNECTED by getConnectStatus.
                    if (status == 0) {
                        callback.getStatus(ConnectionStatus.CONNECTED, device);
                    } else if (status == 1) {
                        callback.getStatus(ConnectionStatus.DISCONNECTED, device);
                    } else {
                        callback.getStatus(ConnectionStatus.CONNECTING, device);
                    }
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * get connection state
     *
     * @return ConnectionStatus
     */
    public ConnectionStatus getConnectStatus() {
        // A missing binding, a RemoteException and an unknown code all produce DISCONNECTED, so
        // the result cannot show that the service was never reached.
        LogUtils.d(TAG, "getConnectStatus");
        if (iIxraRelSdkInterface == null) {
            return ConnectionStatus.DISCONNECTED;
        }
        try {
            int status = iIxraRelSdkInterface.getConnectStatus();
            // Starts as DISCONNECTED because the switch has no default case. A code of 3 or -1
            // therefore leaves DISCONNECTED in place.
            ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;
            switch (status) {
                case 0:
                    connectionStatus = ConnectionStatus.CONNECTED;
                    break;
                case 1:
                    connectionStatus = ConnectionStatus.DISCONNECTED;
                    break;
                case 2:
                    connectionStatus = ConnectionStatus.CONNECTING;
                    break;
            }
            return connectionStatus;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ConnectionStatus.DISCONNECTED;
    }

    /**
     * disconnect bluetooth
     */
    public void disconnect() {
        // Bluetooth disconnect with no result; failures are only logged or printed.
        LogUtils.d(TAG, "disconnect");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return;
        }
        try {
            iIxraRelSdkInterface.disconnect();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * use to serial port disconnect
     * @return result of the service; error：-1; service not bound：-2
     */
    public int disconnectCom() {
        // Same codes as connectCom: the service's code, -2 when unbound, -1 on a RemoteException.
        LogUtils.d(TAG, "disconnect");
        if (iIxraRelSdkInterface == null) {
            return SDK_NOT_INIT;
        }
        try {
            return iIxraRelSdkInterface.disconnectCom();
        } catch (RemoteException e) {
            e.printStackTrace();
            return ERR;
        }
    }

    /**
     * use to set key event callback
     *
     * @param callback callback
     */
    public void setKeyEventCallback(KeyEventCallback callback) {
        // Unlike setBleKeyEventCallback, this wraps the listener in a fresh stub and registers it
        // remotely on each call. It therefore needs the binding, and a call made while unbound is
        // dropped with a log line, not kept for later.
        LogUtils.d(TAG, "setKeyEventCallback");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return;
        }
        try {
            // These stub methods don't declare RemoteException. The catch below takes any
            // Exception, so runtime errors from the remote call are printed rather than thrown.
            iIxraRelSdkInterface.setKeyEventCallback(new IBleKeyEventCallback.Stub() {
                @Override
                public void onKeyDown(int keyCode) {
                    LogUtils.d(TAG, "onKeyDown");
                    callback.onKeyDown(keyCode);
                }

                @Override
                public void onKeyUp(int keyCode) {
                    LogUtils.d(TAG, "onKeyUp");
                    callback.onKeyUp(keyCode);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get R6BLE Version
     *
     * @return version
     */
    public String getVersion() {
        // null stands for both a missing binding and a RemoteException.
        LogUtils.d(TAG, "getVersion");
        if (iIxraRelSdkInterface == null) {
            return null;
        }
        try {
            return iIxraRelSdkInterface.getVersion();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * get R6BLE STM32 Version
     *
     * @return version
     */
    public String getStm32Version() {
        // Calls the service's getSTM32Version; null stands for both a missing binding and a
        // RemoteException.
        LogUtils.d(TAG, "getStm32Version");
        if (iIxraRelSdkInterface == null) {
            return null;
        }
        try {
            return iIxraRelSdkInterface.getSTM32Version();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * get R6BLE Bluetooth Version
     *
     * @return version
     */
    public HashMap<String, String> getBluetoothVersion() {
        // The service returns an Intent whose "bluetoothVersion" extra holds the map.
        LogUtils.d(TAG, "getStm32Version");
        if (iIxraRelSdkInterface == null) {
            return null;
        }
        try {
            Intent intent = iIxraRelSdkInterface.getBluetoothVersion();
            // The cast is unchecked, so key and value types are checked only when the caller reads
            // them. If the extra is missing, getSerializableExtra returns null and so does this
            // method.
            return (HashMap<String, String>) intent.getSerializableExtra("bluetoothVersion");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * get frequency mode
     *
     * @return Frequency Value
     */
    public int getFrequencyMode() {
        // Returns the service's code unchanged; -1 covers both a missing binding and a
        // RemoteException.
        LogUtils.d(TAG, "getFrequencyMode");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return ERR;
        }
        try {
            return iIxraRelSdkInterface.getFrequencyMode();
        } catch (RemoteException e) {
            LogUtils.e(TAG, "iIxraRelSdkInterface fail: " + e.toString());
        }
        return ERR;
    }


    /**
     * set Frequency mode
     *
     * @param frequency Frequency
     * @return 0 success
     */
    public int setFrequencyMode(int frequency) {
        // The service's code passes through, 0 meaning success; locally -1 is returned both when
        // unbound and on a RemoteException.
        LogUtils.d(TAG, "setFrequencyMode");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return ERR;
        }
        try {
            return iIxraRelSdkInterface.setFrequencyMode(frequency);
        } catch (RemoteException e) {
            LogUtils.e(TAG, "iIxraRelSdkInterface fail: " + e.toString());
        }
        return ERR;
    }

    /**
     * Start inventory. Works with "readTagFromBuffer()".
     *
     * @return 0 success
     */
    public int startInventoryTag() {
        // Begins continuous inventory. Its results are pulled with readTagFromBuffer or
        // readTagFromBufferList, and it is ended with stopInventory; this class itself keeps no
        // record of whether inventory is running.
        LogUtils.d(TAG, "startInventoryTag");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return ERR;
        }

        try {
            return iIxraRelSdkInterface.startInventoryTag();
        } catch (RemoteException e) {
            LogUtils.e(TAG, "iIxraRelSdkInterface fail: " + e.toString());
        }
        return ERR;
    }

    /**
     * Read information of a RFID Tag from cache.
     * Works with "startInventoryTag()".
     *
     * @return inventory result
     */
    public UHFTAGInfo readTagFromBuffer() {
        // A null result is ambiguous: it covers a missing binding and a RemoteException as well as
        // any null the service itself returns.
        LogUtils.d(TAG, "readTagFromBuffer");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return null;
        }
        try {
            return iIxraRelSdkInterface.readTagFromBuffer();
        } catch (RemoteException e) {
            LogUtils.e(TAG, "iIxraRelSdkInterface fail: " + e.toString());
        }
        return null;
    }

    /**
     * Read information of RFID Tags from cache as a list.
     * Works with "startInventoryTag()".
     *
     * @return inventory result
     */
    public List<UHFTAGInfo> readTagFromBufferList() {
        // Same null meanings as readTagFromBuffer. Callers that need to tell "nothing read" from
        // "not reached" must check for an empty list and for null separately.
        LogUtils.d(TAG, "readTagFromBufferList");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return null;
        }
        try {
            return iIxraRelSdkInterface.readTagFromBufferList();
        } catch (RemoteException e) {
            LogUtils.e(TAG, "iIxraRelSdkInterface fail: " + e.toString());
        }
        return null;
    }

    /**
     * stop querying Tags
     * Works with "startInventoryTag()".
     *
     * @return 0 success
     */
    public int stopInventory() {
        // Unlike its neighbours, a missing binding returns ERR here without a log line.
        LogUtils.d(TAG, "getVersion");
        if (iIxraRelSdkInterface == null) {
            return ERR;
        }
        try {
            return iIxraRelSdkInterface.stopInventory();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ERR;
    }

    /**
     * single Inventory Tag
     *
     * @return inventory result
     */
    public UHFTAGInfo inventorySingleTag() {

        // One-shot read that needs no startInventoryTag or stopInventory; null covers a missing
        // binding, a RemoteException and a null from the service.
        LogUtils.d(TAG, "inventorySingleTag");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return null;
        }
        try {
            return iIxraRelSdkInterface.inventorySingleTag();
        } catch (RemoteException e) {
            LogUtils.e(TAG, "iIxraRelSdkInterface fail: " + e.toString());
        }
        return null;
    }

    /**
     * generate a lock code
     *
     * @param filterValue filterValue
     * @param filterAdr   filterAdr
     * @return lock code
     */
    public String generateLockCode(List<Integer> filterValue, int filterAdr) {
        // The code is computed by the service; filterValue and filterAdr are passed unchanged, and
        // null means unbound or failed.
        LogUtils.d(TAG, "generateLockCode");
        if (iIxraRelSdkInterface == null) {
            return null;
        }
        try {
            return iIxraRelSdkInterface.generateLockCode(filterValue, filterAdr);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * lock tag memory
     *
     * @param password  password
     * @param lockCodes lockCodes
     * @return true success
     */
    public boolean lockMem(String password, String lockCodes) {
        // The two-argument lockMem goes to the service's lockMem; the six-argument overload below
        // goes to lockSpecifiedMem.
        LogUtils.d(TAG, "lockMem");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {
            return (iIxraRelSdkInterface.lockMem(password, lockCodes) == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * lock memory of a specified tag
     *
     * @return true success
     */
    public boolean lockMem(String epcId, int uhfLockMem, int uhfLockType,
                           int uhfLockModetype, String password, String lockCodes) {
        // Arguments go to lockSpecifiedMem in the order they are declared here.
        LogUtils.d(TAG, "lockMem");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {
            return (iIxraRelSdkInterface.lockSpecifiedMem(epcId, uhfLockMem, uhfLockType,
                    uhfLockModetype, password, lockCodes) == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Lock GB tag
     *
     * @return true:success;false:fail
     */
    public boolean uhfGBTagLock(String password, int lockArea, int lockType,
                                int accesPwd) {
        // This four-argument form calls uhfGBTagLock; the eight-argument overload calls
        // uhfSpecifiedGBTagLock.
        LogUtils.d(TAG, "uhfGBTagLock");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {
            return (iIxraRelSdkInterface.uhfGBTagLock(password, lockArea, lockType,
                    accesPwd) == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Lock a specified GB tag
     *
     * @return true:success;false:fail
     */
    public boolean uhfGBTagLock(String epcId, int lockArea, int lockType,
                                int accesPwd, String password, int specifiedLockArea, int specifiedLockType,
                                int specifiedAccesPwd) {
        // All eight values are passed to uhfSpecifiedGBTagLock in declaration order; success again
        // means the service's code was exactly 0.
        LogUtils.d(TAG, "uhfGBTagLock");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {
            return (iIxraRelSdkInterface.uhfSpecifiedGBTagLock(epcId, lockArea, lockType,
                    accesPwd, password, specifiedLockArea, specifiedLockType,
                    specifiedAccesPwd) == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * read Tag data
     *
     * @return the returned data
     */
    public String readData(String stringPwd, int memBank, int startAdr, int length) {
        // The four-argument readData calls the service's readData; the eight-argument overload
        // calls readSpecifiedData. Both return null when unbound or on a RemoteException.
        LogUtils.d(TAG, "readData");
        if (iIxraRelSdkInterface == null) {
            return null;
        }
        try {
            return iIxraRelSdkInterface.readData(stringPwd, memBank, startAdr, length);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * read the specified Tag data
     *
     * @return the returned data
     */
    public String readData(String epcId, int memBank, int startAdr,
                           int length, String accessPwd, int type, int dataCount,
                           int offset) {
        // Arguments reach readSpecifiedData in the same order they are declared here.
        LogUtils.d(TAG, "readData");
        if (iIxraRelSdkInterface == null) {
            return null;
        }
        try {
            return iIxraRelSdkInterface.readSpecifiedData(epcId, memBank, startAdr,
                    length, accessPwd, type, dataCount, offset);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * write Tag data，then return the result of writing
     *
     * @return true：success；false：failure
     */
    public boolean writeData(String EPCID, int memBank, int startAdd, int length, String data) {
        // The five-argument form calls writeData; the nine-argument overload calls
        // writeSpecifiedData.
        LogUtils.d(TAG, "writeData");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {

            return (iIxraRelSdkInterface.writeData(EPCID, memBank, startAdd, length, data) == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * write specified Tag data，then return the result of writing
     *
     * @return true：success；false：failure
     */
    public boolean writeData(String EPCID, int memBank, int startAdd,
                             int length, String data, int type, int dataCount, int offset,
                             String accessPwd) {
        // accessPwd is the last parameter here and is also passed last to writeSpecifiedData.
        LogUtils.d(TAG, "writeData");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {

            return (iIxraRelSdkInterface.writeSpecifiedData(EPCID, memBank, startAdd,
                    length, data, type, dataCount, offset, accessPwd) == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * write data to EPC
     *
     * @return true：success；false：failure
     */
    public boolean writeDataToEpc(String EPCID, String data) {
        // The two-string form calls writeDataToEpc; the six-argument overload calls
        // writeDataToSpecifiedEpc.
        LogUtils.d(TAG, "writeDataToEpc");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {
            return (iIxraRelSdkInterface.writeDataToEpc(EPCID, data) == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * write data to EPC of a specified Tag
     *
     * @return true：success；false：failure
     */
    public boolean writeDataToEpc(String accessPwd, int memBank, int startAdr,
                                  int dataCount, String data, String password) {
        // Both password strings, accessPwd first and password last, reach writeDataToSpecifiedEpc
        // in the same positions.
        LogUtils.d(TAG, "writeDataToEpc");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {
            return (iIxraRelSdkInterface.writeDataToSpecifiedEpc(accessPwd, memBank, startAdr,
                    dataCount, data, password) == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * block write Tag data，then return the result of writing
     *
     * @return true：success；false：failure
     */
    public boolean blockWriteData(String accessPwd, int memBank,
                                  int offset, int dataCount, String data, int type,
                                  int length, int startAdr, String password) {
        // The nine values go to blockWriteData in declaration order; success means the code was
        // exactly 0.
        LogUtils.d(TAG, "blockWriteData");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {

            return (iIxraRelSdkInterface.blockWriteData(accessPwd, memBank, offset,
                    dataCount, data, type, length, startAdr, password) == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * erase Tag data,then return result
     *
     * @return true：success；false：failure
     */
    public boolean eraseData(String accessPwd, int memBank, int offset, int dataCount) {
        // The four-argument form calls eraseData; the eight-argument overload calls
        // eraseSpecifiedData.
        LogUtils.d(TAG, "eraseData");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {
            return (iIxraRelSdkInterface.eraseData(accessPwd, memBank, offset, dataCount) == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * erase specified Tag data,then return result
     *
     * @return true：success；false：failure
     */
    public boolean eraseData(String specifiedaccessPwd, int memBank,
                             int offset, int dataCount, String password, int type,
                             int length, int startAdr) {
        // Arguments reach eraseSpecifiedData in declaration order.
        LogUtils.d(TAG, "eraseData");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {
            return (iIxraRelSdkInterface.eraseSpecifiedData(specifiedaccessPwd, memBank,
                    offset, dataCount, password, type, length, startAdr) == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * set filter
     *
     * @return true：success；false：failure
     */
    public boolean setFilter(int filterENum, int filterTid, int tidMatchType, String data) {
        // The four values are passed unchanged to the service's setFilter.
        LogUtils.d(TAG, "setFilter");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {
            return (iIxraRelSdkInterface.setFilter(filterENum, filterTid, tidMatchType, data) == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * kill the rfid
     *
     * @param killpassWord password
     * @return true：success；false：failure
     */
    public boolean killTag(String killpassWord) {
        // The one-argument form calls killTag; the five-argument overload calls killSpecifiedTag.
        LogUtils.d(TAG, "killTag");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {
            return (iIxraRelSdkInterface.killTag(killpassWord) == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * kill a specified rfid
     *
     * @return true：success；false：failure
     */
    public boolean killTag(String accessPwd, int memBank,
                           int length, int startAdr, String password) {
        // Arguments reach killSpecifiedTag in declaration order.
        LogUtils.d(TAG, "killTag");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {
            return (iIxraRelSdkInterface.killSpecifiedTag(accessPwd, memBank, length,
                    startAdr, password) == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;

    }


    /**
     * setProtocol
     *
     * @param protocol protocol
     * @return true: Success；false:Failure
     */
    public boolean setProtocol(int protocol) {
        // True only when the service answers 0 for the given protocol value.
        LogUtils.d(TAG, "setProtocol");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {
            return (iIxraRelSdkInterface.setProtocol(protocol) == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * getProtocol
     *
     * @return protocol flag
     */
    public int getProtocol() {
        // Returns the service's flag unchanged; -1 covers a missing binding and a RemoteException.
        LogUtils.d(TAG, "getProtocol");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return ERR;
        }
        try {
            return iIxraRelSdkInterface.getProtocol();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ERR;
    }

    /**
     * set Frequency hopping
     *
     * @param freHop frequency hopping value
     * @return true：success , false：failure
     */
    public boolean setFreHop(float freHop) {
        // The float is passed as is; success means the service's code was exactly 0.
        LogUtils.d(TAG, "setFreHop");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {
            return (iIxraRelSdkInterface.setFreHop(freHop) == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;

    }


    /**
     * set the RF link
     *
     * @param rfLink rfLink
     * @return true：success；false：failure
     */
    public boolean setRFLink(int rfLink) {
        // True only when the service's code for the given link value is exactly 0.
        LogUtils.d(TAG, "setRFLink");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {
            return (iIxraRelSdkInterface.setRFLink(rfLink) == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * get the RF link
     *
     * @return RF link; -1: error
     */
    public int getRFLink() {
        // The service's value passes through; -1 covers a missing binding and a RemoteException.
        LogUtils.d(TAG, "getRFLink");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return ERR;
        }
        try {
            return iIxraRelSdkInterface.getRFLink();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ERR;
    }



    /**
     * set FastID
     *
     * @param enable true：opened；false：closed
     * @return true：success；false：failure
     */
    public boolean setFastID(boolean enable) {
        // The flag is passed as is; success means the service answered 0.
        LogUtils.d(TAG, "setFastID");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {
            return (iIxraRelSdkInterface.setFastID(enable) == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Set the Tag Focus
     *
     * @param enable true：opened；false：closed
     * @return true：success；false：failure
     */
    public boolean setTagFocus(boolean enable) {
        // Same mapping as setFastID: the flag is sent as is, and true needs a code of exactly 0.
        LogUtils.d(TAG, "setTagFocus");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {
            return (iIxraRelSdkInterface.setTagFocus(enable) == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }




    /**
     * setEPCMode
     *
     * @return true：success；false：failure
     */
    public boolean setEPCMode() {
        // Takes no arguments; true only when the service answers 0.
        LogUtils.d(TAG, "setEPCMode");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {
            return (iIxraRelSdkInterface.setEPCMode() == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * setEPCAndTIDMode
     *
     * @return true：success；false：failure
     */
    public boolean setEPCAndTIDMode() {
        // Takes no arguments; true only when the service answers 0.
        LogUtils.d(TAG, "setEPCAndTIDMode");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {
            return (iIxraRelSdkInterface.setEPCAndTIDMode() == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * setEPCAndTIDUserMode
     *
     * @return true：success；false：failure
     */
    public boolean setEPCAndTIDUserMode(int offset, int dataCount) {
        // offset and dataCount are passed unchanged to the service.
        LogUtils.d(TAG, "setEPCAndTIDUserMode");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {
            return (iIxraRelSdkInterface.setEPCAndTIDUserMode(offset, dataCount) == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * getEPCAndTIDUserMode
     *
     * @return result
     */
    public byte[] getEPCAndTIDUserMode() {
        // Returns the service's byte array as is; null covers a missing binding and a
        // RemoteException.
        LogUtils.d(TAG, "getEPCAndTIDUserMode");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return null;
        }
        try {
            return iIxraRelSdkInterface.getEPCAndTIDUserMode();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * setEPCAndTIDUserModeEx
     *
     * @return true：success；false：failure
     */
    public boolean setEPCAndTIDUserModeEx(int enableEPCMatch, int epcLen,
                                          int accessWrod, int dataCount, int tidLen) {
        // The five values reach setEPCAndTIDUserModeEx in declaration order.
        LogUtils.d(TAG, "setEPCAndTIDUserModeEx");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {
            return (iIxraRelSdkInterface.setEPCAndTIDUserModeEx(enableEPCMatch, epcLen,
                    accessWrod, dataCount, tidLen) == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * getEPCAndTIDUserModeEx
     * <p> the settings are written into the given arrays
     *
     * @return result of the service; -1: error
     */
    public int getEPCAndTIDUserModeEx(int[] isEPCMatch, int[] epcLen, int[] userStart,
                                      int[] userLen) {
        // The four arrays are handed to the service; the int result is its code, or -1 when
        // unbound or on a RemoteException.
        LogUtils.d(TAG, "getEPCAndTIDUserModeEx");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return ERR;
        }
        try {
            return iIxraRelSdkInterface.getEPCAndTIDUserModeEx(isEPCMatch,
                    epcLen, userStart, userLen);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ERR;
    }

    /**
     * get RFID Temperature
     *
     * @return -1: ERROR; Temperature value: Success
     */
    public int getTemperature() {
        // Negative values are not filtered here, so a service result of -1 reads the same as the
        // local error value.
        LogUtils.d(TAG, "getTemperature");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return ERR;
        }
        try {
            return iIxraRelSdkInterface.getTemperature();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ERR;
    }


    /**
     * uhfBlockPermalock
     *
     * @return true：success；false：failure
     */
    public boolean uhfBlockPermalock(String accessPwd, int memBank, int dataCount,
                                     int offset, String password, int type, int length, int startAdr, int range,
                                     byte[] aucMask) {
        // All ten values, including the aucMask byte array, are passed to the service in
        // declaration order.
        LogUtils.d(TAG, "uhfBlockPermalock");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {
            return (iIxraRelSdkInterface.uhfBlockPermalock(accessPwd, memBank, dataCount,
                    offset, password, type, length, startAdr, range, aucMask) == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * setGen2
     *
     * @return true：success；false：failure
     */
    public boolean setGen2(int target, int action, int t, int q, int startQ, int minQ, int maxQ, int dr,
                           int coding, int p, int sel, int session, int g, int linkFrequency) {
        // The fourteen ints reach setGen2 in declaration order, so changing one parameter's
        // position changes what the service receives.
        LogUtils.d(TAG, "setGen2");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {
            return (iIxraRelSdkInterface.setGen2(target, action, t, q, startQ, minQ, maxQ, dr,
                    coding, p, sel, session, g, linkFrequency) == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * getGen2
     *
     * @return Gen2 settings; null: error
     */
    public char[] getGen2() {
        // Returns the service's char array unchanged; null covers a missing binding and a
        // RemoteException.
        LogUtils.d(TAG, "getGen2");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return null;
        }
        try {
            return iIxraRelSdkInterface.getGen2();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * setPwm
     *
     * @param high_level period of high level
     * @param low_level  period of low level
     * @return true：success；false：failure
     */
    public boolean setPwm(int high_level, int low_level) {
        // Both levels are passed unchanged; true needs a service code of exactly 0.
        LogUtils.d(TAG, "setPwm");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {
            return (iIxraRelSdkInterface.setPwm(high_level, low_level) == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * getPwm
     *
     * @return PWM settings; null: error
     */
    public int[] getPwm() {
        // Returns the service's int array as is; null covers a missing binding and a
        // RemoteException.
        LogUtils.d(TAG, "getPwm");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return null;
        }
        try {
            return iIxraRelSdkInterface.getPwm();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * setQTPara
     *
     * @param enable    true：opened；false：closed
     * @return true：success；false：failure
     */
    public boolean setQTPara(boolean enable) {
        // The flag goes to setQTPara unchanged; true only when the service answers 0.
        LogUtils.d(TAG, "setQTPara");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {
            return (iIxraRelSdkInterface.setQTPara(enable) == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * getQTPara
     *
     * @return QT parameters; null: error
     */
    public int[] getQTPara() {
        // Returns the service's int array as is; null means unbound or failed.
        LogUtils.d(TAG, "getQTPara");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return null;
        }
        try {
            return iIxraRelSdkInterface.getQTPara();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * setCW
     *
     * @param openFlag CW flag
     * @return true：success；false：failure
     */
    public boolean setCW(int openFlag) {
        // openFlag is an int, not a boolean, and is passed unchanged.
        LogUtils.d(TAG, "setCW");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {
            return (iIxraRelSdkInterface.setCW(openFlag) == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * getCW
     *
     * @return -1: Failure; CW status code
     */
    public int getCW() {
        // The service's status code passes through; -1 covers a missing binding and a
        // RemoteException.
        LogUtils.d(TAG, "getCW");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return ERR;
        }
        try {
            return (iIxraRelSdkInterface.getCW());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ERR;
    }

    /**
     * uhfJump2BootSTM32
     *
     * @return true：success；false：failure
     */
    public boolean uhfJump2BootSTM32() {
        // This class keeps no update state and checks no order among the jump, start, updating and
        // stop calls.
        LogUtils.d(TAG, "uhfJump2BootSTM32");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {
            return (iIxraRelSdkInterface.uhfJump2BootSTM32() == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * uhfJump2Boot
     *
     * @return true：success；false：failure
     */
    public boolean uhfJump2Boot() {
        // Same mapping as uhfJump2BootSTM32: true only for a service code of exactly 0.
        LogUtils.d(TAG, "uhfJump2Boot");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {
            return (iIxraRelSdkInterface.uhfJump2Boot() == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * uhfStartUpdate
     *
     * @return true：success；false：failure
     */
    public boolean uhfStartUpdate() {
        // true only when the service answers 0; it starts nothing locally.
        LogUtils.d(TAG, "uhfStartUpdate");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {
            return (iIxraRelSdkInterface.uhfStartUpdate() == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * uhfUpdating
     *
     * @return true：success；false：failure
     */
    public boolean uhfUpdating(byte[] bytes) {
        // Each call passes one byte array to the service; nothing here splits, counts or buffers
        // the data.
        LogUtils.d(TAG, "uhfUpdating");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {
            return (iIxraRelSdkInterface.uhfUpdating(bytes) == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * uhfStopUpdate
     *
     * @return true: success; false: failure
     */
    public boolean uhfStopUpdate() {
        // true only when the service answers 0.
        LogUtils.d(TAG, "uhfStopUpdate");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {
            return (iIxraRelSdkInterface.uhfStopUpdate() == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * setConnectionStatusCallback
     *
     * @param callback ConnectionStatusCallback
     */
    public void setConnectionStatusCallback(ConnectionStatusCallback callback) {
        // Registers a new stub around the given listener on each call, so it needs the binding;
        // while unbound the listener is dropped with a log line.
        LogUtils.d(TAG, "setConnectionStatusCallback");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return;
        }
        try {
            iIxraRelSdkInterface.setConnectionStatusCallback(new IConnectionStatusCallback.Stub() {
                @Override
                public void getStatus(int status, Intent intent) throws RemoteException {
                    LogUtils.d(TAG, "getStatus");
                    // As in connect, device is null when the Intent has no "device" extra.
                    BluetoothDevice device = intent.getParcelableExtra("device");
                    // Same mapping as connect: 0 is CONNECTED, 1 is DISCONNECTED, anything else is
                    // CONNECTING.
                    if (status == 0) {
                        callback.getStatus(ConnectionStatus.CONNECTED, device);
                    } else if (status == 1) {
                        callback.getStatus(ConnectionStatus.DISCONNECTED, device);
                    } else {
                        callback.getStatus(ConnectionStatus.CONNECTING, device);
                    }
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * getAllTagTotalFromFlash
     *
     * @return number of tags in flash; -1: error
     */
    public int getAllTagTotalFromFlash() {
        // The count comes from the service; -1 covers a missing binding and a RemoteException.
        LogUtils.d(TAG, "getAllTagTotalFromFlash");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return ERR;
        }
        try {
            return iIxraRelSdkInterface.getAllTagTotalFromFlash();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ERR;
    }

    /**
     * deleteAllTagToFlash
     * <p> delete all tag data in flash
     *
     * @return true：success；false：failure
     */
    public boolean deleteAllTagToFlash() {
        // true only when the service answers 0.
        LogUtils.d(TAG, "deleteAllTagToFlash");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {
            return (iIxraRelSdkInterface.deleteAllTagToFlash() == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * getTagDataFromFlash
     * <p> Call this method to get all the tag data in flash
     *
     * @return tag data; null: error
     */
    public List<UHFTAGInfo> getTagDataFromFlash() {
        // Returns the service's list as is; null means unbound or failed.
        LogUtils.d(TAG, "getTagDataFromFlash");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return null;
        }
        try {
            return iIxraRelSdkInterface.getTagDataFromFlash();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * setReaderAwaitSleepTime
     *
     * @param sleeptime sleep time
     * @return true: success; false: failure
     */
    public boolean setReaderAwaitSleepTime(int sleeptime) {
        // The sleep time is passed unchanged; true needs a code of exactly 0.
        LogUtils.d(TAG, "setReaderAwaitSleepTime");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {
            return (iIxraRelSdkInterface.setReaderAwaitSleepTime(sleeptime) == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * getReaderAwaitSleepTime
     *
     * @return sleep time
     */
    public int getReaderAwaitSleepTime() {
        // The service's value passes through; -1 means unbound or failed.
        LogUtils.d(TAG, "getReaderAwaitSleepTime");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return ERR;
        }
        try {
            return iIxraRelSdkInterface.getReaderAwaitSleepTime();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ERR;
    }

    /**
     * isWorking
     *
     * @return true: Working; false: not Working
     */
    public boolean isWorking() {
        // Uses the same comparison as the other wrappers: the reader counts as working exactly
        // when the service returns 0, and any other code, a missing binding or a RemoteException
        // reads as not working.
        LogUtils.d(TAG, "isWorking");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {
            return (iIxraRelSdkInterface.isWorking() == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Start location tag
     *
     * @param tagStr     EPC
     * @param filterType filterType
     * @param length     length
     * @param callback   callback
     * @return true:success；false: failure
     */
    public boolean startLocation(String tagStr, int filterType, int length, final UHFLocationCallback callback) {
        // callback is called without a null check whenever a value arrives.
        LogUtils.d(TAG, "startLocation");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {
            // The boolean reflects only the registration call's code; location values arrive later
            // through the stub until stopLocation.
            return (iIxraRelSdkInterface.startLocation(tagStr, filterType, length, new IUHFLocationCallback.Stub() {

                        @Override
                        public void getLocationValue(int value) throws RemoteException {
                            callback.getLocationValue(value);
                        }
                    }
                ) == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Stop location tag
     *
     * @return true:success；false: failure
     */
    public boolean stopLocation() {
        // true only when the service answers 0.
        LogUtils.d(TAG, "stopLocation");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {
            return (iIxraRelSdkInterface.stopLocation() == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }



    /**
     * setInventoryCallback
     *
     * @return true:success；false: failure
     */
    public boolean setInventoryCallback(final UHFInventoryCallback callback) {
        // Registers a new stub around the listener on each call; the listener is called without a
        // null check.
        LogUtils.d(TAG, "setInventoryCallback");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {
            iIxraRelSdkInterface.setInventoryCallback(new IUHFInventoryCallback.Stub() {
                @Override
                public void callback(UHFTAGInfo uhftagInfo) throws RemoteException {
                    callback.callback(uhftagInfo);
                }
            });
            // Returns true whenever the remote call returned without an exception, since this call
            // has no code to compare with SUCCESS.
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * scanBarcode
     *
     * @return barcode
     */
    public String scanBarcode() {
        // null covers a missing binding and a RemoteException as well as any null barcode from the
        // service.
        LogUtils.d(TAG, "scanBarcode");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return null;
        }
        try {
            return iIxraRelSdkInterface.scanBarcode();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * scanBarcodeToBytes
     *
     * @return barcode
     */
    public byte[] scanBarcodeToBytes() {
        // Same null meanings as scanBarcode, with the barcode returned as bytes.
        LogUtils.d(TAG, "scanBarcodeToBytes");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return null;
        }
        try {
            return iIxraRelSdkInterface.scanBarcodeToBytes();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * setRemoteBluetoothName
     *
     * @return true:success；false: failure
     */
    public boolean setRemoteBluetoothName(String name) {
        // The name is passed unchanged; true only when the service answers 0.
        LogUtils.d(TAG, "setRemoteBluetoothName");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {
            return (iIxraRelSdkInterface.setRemoteBluetoothName(name) == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * openLed
     *
     * @return true:success；false: failure
     */
    public boolean openLed() {
        // true only when the service answers 0.
        LogUtils.d(TAG, "openLed");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {
            return (iIxraRelSdkInterface.openLed() == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * closeLed
     *
     * @return true:success；false: failure
     */
    public boolean closeLed() {
        // true only when the service answers 0.
        LogUtils.d(TAG, "closeLed");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {
            return (iIxraRelSdkInterface.closeLed() == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * blinkOfLed
     *
     * @return true:success；false: failure
     */
    public boolean blinkOfLed(int led_on_time, int led_close_time,
                              int led_blink_times) {
        // The three timing values are passed unchanged; true needs a code of exactly 0.
        LogUtils.d(TAG, "blinkOfLed");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {
            return (iIxraRelSdkInterface.blinkOfLed(led_on_time, led_close_time,
                    led_blink_times) == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * setBeep
     *
     * @return true:success；false: failure
     */
    public boolean setBeep(boolean open) {
        // The flag is passed as is; true only when the service answers 0.
        LogUtils.d(TAG, "setBeep");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {
            return (iIxraRelSdkInterface.setBeep(open) == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * triggerBeep
     *
     * @param duration beep duration
     * @return true: success; false: failure
     */
    public boolean triggerBeep(int duration) {
        // The duration is passed unchanged; true only when the service answers 0.
        LogUtils.d(TAG, "triggerBeep");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return false;
        }
        try {

            return (iIxraRelSdkInterface.triggerBeep(duration) == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * getBattery
     *
     * @return battery; -1: error
     */
    public int getBattery() {
        // The service's value passes through; -1 means unbound or failed.
        LogUtils.d(TAG, "getBattery");
        if (iIxraRelSdkInterface == null) {
            LogUtils.e(TAG, "iIxraRelSdkInterface == null");
            return ERR;
        }
        try {
            return iIxraRelSdkInterface.getBattery();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ERR;
    }

    /**
     * Read the Tag's TID
     *
     * @param tids List of tags IDs
     * @return true: success; false: failure, service not bound or tids is null
     */
    public boolean readTagTids(List<String> tids) {
        // The binding is checked before the list, so an unbound call with a null list also gets
        // false without reaching the null check.
        if (iIxraRelSdkInterface == null) {
            return false;
        }
        // A null list returns false before any remote call.
        if (tids == null) {
            return false;
        }
        try {
            return (iIxraRelSdkInterface.readTagTids(tids) == SUCCESS) ? true : false;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Read tag data; each result is added to tags as a map from TID to data
     *
     * @param memBank   The memory bank
     * @param offset    The starting address of the memory bank
     * @param dataCount The length of the data to read
     * @param accessPwd The password of the tags
     * @param tags      receives the read tags
     * @return Success 0
     *
     *         -2: service not bound
     *         -3: tags is null
     *         -1: Failure
     */
    public int readTags(int memBank, int offset, int dataCount,
                        String accessPwd, List<Map<String, String>> tags) {
        // Checked before tags, so an unbound call with a null list returns -2, not -3.
        if (iIxraRelSdkInterface == null) {
            return SDK_NOT_INIT;
        }

        if (tags == null) {
            return SDK_PARAM_ERROR;
        }
        try {

            // The service returns TagInfo objects; they are turned into maps below.
            List<TagInfo> tagInfoList = iIxraRelSdkInterface.readTags(memBank, offset, dataCount, accessPwd);
            // A null list from the service returns ERR and leaves tags unchanged.
            if (tagInfoList == null) {
                return ERR;
            }
            // Each TagInfo becomes its own single-entry map keyed by TID, appended after whatever
            // tags already held. For example, two results with TIDs A and B add two maps, {A=data}
            // and {B=data}; a repeated TID gives a second map instead of overwriting the first.
            for (int i = 0; i < tagInfoList.size(); i++) {
                Map<String, String> m = new HashMap<>();
                m.put(tagInfoList.get(i).getTid(), tagInfoList.get(i).getData());
                tags.add(m);
            }
            // An empty result list still returns SUCCESS and adds nothing.
            return SUCCESS;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ERR;

    }

    /**
     * Write data into tags.
     *
     * @param memBank   The memory bank
     * @param offset    The starting address of the memory bank
     * @param dataCount The length of the data to write
     * @param accessPwd The password of the tags
     * @param data      data need to write
     * @return result of the service
     *
     *         -2: service not bound
     *         -1: Failure
     */
    public int writeTag(int memBank, int offset, int dataCount,
                        String accessPwd, String data) {
        // Returns the service's code unchanged; locally -2 means unbound and -1 a RemoteException.
        if (iIxraRelSdkInterface == null) {
            return SDK_NOT_INIT;
        }
        try {
            return iIxraRelSdkInterface.writeTag(memBank, offset, dataCount,
                    accessPwd, data);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ERR;

    }

    /**
     * Set RFID Power
     *
     * @param power power
     * @return SDK_NOT_INIT:SDK not connect;ERR:failure;otherwise result of the service
     */
    public int setPower(int power) {
        // Returns the service's code as is; unlike getPower, it logs nothing.
        if (iIxraRelSdkInterface == null) {
            return SDK_NOT_INIT;
        }
        try {
            return iIxraRelSdkInterface.setPower(power);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ERR;
    }

    /**
     * Get RFID Power
     *
     * @return SDK_NOT_INIT:SDK not connect;ERR:failure;otherwise the power
     */
    public int getPower() {
        // Returns the power unchanged; -2 means unbound and -1 a RemoteException, so a negative
        // service value looks like these local codes.
        LogUtils.d(TAG, "getPower");
        if (iIxraRelSdkInterface == null) {
            return SDK_NOT_INIT;
        }
        try {
            return iIxraRelSdkInterface.getPower();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ERR;
    }

    /**
     * get current rfid power
     * @param powerHashMap powerHashMap
     * @return SDK not connect：-2  param error：-3  get failure：-1 success：0
     */
    public int getPower(Map<String, Integer> powerHashMap) {
        // The binding is checked first, so an unbound call with a null map returns -2, not -3.
        if (iIxraRelSdkInterface == null) {
            return SDK_NOT_INIT;
        }
        if (powerHashMap == null) {
            return SDK_PARAM_ERROR;
        }
        try {
            // Any negative value is treated as failure. A reading of 30 stores "power"=30 and
            // returns 0, while -5 stores "power"=-1 and returns ERR.
            int power = iIxraRelSdkInterface.getPower();
            if (power < 0) {
                powerHashMap.put("power", -1);
                return ERR;
            }
            // Overwrites any earlier "power" entry and leaves the map's other keys untouched.
            powerHashMap.put("power", power);
            return SUCCESS;
        } catch (RemoteException e) {
            // On a RemoteException the map is left as it was, so a stale "power" value from an
            // earlier call may remain.
            e.printStackTrace();
        }
        return ERR;
    }

}
