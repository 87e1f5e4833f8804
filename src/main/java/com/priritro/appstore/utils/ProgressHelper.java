package com.priritro.appstore.utils;

import android.app.Activity;

import com.priritro.appstore.R;
import com.priritro.payment.util.DialogUtils;

/**
 * The loading dialog of a screen.
 */
public class ProgressHelper {

    private final Activity activity;

    public ProgressHelper(Activity activity) {
        this.activity = activity;
    }

    public void showProgress() {
        DialogUtils.createLoadingDialog(activity, activity.getString(R.string.request_data), true).show();
    }
}
