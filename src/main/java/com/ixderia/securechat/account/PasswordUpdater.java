/*
 * Calls destroyRoom with the new password only when three things hold: a current room exists, its
 * UPN equals the given user id, and the model reports a subscription. In every other case nothing
 * happens.
 */
package com.ixderia.securechat.account;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.session.UserAccount;

public class PasswordUpdater {
	
	public static void updatePasswordForUser(String userId, String newPassword) {
		ChatService model = SecureChat.getModel();
		UserAccount currentAccount = model.getCurrentRoom();
		if (currentAccount != null && currentAccount.getUpn().equals(userId)) {
			if (model.isSubscribed()) {
				model.destroyRoom(newPassword);
			}
		}
	}
}
