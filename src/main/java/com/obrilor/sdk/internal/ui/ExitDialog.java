/*
 * An exit confirmation on the TYPE_2 layout: an icon-font title with the icon size and colour, a
 * sized content message, and exit and cancel buttons. Both buttons only close the dialog until
 * setButtonListeners attaches actions.
 */
package com.obrilor.sdk.internal.ui;

import android.content.Context;
import android.view.View;

import com.obrilor.sdk.util.IconFont;
import com.obrilor.sdk.account1.R;

class ExitDialog extends CommonDialog {
    public ExitDialog(Context context) {
        super(context, R.style.Dialog_Fullscreen, CommonDialog.TYPE_2);
        init();
    }

    private void init() {
        applyTitle("",
                IconFont.getTypeface(getContext()),
                getContext().getResources().getDimensionPixelSize(R.dimen.dimen_90px),
                getContext().getResources().getColor(R.color.dialog_title_icon_color));

        setContentResourceWithSize(R.string.content_pay_comfirm_exitdlg,
                getContext().getResources().getDimensionPixelSize(R.dimen.dimen_44px));

        // Null listeners here mean a click just dismisses the dialog.
        setConfirmButton(R.string.exit, null);
        setCancelButton(R.string.cancel, null);
    }

    /**
     * Exit maps to the confirm slot and continue maps to the cancel slot of CommonDialog.
     */
    public void setButtonListeners(View.OnClickListener exitListener, View.OnClickListener continueListener) {
        setConfirmButton(R.string.exit, exitListener);
        setCancelButton(R.string.cancel, continueListener);
    }
}
