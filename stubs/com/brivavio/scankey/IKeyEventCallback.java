// Stand-in for the scan-key service's callback interface (an AIDL interface on the device): key down and key up
// events, by key code. Stub is the base class a client subclasses.
package com.brivavio.scankey;

import android.os.RemoteException;

public interface IKeyEventCallback {
    void onKeyDown(int keyCode) throws RemoteException;

    void onKeyUp(int keyCode) throws RemoteException;

    abstract class Stub implements IKeyEventCallback {
    }
}
