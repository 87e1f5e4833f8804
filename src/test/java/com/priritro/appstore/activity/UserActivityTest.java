/*
 * Covers the older user-centre screen against the test backend, opened after the preferences and
 * session an app start leaves, with the session passed as JSESSIONID. Tests check the displayed
 * account details against the user-info API after a paid order, and that a price tile opens QR
 * payment with its number and origin. They also check that the login and register buttons open
 * their screens, and that logout confirms in a dialog, clears the login flag and forces a new
 * login. A last test checks that ticking the second line checkbox is saved.
 */
package com.priritro.appstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import backend.BackendServer;

import com.priritro.appstore.R;
import com.priritro.payment.activity.PaymentOneQRActivity;
import com.priritro.payment.activity.UserLoginActivity2;
import com.priritro.payment.activity.UserRegisterActivity2;
import com.priritro.payment.manager.order.PaymentApi;
import com.priritro.payment.manager.preference.PreferenceHelper;
import com.priritro.sdk.api.ApiClient;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class UserActivityTest {

    private final Host host = new Host();
    /**
     * Filled by startedApp; every test calls it before open, so the screen and the API calls share
     * one session.
     */
    private String session;

    /** The prefs the app's start writes, and its session. */
    private void startedApp() {
        PreferenceHelper.put(host.context, "apk_type", "dldj");
        PreferenceHelper.put(host.context, "channel_type", "LeTV");
        PreferenceHelper.put(host.context, "packageName", "com.priritro.tv.dldj");
        session = host.session("LeTV", "dldj");
    }

    private UserActivity open() {
        return host.start(new Intent(host.context, UserActivity.class).putExtra("JSESSIONID", session));
    }

    private static String text(UserActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheUsersCodeProductEndDateDeviceVersionAndPrices() throws Exception {
        startedApp();
        // Paying an order before the screen opens gives the user a product and end date to
        // display.
        PaymentApi.createOrder("v2_set_apk_1_1", "dldj", "LeTV", "test", "", "", session);
        BackendServer.markPaid(BackendServer.lastOrderId());
        UserActivity screen = open();

        // The expected code and end date are read back from the user-info API rather than given as
        // fixed strings.
        JSONObject user = new JSONObject(ApiClient.getUserInfo("dldj", "LeTV", session));
        assertEquals(user.getString("uCode"), text(screen, R.id.tv_user_message_Id_number));
        assertEquals("月卡", text(screen, R.id.tv_user_message_product));
        assertEquals(user.getString("pEndTime"), text(screen, R.id.tv_user_message_stop_date));
        assertTrue(screen.findViewById(R.id.tv_user_message_stop_date).isShown());
        assertEquals(Build.BRAND + "_" + Build.MODEL, text(screen, R.id.tv_user_message_device));
        assertTrue(text(screen, R.id.tv_user_message_version).endsWith("_LeTV"));
        assertEquals(3, ((GridView) screen.findViewById(R.id.gvCourseDatails)).getAdapter().getCount());
    }

    @Test
    public void aPriceOpensPayment() {
        startedApp();
        UserActivity screen = open();
        // The price grid is focused on open. One DPAD_RIGHT then OK chooses the tile sent as
        // number 1, with entity id userCenterPageID.
        assertSame(screen.findViewById(R.id.gvCourseDatails), host.focused());
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);

        assertTrue(host.top() instanceof PaymentOneQRActivity);
        Intent payment = host.top().getIntent();
        assertEquals(1, payment.getIntExtra("number", -1));
        assertEquals("userCenterPage", payment.getStringExtra("orderFrom"));
        assertEquals("userCenterPageID", payment.getStringExtra("entityId"));
        assertEquals(session, payment.getStringExtra("JSESSIONID"));
    }

    @Test
    public void loginAndRegisterOpenTheirScreens() {
        startedApp();
        UserActivity screen = open();
        // One left reaches the register button and a second left reaches the login button. OK
        // there opens login with isForceLogin false, and the default of true in the read makes
        // that check strict.
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertSame(screen.findViewById(R.id.iv_fragment_user_message_register), host.focused());
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.top() instanceof UserLoginActivity2);
        assertFalse(host.top().getIntent().getBooleanExtra("isForceLogin", true));
        host.key(KeyEvent.KEYCODE_BACK);

        assertSame(screen, host.top());
        // After BACK the same user screen is on top again, and clicking register opens the
        // register screen.
        host.click(screen.findViewById(R.id.iv_fragment_user_message_register));
        assertTrue(host.top() instanceof UserRegisterActivity2);
    }

    @Test
    public void logoutAsksThenForcesANewLogin() {
        startedApp();
        // The login flag starts true so the test can see logout clear it.
        PreferenceHelper.put(host.context, "is_login", true);
        UserActivity screen = open();
        host.click(screen.findViewById(R.id.iv_user_fragment_unlogin_button));
        AlertDialog dialog = (AlertDialog) host.dialog();
        assertNotNull(dialog);
        // The neutral button confirms the logout. settle lets the resulting work and the login
        // screen's start finish before the checks.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        host.settle();

        assertFalse((Boolean) PreferenceHelper.get(host.context, "is_login", true));
        assertTrue(host.top() instanceof UserLoginActivity2);
        assertTrue(host.top().getIntent().getBooleanExtra("isForceLogin", false));
    }

    @Test
    public void theLineSwitchKeepsTheChosenLine() {
        startedApp();
        UserActivity screen = open();
        CheckBox lineTwo = (CheckBox) screen.findViewById(R.id.checkBox2);
        // Clicking the second checkbox must check it, uncheck the first and save line type 1.
        host.click(lineTwo);

        assertTrue(lineTwo.isChecked());
        assertFalse(((CheckBox) screen.findViewById(R.id.checkBox1)).isChecked());
        assertEquals(1, PreferenceHelper.get(host.context, "play_video_line_type", 0));
    }
}
