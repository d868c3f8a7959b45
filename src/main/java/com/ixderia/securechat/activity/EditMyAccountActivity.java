/*
 * Edit screen for the current user's name and avatar, built as a view–presenter pair. onCreate
 * wraps the current user in a ProfilePresenter that serves as the model and hands it, with this
 * activity as the view, to EditProfilePresenter. The activity forwards button taps, menu items,
 * back presses, activity results and local UPDATE_PHOTO broadcasts to the presenter. The presenter
 * calls back into the view methods here to show dialogs, start the pick and crop activities, set
 * the photo or finish. The name can be edited as one combined field or split into first and last
 * name.
 */
package com.ixderia.securechat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.dialog.ConfirmDialog;
import com.ixderia.securechat.dialog.ProgressDialog;
import com.ixderia.securechat.dialog.SelectAvatarPickerDialog;
import com.ixderia.securechat.profile.ProfilePresenter;
import com.ixderia.securechat.profile2.EditProfileContract;
import com.ixderia.securechat.profile2.EditProfilePresenter;
import com.ixderia.securechat.securepack.UserAvatarLoader;

import biz.calnovan.IntentUtils;

import org.apache.commons.lang3.StringUtils;

public class EditMyAccountActivity extends BaseMaterialActivity implements EditProfileContract.View {

