/*
 * Exchanges a card number and password for the card's rights through the payment server. A click
 * checks both fields, runs the request on a new thread, and passes the reply to the UI thread
 * through the handler. handleExchange toasts the server's message and, on code "0000", closes with
 * RESULT_OK.
 */
package com.priritro.appstore.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.priritro.appstore.R;
import com.priritro.payment.manager.order.PaymentApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换码: the user types a card's number and password; the server exchanges it for the card's
 * rights. Success closes the screen with RESULT_OK, so the user centre reloads the user.
 */
public class ChangeCodeActivity_V2 extends BaseActivity implements View.OnClickListener {
    private EditText cardCodeEdit;
    private EditText cardPasswordEdit;
    private ImageView exchangeButton;

    /**
     * Created on the UI thread with the activity, so handleMessage runs there and may touch views;
     * the message's what is not read.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleExchange((String) msg.obj);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_code_v2);
        cardCodeEdit = (EditText) findViewById(R.id.et_change_code_card_code);
        cardPasswordEdit = (EditText) findViewById(R.id.et_change_code_card_password);
        exchangeButton = (ImageView) findViewById(R.id.iv_change_code_exchange);
        exchangeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The fields are trimmed first, so input made only of spaces counts as empty.
        final String cardCode = cardCodeEdit.getText().toString().trim();
        final String cardPassword = cardPasswordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(cardCode) || TextUtils.isEmpty(cardPassword)) {
            Toast.makeText(this, R.string.change_code_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Each click that passes the check starts its own request thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = PaymentApi.exchangeCardCode(cardCode, cardPassword, session.getAuthority());
                // Hands the reply, which may be null or empty, to the UI thread as the message's
                // obj.
                handler.obtainMessage(1, result).sendToTarget();
            }
        }).start();
    }

    private void handleExchange(String result) {
        // An empty or failed reply leaves the screen as it is, with no message.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(result);
            Toast.makeText(this, object.optString("msg"), Toast.LENGTH_SHORT).show();
            // Any other code keeps the screen open after showing the server's message, so the user
            // can correct the input.
            if ("0000".equals(object.optString("code"))) {
                setResult(RESULT_OK);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a reply still queued, so handleExchange does not run on a closed screen; the
        // request thread itself keeps running until it finishes.
        handler.removeCallbacksAndMessages(null);
    }
}
