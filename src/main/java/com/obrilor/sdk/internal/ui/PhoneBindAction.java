/*
 * A fragment that runs one of three phone flows, chosen by the "mode" argument. Clicks go to
 * sendCode, which asks for an SMS code, or to submit, which checks the form and sends a
 * LoginRequest2 to the TaskManager call for that mode. Task callbacks reach the screen only
 * through runOnUi, which drops them once the fragment is detached. On success, onDone passes a
 * FunLoginListener to the ChannelSession listener, then opens the pay fragment (bind) or finishes
 * the activity. The host activity must be a BaseActivity, because submit and onDone cast to it.
 */
package com.obrilor.sdk.internal.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.sdk.account.FunLoginListener;
import com.obrilor.sdk.account1.R;
import com.obrilor.sdk.internal.Callback;
import com.obrilor.sdk.internal.ChannelSession;
import com.obrilor.sdk.internal.http.request.AccountRequest;
import com.obrilor.sdk.internal.http.request.LoginRequest2;
import com.obrilor.sdk.internal.http.response.Common2Response;
import com.obrilor.sdk.internal.http.response.FunStateResponse;
import com.obrilor.sdk.internal.http.response.LoginResponse;
import com.obrilor.sdk.internal.task.TaskManager;
import com.obrilor.sdk.util.DeviceUtils;
import com.obrilor.sdk.util.VerifyCodeTimer;

/**
 * 手机号操作：注册账号、绑定手机号（迁移设备账号）、找回密码。
 *
 * Each mode asks for a phone number, an SMS code and a password. Registering first checks that
 * the number is free; a new password is set by the same form.
 */
public class PhoneBindAction extends Fragment implements View.OnClickListener {
    private static final String TAG = "PhoneBindAction";

    /**
     * Any mode other than 1 or 2 falls into the else branches of onCreateView, requestCode and
     * submit, so it behaves like MODE_RESET_PASSWORD.
     */
    public static final int MODE_REGISTER = 1;
    public static final int MODE_BIND = 2;
    public static final int MODE_RESET_PASSWORD = 3;

    /**
     * Read from the arguments in onCreateView, not set by the constructors, so they come back when
     * the system recreates the fragment through the empty constructor.
     */
    private int mode;
    private String phoneNumber;
    private EditText phoneInput;
    private EditText codeInput;
    private EditText passwordInput;
    private Button codeButton;
    private Button confirmButton;
    private VerifyCodeTimer codeTimer;

    // The system recreates a fragment with this constructor (after a rotation or a process
    // restore), and hands it the arguments it had.
    public PhoneBindAction() {
    }

    /**
     * No number to pre-fill: the null stored here is skipped by the isEmpty check in onCreateView.
     */
    public PhoneBindAction(int mode) {
        this(mode, null);
    }

