/*
 * Shows the encryption state as a single colored line of text: each state setter picks a string
 * resource and a matching text color. All colors are resolved once by init, which every
 * constructor calls, and init ends with clearStatus so a new view starts out showing nothing.
 */
package com.ixderia.securevoice.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixderia.securechat.R;

/**
 * Display encryption state as colored text
 */
public class EncryptionStatusMultyCallView extends TextView implements EncryptionStatusDisplay {
	/**
	 * Only clearStatus uses this, giving an empty label an invisible color.
	 */
	private int colorTransparent;
	private int colorSecure;
	private int colorPending;
	private int colorNotSecure;
	private int colorVerified;

	public EncryptionStatusMultyCallView(Context context) {
		super(context);
		init();
	}

	public EncryptionStatusMultyCallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EncryptionStatusMultyCallView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Colors must be loaded before clearStatus runs, because clearStatus reads colorTransparent.
	 */
	private void init() {
		colorTransparent = ContextCompat.getColor(getContext(), android.R.color.transparent);
		colorSecure = ContextCompat.getColor(getContext(), R.color.encryption_secure);
		colorPending = ContextCompat.getColor(getContext(), R.color.encryption_penging);
		colorNotSecure = ContextCompat.getColor(getContext(), R.color.encryption_not_secure);
		colorVerified = ContextCompat.getColor(getContext(), R.color.encryption_verified);

		clearStatus();
	}

	@Override
	public void setNotSecure(boolean error) {
		setText(R.string.encryption_not_secure);
		setTextColor(colorNotSecure);
	}

	@Override
	public void setSecure(boolean withIcon) {
        setText(R.string.encryption_secure);
		setTextColor(colorSecure);
	}

	@Override
	public void setVerified(String authString) {
        setText(R.string.encryption_secure_verified);
		setTextColor(colorVerified);
	}

	@Override
	public void setPending() {
        setText(R.string.encryption_pending);
		setTextColor(colorPending);
	}

	/**
	 * Returns to the blank starting look; any setter called afterwards replaces it.
	 */
	public void clearStatus() {
		setText("");
		setTextColor(colorTransparent);
	}

}
