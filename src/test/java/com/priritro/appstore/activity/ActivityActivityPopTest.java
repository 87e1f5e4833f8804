/*
 * Checks the promotion popup that the v2 home opens for the LeTV dldj app. Preferences and a
 * session are stored first, then the home is started with the end-time extra. The popup on top
 * must carry the LeTV button picture and the popup video. Pressing centre must finish the popup
 * and open PaymentOneQRActivity with the ad order source, the ad entity and the dldj apk type.
 */
package com.priritro.appstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.priritro.payment.activity.PaymentOneQRActivity;
import com.priritro.payment.manager.preference.PreferenceHelper;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class ActivityActivityPopTest {

    private final Host host = new Host();

    @Test
    public void opensOnTheHomeWhenTheEndDateIsNearAndItsButtonOpensPayment() {
        // The home reads apk type, channel and package name from preferences, so they must be
        // stored before it starts.
        PreferenceHelper.put(host.context, "apk_type", "dldj");
        PreferenceHelper.put(host.context, "channel_type", "LeTV");
        PreferenceHelper.put(host.context, "packageName", "com.priritro.tv.dldj");
        host.session("LeTV", "dldj");
        // The pEndTime extra set to true is what makes the home open the popup here.
        host.start(new Intent(host.context, Home_v2_Activity.class).putExtra("", true).putExtra("pEndTime", true));

        ActivityActivityPop pop = (ActivityActivityPop) host.top();
        assertTrue(pop.getIntent().getStringExtra("btnPic").contains("button01_letv.png"));
        assertTrue(pop.getIntent().getStringExtra("adVieo").endsWith("ad_pop.mp4"));

        // Centre presses the popup's button, the one whose picture was checked above.
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);

        assertTrue(pop.isFinishing());
        assertTrue(host.top() instanceof PaymentOneQRActivity);
        Intent payment = host.top().getIntent();
        assertEquals("dialogAD", payment.getStringExtra("orderFrom"));
        assertEquals("dialogADID", payment.getStringExtra("entityId"));
        assertEquals("dldj", payment.getStringExtra("apkType"));
    }
}
