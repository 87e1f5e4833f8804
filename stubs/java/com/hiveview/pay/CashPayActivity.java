package com.hiveview.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Hiveview box cashier (action "com.hiveview.pay.cashpay"), a system app that is
 * not on this device. There is no cashier here: it closes at once with RESULT_CANCELED and a result
 * Intent without "payCashResult" (some screens read the Intent without a null check), so nothing
 * is paid.
 */
public class CashPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }
}
