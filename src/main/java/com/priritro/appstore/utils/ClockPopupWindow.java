package com.priritro.appstore.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.priritro.appstore.R;

/**
 * The sign-in page's pop-up: the clock-in rules (openType 1) or the sign-in activity (0), over the
 * whole screen; OK or Back closes it.
 */
public class ClockPopupWindow extends PopupWindow {

    public ClockPopupWindow(Activity activity, int openType, String sessionId) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_clock, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        ImageView picture = (ImageView) getContentView().findViewById(R.id.iv_popup_clock);
        picture.setImageResource(openType == 1 ? R.drawable.sign_clock_rule : R.drawable.sign_activity_rule);
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
