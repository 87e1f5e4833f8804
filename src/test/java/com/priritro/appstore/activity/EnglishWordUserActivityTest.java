/*
 * Checks the English word user screen as the English home's user button opens it, with the app
 * preferences stored and a fresh session. The test reads the user's code, the login button, the
 * three package tiles and the row of QR views. It then uses the D-pad from the package grid to
 * open payment for the second package and checks the extras that payment receives.
 */
package com.priritro.appstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priritro.appstore.R;
import com.priritro.payment.activity.PaymentEnglishActivity;
import com.priritro.payment.manager.preference.PreferenceHelper;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class EnglishWordUserActivityTest {

    private final Host host = new Host();

    @Test
    public void showsTheUserAndThePackagesAndAPackageGoesToPayment() {
        PreferenceHelper.put(host.context, "apk_type", "xxyy_tbdc");
        PreferenceHelper.put(host.context, "channel_type", "LeTV");
        PreferenceHelper.put(host.context, "packageName", "com.priritro.tv.dldj");
        // The session is created after the preferences are stored; the user's uCode is read back
        // from preferences once the screen has started.
        String session = host.session("LeTV", "xxyy_tbdc");
        // As the English home's user button opens it.
        EnglishWordUserActivity user = host.start(new Intent(host.context, EnglishWordUserActivity.class));
        String uCode = (String) PreferenceHelper.get(host.context, "uCode", "");
        // The text only needs to end with the uCode, which leaves room for a label in front of it.
        assertTrue(((TextView) user.findViewById(R.id.tv_english_word_user_ucode)).getText().toString().endsWith(uCode));
        assertEquals(View.VISIBLE, user.findViewById(R.id.iv_english_word_user_login).getVisibility());
        GridView packages = (GridView) user.findViewById(R.id.gv_english_word_user_price_bg);
        assertEquals(3, packages.getCount());
        // Each grid item is a picture address with the package's name and price added as a query;
        // position 1 holds the quarter package.
        assertEquals("http://cdn.example/upload/pics/price/quarter_big_setprice.png?word=Quarter ¥80", packages.getItemAtPosition(1));
        // The QR row, without the hidden one.
        LinearLayout codes = (LinearLayout) user.findViewById(R.id.ll_english_word_user_qrcode_bg);
        // The row holds three views, and its third one is hidden as GONE.
        assertEquals(3, codes.getChildCount());
        assertEquals(View.GONE, codes.getChildAt(2).getVisibility());

        // Focus starts on the package grid itself, so D-pad keys move the grid's selection.
        assertSame(packages, host.focused());
        // Pressing right moves the selection from package 0 to package 1, and pressing center
        // opens payment for it.
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(PaymentEnglishActivity.class, host.top().getClass());
        Intent payment = host.top().getIntent();
        // "number" carries the selected index, 1. "gradeId" is "all" and "days" is "0" for a
        // package bought from this screen.
        assertEquals(1, payment.getIntExtra("number", -1));
        assertEquals("all", payment.getStringExtra("gradeId"));
        assertEquals("0", payment.getStringExtra("days"));
        assertEquals(session, payment.getStringExtra("JSESSIONID"));
    }
}
