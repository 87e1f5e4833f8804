package com.lenovo.leos.pay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the AIDL interface of the device's Lenovo pay service (package
 * com.lenovo.leos.payment, not on this device): the result of a payment, e.g. "SCU-0002".
 */
public interface IPayObserver extends IInterface {

    void payResult(String result) throws RemoteException;

    abstract class Stub extends Binder implements IPayObserver {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
