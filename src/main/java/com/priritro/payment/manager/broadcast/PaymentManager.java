/*
 * Wraps LocalBroadcastManager in one shared instance, so screens send and receive intents only
 * inside the app's process. A receiver keeps getting matching intents until unregisterReceiver is
 * given the same receiver object.
 */
package com.priritro.payment.manager.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The app's own broadcast bus, for messages between its screens (payment results, focus).
 */
public class PaymentManager {

    private static final PaymentManager INSTANCE = new PaymentManager();

    public static PaymentManager getInstance() {
        return INSTANCE;
    }

    public void sendBroadcast(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void registerReceiver(Context context, BroadcastReceiver receiver, String action) {
        // Each call matches one action; registering the same receiver again with another action
        // adds a second filter rather than replacing the first.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
    }

    public void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
