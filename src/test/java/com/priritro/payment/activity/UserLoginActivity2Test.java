/*
 * Drives the phone-and-password login screen. logIn fills both fields and clicks the login button,
 * and each test reads the latest toast, the is_login preference and whether the screen finished. A
 * correct pair logs in and closes the screen, while a wrong password or an empty phone leaves
 * is_login false and the screen on top.
 */
package com.priritro.payment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.priritro.payment.R;
import com.priritro.payment.manager.preference.PreferenceHelper;
import com.priritro.tv.dldj.host.AppRunner;
import com.priritro.tv.dldj.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppRunner.class)
public class UserLoginActivity2Test {

    private final Host host = new Host();

    private UserLoginActivity2 open() {
        return host.start(new Intent(host.context, UserLoginActivity2.class)
                .putExtra("apkType", "dldj").putExtra("channelType", "LeTV"));
    }

    /**
     * Text is set directly rather than typed, so no focus is needed, and the click submits
     * whatever the fields hold.
     */
    private void logIn(UserLoginActivity2 screen, String phone, String password) {
        ((EditText) screen.findViewById(R.id.et_activity_user_login_phone)).setText(phone);
        ((EditText) screen.findViewById(R.id.et_activity_user_login_password)).setText(password);
        host.click(screen.findViewById(R.id.iv_user_activity_login_button));
    }

    @Test
    public void logsInWithPhoneAndPassword() {
        logIn(open(), "13800138000", "123456");

        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // is_login is read with a default of false, so it is true only if the login stored it.
        assertTrue((Boolean) PreferenceHelper.get(host.context, "is_login", false));
        assertEquals(null, host.top());
    }

    @Test
    public void refusesWrongPasswordAndEmptyPhone() {
        UserLoginActivity2 screen = open();

        logIn(screen, "13800138000", "000000");
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());

        // The screen stays usable after a refusal, so a second attempt can run on it.
        logIn(screen, "", "123456");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        assertFalse((Boolean) PreferenceHelper.get(host.context, "is_login", false));
        assertSame(screen, host.top());
    }

    @Test
    public void thePasswordStaysHiddenWhenItsFieldIsClicked() {
        EditText password = (EditText) open().findViewById(R.id.et_activity_user_login_password);

        // Clicking the password field must not swap its masking for plain text.
        host.click(password);

        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
