/*
 * Every server call runs on its own thread and hands its answer string, possibly null, to the
 * main-thread handler under a message code. onCreate loads the prices (1), and showProducts fills
 * the list. A click orders the package (2), and handleOrder keeps the orderId and fetches the QR
 * code (3). showQrCode shows the code and starts polling (4), and handlePayState ends the screen
 * once the order is paid. orderId and pollTimer are shared between these steps.
 */
package com.priritro.payment.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priritro.payment.R;
import com.priritro.payment.adapter.ProductAdapter;
import com.priritro.payment.manager.order.PaymentApi;
import com.priritro.payment.pojo.SetPriceApk;
import com.priritro.payment.pojo.SetPriceRes;
import com.priritro.payment.pojo.SetPriceResVo;
import com.priritro.payment.util.DeviceUtil;
import com.priritro.payment.util.DialogUtils;

import net.tsz.afinal.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Payment on the carriers' phone channels: the packages in a list, the chosen one ordered and paid
 * by scanning the order's QR code with a phone. The screen asks the server every 2 seconds whether
 * the order is paid; a paid order gives result 1 and closes the screen.
 */
public class PhonePaymentActivity extends BaseActivity {

    private ListView productList;
    private ImageView qrImage;
    private TextView hintText;

    private String apkType, channelType, sessionId, gradeId, orderFrom, entityId, privilege;

    private final List<String> apkIds = new ArrayList<String>();
    private final List<HashMap<String, Object>> products = new ArrayList<HashMap<String, Object>>();
    private ProductAdapter adapter;

    private String orderId;
    private Timer pollTimer;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String content = (String) msg.obj;
            switch (msg.what) {
                case 1:
                    showProducts(content);
                    break;
                case 2:
                    handleOrder(content);
                    break;
                case 3:
                    showQrCode(content);
                    break;
                case 4:
                    handlePayState(content);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_payment);
        productList = (ListView) findViewById(R.id.lv_phone_payment_product);
        qrImage = (ImageView) findViewById(R.id.iv_phone_payment_qr);
        hintText = (TextView) findViewById(R.id.tv_phone_payment_hint);

        apkType = getIntent().getStringExtra("apkType");
        channelType = getIntent().getStringExtra("channelType");
        sessionId = getIntent().getStringExtra("JSESSIONID");
        gradeId = getIntent().getStringExtra("gradeId");
        orderFrom = getIntent().getStringExtra("orderFrom");
        entityId = getIntent().getStringExtra("entityId");
        privilege = getIntent().getStringExtra("privilege");

        adapter = new ProductAdapter(this, products, getIntent().getIntExtra("number", 0));
        productList.setAdapter(adapter);
        // Moving focus with the remote only updates the adapter's highlight; a click also orders.
        // The position indexes apkIds, which showProducts fills in step with products, so both
        // lists have the same length.
        productList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                adapter.update(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.update(position);
                order(apkIds.get(position));
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = PaymentApi.getSetPriceList(apkType, channelType, gradeId, "TV",
                        Integer.parseInt(DeviceUtil.getVersionCode(PhonePaymentActivity.this)));
                handler.obtainMessage(1, result).sendToTarget();
            }
        }).start();
    }

    private void showProducts(String result) {
        // The literal text "null" is treated like an empty answer.
        if (TextUtils.isEmpty(result) || "null".equals(result)) {
            return;
        }
        SetPriceResVo vo = JsonUtil.fromJson(result, SetPriceResVo.class);
        // Each package becomes one row holding only its big picture under "bigPic", and its id
        // goes into apkIds at the same index.
        for (SetPriceRes res : vo.getResult()) {
            SetPriceApk apk = res.getApk();
            HashMap<String, Object> product = new HashMap<String, Object>();
            product.put("bigPic", apk.getSetprice_apk_big_prcture());
            products.add(product);
            apkIds.add(apk.getId());
        }
        adapter.notifyDataSetChanged();
        productList.requestFocus();
    }

    private void order(final String apkId) {
        // The dialog stays up until handleOrder dismisses it, which that method does before
        // anything else, so it closes even on an empty answer.
        showDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = PaymentApi.createOrder(apkId, apkType, channelType, orderFrom, privilege, entityId, sessionId);
                handler.obtainMessage(2, result).sendToTarget();
            }
        }).start();
    }

    private void handleOrder(String result) {
        dismissDialog();
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(result);
            // Three cases: an "unlogined" key shows its text in the login dialog; code "0000"
            // means the order was made; anything else shows the answer's "msg". For example
            // {"code":"0000","orderId":"A1"} sets orderId to A1 and fetches its QR code.
            if (object.has("unlogined")) {
                DialogUtils.showLoginDialog(getApplication(), object.getString("unlogined"), true);
            } else if ("0000".equals(object.optString("code"))) {
                // Kept in a field because the QR fetch and every poll read it; a later order
                // overwrites it, so polling follows the latest order.
                orderId = object.getString("orderId");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String qr = PaymentApi.getQrCode(orderId, apkType, channelType, sessionId);
                        handler.obtainMessage(3, qr).sendToTarget();
                    }
                }).start();
            } else {
                DialogUtils.showLoginDialog(getApplication(), object.optString("msg"), true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showQrCode(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            // A missing "oneqr_code_url" throws JSONException before anything below runs, so the
            // image stays hidden and no polling starts.
            loadImage(qrImage, new JSONObject(result).getString("oneqr_code_url"));
            qrImage.setVisibility(View.VISIBLE);
            hintText.setText(R.string.payment_qr_method);
            // A previous timer is cancelled so that a second order does not leave two timers
            // polling. Timer runs its task on its own background thread, so the status call there
            // stays off the main thread. The first poll comes 2000 ms after the code is shown,
            // then one every 2000 ms.
            if (pollTimer != null) {
                pollTimer.cancel();
            }
            pollTimer = new Timer();
            pollTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.obtainMessage(4, PaymentApi.queryOrderStatus(orderId, sessionId)).sendToTarget();
                }
            }, 2000, 2000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handlePayState(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            // optInt gives 0 when "result" is missing or not a number, so only an explicit 1 ends
            // the screen; polling stops first, and 1 is handed back as the activity result.
            if (new JSONObject(result).optInt("result") == 1) {
                pollTimer.cancel();
                setResult(1);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no QR code was ever shown; cancelling stops the background thread from
        // querying the order after the screen is gone.
        if (pollTimer != null) {
            pollTimer.cancel();
        }
    }
}
