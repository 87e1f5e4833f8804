package com.lenovo.leos.payclient;

import android.content.Context;
import android.os.RemoteException;

import com.lenovo.leos.pay.IPayObserver;

/**
 * Stand-in for the LeOS pay client's order tasks, which hand orders to the device's Lenovo pay
 * service (not on this device): every order answers SCU-0002, the result for no pay service.
 */
class PayTask {

    static void createOrder(Context context, String args, IPayObserver observer) throws RemoteException {
        observer.payResult("SCU-0002");
    }

    static void verifyPay(Context context, String args, IPayObserver observer) throws RemoteException {
        observer.payResult("SCU-0002");
    }
}
