/*
 * Drives the register screen and its password-recovery mode. askCode fills a phone, clicks the
 * verify button and returns the code BackendServer holds for that phone; submit fills the code and
 * password and clicks register. Registration is checked while the countdown runs and the verify
 * button is unclickable, and it must end with is_login set and the screen closed. Refusals cover
 * an already registered phone, an empty code and a wrong code. The recovery test reaches the
 * screen through the login screen's back-password button and proves the new password by logging in
 * with it.
 */
package com.priritro.payment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.priritro.payment.R;
import com.priritro.payment.manager.preference.PreferenceHelper;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class UserRegisterActivity2Test {

    private final Host host = new Host();

    private static void fill(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Asks for a code for the phone and returns the code the server sent. */
    private String askCode(Activity screen, String phone) {
        fill(screen, R.id.et_register_activity_user_login_phone, phone);
        host.click(screen.findViewById(R.id.rl_user_register_activity_verify_button));
        return BackendServer.smsCode(phone);
    }

    private void submit(Activity screen, String code, String password) {
        fill(screen, R.id.et_register_activity_user_verify, code);
        fill(screen, R.id.et_register_activity_user_new_password, password);
        host.click(screen.findViewById(R.id.iv_user_register_activity_register_button));
    }

    @Test
    public void registersWithSmsCodeWhileTheCountdownRuns() {
        Activity screen = host.start(new Intent(host.context, UserRegisterActivity2.class)
                .putExtra("apkType", "dldj").putExtra("channelType", "LeTV"));
        // 137 plus the first eight digits of System.nanoTime makes 11 digits, so each run uses a
        // number the server has not registered. For example, a nanoTime of 123456789012345 gives
        // 13712345678.
        String phone = "137" + String.valueOf(System.nanoTime()).substring(0, 8);

        String code = askCode(screen, phone);

        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        assertNotNull(code);
        // While the countdown runs, the verify text ends in the seconds suffix and the button
        // cannot be clicked again.
        assertTrue(((TextView) screen.findViewById(R.id.tv_user_register_activity_verify_text)).getText().toString().endsWith("秒"));
        assertFalse(screen.findViewById(R.id.rl_user_register_activity_verify_button).isClickable());

        submit(screen, code, "abc123");

        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertTrue((Boolean) PreferenceHelper.get(host.context, "is_login", false));
        assertEquals(null, host.top());
    }

    @Test
    public void refusesRegisteredPhoneEmptyCodeAndWrongCode() {
        Intent register = new Intent(host.context, UserRegisterActivity2.class);
        // 13800138000 is already registered, so asking for its code fails with a toast.
        askCode(host.start(register), "13800138000");
        assertEquals("发送验证码失败，请稍后重试", ShadowToast.getTextOfLatestToast());

        // The same intent starts a second screen, used with a fresh 136 number.
        Activity screen = host.start(register);
        String code = askCode(screen, "136" + String.valueOf(System.nanoTime()).substring(0, 8));
        submit(screen, "", "abc123");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // Picks a code sure to differ from the real one: 111111 if the server sent 000000,
        // otherwise 000000.
        submit(screen, code.equals("000000") ? "111111" : "000000", "abc123");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        assertSame(screen, host.top());
    }

    @Test
    public void recoversPasswordFromTheLoginScreen() {
        Activity login = host.start(new Intent(host.context, UserLoginActivity2.class));
        host.click(login.findViewById(R.id.iv_user_activity_back_password));
        Activity screen = host.top();
        // The login screen starts register with ModelName 1, read here with 0 as the default when
        // the extra is missing.
        assertEquals(1, screen.getIntent().getIntExtra("ModelName", 0));

        String code = askCode(screen, "13900139000");
        submit(screen, code, "newpass1");

        assertEquals("密码已重置", ShadowToast.getTextOfLatestToast());
        assertEquals(null, host.top());

        // Logging in with the new password succeeds only if the reset was stored on the server.
        UserLoginActivity2 again = host.start(new Intent(host.context, UserLoginActivity2.class));
        fill(again, R.id.et_activity_user_login_phone, "13900139000");
        fill(again, R.id.et_activity_user_login_password, "newpass1");
        host.click(again.findViewById(R.id.iv_user_activity_login_button));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }
}
