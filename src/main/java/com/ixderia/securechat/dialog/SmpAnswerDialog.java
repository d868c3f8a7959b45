/*
 * Lets the user answer an OTR SMP question from a peer by typing the shared secret. newInstance
 * splits the SessionID into three argument strings and stores the question, and init rebuilds the
 * SessionID and shows the question in place of the question field. OK checks that the trimmed
 * secret is not empty and then sends it through ChatService.respondSmp, while Cancel aborts the
 * exchange through abortSmp2. The showing flag follows showDialog and dismiss so callers can ask
 * whether the dialog is up.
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

public class SmpAnswerDialog extends BaseDialogFragment {

	private TextView mTextViewInfo;
	private EditText secretEditText;
	private TextInputLayout secretInputLayout;
	private EditText questionEditText;

	/**
	 * Rebuilt in init from the arguments, and null before then, which is why abortSmp checks it.
	 */
	private SessionID sessionID;
	private String question;
	/**
	 * Set to true only in showDialog and cleared in dismiss.
	 */
	private boolean showing;


	public static SmpAnswerDialog newInstance(SessionID sessionID, String question) {
		SmpAnswerDialog f = new SmpAnswerDialog();
		Bundle args = new Bundle();
		args.putString("BUNDLE_ACCOUNT_ID", sessionID.getAccountID());
		args.putString("BUNDLE_USER_ID", sessionID.getUserID());
		args.putString("BUNDLE_PROTOCOL", sessionID.getProtocolName());
		args.putString("BUNDLE_QUESTION", question);
		f.setArguments(args);
		// Back and outside touches do not close it, so the exchange ends only through OK or
		// Cancel.
		f.setCancelable(false);
		return f;
	}

	private void abortSmp() {
		if (sessionID != null) {
			SecureChat.getInstance();
			SecureChat.getModel().abortSmp2(sessionID);
		}
	}

	/**
	 * Whitespace-only input counts as empty, and the error message, which may be null, is shown on
	 * the input layout.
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
	 * The lookup by tag prevents a second copy from opening while one is already attached to the
	 * manager.
	 */
	public void showDialog(FragmentManager manager) {
		Fragment prev = manager.findFragmentByTag("SmpAnswerDialog.TAG");
		if (prev != null) {
			// already open
			return;
		}
		showing = true;
		super.show(manager, "SmpAnswerDialog.TAG");
	}

	@Override
	public void dismiss() {
		try {
			showing = false;
			super.dismiss();
		} catch (Exception e) { }
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.dialog_smp_ask_question;
	}

	@Override
	protected String getDialogTag() {
		return "SmpAnswerDialog.TAG";
	}

	@Override
	protected void onCancelClick() {
		// The exchange is aborted before the base class closes the dialog, so the peer's request
		// does not stay pending.
		abortSmp();
		super.onCancelClick();
	}

	@Override
	protected void init(View dialogView) {
		String accountId = getArguments().getString("BUNDLE_ACCOUNT_ID");
		String userId = getArguments().getString("BUNDLE_USER_ID");
		String protocol = getArguments().getString("BUNDLE_PROTOCOL");
		// Rebuilding from plain strings keeps the session reachable after the fragment is
		// recreated from its arguments.
		this.sessionID = new SessionID(accountId, userId, protocol);

		this.question = getArguments().getString("BUNDLE_QUESTION");
		titleView.setText(R.string.otrAuthorization);

		secretInputLayout = (TextInputLayout) dialogView.findViewById(R.id.textinput_smp_secret);
		questionEditText = (EditText) dialogView.findViewById(R.id.edittext_smp_question);
		// The layout is shared with the asking dialog, and here the question is shown read-only as
		// text instead of in the editable field.
		questionEditText.setVisibility(View.GONE);

		mTextViewInfo = (TextView) dialogView.findViewById(R.id.textview_dialog_question);

		mTextViewInfo.setText(question);

		secretEditText = (EditText) dialogView.findViewById(R.id.edittext_smp_secret);
	}

	public boolean isShowing() {
		return showing;
	}

	@Override
	protected void onOkClick() {
		SecureChat.getInstance();
		ChatService model = SecureChat.getModel();
		// If validation fails, the dialog stays open with the error shown and nothing is sent.
		if (validateSecret()) {
			// The secret is sent as typed, not trimmed, while the emptiness check used the trimmed
			// text.
			model.respondSmp(sessionID, question, secretEditText.getText().toString());
			dismiss();
		}
	}
}
