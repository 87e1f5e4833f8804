/*
 * Checks, through the app's launch intent, that the once-a-day promotional prompt appears when the
 * stored last-shown date is yesterday. It also checks that the prompt's focused button opens the
 * payment screen with the app's apk, channel and origin extras, and that a second launch on the
 * same day does not start the prompt again. prompts() looks at every intent started during the
 * test, so it counts across both launches rather than reading only what is on top.
 */
package com.priritro.appstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.priritro.appstore.R;
import com.priritro.payment.activity.PaymentOneQRActivity;
import com.priritro.payment.manager.preference.PreferenceHelper;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class UserInfoBouncedActivityTest {

    private final Host host = new Host();

    /**
     * Starts whatever activity the package's launcher intent names, as a home-screen launch would.
     */
    private void launch() {
        host.start(host.context.getPackageManager().getLaunchIntentForPackage(host.context.getPackageName()));
    }

    /**
     * Counts the started intents whose component class is the prompt, over all launches in the
     * test. The assertion after the second launch relies on this total staying at one.
     */
    private int prompts() {
        int count = 0;
        for (Intent intent : host.started()) {
            count += UserInfoBouncedActivity.class.getName().equals(intent.getComponent().getClassName()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void theChannelsOfferShowsOnceADayAndItsButtonOpensPayment() {
        // The prompt was shown yesterday (the device's date, as the app reads it).
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis() - 24 * 60 * 60 * 1000L);
        // Storing yesterday's date under the key the prompt checks makes today a new day, so the
        // first launch shows it.
        PreferenceHelper.put(host.context, "show_bounced_currentTime", yesterday);
        launch();
        assertTrue(host.top() instanceof UserInfoBouncedActivity);
        assertEquals("8.5折", ((TextView) host.top().findViewById(R.id.tv_userinfo_promotionalreminder_discount)).getText().toString());
        // The image with id iv_userinfo_rob_places must hold the focus for the centre key below to
        // press it.
        assertSame(host.top().findViewById(R.id.iv_userinfo_rob_places), host.focused());
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.top() instanceof PaymentOneQRActivity);
        Intent payment = host.top().getIntent();
        assertEquals("dldj", payment.getStringExtra("apkType"));
        assertEquals("LeTV", payment.getStringExtra("channelType"));
        assertEquals("userCenterPage", payment.getStringExtra("orderFrom"));

        // A second launch on the same day must not start the prompt, so the total of started
        // prompts stays at one.
        launch();
        assertEquals(1, prompts());
    }
}
