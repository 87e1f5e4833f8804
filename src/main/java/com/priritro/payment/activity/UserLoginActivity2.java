/*
 * Signs a user in with a phone number and a password. initViews reads the launch extras and stored
 * preferences into fields, and the login button checks the input and calls ApiClient.login on a
 * new thread. That thread posts the raw reply to the handler as message 100. The handler parses it
 * on the main thread and shows its message; on code "200" it records is_login in preferences, sets
 * the result and closes. The forgot-password button passes the shared extras to
 * UserRegisterActivity2 in password-recovery mode and closes this screen.
 */
package com.priritro.payment.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priritro.payment.R;
import com.priritro.payment.util.DeviceUtil;
import com.priritro.payment.util.DrawableUtils;
import com.priritro.payment.util.InputValidator;
import com.priritro.payment.util.PaymentUtil;
import com.priritro.payment.manager.preference.PreferenceHelper;
import com.priritro.sdk.api.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity2 extends BaseActivity implements View.OnClickListener {

    private TextView phoneLabel, passwordLabel;

    private ImageView loginButton, forgotPasswordButton;

    private ImageView backButton;

    private EditText phoneEditText;

    private EditText passwordEditText;

    private RelativeLayout backgroundLayout;

    /**
     * phone is read again from the phone box on each login click, while uCode comes from stored
     * preferences rather than from the launch intent.
     */
    private String phone, uCode;

    /**
     * dicName is either "" or the stored "dicname" value wrapped in slashes. All five values are
     * passed unchanged to ApiClient.login by the worker thread, so initViews must have set them
     * before any login click.
     */
    private String dicName, uniqueStr, apkType, channelType, deviceName;

    private String jsessionId;

    /**
     * Set from the isForceLogin extra. When true, the on-screen back button is hidden.
     */
    private boolean forceLogin;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                case 200:
                    dismissDialog();
                    String content = (String) msg.obj;
                    // A null or empty reply shows the busy message and leaves the screen open for
                    // another try.
                    if (TextUtils.isEmpty(content)) {
                        Toast.makeText(UserLoginActivity2.this, "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        // The server message is shown for every parsed reply, success or not. A
                        // missing "msg" or "code" field throws and shows the busy message, so the
                        // screen stays open.
                        Toast.makeText(UserLoginActivity2.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        // Only the string code "200" counts as success. For example, a reply
                        // {"code":"500","msg":"..."} shows its msg and keeps the user on this
                        // screen.
                        if ("200".equals(jsonObject.getString("code"))) {
                            PreferenceHelper.put(UserLoginActivity2.this, "is_login", true);
                            setResult(0);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(UserLoginActivity2.this, "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login2);

        initViews();
    }

    private void initViews() {
        phoneLabel = (TextView) findViewById(R.id.tv_activity_user_login_phone);
        passwordLabel = (TextView) findViewById(R.id.tv_activity_user_login_password);

        backButton = (ImageView) findViewById(R.id.iv_user_activity_back_button);

        phoneEditText = (EditText) findViewById(R.id.et_activity_user_login_phone);
        passwordEditText = (EditText) findViewById(R.id.et_activity_user_login_password);

        phoneEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input type is reset to plain text on every tap before the keyboard is shown.
                phoneEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                phoneEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) phoneEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(phoneEditText, 0);
            }
        });
        passwordEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password variation keeps the typed characters masked after the input type is
                // reset.
                passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) passwordEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(passwordEditText, 0);
            }
        });

        loginButton = (ImageView) findViewById(R.id.iv_user_activity_login_button);
        forgotPasswordButton = (ImageView) findViewById(R.id.iv_user_activity_back_password);

        backgroundLayout = (RelativeLayout) findViewById(R.id.rl_login_phone_layout_bg);

        backgroundLayout.setBackgroundDrawable(DrawableUtils.loadDrawable(R.drawable.login_phone_bg1, getApplicationContext()));

        // All four text views use the same w_26 size, converted by activityHelper for the screen's
        // densityDpi.
        phoneLabel.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_26));
        passwordLabel.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_26));
        phoneEditText.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_26));
        passwordEditText.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_26));

        backButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgotPasswordButton.setOnClickListener(this);

        //获取相应的参数
        Intent intent = getIntent();
        forceLogin = intent.getBooleanExtra("isForceLogin", false);
        if (forceLogin) {
            backButton.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }
        uCode = (String) PreferenceHelper.get(UserLoginActivity2.this, "uCode", "");
        apkType = intent.getStringExtra("apkType");
        channelType = intent.getStringExtra("channelType");
        jsessionId = intent.getStringExtra("JSESSIONID");
        deviceName = DeviceUtil.getDeviceName(UserLoginActivity2.this);
        dicName = (String) PreferenceHelper.get(UserLoginActivity2.this, "dicname", "");
        // For example, a stored "abc" becomes "/abc/", while an empty or missing value stays ""
        // with no slashes added.
        if (TextUtils.isEmpty(dicName)) {
            dicName = "";
        } else {
            dicName = "/" + dicName + "/";
        }
        uniqueStr = PaymentUtil.getDeviceId(UserLoginActivity2.this);

        phone = (String) PreferenceHelper.get(UserLoginActivity2.this, "phoneNumber", "");
        // With a saved number, the phone box is prefilled and focus moves to the password box, so
        // the user only needs to type the password.
        if (!TextUtils.isEmpty(phone)) {
            phoneEditText.setText(phone);
            passwordEditText.requestFocus();
        }
    }

    @Override
    public void onClick(View v) {
        // Forgot password reuses the register screen with ModelName 1, which there swaps the
        // button image and calls findPassword instead of register. This screen finishes, so
        // pressing back from there does not return here.
        if (v.getId() == R.id.iv_user_activity_back_password) {
            Intent intent = new Intent(UserLoginActivity2.this, UserRegisterActivity2.class);
            intent.putExtra("ModelName", 1);
            intent.putExtra("apkType", apkType);
            intent.putExtra("channelType", channelType);
            intent.putExtra("uCode", uCode);
            intent.putExtra("JSESSIONID", jsessionId);
            startActivity(intent);
            finish();
        } else if (v.getId() == R.id.iv_user_activity_login_button) {
            // Both values are trimmed, so surrounding spaces never reach validation or the server.
            phone = phoneEditText.getText().toString().trim();
            final String password = passwordEditText.getText().toString().trim();
            if (InputValidator.checkLogin(phone, password, UserLoginActivity2.this)) {
                // The network call runs off the main thread when checkLogin accepts the pair; its
                // reply, which may be null, comes back as message 100.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String result = ApiClient.login(dicName, apkType, channelType, uniqueStr, uCode,
                                phone, password, deviceName, paymentManager.getAuthority());
                        handler.obtainMessage(100, result).sendToTarget();
                    }
                }).start();
            }

        } else if (v.getId() == R.id.iv_user_activity_back_button) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen even when forceLogin has hidden the back button, and
        // the event is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
