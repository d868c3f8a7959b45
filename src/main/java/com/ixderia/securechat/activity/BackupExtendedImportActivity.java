package com.ixderia.securechat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.backup.BackupItem;
import com.ixderia.securechat.backup.BackupManager;
import com.ixderia.securechat.backup.extended.BackupExtendedAdapter;
import com.ixderia.securechat.backup.extended.BackupItemsLoader;
import com.ixderia.securechat.backup.extended.ItemAccountMapper;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.crypto.DataReencryptor;
import com.ixderia.securechat.dialog.ProgressDialog;
import com.ixderia.securechat.storage.PasswordHasher;

import java.util.List;

import java8.util.Optional;

import biz.calnovan.KeyboardUtil;
import biz.calnovan.Logger;
import biz.calnovan.RxSubscriptions;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Loads the backup items from the path passed in the intent and imports them right away.
 */
public class BackupExtendedImportActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks {
	
	private BackupExtendedAdapter adapter;
	private String backupPath = null;
	private ProgressDialog progressDialog;
	private List<BackupItem> backupItems;
	private Subscription subscription;
	private String resultMessage;
	boolean restored;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_backup_extended);
		
		// Verifies if the user is logged in
		if (isUserLoggedOut()) {
			// Without a current room there is nothing to import into, so the user is sent to login
			// and this activity finishes.
			Logger.log("", "User not logged in --> BACKUP");
			Intent loginIntent = new Intent(this, LoginScreenActivity.class);
			startActivity(loginIntent);
			finish();
		} else {
			Logger.log("", "Logout --> BACKUP");
			// Sync is stopped before items are loaded or imported.
			getModel().stopSync();
			
			setupViews();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_backup, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home cancels with a result. Done runs the import again over the loaded items.
		switch (item.getItemId()) {
			case android.R.id.home:
				finishWithResult(Activity.RESULT_CANCELED, getString(R.string.backup_result_cancelled));
				break;
			case R.id.action_done:
				if (backupItems != null) {
					startImport();
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Hides the soft keyboard whenever the activity leaves the foreground.
		KeyboardUtil.hideKeyboardFor(this);
	}
	
	@Override
	protected void onResume() {
		// Loader id 16435934 must match onCreateLoader, onItemsLoaded and the destroyLoader call
		// in onDestroy.
		getSupportLoaderManager().initLoader(16435934, null, this);
		super.onResume();
	}
	
	/**
	 * Back is ignored; the toolbar home button is the way to cancel.
	 */
	@Override
	public void onBackPressed() {
		// do nothing
	}
	
	private void setupViews() {
		progressDialog = new ProgressDialog();
		
		// Sets up the ToolBar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		// Gets backup path from intent
		backupPath = Optional.ofNullable(getIntent())
				.map(Intent::getExtras)
				.map(bundle -> bundle.getString("com.ixderia.securechat.bundle.PATH"))
				.orElse(null);
		
		// Configures the ListView
		adapter = new BackupExtendedAdapter(this, null);
		ListView listView = (ListView) findViewById(R.id.listview_backup);
		listView.setAdapter(adapter);
	}
	
	private boolean isUserLoggedOut() {
		UserAccount currentRoom = SecureChat.getModel().getCurrentRoom();
		return (currentRoom == null);
	}
	
	@Override
	public Loader<List<BackupItem>> onCreateLoader(int id, Bundle args) {
		if (id == 16435934) {
			// backupPath is null when the intent has no extras, and it is passed to the loader as
			// is.
			return new BackupItemsLoader(this, backupPath);
		} else {
			return null;
		}
	}
	
	@Override
	public void onLoadFinished(Loader loader, Object data) {
		onItemsLoaded(loader, (List<BackupItem>) data);
	}
	
	@Override
	public void onLoaderReset(Loader loader) {
	}
	
	public void onItemsLoaded(Loader<List<BackupItem>> loader, List<BackupItem> data) {
		if (loader != null && loader.getId() == 16435934) {
			// An empty or missing list finishes with RESULT_CANCELED and the no-accounts message.
			if (data == null || data.isEmpty()) {
				finishWithResult(Activity.RESULT_CANCELED, getString(R.string.backup_result_no_accounts));
				return;
			}
			
			if (data == this.backupItems) {
				// cached items redelivered on resume were already imported
				return;
			}
			
			this.backupItems = data;
			
			adapter.setItems(this.backupItems);
			
			// start immediately !
			startImport();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destroying the loader makes a new instance read the backup again instead of reusing
		// cached items.
		getSupportLoaderManager().destroyLoader(16435934);
		RxSubscriptions.unsubscribeAll(subscription);
	}
	
	// ============================= HANDLE RESULT AND DATA PROCESSING =============================
	
	final void saveCredentials(final BackupItem item) {
		// The new credential is hashed from the current room's UPN and secret. All accounts are
		// then re-encrypted from the item's password to it. Any failure is logged and rethrown, so
		// the item does not go through restore and import.
		final ChatService chat = getModel();
		
		final UserAccount currentRoom = chat.getCurrentRoom();
		
		try {
			final String newCredential = PasswordHasher.hashPassword(currentRoom.getUpn(), currentRoom.getSecret());
			chat.isTrustedKey(item.password, newCredential);
			DataReencryptor.reencryptAllAccounts(getApplicationContext(), item.password, newCredential);
		} catch (Exception e) {
			Logger.logError(e);
			throw new RuntimeException(e);
		}
	}
	
	final ChatService getModel() {
		return SecureChat.getModel();
	}
	
	private void onPreExecute() {
		KeyboardUtil.hideKeyboardFor(this);
		progressDialog.setCancelable(false);
		progressDialog.showProgress(getSupportFragmentManager(), R.string.dialog_loading);
	}
	
	private void startImport() {
		onPreExecute();
		
		// Null and ignored items are dropped first. Then, per item and in order: credentials and
		// restore (both skipped for items already restored), importItem, importAccount, mapping to
		// the current room, and loadItem. Any exception ends the stream with an error, so later
		// items are skipped and the import finishes with the import error message.
		subscription = Observable.from(backupItems)
				.filter(item -> item != null)
				.filter(item -> !item.isIgnored())
				// items already restored skip the credential and restore steps
				.map(item -> {
					if (!item.restored) {
						saveCredentials(item);
					}
					return item;
				})
				.map(item -> !item.restored ? BackupManager.restoreItem(getApplicationContext(), item) : item)
				.map(item -> {
					BackupManager.importItem(getApplicationContext(), item);
					return item;
				})
				.map(item -> getModel().importAccount(item, true))
				.map(item -> ItemAccountMapper.map(item, getModel().getCurrentRoom()))
				.map(item -> BackupManager.loadItem(getApplicationContext(), item))
				// Handle all Exceptions
				.doOnError(Logger::logError)
				// Executed subsequent operations on io thread.
				.subscribeOn(Schedulers.io())
				// But deliver all results on the main thread.
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(item -> {
							// restored ends up holding the flag of the last item delivered.
							restored = item.restored;
							Logger.logMessage(item.toString());
						},
						throwable -> {
							progressDialog.dismiss();
							finishWithResult(Activity.RESULT_CANCELED, getString(R.string.backup_result_import_error));
						},
						this::onCompleted);
	}
	
	protected void onCompleted() {
		progressDialog.dismiss();
		
		// When restored, the list is refreshed and the activity stays open. Otherwise the report's
		// first part becomes the result, and an empty report counts as an import error.
		if (restored) {
			adapter.setItems(backupItems);
		} else {
			
			resultMessage = BackupManager.buildReport(backupItems).first;
			
			if (TextUtils.isEmpty(resultMessage)) {
				resultMessage = getString(R.string.backup_result_import_error);
				finishWithResult(Activity.RESULT_CANCELED, resultMessage);
			} else {
				finishWithResult(Activity.RESULT_OK, resultMessage);
			}
		}
	}
	
	private void finishWithResult(int activityResult, String message) {
		Logger.logFormat("%d %s", activityResult, message);
		final Intent intent = new Intent();
		intent.putExtra("com.ixderia.securechat.bundle.RESULT", message);
		setResult(activityResult, intent);
		finish();
	}
}
