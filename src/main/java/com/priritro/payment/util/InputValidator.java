/*
 * Each check tests fields in a fixed order and stops at the first failure: it shows a short toast
 * for that field and returns false. Login and register both begin with the phone check.
 */
package com.priritro.payment.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Checks of the login and register forms. Each check shows its own message for the first field it
 * refuses.
 */
public class InputValidator {

    public static boolean checkPhone(String phone, Context context) {
        if (TextUtils.isEmpty(phone)) {
            return refuse(context, "请输入手机号");
        }
        // The whole string must be 1 followed by exactly ten digits: eleven digits starting with 1
        // pass, while twelve digits or a leading 2 fail.
        if (!phone.matches("1\\d{10}")) {
            return refuse(context, "请输入正确的手机号");
        }
        return true;
    }

    public static boolean checkLogin(String phone, String password, Context context) {
        // checkPhone has already shown its toast, so this returns without a second message.
        if (!checkPhone(phone, context)) {
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            return refuse(context, "请输入密码");
        }
        return true;
    }

    public static boolean checkRegister(String phone, String code, String password, Context context) {
        if (!checkPhone(phone, context)) {
            return false;
        }
        if (TextUtils.isEmpty(code)) {
            return refuse(context, "请输入验证码");
        }
        if (TextUtils.isEmpty(password)) {
            return refuse(context, "请输入新密码");
        }
        return true;
    }

    /**
     * Returning false lets every check show its message and refuse in a single return statement.
     */
    private static boolean refuse(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        return false;
    }
}
