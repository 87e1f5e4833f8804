/*
 * Runs process-wide setup before any activity starts. It picks the channel name the same way
 * MainActivity does and starts the LeIntermodalSdk with the ChannelConfig keys when that channel
 * contains LeTV. Only when payment is disabled does it pass the Umeng key, channel and a device
 * type to O00000Oo_2.O000000o.
 */
package com.priritro.tv.dldj.service;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.O00000o.O000000o.O000000o.O0000o00;
import com.letv.tvos.intermodal.LeIntermodalSdk;
import com.priritro.appstore.utils.DeviceUtils;
import com.priritro.payment.util.PaymentUtil;
import com.priritro.tv.dldj.config.ChannelConfig;
import com.umeng.O00000Oo.O00000Oo_2;
import com.umeng.socialize.O000000o_2;

import java.util.Map;

public class AppApplication  extends Application {
    private String channelType;

    @Override
    public void onCreate() {
        super.onCreate();
        boolean isPayment = PaymentUtil.isPaymentEnabled(this);
        if (!isPayment){
            channelType = O0000o00.O00oOOOO(this);
        } else {
            Map<String, Object> pars = ChannelConfig.buildLaunchParams();
            channelType = pars.get("channel").toString();
        }
        // Needs channelType to be non-null; with payment enabled it is LeTV from ChannelConfig, so
        // the SDK is always initialized on that path.
        if (channelType.contains("LeTV")) {
            LeIntermodalSdk.setDebug(false);
            LeIntermodalSdk.init(this, ChannelConfig.leAppId, ChannelConfig.leAppKey, ChannelConfig.leAppSecret);
        }
        O00000Oo_2.setLogEnabled(true);
        // 2 when DeviceUtils.isTablet reports a tablet, otherwise 1.
        final int appType = DeviceUtils.isTablet(this)?2:1;
        if (!isPayment)
            O00000Oo_2.O000000o(this, ChannelConfig.umengAppKey, channelType, appType, null);
        O000000o_2.DEBUG = true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here because attachBaseContext comes before onCreate, so classes
        // in secondary dex files are loadable by the time onCreate uses them.
        MultiDex.install(base);
    }
}
