/*
 * Exports the local backup's account list to a directory path taken from the launching intent,
 * then returns the outcome to the caller. onCreate sends a user with no current room to the login
 * screen; otherwise it stops sync and prepares the views. onResume starts loader 7894, whose
 * LocalBackupLoader result fills the list. The OK button runs buildExportResult on an io thread
 * and hands its string to onExportFinished on the main thread. Results go back through
 * finishWithResult, which puts the message under the RESULT extra.
 */
package com.ixderia.securechat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.backup.BackupAdapter;
import com.ixderia.securechat.backup.BackupItem;
import com.ixderia.securechat.backup.BackupManager;
import com.ixderia.securechat.backup.LocalBackupLoader;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.dialog.ProgressDialog;

import java.util.List;

import org.json.JSONException;

import biz.calnovan.Logger;
import biz.calnovan.RxSubscriptions;
import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Lists the accounts of the local backup and exports them to the path passed in the intent.
 */
public class BackupExportActivity extends BaseBugReportActivity implements LoaderManager.LoaderCallbacks,
		View.OnClickListener {
	private ListView mListView;
	private BackupAdapter backupAdapter;
	/**
	 * Null until setupViews reads the intent extra, and it stays null if that read fails, which
	 * makes buildExportResult return an empty result.
	 */
	private String backupPath = null;
	private ProgressDialog progressDialog;
	/**
	 * Set by onItemsLoaded on the main thread and read by buildExportResult on the io thread.
	 */
	private List<BackupItem> backupItems;
	private Subscription subscription;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_backup);
		
		// Verifies if the user is logged in
		if (isUserLoggedOut()) {
			Logger.log("", "User not logged in --> BACKUP");
			Intent loginIntent = new Intent(this, LoginScreenActivity.class);
			startActivity(loginIntent);
			// finish() runs without setResult here, so the caller gets RESULT_CANCELED with no
			// result message.
			finish();
		} else {
			Logger.log("", "Logout --> BACKUP");
			getModel().stopSync();
			
			setupViews();
		}
	}
	
	@Override
	protected void onResume() {
		// initLoader reuses an existing loader with this id, so returning to the screen redelivers
		// the loaded list instead of loading it again.
		getSupportLoaderManager().initLoader(7894, null, this);
		super.onResume();
	}
	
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
			getSupportActionBar().setIcon(R.drawable.ic_launcher_sc);
		}
		
		// Gets backup path from intent
		try {
			// Any failure here, such as an intent without extras, is logged and leaves backupPath
			// null.
			backupPath = getIntent().getExtras().getString("com.ixderia.securechat.bundle.PATH");
		} catch (Exception e) {
			Logger.logError(e);
		}
		
		// Configures the ListView
		backupAdapter = new BackupAdapter(this, null);
		mListView = (ListView) findViewById(R.id.listview_backup);
		mListView.setAdapter(backupAdapter);
		
		// Adds listener to the cancel button
		final TextView cancel = (TextView) findViewById(R.id.button_cancel);
		cancel.setOnClickListener(this);
		cancel.setText(R.string.btn_do_not_export);
		
		// Adds listener to the confirm button
		final View ok = findViewById(R.id.button_ok);
		ok.setOnClickListener(this);
	}
	
	private boolean isUserLoggedOut() {
		UserAccount currentRoom = getModel().getCurrentRoom();
		return (currentRoom == null);
	}
	
	@Override
	public Loader<List<BackupItem>> onCreateLoader(int id, Bundle args) {
		// Any other id gets no loader.
		if (id == 7894) {
			return new LocalBackupLoader(this);
		} else {
			return null;
		}
	}
	
	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// The raw LoaderCallbacks type passes data as Object; the cast relies on loader 7894
		// producing a List of BackupItem.
		onItemsLoaded(loader, (List<BackupItem>) data);
	}
	
	@Override
	public void onLoaderReset(Loader loader) {
	}
	
	public void onItemsLoaded(Loader<List<BackupItem>> loader, List<BackupItem> data) {
		if (loader != null && loader.getId() == 7894) {
			
			if (data == null || data.size() == 0) {
				// A null or empty list ends the activity with RESULT_CANCELED and the no-accounts
				// message.
				finishWithResult(Activity.RESULT_CANCELED, getString(R.string.backup_result_no_accounts));
			}
			
			this.backupItems = data;
			
			backupAdapter.setItems(this.backupItems);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unsubscribes a running export so its callbacks can't reach the destroyed activity.
		RxSubscriptions.unsubscribeAll(subscription);
	}
	
	// ============================= HANDLE RESULT AND DATA PROCESSING =============================
	
	final void onExportFinished(String backupResult) {
		progressDialog.dismiss();
		
		// The result is empty when the path is missing, when there are no items, on a
		// JSONException, or when the error handler in startExport mapped some other exception to
		// an empty string.
		if (TextUtils.isEmpty(backupResult)) {
			finishWithResult(RESULT_CANCELED, getString(R.string.backup_result_export_error));
		} else {
			finishWithResult(Activity.RESULT_OK, backupResult);
		}
	}
	
	private void finishWithResult(int activityResult, String message) {
		Logger.logFormat("%d %s", activityResult, message);
		final Intent intent = new Intent();
		intent.putExtra("com.ixderia.securechat.bundle.RESULT", message);
		setResult(activityResult, intent);
		finish();
	}
	
	final String buildExportResult() {
		// Stays empty unless there is a path, at least one item, and backupToDir returns without a
		// JSONException.
		String backupResult = "";
		
		Logger.log("", "Logout --> BACKUP");
		// This runs on the io thread, and sync is stopped again just before writing.
		getModel().stopSync();
		
		if (!TextUtils.isEmpty(backupPath)) {
			if (backupItems != null && !backupItems.isEmpty()) {
				try {
					backupResult = BackupManager.backupToDir(
							getApplicationContext(), backupPath, backupItems);
				} catch (JSONException e) {
					Logger.logError(e);
				}
			}
		}
		
		return backupResult;
	}
	
	private void onPreExecute() {
		// Not cancelable, so the dialog stays up until onExportFinished dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.showProgress(getSupportFragmentManager(), R.string.dialog_loading);
	}
	
	private void startExport() {
		onPreExecute();
		
		// The work runs on Schedulers.io, while the result or error comes back on the main thread,
		// where the dialog and finish may be touched.
		subscription = Single.fromCallable(this::buildExportResult)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::onExportFinished, e -> {
					Logger.logError(e);
					// Errors are mapped to the empty result, so the dialog is dismissed and the
					// export error is reported.
					onExportFinished("");
				});
	}
	
	private ChatService getModel() {
		return SecureChat.getModel();
	}
	
	@Override
	public void onClick(View v) {
		// Clicks from any other view are ignored.
		switch (v.getId()) {
			case R.id.button_ok:
				startExport();
				break;
			case R.id.button_cancel:
				finishWithResult(Activity.RESULT_CANCELED, getString(R.string.backup_result_cancelled));
				break;
		}
	}
}
