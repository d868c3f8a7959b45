package com.ixderia.securechat.crypto;

import android.content.Context;
import android.os.SystemClock;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.database.ChatSqlBuilder;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.contact.ContactSummary;
import com.ixderia.securechat.message.FileAttachment;
import com.ixderia.securechat.message.Message2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import biz.calnovan.FileSizeUtil;
import biz.calnovan.FileUtil;
import biz.calnovan.Logger;

import rx.Observable;

/**
 * Moves the attachment files of all recent chats from the old key to the new one, then deletes
 * those kept in the files dir. Failures are logged per file and surface only as a false result.
 */
public class DataReencryptor {

	/**
	 * reencrypts and then deletes attachment files for chat messages of the provided accounts
	 *
	 * @param context   the content to be used during queries execution
	 * @param accounts  the list of accounts for whose chats attachments will be reencrypted and deleted
	 * @param temporaryKey   the existing temporaryKey to be used to reencrypt files
	 * @param correctPasswordHash the new correctPasswordHash to reencrypt with
	 */
	private static boolean reencryptAndDelete(final Context context, final List<String> accounts, final String temporaryKey, final String correctPasswordHash) {
		boolean result = true;

		// &= does not short-circuit, so deletion runs even when some reencryption failed.
		result &= reencryptFiles(context, accounts, temporaryKey, correctPasswordHash);
		result &= deleteFiles(context, accounts);

		return result;
	}

	/**
	 * prevents accounts retrieval while database still in the process of initialization
	 * @return list of accounts which were taken from database
	 */
	private static List<ContactSummary> loadAccounts(Context context) {
		ChatService model = SecureChat.getModel();
		// hasUnread() is the readiness check here. When it is false, this exception makes the
		// caller's Observable emit an error.
		if(model.hasUnread()) {
			return ChatSqlBuilder.listRecentChats(context);
		}

		throw new IllegalStateException("database is not initialized");
	}

	/**
	 * Reencrypts attachment files of the messages of the given accounts.
	 *
	 * @param context      the context to be used during queries execution
	 * @param accounts     the list of accounts for which processing will be done
	 * @param temporaryKey       the previous temporaryKey to be used during decryption
	 * @param correctPasswordHash the correctPasswordHash user's password
	 */
	private static boolean reencryptFiles(final Context context, final List<String> accounts, final String temporaryKey, final String correctPasswordHash) {
		boolean result = true;

		Logger.debug("Reencrypt - extract from DB");
		List<Message2> messages = ChatSqlBuilder.queryMessagesForJids(context, accounts, true);
		for (int i = 0; i < messages.size(); i++) {
			Message2 message = messages.get(i);
			long start = System.currentTimeMillis();
			Logger.debug(String.format(Locale.ENGLISH, "Reencrypting %d of %d %s %s", i + 1, messages.size(), message.getAttachment().getName(), FileSizeUtil.formatSize(message.getAttachment().getSize())));
			try {
				FileCrypto.reEncryptFile(message, temporaryKey, correctPasswordHash);
				// Whole seconds, truncated: 1999 ms is logged as 1 s.
				long duration = (System.currentTimeMillis() - start) / 1000;
				Logger.debug(String.format(Locale.ENGLISH, "done in  %d s", duration));
			} catch (Throwable ex) {
				result = false;
				Logger.error(ex);
			}
		}
		Logger.debug("Completed Reencrypt");
		return result;
	}

	/**
	 * Deletes attachment files stored in the files dir for the messages of the given accounts.
	 * @see #reencryptFiles(Context, List, String, String)
	 */
	private static boolean deleteFiles(final Context context, final List<String> accounts) {
		boolean result = true;
		Logger.debug("Remove - extract from DB");
		List<Message2> messages = ChatSqlBuilder.queryMessagesForJids(context, accounts, false);
		for (int i = 0; i < messages.size(); i++) {
			try {
				Message2 message = messages.get(i);
				Logger.debug(String.format(Locale.ENGLISH, "Deleting %d of %d %s %s", i + 1, messages.size(), message.getAttachment().getName(), FileSizeUtil.formatSize(message.getAttachment().getSize())));
				FileAttachment fileAttachment = message.getAttachment();
				// Only files inside the app's files dir are removed; attachments stored elsewhere
				// stay.
				if (fileAttachment.isInFilesDir()) {
					File file = new File(fileAttachment.getPath());
					FileUtil.delete(file);
				}
			} catch (Throwable ex) {
				result = false;
				Logger.error(ex);
			}
		}
		Logger.debug("Completed Delete");
		return result;
	}

	public static Observable<Boolean> reencryptAsync(Context context, String oldPassword, String newPassword) {
		// No scheduler is applied, so the work, including the sleep below, runs on whichever
		// thread subscribes.
		return Observable.fromCallable(() -> reencryptAllAccounts(context, oldPassword, newPassword));
	}

	public static boolean reencryptAllAccounts(Context context, String oldPassword, String newPassword) {
		// Blocks the calling thread for 3 seconds before the database is read.
		SystemClock.sleep(3000);
		List<ContactSummary> roomsList = loadAccounts(context);
		List<String> jids = new ArrayList<>();
		for (ContactSummary room: roomsList){
			jids.add(room.getJid());
		}
		// An empty chat list returns true with nothing processed.
		return reencryptAndDelete(context, jids, oldPassword, newPassword);
	}
}
