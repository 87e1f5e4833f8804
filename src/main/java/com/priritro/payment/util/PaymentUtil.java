package com.priritro.payment.util;

import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;

/**
 * Device and channel facts the payment and user screens send to the server.
 */
public class PaymentUtil {

    /**
     * The app's own payment (and channel) is on for a TV; on other devices the carrier's payment
     * screens take its place.
     */
    public static boolean isPaymentEnabled(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
                == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * The device's unique id, the same for every call on one device.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The pay channel code the Dangbei cashier takes: the app's channel name. */
    public static String getPayChannel(String channelType) {
        return channelType;
    }
}
