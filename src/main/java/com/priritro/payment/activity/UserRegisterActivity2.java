/*
 * Registers a new account or, when launched with ModelName 1, resets a password, using a phone
 * number, an SMS code and a new password. Tapping the verify area checks the phone number, then a
 * background thread requests the code and posts the reply as message 50. The same thread then
 * posts a countdown from 60 to 1 as message 100, one tick per second, and finally posts 200 to
 * re-enable the area. The register button checks all three inputs, shows a dialog and calls
 * register or findPassword on another thread; the reply arrives as 300 or 400 and is handled like
 * a login reply. onDestroy interrupts the countdown thread and drops any queued handler messages.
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priritro.payment.R;
import com.priritro.payment.util.DrawableUtils;
import com.priritro.payment.util.InputValidator;
import com.priritro.payment.util.PaymentUtil;
import com.priritro.payment.manager.preference.PreferenceHelper;
import com.priritro.sdk.api.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterActivity2 extends BaseActivity implements View.OnClickListener {

    private TextView phoneLabel, verifyLabel, passwordLabel;

    /**
     * 0 means register and 1 means find password. It chooses the button image, the API call and
     * the reply message code, and it is sent as a string with the verify request.
     */
    private int modelName = 0;

    private RelativeLayout verifyLayout, backgroundLayout;

    private ImageView backButton;

    private EditText phoneEditText, verifyCodeEditText, newPasswordEditText;

    private TextView countdownText;

    private ImageView registerButton, skipButton;

    private String dicName, uniqueStr, apkType, channelType;

    private String uCode;

    private String jsessionId;

    private String phone;

    /**
     * True from the first countdown tick until message 200; while it is true, a verify tap only
     * shows a warning. It is read and written only on the main thread.
     */
    private boolean isCountingDown = false;

    /**
     * Kept so that onDestroy can interrupt the countdown. Each new verify request replaces it.
     */
    private Thread countdownThread;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 50:
                    // This is the reply to the SMS request. Only code "0000" shows the server's
                    // msg; any other code shows a fixed failure text, and an unparsable reply is
                    // only logged. optString returns "" for a missing field, so a reply without a
                    // code counts as a failure.
                    if (!TextUtils.isEmpty((CharSequence) msg.obj)) {
                        try {
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            if ("0000".equals(jsonObject.optString("code"))) {
                                Toast.makeText(UserRegisterActivity2.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(UserRegisterActivity2.this, "发送验证码失败，请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 100:
                    // msg.obj is the number of remaining seconds as an Integer; for example, 42
                    // shows "42秒".
                    countdownText.setText(msg.obj + "秒");
                    // The first tick sets the flag and moves focus to the code box. Later ticks
                    // only update the text.
                    if (!isCountingDown) {
                        verifyCodeEditText.requestFocus();
                        isCountingDown = true;
                    }
                    break;
                case 200:
                    // At the end of the countdown, the verify area becomes clickable and focusable
                    // again and takes focus, which swaps its background through
                    // FocusBackgroundListener.
                    countdownText.setText(R.string.register_verify);
                    isCountingDown = false;
                    verifyLayout.setClickable(true);
                    verifyLayout.setFocusable(true);
                    verifyLayout.setFocusableInTouchMode(true);
                    verifyLayout.requestFocus();
                    break;
                case 300:
                case 400:
                    // Register replies (300) and find-password replies (400) are handled the same
                    // way. The dialog shown by the register click is dismissed first.
                    dismissDialog();
                    String content = (String) msg.obj;
                    if (TextUtils.isEmpty(content)) {
                        Toast.makeText(UserRegisterActivity2.this, "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        Toast.makeText(UserRegisterActivity2.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        // Only "200" closes the screen. getString throws for a missing msg or
                        // code, which lands in the catch block with the busy message.
                        if ("200".equals(jsonObject.getString("code"))) {
                            PreferenceHelper.put(UserRegisterActivity2.this, "is_login", true);
                            setResult(0);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(UserRegisterActivity2.this, "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register2);

        initViews();
    }

    private void initViews() {
        phoneLabel = (TextView) findViewById(R.id.tv_user_register_activity_phone);
        verifyLabel = (TextView) findViewById(R.id.tv_user_register_activity_verify);
        passwordLabel = (TextView) findViewById(R.id.tv_user_register_activity_password);

        phoneEditText = (EditText) findViewById(R.id.et_register_activity_user_login_phone);
        verifyCodeEditText = (EditText) findViewById(R.id.et_register_activity_user_verify);
        newPasswordEditText = (EditText) findViewById(R.id.et_register_activity_user_new_password);

        verifyLayout = (RelativeLayout) findViewById(R.id.rl_user_register_activity_verify_button);
        countdownText = (TextView) findViewById(R.id.tv_user_register_activity_verify_text);
        registerButton = (ImageView) findViewById(R.id.iv_user_register_activity_register_button);

        backButton = (ImageView) findViewById(R.id.iv_user_activity_back_button);

        skipButton = (ImageView) findViewById(R.id.iv_user_register_activity_skip);

        backgroundLayout = (RelativeLayout) findViewById(R.id.rl_bind_phone_layout_bg);

        backgroundLayout.setBackgroundDrawable(DrawableUtils.loadDrawable(R.drawable.bind_phone_bg1, getApplicationContext()));
        phoneEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                phoneEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) phoneEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(phoneEditText, 0);
            }
        });
        verifyCodeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCodeEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                verifyCodeEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) verifyCodeEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(verifyCodeEditText, 0);
            }
        });
        newPasswordEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                newPasswordEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) newPasswordEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(newPasswordEditText, 0);
            }
        });

        phoneLabel.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_26));
        verifyLabel.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_26));
        passwordLabel.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_26));

        phoneEditText.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_26));
        verifyCodeEditText.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_26));
        newPasswordEditText.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_26));

        countdownText.setTextSize(activityHelper.getTextSize(densityDpi, R.dimen.w_22));

        backButton.setOnClickListener(this);
        verifyLayout.setOnClickListener(this);
        // The verify area's background follows its focus, so enabling and focusing it after a
        // countdown changes how it looks.
        verifyLayout.setOnFocusChangeListener(new FocusBackgroundListener());
        registerButton.setOnClickListener(this);

        skipButton.setOnClickListener(this);

        //获取相应的参数
        Intent intent = getIntent();
        uCode = (String) PreferenceHelper.get(UserRegisterActivity2.this, "uCode", "");
        apkType = intent.getStringExtra("apkType");
        channelType = intent.getStringExtra("channelType");
        jsessionId = intent.getStringExtra("JSESSIONID");
        // Defaults to 0, register mode, when the extra is absent.
        modelName = intent.getIntExtra("ModelName", 0);

        dicName = (String) PreferenceHelper.get(UserRegisterActivity2.this, "dicname", "");
        // Wrapped in slashes the same way as on the login screen, for example "abc" becomes
        // "/abc/".
        if (TextUtils.isEmpty(dicName)) {
            dicName = "";
        } else {
            dicName = "/" + dicName + "/";
        }
        uniqueStr = PaymentUtil.getDeviceId(UserRegisterActivity2.this);

        // In find-password mode, only the button image changes here; the request choice is made in
        // onClick.
        if (modelName == 1) {
            registerButton.setImageDrawable(getResources().getDrawable(R.drawable.user_find_button));
        }

        String savedPhone = (String) PreferenceHelper.get(UserRegisterActivity2.this, "phoneNumber", "");
        if (!TextUtils.isEmpty(savedPhone)) {
            phoneEditText.setText(savedPhone);
            // Focus goes to the verify area, so the next step is requesting a code.
            verifyLayout.requestFocus();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_user_register_activity_verify_button) {
            // 验证手机号
            if (isCountingDown) {
                // Repeated taps during the 60-second countdown are refused here.
                Toast.makeText(UserRegisterActivity2.this, "点击频率太快，让时间飞一会~", Toast.LENGTH_SHORT).show();
                return;
            }
            // The area is disabled before validation because isCountingDown only turns true at the
            // first tick. Without this, a second tap while the code request is still pending would
            // start another thread.
            verifyLayout.setClickable(false);
            verifyLayout.setFocusable(false);
            verifyLayout.setFocusableInTouchMode(false);

            final String phoneNumber = phoneEditText.getText().toString().trim();
            if (InputValidator.checkPhone(phoneNumber, UserRegisterActivity2.this)) {
                countdownThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The code is requested before the countdown starts, so the 60 seconds
                            // begin only after the server answers. "" + modelName sends "0" or
                            // "1".
                            String sendSMS = ApiClient.sendVerifyCode(uCode, "" + modelName, phoneNumber, jsessionId);
                            handler.obtainMessage(50, sendSMS).sendToTarget();
                            // Sends 60 ticks, counting from 60 down to 1 one second apart, then
                            // sends 200 about 60 seconds after the first tick.
                            for (int i = 60; i > 0; i--) {
                                handler.obtainMessage(100, i).sendToTarget();
                                Thread.sleep(1000);
                            }
                            handler.obtainMessage(200).sendToTarget();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
                countdownThread.start();
            } else {
                // the phone number was rejected, so let the button be used again
                verifyLayout.setClickable(true);
                verifyLayout.setFocusable(true);
                verifyLayout.setFocusableInTouchMode(true);
            }
        } else if (v.getId() == R.id.iv_user_register_activity_register_button) {
            // Stored in the field that the worker thread reads, while the code and password are
            // captured as final locals.
            phone = phoneEditText.getText().toString().trim();
            final String verifyCode = verifyCodeEditText.getText().toString().trim();
            final String newPassword = newPasswordEditText.getText().toString().trim();

            // If validation fails, nothing is sent and no dialog is shown.
            if (InputValidator.checkRegister(phone, verifyCode, newPassword, UserRegisterActivity2.this)) {
                showDialog();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (modelName == 0) { // 注册
                            String content = ApiClient.register(dicName, uniqueStr, uCode, phone, verifyCode, newPassword, jsessionId, apkType, channelType);
                            handler.obtainMessage(300, content).sendToTarget();
                        } else if (modelName == 1) { //找回密码
                            String content = ApiClient.findPassword(dicName, apkType, channelType, uniqueStr, uCode,
                                    phone, verifyCode, newPassword, jsessionId);
                            handler.obtainMessage(400, content).sendToTarget();
                        }
                    }
                }).start();
            }

        } else if (v.getId() == R.id.iv_user_activity_back_button) {
            finish();
        } else if (v.getId() == R.id.iv_user_register_activity_skip) {
            // Skip closes the screen like back does, without setting a result.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The interrupt ends the countdown's sleep so the thread stops posting. Removing all
        // callbacks and messages then drops any ticks already queued, so none reach the closed
        // screen.
        if (countdownThread != null) {
            countdownThread.interrupt();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * A focused view shows yuan_button and an unfocused one shows yuan_button_checked.
     */
    private class FocusBackgroundListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                v.setBackgroundResource(R.drawable.yuan_button);
            } else {
                v.setBackgroundResource(R.drawable.yuan_button_checked);
            }
        }
    }
}
