/*
 * Backs the account-info screen with the chat service's current room and the support
 * LoaderManager. startLoader registers this object for loader 1458, whose AccountCredentials
 * result becomes accountRecord and triggers the listener; buildPasswordChangeIntent depends on
 * that record through isPasswordMatching. Message counts and the own avatar load on the io
 * scheduler and are delivered on the main thread.
 */
package com.ixderia.securechat.profile.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;

import biz.calnovan.ClipboardUtil;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.account2.AccountCredentials;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.database.ChatSqlBuilder;
import com.ixderia.securechat.loader.ContentResolverLoader;
import com.ixderia.securechat.profile.AccountInfoContract;
import com.ixderia.securechat.securepack.SecurePackUtils;
import com.ixderia.securechat.securepack.UserAvatarLoader;
import com.ixderia.securechat.storage.AppSettings;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AccountInfoModelImpl
        implements LoaderManager.LoaderCallbacks, AccountInfoContract.AccountInfoModel
{
	ChatService appModel = SecureChat.getModel();
	private AccountCredentials accountRecord = null;
	/**
	 * Notified after each loader result; setListener must run before the loader finishes, because
	 * onAccountLoaded calls it without a null check.
	 */
	private AccountInfoContract.AccountInfoListener view;
    Context context;

    public AccountInfoModelImpl(Context context)
    {
        this.context = context;
    }

    final Uri loadOwnAvatar()
    {
		UserAvatarLoader loader = new UserAvatarLoader();
		loader.setUpn(appModel.getCurrentRoom().getUpn());
		return loader.loadOwn(context);
    }

    public void onAccountLoaded(Loader<AccountCredentials> loader, AccountCredentials data)
	{
		// The record is stored only for loader 1458, but the listener is notified for any finished
		// loader.
		if (loader != null && loader.getId() == 1458)
			accountRecord = data;
		view.onInfoUpdated();
    }


	@Override
	public void setListener(AccountInfoContract.AccountInfoListener infoListener)
	{
		view = infoListener;
	}

	@Override
	public void setNotificationsEnabled(Boolean enabled)
	{
		AppSettings.setUserLogout(enabled);
	}
	
	@Override
	public String getDisplayName()
	{
		return appModel.getCurrentRoom().getDisplayName();
	}

	@Override
	public String getContactId()
	{
		return appModel.getCurrentRoom().getEmailOrUpn();
	}

	@Override
	public void logout()
	{
		appModel.stopSync();
	}

	@Override
	public Loader<AccountCredentials> onCreateLoader(int id, Bundle args) {
		// Only id 1458 yields a ContentResolverLoader; any other id returns null.
		Loader loader = null;
		switch(id)
		{
			case 1458:
				loader = new ContentResolverLoader(context);
				break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		onAccountLoaded(loader, (AccountCredentials) data);
	}

	@Override
	public void onLoaderReset(Loader loader)
	{

	}

	@Override
	public Observable<String> loadDisplayNames()
	{
		// Counts messages in the current room's row with no extra filter, then maps the count to
		// text, e.g. 0 gives an empty string and 12 gives "12".
		return Observable.fromCallable(() -> ChatSqlBuilder.countMatchingMessages(context, appModel.getCurrentRoom().getRowId(), null))
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.map(count -> count == 0
							? ""
							: String.valueOf(count));

	}

	@Override
	public Observable<Uri> loadAvatarUris()
	{
		return Observable.fromCallable(this::loadOwnAvatar)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
	}

	@Override
	public void shareAccount()
	{
		ClipboardUtil.copyText(context, appModel.getCurrentRoom().getEmailOrUpn());
	}

	@Override
	public void startLoader()
	{
		// The Context must be an AppCompatActivity or the cast throws ClassCastException;
		// initLoader reuses an existing loader with this id.
		AppCompatActivity appCompatActivity = (AppCompatActivity)context;
		appCompatActivity.getSupportLoaderManager().initLoader(1458, null, this);
	}

	@Override public Intent buildPasswordChangeIntent()
	{
		Intent passChange = new Intent("com.ixderia.intent.action.CHANGE_ACCOUNT_PASSWORD");
		ComponentName cn = passChange.resolveActivity(context.getPackageManager());

		Intent passChangeIntent = null;
		// Returns the intent only when the device is a secure phone, an activity resolves the
		// action and the stored login matches; otherwise null, including before the loader has
		// delivered.
		if (SecurePackUtils.isSecurePhone(context) && cn != null && isPasswordMatching())
		{
			passChangeIntent = passChange;
		}

		return passChangeIntent;

	}

	/*
	 * Compares the login of the current account to the one stored in the
	 * accounts database, after escaping '@' in the stored login as "\40".
	 */
	public boolean isPasswordMatching()
	{
		boolean passwordMatches = false;

		if (accountRecord != null)
		{
			// Rewrites the stored login in place; a second call finds no '@', so e.g. a@b becomes
			// a\40b once and stays that way.
			accountRecord.login = accountRecord.login.replace("@", "\\40");

			String fullLogin = appModel.getCurrentRoom().getLogin();

			if (fullLogin.equalsIgnoreCase(accountRecord.login))
				passwordMatches = true;
		}
		return passwordMatches;
	}
}
