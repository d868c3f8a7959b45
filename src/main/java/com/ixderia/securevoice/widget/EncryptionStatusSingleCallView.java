/*
 * Shows the encryption state as a banner: the whole layout's background color marks the state, one
 * inflated text view shows the state label with a left icon, and a second text line shows either a
 * tap-to-verify prompt or the authentication string. init inflates the layout, finds both text
 * views, loads drawables and colors, and ends with clearStatus; the setters use those fields, so
 * init has to finish first. The second line is visible only in the secure and verified states.
 */
package com.ixderia.securevoice.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixderia.securechat.R;

public class EncryptionStatusSingleCallView extends LinearLayout implements EncryptionStatusDisplay {
	private int colorTransparent;
	private int colorSecure;
	private int colorPending;
	private int colorNotSecure;
	private int colorVerified;
	private TextView textViewEncryption;
	/**
	 * Second line: the prompt when secure, the auth string when verified, hidden otherwise.
	 */
	private TextView mTextViewProgress;
	private Drawable drawableSecure;
	private Drawable drawableNotSecure;
	private Drawable drawableVerified;

	public EncryptionStatusSingleCallView(Context context) {
		super(context);
		init();
	}

	public EncryptionStatusSingleCallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EncryptionStatusSingleCallView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Inflating with this as root adds the layout as children and returns this, so the lookups
		// below search the new children.
		View view = inflate(getContext(), R.layout.include_status_incall_progress, this);
		textViewEncryption = (TextView) view.findViewById(R.id.textview_callinfo_encryption);
		mTextViewProgress = (TextView) view.findViewById(R.id.textview_callinfo);
		drawableSecure = getResources().getDrawable(R.drawable.ic_voice_secure);
		drawableNotSecure = getResources().getDrawable(R.drawable.ic_voice_not_secure);
		drawableVerified = getResources().getDrawable(R.drawable.ic_voice_verified);
		colorTransparent = ContextCompat.getColor(getContext(), android.R.color.transparent);
		colorSecure = ContextCompat.getColor(getContext(), R.color.encryption_secure);
		colorPending = ContextCompat.getColor(getContext(), R.color.encryption_penging);
		colorNotSecure = ContextCompat.getColor(getContext(), R.color.encryption_not_secure);
		colorVerified = ContextCompat.getColor(getContext(), R.color.encryption_verified);

		clearStatus();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void setNotSecure(boolean error) {
		setBackgroundColor(colorNotSecure);
		textViewEncryption.setText(R.string.encryption_not_secure);
		// Places the icon left of the text at its intrinsic size; the nulls clear the other three
		// sides.
		textViewEncryption.setCompoundDrawablesWithIntrinsicBounds(drawableNotSecure, null, null, null);
		// INVISIBLE keeps the line's space, so the banner height stays the same across states.
		mTextViewProgress.setVisibility(View.INVISIBLE);
	}

	@Override
	public void setSecure(boolean withIcon) {
		setBackgroundColor(colorSecure);
        textViewEncryption.setText(R.string.encryption_secure);
		textViewEncryption.setCompoundDrawablesWithIntrinsicBounds(drawableSecure, null, null, null);
		mTextViewProgress.setVisibility(View.VISIBLE);
		mTextViewProgress.setText(R.string.zrtp_tap_to_verify);
	}

	@Override
	public void setVerified(String authString) {
		setBackgroundColor(colorVerified);
        textViewEncryption.setText(R.string.encryption_secure_verified);
		textViewEncryption.setCompoundDrawablesWithIntrinsicBounds(drawableVerified, null, null, null);
		mTextViewProgress.setVisibility(View.VISIBLE);
		// The caller's auth string replaces the prompt shown in the secure state.
		mTextViewProgress.setText(authString);
	}

	@Override
	public void setPending() {
		setBackgroundColor(colorPending);
        textViewEncryption.setText(R.string.encryption_pending);
		// Pending reuses the secure icon; only the text and background tell it apart from secure.
		textViewEncryption.setCompoundDrawablesWithIntrinsicBounds(drawableSecure, null, null, null);
		mTextViewProgress.setVisibility(View.INVISIBLE);
	}

	public void clearStatus() {
		textViewEncryption.setText("");
		setBackgroundColor(colorTransparent);
		textViewEncryption.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		mTextViewProgress.setVisibility(View.INVISIBLE);
	}

}
