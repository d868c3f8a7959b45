/*
 * Encrypts, decrypts and re-encrypts chat file attachments on disk through the Crypter file
 * routines. Keys come either from the current room's status text or from the caller. Every public
 * operation brackets its work with onStart and onStop, which share one atomic counter so that a
 * single FILE_ENCRYPT wake lock stays held while any operation runs. decryptFile writes to a
 * separate output file and reEncryptFile overwrites the original path in place. encryptFileInPlace
 * writes a new attachment file and points the attachment at it.
 */
package com.ixderia.securechat.crypto;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.bridge.ChatUtils;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.message.FileAttachment;
import com.ixderia.securechat.message.Message2;
import com.ixderia.securechat.power.WakeLocks;

import biz.calnovan.Crypter;
import biz.calnovan.FileUtil;
import biz.calnovan.Logger;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.jivesoftware.smackx.filetransfer.FileTransfer;

public class FileCrypto {
	private static final String TAG = FileCrypto.class.getSimpleName();
	/**
	 * Count of crypto operations in progress; the wake lock is released only when this drops back
	 * to zero.
	 */
	private static final AtomicInteger activeOperations = new AtomicInteger();
	
	/**
	 * Decrypts the attachment file into destFile and returns it. On any failure the partial output
	 * is deleted and null is returned, so callers must check for null.
	 */
	public static File decryptFile(ChatService service, Message2 message, File destFile) {
		File sourceFile = new File(message.getAttachment().getPath());
		try {
			onStart();
			Crypter.decryptFileDes(sessionKey(service), sourceFile.getAbsolutePath(), destFile.getAbsolutePath());
		} catch (Throwable t) {
			biz.calnovan.Logger.warn(t);
			Logger.log(TAG, "Error decryptFile "+t.getMessage());
			FileUtil.delete(destFile);
			destFile = null;
		} finally {
			onStop();
		}
		return destFile;
		
	}
	
	/**
	 * The output file keeps the attachment's own name inside dir, so an existing file of that name
	 * there is written over.
	 */
	public static File decryptFileToDir(ChatService service, Message2 message, String dir) {
		return decryptFile(service, message, new File(dir + File.separator + message.getAttachment().getName()));
	}
	
	public static void encryptFileInPlace(ChatService service, Message2 message) {
		if(message == null || message.getAttachment() == null) return; 
		Message2 mTemp = Message2.copy(message);
		FileAttachment attach = mTemp.getAttachment();
		if(attach.isInbox() && !attach.isComplete()) return;// inbox not complete, ignore it.
		onStart();
		File orig = new File(attach.getPath());
		// A new target file is created for the current room; the encrypted output goes here rather
		// than over the original.
		File encrypted = AppFiles.createAttachFile(SecureChat.getInstance(), service.getCurrentRoom().getJid());
		
		biz.calnovan.Logger.debug("originalFile: %s ; exists: %b", orig.getAbsolutePath(), orig.exists());
		biz.calnovan.Logger.debug("encryptedFile: %s ; exists: %b", encrypted.getAbsolutePath(), encrypted.exists());
		
		try {
			attach.setEncrypting(true);
			service.deleteMessage(mTemp);
			Crypter.encryptFileDes(sessionKey(service), orig.getAbsolutePath(), encrypted.getAbsolutePath());
			// On success the attachment now refers to the encrypted file; the plaintext original
			// is deleted only for outgoing messages.
			attach.setPath(encrypted.getAbsolutePath()); 
			if (ChatUtils.isOutgoing(service.getCurrentRoom(), mTemp)) FileUtil.delete(orig);
			biz.calnovan.Logger.debug("Success encryptFile");
		} catch (Throwable t) {
			biz.calnovan.Logger.warn(t);
			Logger.log(TAG, "Error encryptFile "+t.getMessage());
			attach.setStatus(FileTransfer.Status.error);
			FileUtil.delete(encrypted);
		} finally {
			attach.setEncrypting(false);
			service.deleteMessage(mTemp);
			onStop();
		}
		biz.calnovan.Logger.debug("originalFile: %s ; exists: %b", orig.getAbsolutePath(), orig.exists());
		biz.calnovan.Logger.debug("encryptedFile: %s ; exists: %b", encrypted.getAbsolutePath(), encrypted.exists());
	}
	
	/**
	 * Decrypts with oldKey into a cache file named after the attachment, then encrypts that back
	 * over the original path with newKey. Null messages and missing or incomplete attachments are
	 * skipped. Failures are logged and rethrown, and the cache copy is deleted either way.
	 */
	public static void reEncryptFile(Message2 message, String oldKey, String newKey) throws Throwable {
		if(message == null) return;
		FileAttachment attach = message.getAttachment();
		if(attach == null || !attach.isComplete()) return;
		
		onStart();
		File orig = new File(attach.getPath());
		File decrypted = AppFiles.createCacheFile(SecureChat.getInstance(), attach.getName());
		try {  
			Crypter.decryptFileDes(oldKey, orig.getAbsolutePath(), decrypted.getAbsolutePath());
			Crypter.encryptFileDes(newKey, decrypted.getAbsolutePath(), orig.getAbsolutePath());
			
		} catch (Throwable t) {
			biz.calnovan.Logger.warn(t);
			Logger.log(TAG, "Error reEncryptFile "+t.getMessage());
			throw t;
		} finally {
			FileUtil.delete(decrypted);
			onStop();
		}
		biz.calnovan.Logger.debug("originalFile: %s ; exists: %b", orig.getAbsolutePath(), orig.exists());
		biz.calnovan.Logger.debug("decryptedFile: %s ; exists: %b", decrypted.getAbsolutePath(), decrypted.exists());
	}
	
	

	/**
	 * The current room's status text serves as the key, so a change to it between encrypt and
	 * decrypt changes the key used.
	 */
	private static String sessionKey(ChatService service) {
		return service.getCurrentRoom().getStatusText();
	}
	
	/**
	 * Each start acquires the wake lock. With two overlapping operations the counter goes 1, 2,
	 * then 1 and 0 on stop, and only the second stop releases the lock.
	 */
	private static void onStart() {
		activeOperations.incrementAndGet();
		WakeLocks.acquire(SecureChat.getInstance(), WakeLocks.WakeLockType.FILE_ENCRYPT);
	}
	
	private static void onStop() {
		if(activeOperations.decrementAndGet() == 0) WakeLocks.release(WakeLocks.WakeLockType.FILE_ENCRYPT);
	}
}
