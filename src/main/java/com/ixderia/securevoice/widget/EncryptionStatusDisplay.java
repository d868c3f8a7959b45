/*
 * Contract for views that show a call's encryption state in four forms.
 */
package com.ixderia.securevoice.widget;

public interface EncryptionStatusDisplay {
	
	void setPending();
	void setNotSecure(boolean error);
	void setSecure(boolean withIcon);
	void setVerified(String authString);
}
