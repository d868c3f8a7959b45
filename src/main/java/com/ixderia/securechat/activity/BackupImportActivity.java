/*
 * Restores accounts from a backup directory named in the launching intent, then returns the
 * outcome to the caller. onCreate stops sync and sets up the views, and onResume starts loader
 * 8974, which builds a DirectoryBackupLoader only when a path is present. The loaded items fill
 * the list. The OK button runs buildImportResult on an io thread and passes its string to
 * onImportFinished on the main thread. Results and the Cancel button go through finishWithResult,
 * which puts the message under the RESULT extra.
 */
package com.ixderia.securechat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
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
import com.ixderia.securechat.backup.DirectoryBackupLoader;
import com.ixderia.securechat.connection.ChatService;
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
 * Lists the accounts found in the backup directory passed in the intent and restores them.
 */
@Deprecated
public class BackupImportActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks,
		View.OnClickListener {
	private ListView mListView;
	private BackupAdapter backupAdapter;
	/**
	 * Null until setupViews reads the extra; while it is null or empty, onCreateLoader returns no
	 * loader.
	 */
	private String backupPath = null;
	private ProgressDialog progressDialog;
	/**
	 * Written on the main thread by onItemsLoaded and read on the io thread by buildImportResult.
	 */
	private List<BackupItem> backupItems;
	private Subscription subscription;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_backup);
		Logger.log("", "Logout --> BACKUP");
		getModel().stopSync();
		
		setupViews();
	}
	
	@Override
	protected void onResume() {
		// initLoader reuses the existing loader on later resumes, so its cached list is delivered
		// again instead of the directory being reread.
		getSupportLoaderManager().initLoader(8974, null, this);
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
			backupPath = getIntent().getExtras().getString("com.ixderia.securechat.bundle.PATH");
		} catch (Exception e) {
			// Failures, such as a missing extras bundle, are logged as warnings and leave the path
			// null.
			Logger.logWarning(e);
		}
		
		// Configures the ListView
		backupAdapter = new BackupAdapter(this, null);
		mListView = (ListView) findViewById(R.id.listview_backup);
		mListView.setAdapter(backupAdapter);
		
		// Adds listener to the cancel button
		final TextView cancel = (TextView) findViewById(R.id.button_cancel);
		cancel.setOnClickListener(this);
		cancel.setText(R.string.btn_do_not_import);
		
		// Adds listener to the confirm button
		final View ok = findViewById(R.id.button_ok);
		ok.setOnClickListener(this);
	}
	
	@Override
	public Loader<List<BackupItem>> onCreateLoader(int id, Bundle args) {
		// A loader is created only for this id together with a non-empty path.
		if (id == 8974 && !TextUtils.isEmpty(backupPath)) {
			return new DirectoryBackupLoader(this, backupPath);
		} else {
			return null;
		}
	}
	
	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// The cast relies on loader 8974 producing a List of BackupItem, because the raw callbacks
		// type passes data as Object.
		onItemsLoaded(loader, (List<BackupItem>) data);
	}
	
	@Override
	public void onLoaderReset(Loader loader) {
	}
	
	public void onItemsLoaded(Loader<List<BackupItem>> loader, List<BackupItem> data) {
		if (loader != null && loader.getId() == 8974) {
			if (data == null || data.size() == 0) {
				// A null or empty list ends the activity with RESULT_CANCELED and this fixed
				// message.
				finishWithResult(Activity.RESULT_CANCELED, "No accounts to import");
			}
			this.backupItems = data;
			
			backupAdapter.setItems(backupItems);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unsubscribes a running import so its callbacks can't touch the finished activity.
		RxSubscriptions.unsubscribeAll(subscription);
	}
	
	// ============================= HANDLE RESULT AND DATA PROCESSING =============================
	
	protected void onImportFinished(String importResult) {
		progressDialog.dismiss();
		
		// The result is empty when there are no items, on a JSONException in restoreItems, or when
		// startImport's error handler mapped some other exception to an empty string.
		if (TextUtils.isEmpty(importResult)) {
			finishWithResult(RESULT_CANCELED, getString(R.string.backup_result_import_error));
		} else {
			finishWithResult(Activity.RESULT_OK, importResult);
		}
	}
	
	private void finishWithResult(int activityResult, String message) {
		Logger.logFormat("%d %s", activityResult, message);
		final Intent intent = new Intent();
		intent.putExtra("com.ixderia.securechat.bundle.RESULT", message);
		setResult(activityResult, intent);
		finish();
	}
	
	protected String buildImportResult() {
		
		// Stays empty unless items exist and restoreItems completes; the string restoreItems
		// returns becomes the success message.
		String backupResult = "";
		
		Logger.log("", "Logout --> BACKUP");
		// This runs on the io thread, and sync is stopped again just before restoring.
		getModel().stopSync();
		
		if (backupItems != null && !backupItems.isEmpty()) {
			try {
				backupResult = BackupManager.restoreItems(getApplicationContext(), backupItems);
			} catch (JSONException e) {
				Logger.logError(e);
			}
		}
		
		return backupResult;
	}
	
	private void startImport() {
		onPreExecute();
		
		// Restoring runs on Schedulers.io, and the result or error is delivered on the main
		// thread.
		subscription = Single.fromCallable(this::buildImportResult)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::onImportFinished,
						throwable -> {
							// The error is logged and mapped to the empty result, so the dialog
							// closes and the import error is returned.
							Logger.logError(throwable);
							onImportFinished("");
						});
	}
	
	private ChatService getModel() {
		return SecureChat.getModel();
	}
	
	private void onPreExecute() {
		// Not cancelable, so the dialog stays until onImportFinished dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.showProgress(getSupportFragmentManager(), R.string.dialog_loading);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_ok:
				startImport();
				break;
			case R.id.button_cancel:
				finishWithResult(Activity.RESULT_CANCELED, getString(R.string.backup_result_cancelled));
				break;
		}
	}
}
