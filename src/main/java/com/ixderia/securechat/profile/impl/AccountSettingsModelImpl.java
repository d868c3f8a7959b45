/*
 * Checks a candidate password against the stored lock and forwards the password-required flag to
 * the chat service.
 */
package com.ixderia.securechat.profile.impl;

import biz.calnovan.Validation.FieldValidator;
import biz.calnovan.Validation.ValidationState;

import com.ixderia.fingerprint.PasswordHasher;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.profile.AccountSettingsContract;
import com.ixderia.securechat.storage.AppSettings;

import biz.calnovan.Logger;

import java.security.NoSuchAlgorithmException;

public class AccountSettingsModelImpl implements AccountSettingsContract.AccountSettingsModel
{
	private final static String TAG = AccountSettingsModelImpl.class.getSimpleName(); 
	private ChatService appModel;
	
	public AccountSettingsModelImpl()
	{
		super();
		appModel = SecureChat.getModel();
	}
	
	@Override
	public void setPasswordRequired(boolean required)
	{
		appModel.setNotifyEnabled(required);
	}
	
	@Override
	public ValidationState buildChangeRequest(String newPassword)
	{
		// Cleared before the check, so it resets whether or not the password matches.
		AppSettings.setFirstSecurityLockAttempt(false);
        String hashPass = "";
        try
        {
            // The SHA-256 hex digest is compared with AppSettings.getLock, so the stored lock must
            // use the same hex form; if the algorithm is missing the warning is logged and the
            // initial value is compared.
            hashPass = PasswordHasher.sha256Hex(newPassword);
        }
        catch (NoSuchAlgorithmException e)
        {
            Logger.warn(e);
        }
		String pw = AppSettings.getLock();

		return new FieldValidator(hashPass).equalTo(pw).getResult();
	}

}
