/*
 * Shows a progress layout in a dialog, by default with the loading_dialog style.
 */
package com.obrilor.sdk.internal.ui.widget;

import android.app.Dialog;
import android.content.Context;

import com.obrilor.sdk.account1.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        this(context, R.style.loading_dialog);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        // The content view is set in the constructor, so the layout is in place before show() is
        // called.
        setContentView(R.layout.layout_loading_progress);
    }

}
