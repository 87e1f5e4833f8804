/*
 * Acts as a launch screen that sets things up and hands off at once. On creation it reads the
 * launch extras and takes the apk type and free flag from ChannelConfig.buildLaunchParams. It
 * takes the channel name from that same map when PaymentUtil.isPaymentEnabled is true and from
 * O0000o00.O00oOOOO otherwise, the same choice AppApplication makes. It passes that channel to the
 * Umeng calls, then starts the appstore MainActivity with all these values as extras and finishes
 * itself.
 */
package com.priritro.tv.dldj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.O00000o.O000000o.O000000o.O0000o00;
import com.priritro.app.manager.SessionStore;
import com.priritro.payment.util.PaymentUtil;
import com.priritro.tv.dldj.R;
import com.priritro.tv.dldj.config.ChannelConfig;
import com.umeng.O000000o.O00000o0_2;
import com.umeng.socialize.O000000o_2;
import com.umeng.socialize.O00000Oo_2;
import com.umeng.socialize.O0000Oo0_2;

import java.util.Map;

public class MainActivity extends Activity {
    private String channelType;
    private String apkType;
    /**
     * Defaults to homeAct, and onCreate puts that default back when the extra is missing or empty,
     * so the forwarded fromType is never null or empty.
     */
    private String fromType = "homeAct";
    private String entityId = "";
    private String videoId = "";
    private String gradeId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new SessionStore(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        fromType = getIntent().getStringExtra("fromType");
        if(TextUtils.isEmpty(fromType)){
            fromType = "homeAct";
        }
        // These three get no default: getStringExtra returns null for an absent extra, so the
        // initial empty strings are replaced and null is forwarded as is.
        entityId = getIntent().getStringExtra("entityId");
        videoId = getIntent().getStringExtra("videoId");
        gradeId = getIntent().getStringExtra("gradeId");

        Map<String, Object> pars = ChannelConfig.buildLaunchParams();
        if (PaymentUtil.isPaymentEnabled(this)){
            // The toString call cannot meet a null here, since buildLaunchParams always puts the
            // channel key; with the current config it yields LeTV.
            channelType =  pars.get("channel").toString();
        } else {
            channelType = O0000o00.O00oOOOO(this);
        }
        apkType = pars.get("apkType").toString();

        O00000o0_2.O000000o(new O00000o0_2.O00000Oo(getApplication(), ChannelConfig.umengAppKey, channelType, O00000o0_2.O000000o.E_UM_ANALYTICS_OEM));
        O00000Oo_2.O00Oo0o("", "");
        O00000Oo_2.O00Oo0("", "");
        O000000o_2.DEBUG = true;
        O0000Oo0_2.O0oOo0O(this);

        Intent intent = new Intent(getApplication(), com.priritro.appstore.activity.MainActivity.class);
        intent.putExtra("channelType",channelType);
        intent.putExtra("apkType",apkType);
        // With the current config this is freeFlags[1], so false is forwarded.
        intent.putExtra("isFree",(Boolean)pars.get("isFree"));
        intent.putExtra("packageName",getPackageName());
        intent.putExtra("fromType",fromType);
        intent.putExtra("entityId",entityId);
        intent.putExtra("videoId",videoId);
        intent.putExtra("gradeId",gradeId);
        startActivity(intent);
        // Finishing right after the start keeps this activity from staying under the appstore
        // screen, so Back does not return to it.
        finish();
    }
}
