package com.lanvezo.ott.pay.apppay;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.lanvezo.ott.pay.apppay.core.PayConfig;
import com.lanvezo.ott.pay.apppay.core.PayReporter;
import com.lanvezo.ott.pay.apppay.core.d;

/**
 * 应用支付入口。A payment needs a signed-in user of the device's user service; without one no
 * payment starts (null): the report server hears a failed payment, and the listener's bs() the
 * reason.
 */
public class a_2 {

    /** Listener the payment screens implement. */
    public interface a {
        void bs(String message);

        void ej();

        void ek();
    }

    private final Context context;

    private a_2(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Manager for the context. */
    public static a_2 aq(Context context) {
        return new a_2(context);
    }

    /** Start a payment (price in fen); returns the payment handle, or null when none was started. */
    public d a(String orderCode, String priceFen, String productName, String extra, a listener) {
        PayConfig.loadConfig(context);
        String appName = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        String versionName = "";
        String versionCode = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = String.valueOf(info.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String userId = PayConfig.getAccountId(context);
        String userGroup = PayConfig.getUserGroup(context);
        PayReporter.reportPayStart(context, appName, context.getPackageName(), versionName, versionCode,
                userId, userGroup);
        if (!PayConfig.isAccountReady(context)) {
            PayConfig.log("no signed-in user: payment of " + orderCode + " not started");
            PayReporter.reportPayComplete(context, appName, context.getPackageName(), versionName, versionCode,
                    userId, userGroup, priceFen, productName, extra, PayConfig.FAILED_STATUS, "");
            listener.bs("用户未登录");
            return null;
        }
        PayConfig.setCurrentPayUrl(PayConfig.getPayGatewayUrl(context) + "?" + PayConfig.ORDER_ID + "=" + orderCode
                + "&" + PayConfig.PAYMENT_FEE + "=" + priceFen);
        return new d(context, appName, versionName, versionCode, priceFen, productName, extra);
    }
}
