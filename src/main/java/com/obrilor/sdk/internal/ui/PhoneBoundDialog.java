/*
 * Pre-labels a CommonDialog with the phone-bound title, subtitle, content and two buttons; the
 * owner then calls setClickListeners to attach the bind and skip actions to the confirm and cancel
 * buttons.
 */
package com.obrilor.sdk.internal.ui;

import android.content.Context;
import android.view.View;

import com.obrilor.sdk.account1.R;

class PhoneBoundDialog extends CommonDialog {

	public PhoneBoundDialog(Context context) {
		super(context, R.style.Dialog_Fullscreen, 5);
		init();
	}
	
	private void init() {
		setTitleResource(R.string.phone_bound_title1);
		setSecondTitleResource(R.string.phone_bound_title2);
		setContentResource(R.string.phone_bound_content);
		// Both buttons get their labels here with null listeners; setClickListeners later sets the
		// same labels again, this time with real listeners.
		setConfirmButton(R.string.phone_bound_btn1, null);
		setCancelButton(R.string.phone_bound_btn2, null);
	}
	
	public void setClickListeners(View.OnClickListener onBindClick, View.OnClickListener onFreeClick) {
		setConfirmButton(R.string.phone_bound_btn1, onBindClick);
		setCancelButton(R.string.phone_bound_btn2, onFreeClick);
	}
}
