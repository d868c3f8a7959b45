/*
 * Lets the user start an OTR SMP check by entering a question and a shared secret for a contact's
 * session. newInstance stores the SessionID as three argument strings, and init rebuilds it, hides
 * the info text and wires a shared focus listener to both fields. The listener clears a field's
 * error while it has focus and validates it when focus leaves. OK refuses to start when the
 * contact is offline, and otherwise starts SMP through ChatService.startSmp once both fields are
 * non-empty.
 */
package com.ixderia.securechat.dialog;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import biz.calnovan.Validation;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.connection.ChatService;

import net.java.otr4j.session.SessionID;

public class SmpAskDialog extends BaseDialogFragment {

	private TextInputLayout questionInputLayout, secretInputLayout;

	private TextView mTextViewInfo;
	private EditText secretEditText;
	private EditText questionEditText;

	/**
	 * One listener serves both fields and picks its action by view id, so ids outside the two
	 * cases are ignored.
	 */
	private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
				case R.id.edittext_smp_question:
					if (hasFocus) {
						questionInputLayout.setError(null);
					} else {
						validateQuestion();
					}
					break;
				case R.id.edittext_smp_secret:
					if (hasFocus) {
						secretInputLayout.setError(null);
					} else {
						validateSecret();
					}
					break;
			}
		}
	};

	private SessionID sessionID;

	/**
	 * Unlike the answer dialog, this one stays cancelable, and it carries no question in its
	 * arguments.
	 */
	public static SmpAskDialog newInstance(SessionID sessionID) {
		SmpAskDialog f = new SmpAskDialog();
		Bundle args = new Bundle();
		args.putString("BUNDLE_ACCOUNT_ID", sessionID.getAccountID());
		args.putString("BUNDLE_USER_ID", sessionID.getUserID());
		args.putString("BUNDLE_PROTOCOL", sessionID.getProtocolName());
		f.setArguments(args);
		return f;
	}

	/**
	 * Trimmed input must be non-empty, and the resulting message, or null when valid, replaces the
	 * layout's error.
	 */
	private boolean validateSecret() {
		String secret = secretEditText.getText().toString().trim();
		String emptyError = getString(R.string.validation_empty_field);

		Validation.ValidationState state = new Validation.FieldValidator(secret)
			.required(emptyError)
			.getResult();

		secretInputLayout.setError(state.getMessage());

		return state.isValid();
	}

	/**
	 * Uses the same rule as validateSecret, applied to the question field and its own layout.
	 */
	private boolean validateQuestion() {
		String question = questionEditText.getText().toString().trim();
		String emptyError = getString(R.string.validation_empty_field);

		Validation.ValidationState state = new Validation.FieldValidator(question)
			.required(emptyError)
			.getResult();

		questionInputLayout.setError(state.getMessage());

		return state.isValid();
	}

	/**
	 * Returns early when a fragment with this tag is already attached, so repeated calls show only
	 * one dialog.
	 */
	public void showDialog(FragmentManager manager) {
		Fragment prev = manager.findFragmentByTag("SmpAskDialog.TAG");
		if (prev != null) {
			// already open
			return;
		}
		super.show(manager, "SmpAskDialog.TAG");
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) { }
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.dialog_smp_ask_question;
	}

	@Override
	protected String getDialogTag() {
		return "SmpAskDialog.TAG";
	}

	@Override
	protected void init(View dialogView) {
		String accountId = getArguments().getString("BUNDLE_ACCOUNT_ID");
		String userId = getArguments().getString("BUNDLE_USER_ID");
		String protocol = getArguments().getString("BUNDLE_PROTOCOL");
		this.sessionID = new SessionID(accountId, userId, protocol);

		questionInputLayout = (TextInputLayout) dialogView.findViewById(R.id.textinput_smp_question);
		secretInputLayout = (TextInputLayout) dialogView.findViewById(R.id.textinput_smp_secret);

		titleView.setText(R.string.otrAuthorization);

		mTextViewInfo = (TextView) dialogView.findViewById(R.id.textview_dialog_question);
		// The question is typed by the user here, so the read-only question text from the shared
		// layout is hidden.
		mTextViewInfo.setVisibility(View.GONE);

		questionEditText = (EditText) dialogView.findViewById(R.id.edittext_smp_question);
		secretEditText = (EditText) dialogView.findViewById(R.id.edittext_smp_secret);

		// Both listeners must be set after the fields are found, or blur validation never runs.
		questionEditText.setOnFocusChangeListener(focusListener);
		secretEditText.setOnFocusChangeListener(focusListener);
	}

	@Override
	protected void onOkClick() {
		SecureChat.getInstance();
		ChatService model = SecureChat.getModel();
		// 205 is the contact's offline status
		if (model.getContactById(sessionID.getUserID()).getOnlineStatus() == 205) {
			// The dialog stays open after the offline message, so the user can retry later.
			SecureChat.getInstance().showMessage(R.string.smp_user_offline);
		} else {
			// The non-short-circuit & runs both checks, so both fields show their errors at once;
			// for example, with both empty, two errors appear, not one.
			if (validateQuestion() & validateSecret()) {
				// The question and secret are sent untrimmed, exactly as entered.
				model.startSmp(sessionID, questionEditText.getText().toString(), secretEditText.getText().toString());
				dismiss();
			}
		}
	}
}
