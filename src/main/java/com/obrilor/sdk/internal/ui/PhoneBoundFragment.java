/*
 * Hosts the phone-bound prompt as a fragment whose own layout only backs a dialog. Each
 * onCreateView reads the account from the arguments, then builds and shows a new dialog. Confirm
 * swaps in the phone-binding screen, and cancel swaps in the QR-code payment screen for that
 * account. onDestroyView dismisses the dialog so it does not stay on screen after the view is
 * gone.
 */
package com.obrilor.sdk.internal.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrilor.sdk.api.Account;
import com.obrilor.sdk.account1.R;

public class PhoneBoundFragment extends Fragment {
	
	private Account account;
	
	private PhoneBoundDialog dialog;
	
	// The system recreates a fragment with this constructor (after a rotation or a process
	// restore), and hands it the arguments it had.
	public PhoneBoundFragment() {
	}

	/**
	 * The account travels in the arguments Bundle, not in a field, so the system can hand it back
	 * to a recreated fragment; Account must therefore be Serializable.
	 */
	public PhoneBoundFragment(Account account) {
		Bundle arguments = new Bundle();
		arguments.putSerializable("account", account);
		setArguments(arguments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The account is read again from the arguments on every view creation, so it is set before
		// either button can be clicked.
		account = (Account) getArguments().getSerializable("account");
		View view = inflater.inflate(R.layout.fragment_phonebound, container, false);
		showPhoneBoundDialog();
		return view;
	}
	
	@Override
	public void onDestroyView() {
		// Dismissing here ties the dialog's lifetime to the view's, and clearing the field lets a
		// later onCreateView show a fresh dialog.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		super.onDestroyView();
	}
	
	private void showPhoneBoundDialog() {
		// Both listeners cast getActivity() to BaseActivity, so this fragment must be hosted by a
		// BaseActivity subclass.
		dialog = new PhoneBoundDialog(getActivity());
		dialog.setClickListeners(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((BaseActivity) getActivity()).replaceFragment(new PhoneBindAction(2));
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((BaseActivity) getActivity()).replaceFragment(new PayQrCodeFragment(account));
			}
		});
		dialog.show();
	}

}
