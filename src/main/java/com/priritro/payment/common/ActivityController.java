package com.priritro.payment.common;

import android.app.Activity;

/**
 * Per-screen controller that BaseActivity creates for each payment screen.
 */
public class ActivityController {

    public ActivityController(Activity activity) {
    }

    /** Called before a screen loads its data; there is nothing to set up beforehand. */
    public void prepare() {
    }
}
