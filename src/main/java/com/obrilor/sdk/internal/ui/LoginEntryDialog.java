/*
 * A full-screen, untitled dialog with two buttons. Each button's text and listener are set
 * separately through the confirm and cancel setters. A click runs the matching listener, if one is
 * set, and then dismisses the dialog.
 */
package com.obrilor.sdk.internal.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.obrilor.sdk.account1.R;

public class LoginEntryDialog extends Dialog implements View.OnClickListener{
    private Button confirmButton1, confirmButton2;
    private View.OnClickListener confirmListener1, confirmListener2;

    public LoginEntryDialog(Context context) {
        super(context, R.style.Dialog_Fullscreen);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_entry_dialog);

        bindButtons();
    }

    private void bindButtons(){
        confirmButton1 = (Button) findViewById(R.id.dialog_btn_confirm1);
        confirmButton1.setOnClickListener(this);
        confirmButton2 = (Button) findViewById(R.id.dialog_btn_confirm2);
        confirmButton2.setOnClickListener(this);

        // Gives the first button initial focus, so key or remote navigation starts on it.
        confirmButton1.requestFocus();
    }

    /**
     * "Confirm" targets the first button and "cancel" the second; both take a string resource id.
     */
    public void setConfirmButton(int resId, View.OnClickListener listener){
        setConfirmButtonText(getContext().getResources().getString(resId), listener);
    }

    public void setConfirmButtonText(String content, View.OnClickListener listener){
        confirmButton1.setText(content);
        confirmListener1 = listener;
    }

    public void setCancelButton(int resId, View.OnClickListener listener){
        setCancelButtonText(getContext().getResources().getString(resId), listener);
    }

    public void setCancelButtonText(String content, View.OnClickListener listener){
        confirmButton2.setText(content);
        confirmListener2 = listener;
    }

    /**
     * A view with any other id runs no listener, but the dialog still dismisses.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        View.OnClickListener listener = null;
        if(id == R.id.dialog_btn_confirm1){
            listener = confirmListener1;
        }else if(id == R.id.dialog_btn_confirm2){
            listener = confirmListener2;
        }

        if(listener != null){
            listener.onClick(view);
        }
        dismiss();
    }
}
