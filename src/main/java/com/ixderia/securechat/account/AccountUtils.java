/*
 * Stores and finds this app's accounts in the Android AccountManager, where each account's name is
 * the string it was created or searched with. getCurrentAccount passes the current room's encoded
 * JID to findAccountByName, which scans the list from getAccounts. getEmail reads Google-type
 * accounts instead.
 */
package com.ixderia.securechat.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.ixderia.securechat.AppConstants;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.session.UserAccount;

import java8.util.Optional;
import java8.util.stream.RefStreams;

public class AccountUtils {
	
	public static synchronized void addAccount(Context context, String authToken) {
		Account account = new Account(authToken, AppConstants.AccountConstants.ACCOUNT_TYPE);
		AccountManager manager = AccountManager.get(context);
		// The account gets no password and no user data, and the same string is then stored as its
		// auth token under the "Full access" token type.
		manager.addAccountExplicitly(account, null, null);
		manager.setAuthToken(account, "Full access", authToken);
	}
	
	public static synchronized Account getCurrentAccount() {
		return findAccountByName(SecureChat.getInstance(), Optional.ofNullable(SecureChat.getModel())
				.map(ChatService::getCurrentRoom)
				.map(UserAccount::getEncodedJid)
				.orElse(""));
	}
	
	public static synchronized Account findAccountByName(Context context, String authToken) {
		for (Account account : getAccounts(context)) {
			if (account.name.equals(authToken)) {
				return account;
			}
		}
		
		// Reached when no account of this type has a matching name, so callers must handle null.
		return null;
	}
	
	public static Account[] getAccounts(Context context) {
		AccountManager am = AccountManager.get(context);
		return am.getAccountsByType(AppConstants.AccountConstants.ACCOUNT_TYPE);
	}
	
	public static String getEmail(Context context) {
		return RefStreams.of(AccountManager.get(context).getAccountsByType("com.google"))
				.findFirst()
				.map(ai -> ai.name)
				.get();
	}
}
