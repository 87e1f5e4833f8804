/*
 * The phone-number and password login screen shown inside BaseActivity. Pressing login checks
 * network, phone format and password, shows the loading dialog and submits a LoginRequest through
 * TaskManager. The callback posts the result to the UI thread: it notifies the ChannelSession
 * listener, hides loading and shows a toast, and success finishes the activity. Results are also
 * reported to LoginReporter. Register and forgot-password swap in PhoneBindAction through
 * replaceFragment. The host must be a BaseActivity, since the code casts getActivity() to it.
 */
package com.obrilor.sdk.internal.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.sdk.util.AppInfoUtils;
import com.obrilor.sdk.util.DeviceUtils;
import com.obrilor.sdk.util.LoginReporter;
import com.obrilor.sdk.util.NetworkUtils;
import com.obrilor.sdk.util.SystemProps;
import com.obrilor.sdk.account1.R;
import com.obrilor.sdk.internal.Callback;
import com.obrilor.sdk.internal.ChannelSession;
import com.obrilor.sdk.internal.http.request.LoginRequest;
import com.obrilor.sdk.internal.http.response.Common2Response;
import com.obrilor.sdk.internal.task.TaskManager;
import com.obrilor.sdk.account.FunLoginListener;

import java.util.Locale;

public class LoginFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "LoginFragment";
    /**
     * Phone number used to prefill the username field; it is null when the no-argument constructor
     * is used.
     */
    private String userName;
    private EditText usernameInput;
    private EditText passwordInput;
    private Button loginButton;
    private Button registerButton;
    private Button forgetPasswordButton;

    /**
     * The framework recreates fragments through a public no-argument constructor; here userName is
     * null, so no prefill happens.
     */
    public LoginFragment() {
        this(null);
    }

    public LoginFragment(String userName) {
        this.userName = userName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        bindViews(view);

        return view;
    }

    private void bindViews(View view) {
        usernameInput = (EditText) view.findViewById(R.id.edittext_username);
        passwordInput = (EditText) view.findViewById(R.id.edittext_password);
        loginButton = (Button) view.findViewById(R.id.login);
        registerButton = (Button) view.findViewById(R.id.register);
        forgetPasswordButton = (Button) view.findViewById(R.id.pwd_forget);

        //login subtitle
        TextView subtitle = (TextView) view.findViewById(R.id.setting_subtitle);

        String builder = SystemProps.getSystemProperty("ro.build.brand");
        if (builder != null
                && (builder.toLowerCase(Locale.getDefault()).contains("")
                || builder.toLowerCase(Locale.getDefault()).contains("cultraview")
                || builder.toLowerCase(Locale.getDefault()).contains("toptech"))) {
            subtitle.setText("");
        } else if (DeviceUtils.isTvDevice(getActivity())) {
            String channel = AppInfoUtils.getAppChannel(getActivity());
            if (channel != null && channel.contains("obrilor")) {
            }
        }

        //edittext hint
        Resources resource = getResources();
        // Each hint is wrapped in an AbsoluteSizeSpan in pixels (dip false) that covers the whole
        // string. This lets the hint render at the dimension size whatever the field's own text
        // size.
        int textSize = resource.getDimensionPixelSize(R.dimen.common_32px_text_size);
        SpannableString ss = new SpannableString(resource.getString(R.string.hint_login_input_username));
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(textSize, false);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannedString hint = new SpannedString(ss);
        usernameInput.setHint(hint);

        ss = new SpannableString(resource.getString(R.string.hint_input_password));
        ass = new AbsoluteSizeSpan(textSize, false);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        hint = new SpannedString(ss);
        passwordInput.setHint(hint);


        // isEmpty covers both null and "", so a missing phone number leaves the field blank.
        if (!TextUtils.isEmpty(userName)) {
            usernameInput.setText(userName);
        }

        usernameInput.requestFocus();

        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        forgetPasswordButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.login == id) {
            doLogin2();
        } else if (R.id.register == id) {
            openRegister();
        } else if (R.id.pwd_forget == id) {
            openForgetPassword();
        }
    }

    //======================================================================
    //   Log in
    //======================================================================
    private void doLogin2() {
        //report the start of login
        LoginReporter.reportLoginOpera(getActivity(), usernameInput.getText().toString(), 3);

        // The start of login is reported above before any check, so rejected presses are also
        // reported. The checks then run in order: network, phone format, password. The first
        // failure shows a toast, logs and returns before the loading dialog appears.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.toast_invalid_network, Toast.LENGTH_SHORT).show();
            Log.i(TAG, "doLogin(), " + getActivity().getString(R.string.toast_invalid_network));
            return;
        }

        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();
        if (!DeviceUtils.isPhoneNumber(username)) {
            Toast.makeText(getActivity(), R.string.toast_invalid_login_phone, Toast.LENGTH_SHORT).show();
            Log.i(TAG, "doLogin(), " + getActivity().getString(R.string.toast_invalid_login_phone));
            return;
        }

        if (!DeviceUtils.isPasswordValid(password)) {
            Toast.makeText(getActivity(), R.string.toast_invalid_register_pwd, Toast.LENGTH_SHORT).show();
            Log.i(TAG, "doLogin(), " + getActivity().getString(R.string.toast_invalid_register_pwd));
            return;
        }

        BaseActivity activity = (BaseActivity) getActivity();
        // From here on, the dialog is hidden only by the success or failure handler running on the
        // UI thread.
        activity.showLoading(true);

        LoginRequest request = new LoginRequest(3,
                username, password, null);

        TaskManager manager = TaskManager.getInstance();

        // Both handlers post their UI work with runOnUiThread, so the thread this callback runs on
        // does not matter.
        manager.getAccountSession(request, new Callback() {
            @Override
            public void onSuccess(Object result) {
                handleLoginSuccess((Common2Response) result);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                // The failure is handled first. The report is then guarded because the fragment
                // may already be detached when the response arrives.
                onLoginFailed2(errCode, errMsg);

                //report the failure of login
                if (getActivity() != null) {
                    LoginReporter.reportLoginOperaFailure(getActivity(),
                            usernameInput.getText().toString(),
                            3, errCode);
                }
            }

            // onSuccess casts its result to Common2Response, so the task must deliver that type.
            public void handleLoginSuccess(final Common2Response response) { 
                onLoginSuccess2( response);
                
                if(getActivity() != null){
                	LoginReporter.reportLoginOperaSuccess(getActivity(),
                            usernameInput.getText().toString(),
                            3);
                }
            }
        });
    }

    /**
     * If the fragment is detached before this runs, nothing is posted: the listener is not told
     * and the dialog is not hidden by this path.
     */
    private void onLoginSuccess2(final  Common2Response response) {
        final Activity activity = getActivity();
        if (activity == null) {
            Log.i(TAG, "onLoginSuccess, getActivity() is null.");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener is notified before the second detach check, so it still hears of
                // the login even if the fragment detaches after posting.
                if(ChannelSession.INSTANCE.getListener() != null){
                    ChannelSession.INSTANCE.getListener().onLoginSuccess(new FunLoginListener(response.getFunUserName(),
                            response.getFunUserType(),
                            response.getGameLoginId(),
                            response.getGamePwd()));
                }

                // getActivity() is read again because the fragment can detach between posting the
                // runnable and running it.
                Activity a = getActivity();

                if (a == null) {
                    Log.i(TAG, "onLoginSuccess, run(), getActivity() is null.");
                    return;
                }

                BaseActivity ba = (BaseActivity) a;
                ba.showLoading(false);

                Toast.makeText(a, R.string.toast_login_success, Toast.LENGTH_SHORT).show();
                Log.i(TAG, "onLoginSuccess(), login success");

                // Finishing the activity triggers BaseActivity.onDestroy, which releases
                // ChannelSession.
                a.finish();
            }
        });
    }

    /**
     * Mirrors the success path, but the activity stays open so the user can retry after the toast.
     */
    private void onLoginFailed2(final int errCode, final String errMsg) {
        final Activity activity = getActivity();
        if (activity == null) {
            Log.i(TAG, "onLoginFailed, getActivity() is null.");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(ChannelSession.INSTANCE.getListener() != null){
                    ChannelSession.INSTANCE.getListener().onLoginFailure(errCode, errMsg);
                }

                FragmentActivity a = getActivity();

                if (a == null) {
                    Log.i(TAG, "onLoginFailed, run(), getActivity() is null.");
                    return;
                }

                BaseActivity ba = (BaseActivity) a;
                ba.showLoading(false);

                // The error code picks the toast text: 1403 selects the unregister message, 1304
                // the incorrect-password message, and any other code the generic failure text.
                int res = R.string.toast_login_failed;
                if (errCode == 1403) {
                    res = R.string.toast_login_failed_unregister;
                } else if (errCode == 1304) {
                    res = R.string.toast_login_failed_incorrect_pwd;
                }

                Toast.makeText(a, res, Toast.LENGTH_SHORT).show();
                Log.i(TAG, "onLoginFailed(), login failed, errCode=" + errCode + ", msg=" + errMsg);
            }
        });
    }

    //======================================================================
    //   Register & find password
    //======================================================================
    private void openRegister() {
        // Replaces the login screen; back on PhoneBindAction then brings in a new LoginFragment
        // prefilled with the activity's phone number.
        Fragment fragment = new PhoneBindAction(1);
        ((BaseActivity) getActivity()).replaceFragment(fragment);
    }

    private void openForgetPassword() {
        // Passes the current username text, which may be empty or unvalidated, on to the
        // forgot-password flow.
        Fragment fragment = new PhoneBindAction(3,
                usernameInput.getText().toString());
        ((BaseActivity) getActivity()).replaceFragment(fragment);
    }
}
