/*
 * Declares the model, presenter and view for account security settings: the presenter receives a
 * password and wake-up flag, the model validates and stores them, and the view reports the
 * outcome.
 */
package com.ixderia.securechat.profile;

import biz.calnovan.Validation.ValidationState;
import biz.common.util.mvp.BasePresenter;
import biz.common.util.mvp.BaseView;

public interface AccountSettingsContract 
{
	interface AccountSettingsModel
	{
		ValidationState buildChangeRequest(String newPassword);
		void setPasswordRequired(boolean required);
	}
	
	interface AccountSettingsPresenter extends BasePresenter<AccountSettingsView>
	{
		void updateSettings(String newPassword, boolean requiredOnWakeup);
	}
	
	interface AccountSettingsView extends BaseView
	{
		void onSaveSuccess();
		void onSaveFailure();
	}
}