	/**
	 * Request code for both the pick-photo intent and the photo intent; their results go to
	 * presenter.onGalleryResult.
	 */
	private static final int REQUEST_PHOTO = 1200;
	/**
	 * Request code for CropImageActivity; its result goes to presenter.onCameraResult.
	 */
	private static final int REQUEST_CROP_IMAGE = 1300;
	private final UserAvatarLoader avatarLoader = new UserAvatarLoader();
	/**
	 * Must be created before initViews, which already calls presenter.refreshAvatar; the broadcast
	 * receiver and the dialog callbacks also call it.
	 */
	EditProfileContract.Presenter presenter;
	private EditProfileContract.Model accountInteractor;
	private EditText firstNameEdit;
	private EditText lastNameEdit;
	private ImageView nameDropdown;
	private LinearLayout lastNameLayout;
	private LinearLayout nicknameLayout;
	private ProgressDialog progressDialog;
	private ImageView imageAvatar;
	/**
	 * Registered in onResume and unregistered only in onDestroy, so UPDATE_PHOTO broadcasts keep
	 * reaching the presenter while the activity is paused.
	 */
	private BroadcastReceiver updatePhotoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			presenter.onPhotoUpdated(intent);
		}
	};

	/**
	 * ButterKnife.bind installs the change-avatar listener from the generated binder; the
	 * setOnClickListener below then replaces it with showAvatarChooser, and both paths end in
	 * presenter.updatePhotoActions.
	 */
	private void initViews() {
		ButterKnife.bind(this);
		progressDialog = new ProgressDialog();
		Toolbar mToolbar = ButterKnife.findById(this, R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.edit_profile_title);


		firstNameEdit = (EditText) findViewById(R.id.contact_edit_first_name_et);
		lastNameEdit = (EditText) findViewById(R.id.contact_edit_last_name_et);
		imageAvatar = ButterKnife.findById(this, R.id.imageview_avatar);
		nameDropdown = (ImageView) findViewById(R.id.contact_edit_dropdown_contact_name);
		lastNameLayout = (LinearLayout) findViewById(R.id.contact_edit_last_name_container_ll);
		nicknameLayout = (LinearLayout) findViewById(R.id.contact_edit_nickname_container_ll);
		nicknameLayout.setVisibility(View.GONE);
		nicknameLayout.setVisibility(View.GONE);
		ButterKnife.findById(this, R.id.image_button_change_avatar).setOnClickListener(v -> showAvatarChooser());

		ButterKnife.findById(this, R.id.contact_edit_dropdown_contact_name).setOnClickListener(v -> showHideAdditionalFields());

		presenter.refreshAvatar();
	}

	/**
	 * Rebuilds the options menu and asks the presenter to load the avatar; onCreate calls it once,
	 * after initViews.
	 */
	private void refreshState() {
		invalidateOptionsMenu();
		presenter.loadAvatar();
	}

	final void showAvatarChooser() {
		presenter.updatePhotoActions();
	}

	@Override
	public void showImagePath(String imagePath) {
		// The presenter passes an image path here, and the crop result comes back under
		// REQUEST_CROP_IMAGE.
		startActivityForResult(CropImageActivity.createIntent(this, imagePath), REQUEST_CROP_IMAGE);
	}

	@OnClick(R.id.image_button_change_avatar)
	void changeAvatar() {
		presenter.updatePhotoActions();
	}

	@Override
	public void showAvatarLoading() {
		imageAvatar.setImageResource(R.drawable.img_account_avatar);
	}

	@Override
	public void showSaveSuccess() {
		// The OK button discards the edits through the presenter. The title is empty.
		ConfirmDialog.newInstance(this, "", getString(R.string.discard_changes))
				.setPositiveCallback(() -> presenter.hideSaving())
				.show(getSupportFragmentManager(), "ConfirmDialog");
	}

	@Override
	public void showSaving() {
		// Not cancelable, so back or an outside touch cannot close the wait dialog; in this class
		// only dismissLoading closes it.
		progressDialog.setCancelable(false);
		progressDialog.showProgress(getSupportFragmentManager(), R.string.MSG_PLEASE_WAIT);
	}

	@Override
	public void showPickedPhoto(Uri result) {
		startActivityForResult(IntentUtils.createPhotoIntent(result), REQUEST_PHOTO);
	}

	@Override
	public void dismissLoading() {
		progressDialog.dismiss();
	}

	@Override
	public void hideSaving() {
		// Finishing is the view's response to hideSaving, which the OK button of the discard
		// dialog also triggers.
		finish();
	}

	@Override
	public void showPhotoDialog() {
		startActivityForResult(IntentUtils.createPickPhotoIntent(), REQUEST_PHOTO);
	}

	@Override
	public void showRemovePhotoOption() {
		// First option calls presenter.hidePhotoDialog, second calls presenter.saveProfile; unlike
		// showAddPhotoOption, no title or labels are set here.
		SelectAvatarPickerDialog.newInstance(new SelectAvatarPickerDialog.OptionListener() {
			@Override
			public void onFirstOptionSelected() {
				presenter.hidePhotoDialog();
			}

			@Override
			public void onSecondOptionSelected() {
				presenter.saveProfile();
			}
		}).show(getSupportFragmentManager(), "SelectAvatarPickerDialog");
	}

	@Override
	public void showAddPhotoOption() {
		// First option calls presenter.openPhoto, second presenter.showPhotoOptions; the title and
		// both labels are set before the dialog is shown.
		SelectAvatarPickerDialog dialog = SelectAvatarPickerDialog.newInstance(new SelectAvatarPickerDialog.OptionListener() {
			@Override
			public void onFirstOptionSelected() {
				presenter.openPhoto();
			}

			@Override
			public void onSecondOptionSelected() {
				presenter.showPhotoOptions();
			}
		});

		dialog.setTitle(getString(R.string.string_select_profile_photo));
		dialog.setOptions(getString(R.string.attachment_photo), getString(R.string.string_choose_phot));
		dialog.show(getSupportFragmentManager(), "SelectAvatarPickerDialog");
	}

	@Override
	public void setPhoto(Uri photo) {
		imageAvatar.setImageURI(photo);
	}

	@Override
	public String getFirstName() {
		// Trimmed, so the presenter gets no leading or trailing spaces: "  Ann " becomes "Ann".
		return firstNameEdit.getText().toString().trim();
	}

	@Override
	public String getLastName() {
		return lastNameEdit.getText().toString().trim();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Routes by request code; any other code goes only to super.
		switch (requestCode) {
			case REQUEST_PHOTO: {
				presenter.onGalleryResult(resultCode, data);
				break;
			}
			case REQUEST_CROP_IMAGE: {
				presenter.onCameraResult(resultCode, data);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Does not call super, so the back key never closes the screen by itself; closing is left
		// to the presenter, which can finish it through hideSaving.
		presenter.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_my_account);

		// The ProfilePresenter acts as the model behind EditProfilePresenter.
		accountInteractor = new ProfilePresenter(this, SecureChat.getModel().getCurrentUser(), avatarLoader);
		presenter = new EditProfilePresenter(accountInteractor, this);

		initViews();
		refreshState();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_edit_my_account, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver before super, and disposes the presenter last.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(updatePhotoReceiver);
		super.onDestroy();
		presenter.dispose();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				// Toolbar Up is handled exactly like the back key.
				presenter.onResume();
				break;
			case R.id.action_done:
				presenter.submitProfile();
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onResume() {
		super.onResume();

		final IntentFilter actionFilter = new IntentFilter();
		actionFilter.addAction("com.ixderia.securechat.Action.UPDATE_PHOTO");
		// Removing first keeps a single registration when onResume runs again before onDestroy.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(updatePhotoReceiver);
		LocalBroadcastManager.getInstance(this).registerReceiver(updatePhotoReceiver, actionFilter);
	}

	@Override
	public void setFirstName(String firstName) {
		firstNameEdit.setText(firstName);
	}

	void showHideAdditionalFields() {
		// Turns the arrow 180 degrees on each toggle, so two presses bring it back to its starting
		// angle.
		nameDropdown.setRotation(nameDropdown.getRotation() + 180);
		if (lastNameLayout.getVisibility() == View.VISIBLE) {
			// Collapse: merge the last name back into the first name field
			lastNameLayout.setVisibility(View.GONE);
			nicknameLayout.setVisibility(View.GONE);
			// Example: first "Ann" and last "Lee" give "Ann Lee"; with an empty last name the
			// trailing space is trimmed away.
			String firstNameCas = firstNameEdit.getText() + " " + lastNameEdit.getText();
			firstNameEdit.setText(firstNameCas.trim());
			lastNameEdit.setText("");
		} else {
			// Expand: split the last word of the first name field into the last name
			lastNameLayout.setVisibility(View.VISIBLE);
			String name = firstNameEdit.getText().toString();
			if (name != null) {
				name = name.trim();
			}
			// Splits at the last space only when the first space is past index 1: "Mary Ann Lee"
			// gives first "Mary Ann" and last "Lee"; "A Lee" (space at 1) and a single word (-1)
			// are left as they are.
			if (name != null && name.indexOf(" ") > 1) {
				lastNameEdit.setText(StringUtils.substringAfterLast(name, " "));
				firstNameEdit.setText(StringUtils.substringBeforeLast(name, " "));
			}
		}
	}

	@Override
	public void showMessage(int resId) {
		// Shows the message as a toast through the application singleton.
		SecureChat.getInstance().showToastRes(resId);
	}
}
