/*
 * Keeps the order numbers made on this device as one comma-joined string in private preferences.
 * getOrderIds splits the string back into a list. addOrderId puts the new id at the front and
 * writes the whole list back.
 */
package com.ixvevio.pay.record;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The ids of the orders made on this device, newest first, kept in the SDK's preferences.
 */
public class OrderManager {

    private static final String PREFS = "ixvevio_pay_orders";
    private static final String KEY_IDS = "order_ids";
    private static OrderManager instance;

    private Context context;

    public static synchronized OrderManager getInstance(Context context) {
        if (instance == null) {
            instance = new OrderManager();
        }
        // The application context replaces the stored one on every call, so the singleton never
        // holds on to an activity.
        instance.context = context.getApplicationContext();
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public List<String> getOrderIds() {
        String ids = prefs().getString(KEY_IDS, "");
        // An empty string means no orders yet; without this check, splitting it would give a list
        // holding one empty id.
        return TextUtils.isEmpty(ids) ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(ids.split(",")));
    }

    public void addOrderId(String orderId) {
        List<String> ids = getOrderIds();
        ids.add(0, orderId);
        prefs().edit().putString(KEY_IDS, TextUtils.join(",", ids)).apply();
    }
}
