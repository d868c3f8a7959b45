/*
 * Declares the model, presenter and view for an account-info screen. The model supplies display
 * names, avatar URIs, a password-change intent and account actions, and the view receives text,
 * avatar, progress and activity launches. The model reports loader results through
 * AccountInfoListener.onInfoUpdated, so the listener must be set first.
 */
package com.ixderia.securechat.profile;

import android.content.Intent;
import android.net.Uri;

import biz.common.util.mvp.BasePresenter;
import biz.common.util.mvp.BaseView;

import rx.Observable;

public interface AccountInfoContract
{
	interface AccountInfoModel
	{
		/**
		 * AccountInfoModelImpl returns null here when a password change is not possible, so
		 * callers check before launching.
		 */
		Intent buildPasswordChangeIntent();
		Observable<String> loadDisplayNames();
		Observable<Uri> loadAvatarUris();
        String getDisplayName();
        String getContactId();
        void logout();
        void setNotificationsEnabled(Boolean enabled);
        void setListener(AccountInfoListener infoListener);
        void shareAccount();
        void startLoader();
    } 

	interface AccountInfoPresenter extends BasePresenter<AccountInfoView> {}
	
	interface AccountInfoView extends BaseView
	{
		void showNameChanged();
		void showPasswordChanged();
		void showEmailChanged();
		void showAvatarChanged();
		void showProgress();
		void hideProgress();
        void setAvatar(Uri uri);
		void setDisplayNameText(String s);
		void setTitle(String s);
        void setLabelResource(int appLabelResourceId);
        void setStatusText(String s);
        void startActivityFor(Intent intent);
    }

    interface AccountInfoListener
    {
        public void onInfoUpdated();
    }
}