    public PhoneBindAction(int mode, String phoneNumber) {
        Bundle arguments = new Bundle();
        arguments.putInt("mode", mode);
        arguments.putString("phoneNumber", phoneNumber);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires the arguments set by the mode constructors; a missing "mode" key reads as 0 and
        // so takes the reset branches.
        mode = getArguments().getInt("mode");
        phoneNumber = getArguments().getString("phoneNumber");
        View view = inflater.inflate(R.layout.fragment_phone_bind, container, false);

        TextView title = (TextView) view.findViewById(R.id.phone_bind_title);
        if (mode == MODE_REGISTER) {
            title.setText(R.string.phone_bind_title_register);
        } else if (mode == MODE_BIND) {
            title.setText(R.string.phone_bind_title_bind);
        } else {
            title.setText(R.string.phone_bind_title_reset);
        }
        phoneInput = (EditText) view.findViewById(R.id.edittext_phone);
        codeInput = (EditText) view.findViewById(R.id.edittext_verifycode);
        passwordInput = (EditText) view.findViewById(R.id.edittext_new_password);
        codeButton = (Button) view.findViewById(R.id.btn_get_verifycode);
        confirmButton = (Button) view.findViewById(R.id.btn_confirm);

        // Pre-fills the number only when one was passed; the user can still edit it.
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneInput.setText(phoneNumber);
        }
        // The timer is bound to codeButton, so each onCreateView builds a new one for the new
        // button.
        codeTimer = new VerifyCodeTimer(getActivity(), codeButton);
        codeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        phoneInput.requestFocus();
        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.btn_get_verifycode == id) {
            sendCode();
        } else if (R.id.btn_confirm == id) {
            submit();
        }
    }

    //======================================================================
    //   SMS code
    //======================================================================
    private void sendCode() {
        // The number must pass the same check here and in submit; a bad one stops with a toast and
        // nothing is sent.
        final String phone = phoneInput.getText().toString();
        if (!DeviceUtils.isPhoneNumber(phone)) {
            Toast.makeText(getActivity(), R.string.toast_invalid_login_phone, Toast.LENGTH_SHORT).show();
            return;
        }
        // Bind and reset need no availability check and request the code at once.
        if (mode != MODE_REGISTER) {
            requestCode(phone);
            return;
        }
        // A number that has an account already can't be registered again.
        TaskManager.getInstance().getUserInfo(new AccountRequest(phone), new Callback<FunStateResponse>() {
            @Override
            public void onSuccess(final FunStateResponse response) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (response.getState() == 1) {
                            requestCode(phone);
                        } else {
                            Toast.makeText(getActivity(), R.string.toast_phone_registered, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                // A failed lookup never reaches requestCode, so the timer doesn't start and the
                // button stays usable.
                showToast(R.string.toast_verifycode_failed);
            }
        });
    }

    private void requestCode(String phone) {
        // Starts the countdown as the request goes out, before any answer, so repeated taps can't
        // send several requests during the countdown.
        codeTimer.start();
        Callback<LoginResponse> callback = new Callback<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response) {
                // Success is only logged; the user sees the SMS arrive.
                Log.i(TAG, "requestCode(), " + response);
            }

            @Override
            public void onError(int errorCode, String message) {
                showToast(R.string.toast_verifycode_failed);
            }
        };
        // Reset sends the code request through logoutAccount; register and bind both use
        // bindAccount. Each takes an AccountRequest of the phone alone.
        if (mode == MODE_RESET_PASSWORD) {
            TaskManager.getInstance().logoutAccount(new AccountRequest(phone), callback);
        } else {
            TaskManager.getInstance().bindAccount(new AccountRequest(phone), callback);
        }
    }

    //======================================================================
    //   Register, bind or reset
    //======================================================================
    private void submit() {
        // The checks run in order (phone, non-empty code, password rule), and the first one that
        // fails shows its toast and stops before the loading view appears.
        String phone = phoneInput.getText().toString();
        String code = codeInput.getText().toString();
        String password = passwordInput.getText().toString();
        if (!DeviceUtils.isPhoneNumber(phone)) {
            Toast.makeText(getActivity(), R.string.toast_invalid_login_phone, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(getActivity(), R.string.toast_invalid_verifycode, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!DeviceUtils.isPasswordValid(password)) {
            Toast.makeText(getActivity(), R.string.toast_invalid_register_pwd, Toast.LENGTH_SHORT).show();
            return;
        }
        ((BaseActivity) getActivity()).showLoading(true);

        // The argument order is phone, password, code; the task reads its fields by that position.
        LoginRequest2 request = new LoginRequest2(phone, password, code);
        Callback<Common2Response> callback = new Callback<Common2Response>() {
            @Override
            public void onSuccess(final Common2Response response) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        onDone(response);
                    }
                });
            }

            @Override
            public void onError(final int errorCode, final String message) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // The listener may be unset; the failure goes to it, if present, before
                        // the loading view is hidden.
                        if (ChannelSession.INSTANCE.getListener() != null) {
                            ChannelSession.INSTANCE.getListener().onLoginFailure(errorCode, message);
                        }
                        ((BaseActivity) getActivity()).showLoading(false);
                        Toast.makeText(getActivity(), R.string.toast_login_failed, Toast.LENGTH_SHORT).show();
                        Log.i(TAG, "submit(), failed, errCode=" + errorCode + ", msg=" + message);
                    }
                });
            }
        };
        // Register calls getAccountToken, bind calls switchAccount, and reset (or any other mode)
        // calls unbindAccount, all with the same request and callback.
        if (mode == MODE_REGISTER) {
            TaskManager.getInstance().getAccountToken(request, callback);
        } else if (mode == MODE_BIND) {
            TaskManager.getInstance().switchAccount(request, callback);
        } else {
            TaskManager.getInstance().unbindAccount(request, callback);
        }
    }

    /**
     * Runs on the UI thread through runOnUi, so getActivity() is non-null here. The account values
     * come straight from the response fields into the FunLoginListener.
     */
    private void onDone(Common2Response response) {
        if (ChannelSession.INSTANCE.getListener() != null) {
            ChannelSession.INSTANCE.getListener().onLoginSuccess(new FunLoginListener(response.getFunUserName(),
                    response.getFunUserType(), response.getGameLoginId(), response.getGamePwd()));
        }
        // The loading view is hidden only after the listener has been told.
        BaseActivity activity = (BaseActivity) getActivity();
        activity.showLoading(false);
        Toast.makeText(activity, R.string.toast_login_success, Toast.LENGTH_SHORT).show();
        // A bound phone goes on to the payment it was asked for before; the other modes are done.
        if (mode == MODE_BIND) {
            activity.showPayFragment();
        } else {
            activity.finish();
        }
    }

    /**
     * Can be called from the task callbacks' threads; the toast is posted through runOnUi and
     * dropped if the fragment is detached.
     */
    private void showToast(final int resId) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Runs on the UI thread while the fragment is still attached. */
    private void runOnUi(final Runnable runnable) {
        // The first check skips posting when the fragment is already detached; the check inside
        // the posted task covers a detach between posting and running.
        Activity activity = getActivity();
        if (activity == null) {
            Log.i(TAG, "runOnUi(), getActivity() is null.");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    runnable.run();
                }
            }
        });
    }
}
