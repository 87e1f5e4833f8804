package com.dalsaria.dangbeipaysdknew;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Dangbei-like pay SDK's cashier screen, which is not served. The screens start it
 * for a result (extras PID, Pname, Pprice, Pdesc, Pchannel, order, extra). There is no cashier here:
 * it closes at once with RESULT_CANCELED and no "back" extra, so nothing is paid.
 */
public class DalsaRiaPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
