package com.lenovo.leos.pay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the AIDL interface of the device's Lenovo pay service (package
 * com.lenovo.leos.payment, not on this device, so it is never bound).
 */
public interface IPayService extends IInterface {

    void pay(String args, IPayObserver observer) throws RemoteException;

    abstract class Stub extends Binder implements IPayService {
        /** The service's interface on a binder; only a local one can be had here. */
        public static IPayService asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(IPayService.class.getName());
            return local instanceof IPayService ? (IPayService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
