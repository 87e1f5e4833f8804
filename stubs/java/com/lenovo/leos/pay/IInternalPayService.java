package com.lenovo.leos.pay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the AIDL interface of the device's internal Lenovo pay service (package
 * com.lenovo.leos.payment, not on this device, so it is never bound).
 */
public interface IInternalPayService extends IInterface {

    abstract class Stub extends Binder implements IInternalPayService {
        public static IInternalPayService asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(IInternalPayService.class.getName());
            return local instanceof IInternalPayService ? (IInternalPayService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
