/*
 * Shows an agreement text in a full-screen dialog: the constructor stores the text, and onCreate
 * inflates the layout, puts the stored text into its text view and lets that view scroll on its
 * own.
 */
package com.obrilor.sdk.internal.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.obrilor.sdk.account1.R;

class PayAgreementDialog extends Dialog {
	private String agreement = "";
	private TextView agreementView = null;
	
	public PayAgreementDialog(Context context, String agreement) {
		super(context, R.style.MenuDialog_Fullscreen);
		this.agreement = agreement;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_agreement);
		agreementView = (TextView) findViewById(R.id.agreement_text);
		agreementView.setText(agreement);
		// The scrolling movement method lets the TextView scroll by touch through text taller than
		// the view.
		agreementView.setMovementMethod(ScrollingMovementMethod.getInstance());
	}
}
