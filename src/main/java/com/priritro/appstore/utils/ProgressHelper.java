/*
 * Shows and hides a screen's loading dialog, built by DialogUtils with the request-data text.
 */
package com.priritro.appstore.utils;

import android.app.Activity;
import android.app.Dialog;

import com.priritro.appstore.R;
import com.priritro.payment.util.DialogUtils;

/**
 * The loading dialog of a screen.
 */
public class ProgressHelper {

    private final Activity activity;
    private Dialog dialog;

    public ProgressHelper(Activity activity) {
        this.activity = activity;
    }

    public void showProgress() {
        dialog = DialogUtils.createLoadingDialog(activity, activity.getString(R.string.request_data), true);
        dialog.show();
    }

    /** Closes the dialog the last showProgress opened. */
    public void hideProgress() {
        // Nothing happens when showProgress was never called or the dialog is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
