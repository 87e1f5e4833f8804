/*
 * A two-button dialog whose layout and view wiring depend on the type passed to the constructor.
 * Only TYPE_5 and TYPE_2 set a layout and bind views, so for any other type the view fields stay
 * null. The setters take either a string resource or text and store the listeners. onClick routes
 * a click to the confirm or cancel listener and then always dismisses.
 */
package com.obrilor.sdk.internal.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obrilor.sdk.account1.R;

class CommonDialog extends Dialog implements View.OnClickListener {
    public static final int TYPE_0 = 0;
    public static final int TYPE_3 = 3;
    public static final int TYPE_2 = 2;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_1 = 1;

    private TextView titleView;
    private TextView secondTitleView;
    private TextView contentView;
    private Button confirmButton;
    private Button cancelButton;

    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;

    /**
     * requestWindowFeature has to come before setContentView, as Android requires window features
     * to be requested before content is set.
     */
    public CommonDialog(Context context, int theme, int type) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(type == TYPE_5){
            setContentView(R.layout.common_dialog2);
        }else if(type == TYPE_2){
            setContentView(R.layout.common_dialog3);
        }
        setupViews(type);
    }

    /**
     * The TYPE_5 layout has two titles and buttons named confirm1 and confirm2, and the second
     * button plays the cancel role. TYPE_2 has no second title, so secondTitleView stays null.
     */
    private void setupViews(int type) {
        if(type == TYPE_5){
            titleView = (TextView) findViewById(R.id.dialog_title1);
            secondTitleView = (TextView) findViewById(R.id.dialog_title2);
            contentView = (TextView) findViewById(R.id.dialog_content);

            confirmButton = (Button) findViewById(R.id.dialog_btn_confirm1);
            confirmButton.setOnClickListener(this);

            cancelButton = (Button) findViewById(R.id.dialog_btn_confirm2);
            cancelButton.setOnClickListener(this);
        }else if(type == TYPE_2){

            titleView = (TextView) findViewById(R.id.dialog_title);
            contentView = (TextView) findViewById(R.id.dialog_content);

            confirmButton = (Button) findViewById(R.id.dialog_btn_confirm);
            confirmButton.setOnClickListener(this);

            cancelButton = (Button) findViewById(R.id.dialog_btn_cancel);
            cancelButton.setOnClickListener(this);
        }

    }

    public void setTitleResource(int resid){
        applyTitle(getContext().getResources().getString(resid),
                null, 0, 0);
    }

    public void setTitleStyle(int resid, Typeface typeface, int textSize, int textColor){
        applyTitle(getContext().getResources().getString(resid),
                typeface, textSize, textColor);
    }

    /**
     * A null typeface, or a size or colour of 0, keeps the layout's value. The size is in pixels,
     * so 90 means 90 px, not sp. Because 0 means "keep", a fully transparent colour cannot be set
     * through this method.
     */
    public void applyTitle(String str, Typeface typeface, int textSize, int textColor){
        titleView.setText(str);
        if(typeface != null){
            titleView.setTypeface(typeface);
        }

        if(textSize != 0){
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        if(textColor != 0){
            titleView.setTextColor(textColor);
        }

    }

    public void setSecondTitleResource(int resid){
        setSecondTitleText(getContext().getResources().getString(resid));
    }

    public void setSecondTitleText(String str){
        secondTitleView.setText(str);
    }

    public void setContentResource(int resId){
        setContentText(getContext().getResources().getString(resId),0);
    }

    public void setContentResourceWithSize(int resId, int textSize){
        setContentText(getContext().getResources().getString(resId), textSize);
    }

    /**
     * A textSize of 0 keeps the size from the layout; any other value is applied in pixels.
     */
    public void setContentText(String str, int textSize){
        if(contentView != null){
            contentView.setText(str);
        }

        if(textSize != 0){
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

    }

    public void setConfirmButton(int resId, View.OnClickListener listener){
        setConfirmButtonText(getContext().getResources().getString(resId), listener);
    }

    public void setConfirmButtonText(String content, View.OnClickListener listener){
        confirmButton.setText(content);
        confirmListener = listener;
    }

    public void setCancelButton(int resId, View.OnClickListener listener){
        setCancelButtonText(getContext().getResources().getString(resId), listener);
    }

    /**
     * The listener is stored even when there is no cancel button view.
     */
    public void setCancelButtonText(String content, View.OnClickListener listener){
        if(cancelButton != null){
            cancelButton.setText(content);
        }
        cancelListener = listener;
    }

    /**
     * Clicks on confirm1 or confirm go to the confirm listener, and clicks on confirm2 or cancel
     * go to the cancel listener. Any other view falls back to the confirm listener. The dialog
     * dismisses after the listener, even when none is set.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        View.OnClickListener listener = null;
        if(id == R.id.dialog_btn_confirm1 ||
                id == R.id.dialog_btn_confirm){
            listener = confirmListener;
        }else if(id == R.id.dialog_btn_confirm2 ||
                id == R.id.dialog_btn_cancel){
            listener = cancelListener;
        }else{
            listener = confirmListener;
        }

        if(listener != null){
            listener.onClick(view);
        }
        dismiss();
    }
}
