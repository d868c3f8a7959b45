/*
 * Supplies the helpers that contact stores share: the application context from SecureChat and
 * batched content provider writes. Subclasses pick the authority and build the operation lists.
 */
package com.ixderia.securechat.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.ixderia.securechat.SecureChat;

import java.util.ArrayList;

public abstract class BaseContactStore implements ContactStore {

	/**
	 * Applies the given operations to the content provider of the given authority
	 */
	ContentProviderResult[] applyBatch(String authority, ArrayList<ContentProviderOperation> operations)
			throws RemoteException, OperationApplicationException {
		// The results come back one per operation, in the same order as the list that was passed
		// in.
		return getContext().getContentResolver()
							.applyBatch(authority, operations);
	}

	/**
	 * Just shortcut
	 */
	Context getContext() {
		return SecureChat.getAppContext();
	}
}
