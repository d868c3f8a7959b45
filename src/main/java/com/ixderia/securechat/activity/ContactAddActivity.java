/*
 * Screen for adding a chat contact, which is typed in, pre-filled with an address from an extra,
 * or read from a vCard at the intent's data URI. Saving validates the address, checks the network
 * and fills a Contact from the fields. It then resolves the contact's primary address in the
 * background and rebinds the contact, opening its details and closing this screen on success. An
 * avatar can be taken with the camera and then cropped, with the two steps chained through
 * onActivityResult by request codes 1200 and 1300. The static launch methods open the screen only
 * when canAddContact passes.
 */
package com.ixderia.securechat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.vcard.ContactParser;
import com.ixderia.securechat.contacts3.Contact;
import com.ixderia.securechat.contacts3.EmailType;
import com.ixderia.securechat.crypto.AppFiles;
import com.ixderia.securechat.dialog.ProgressDialog;
import com.ixderia.securechat.dialog.SelectAvatarPickerDialog;

import biz.calnovan.FileUtil;
import biz.calnovan.IntentUtils;
import biz.calnovan.KeyboardUtil;
import biz.calnovan.NetworkUtils;
import biz.calnovan.Validation;

import biz.calnovan.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import java8.util.Optional;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ContactAddActivity extends BaseMaterialActivity implements SelectAvatarPickerDialog.OptionListener {

    @Bind(R.id.contact_add_first_name_et)
    EditText firstNameET;
    @Bind(R.id.contact_add_lastname_et)
    EditText lastNameET;
    @Bind(R.id.contact_add_email_et)
    TextView emailET;
    @Bind(R.id.contact_add_email_ti)
    TextInputLayout emailTI;
    @Bind(R.id.contact_add_dropdown_contact_name)
    ImageView nameArrowBtn;
    @Bind(R.id.add_contact_lastname_layout)
    LinearLayout lastNameLayout;
    @Bind(R.id.imageview_avatar)
    ImageView imageAvatar;

    Contact contact;
    Uri avatarUri;
    ProgressDialog progressDialog;
    // Set when the contact is read from the intent's data instead of being typed in
    boolean fromUri = false;
    private String jid;
    private String avatarPath;

    /**
     * Marks the contact deleted when the resolved value is null or empty, then rebinds it and
     * handles the result on the main thread. The progress dialog created in submitContact is
     * dismissed on both success and error. A null saved contact leaves this screen open.
     */
    final void saveContact(final Contact contact, String str) {
        contact.isDeleted = TextUtils.isEmpty(str);

        SecureChat.getController()
                .rebindContactAsync(contact, str)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(savedContact -> {
                            progressDialog.dismiss();
                            if (savedContact != null) {
                                ContactDetailsActivity.start(this, savedContact, true, fromUri);
                                finish();
                            }
                        },
                        throwable -> {
                            Logger.error(throwable);
                            progressDialog.dismiss();
                        });
    }

    /**
     * Reads the whole stream into one string before handing it to the vCard parser.
     */
    private Contact readContactFromUri(Uri uri) throws IOException {
        final InputStream inputStream = getContentResolver().openInputStream(uri);
        String allLines = FileUtil.readStream(inputStream);
        inputStream.close();

        return ContactParser.parseVCard(allLines);
    }

    /**
     * The address extra takes precedence over a data URI; with neither, the form starts empty. An
     * unreadable URI logs the error and closes the screen.
     */
    private void populateFromIntent() {
        setupToolbar(true);
        getSupportActionBar().setTitle(R.string.add_contact);
        if (getIntent().hasExtra("BUNDLE_CONTACT_JID")) {
            jid = getIntent().getStringExtra("BUNDLE_CONTACT_JID");
            emailET.setText(jid);
        } else if (getIntent().getData() != null) {
            fromUri = true;
            try {
                contact = readContactFromUri(getIntent().getData());
                emailET.setText(contact.primaryJid());
                firstNameET.setText(contact.getDisplayName());
                if (!TextUtils.isEmpty(contact.customData)) {
                    // customData holds the avatar URI as a string, and submitContact writes it
                    // back as a string, or null when no avatar is set.
                    avatarUri = Uri.parse(contact.customData);
                    imageAvatar.setImageURI(avatarUri);
                }
            } catch (IOException e) {
                Logger.error(e);
                finish();
            }

        }
    }

    /**
     * Steps stop at the first failed check: an invalid address moves focus back to the field, and
     * no network shows a message with nothing sent.
     */
    private void submitContact() {
        if (!validateInput()) {
            this.emailET.requestFocus();
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            SecureChat.getInstance().showMessage(R.string.no_internet_connection);
        } else {
            String replace = ContactAddActivity.this.emailET.getText().toString().trim().toLowerCase();
            // A contact read from a vCard is reused, so its parsed data is kept and the typed
            // address is added to it.
            if (contact == null) {
                contact = new Contact();
            }
            contact.addEmail(replace, EmailType.Other);
            contact.customData = avatarUri != null ? avatarUri.toString() : null;
            if (lastNameLayout.getVisibility() == View.VISIBLE) {
                contact.familyName = lastNameET.getText().toString();
                contact.givenName = firstNameET.getText().toString();
            } else {
                // Single name field: the last word is taken as the family name
                String fullName = firstNameET.getText().toString();
                // For "Anna Maria Smith" this gives family name "Smith" and given name "Anna
                // Maria". For "Anna", with no space, the family name is empty and the given name
                // is "Anna".
                contact.familyName = StringUtils.substringAfterLast(fullName, " ");
                contact.givenName = StringUtils.substringBeforeLast(fullName, " ");
            }

            progressDialog = new ProgressDialog();
            progressDialog.showProgress(getSupportFragmentManager(), R.string.wait);
            // Not cancelable, so the dialog stays until one of the callbacks dismisses it.
            progressDialog.setCancelable(false);
            SecureChat.getController().resolveJidAsync(contact.primaryJid())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        // The resolved value goes on to saveContact, where an empty one marks the
                        // contact deleted.
                        contact.version = 1;
                        saveContact(contact, result);
                    }, throwable -> {
                        Logger.error(throwable);
                        progressDialog.dismiss();
                    });
        }
    }

    /**
     * Checks that the trimmed address is present and then that it is a valid email, putting the
     * result's message on the input layout.
     */
    private boolean validateInput() {
        String email = ContactAddActivity.this.emailET.getText().toString().trim();
        Validation.ValidationState result = new Validation.FieldValidator(email)
                .required(getString(R.string.error_email_empty))
                .email(getString(R.string.error_email_not_valid))
                .getResult();
        this.emailTI.setError(result.getMessage());
        return result.isValid();
    }

    /**
     * If the image file can't be created, the error is only logged. The camera is still launched
     * with a null output URI, and avatarPath is left as it was.
     */
    private void startCameraCapture() {
        Uri fromFile = null;
        try {
            final File imageFile = AppFiles.createImageFile();
            fromFile = Uri.fromFile(imageFile);
            avatarPath = imageFile.getAbsolutePath();
        } catch (IOException e) {
            Logger.warn(e);
        }

        // Request code 1200 routes the camera result to the crop step in onActivityResult.
        startActivityForResult(IntentUtils.createCameraIntent(this, fromFile), 1200);
    }

    /**
     * Started for a result with request code 11111. Like the other launchers, it starts nothing
     * when canAddContact fails, leaving only the message that check shows.
     */
    public static void launchForResult(Activity activity) {
        if (canAddContact()) {
            Intent intent = new Intent(activity, ContactAddActivity.class);
            activity.startActivityForResult(intent, 11111);
        }
    }

    public static void launchWithJid(Context context, String jid) {
        if (canAddContact()) {
            Intent intent = new Intent(context, ContactAddActivity.class);
            intent.putExtra("BUNDLE_CONTACT_JID", jid);
            context.startActivity(intent);
        }
    }

    public static void launch(Context context) {
        if (canAddContact()) {
            Intent intent = new Intent(context, ContactAddActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * With an avatar already chosen, offers a dialog whose first option retakes the photo and
     * whose second removes it; without one, goes straight to the camera.
     */
    @OnClick(R.id.image_button_change_avatar)
    void changeAvatar() {
        if (avatarUri != null) {
            SelectAvatarPickerDialog.newInstance(this)
                    .show(getSupportFragmentManager(), "SelectAvatarPickerDialog");
        } else {
            startCameraCapture();
        }
    }

    @Override
    public void onFirstOptionSelected() {
        startCameraCapture();
    }

    @Override
    public void onSecondOptionSelected() {
        // Clearing the URI also makes submitContact store null as customData. It lets
        // onBackPressed leave without asking when the fields are empty.
        avatarUri = null;
        imageAvatar.setImageResource(R.drawable.img_account_avatar);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 1200:
                if (resultCode == Activity.RESULT_OK) {
                    // A data URI in the camera result replaces the path of the file prepared in
                    // startCameraCapture.
                    if (intent != null && intent.getData() != null)
                        avatarPath = AppFiles.getPathFromUri(this, intent.getData());

                    startActivityForResult(CropImageActivity.createIntent(this, avatarPath), 1300);
                } else if (resultCode == RESULT_CANCELED) {
                    avatarPath = null;
                }

                break;
            case 1300:
                // The temporary path is cleared whatever the crop result is.
                avatarPath = null;
                if (resultCode == Activity.RESULT_OK) {

                    // A successful crop without data keeps the previous avatar URI, which is then
                    // shown again.
                    Optional.ofNullable(intent)
                            .map(Intent::getData)
                            .ifPresent(uri -> avatarUri = uri);

                    imageAvatar.setImageURI(avatarUri);
                    // The missing network is only reported; the chosen avatar is kept either way.
                    if (!NetworkUtils.isNetworkAvailable(this)) {
                        SecureChat.getInstance().showMessage(R.string.no_internet_connection);
                        break;
                    }
                }
                break;
        }

        // Every request code, handled here or not, is passed on to the superclass.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        KeyboardUtil.hideKeyboardFor(this);

        // Leaves at once only when nothing was entered and no avatar was chosen. Otherwise it asks
        // before discarding, and Cancel keeps the screen open.
        if (avatarUri == null
                && firstNameET.getText().toString().isEmpty()
                && lastNameET.getText().toString().isEmpty()
                && emailET.getText().toString().isEmpty()) {
            super.onBackPressed();
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.dialog_discard_text)
                    .setCancelable(false)
                    .setPositiveButton(R.string.dialog_ok, (dialog, which) -> super.onBackPressed())
                    .setNegativeButton(R.string.dialog_cancel, null)
                    .create()
                    .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be inflated and bound before populateFromIntent, which writes to them.
        setContentView(R.layout.activity_add_contact);
        ButterKnife.bind(this);
        populateFromIntent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_add_contact, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_save_new_contact:
                submitContact();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @OnClick(R.id.contact_add_dropdown_contact_name)
    void showHideAdditionalFields() {
        // Adding 180 degrees each time flips the arrow between its two directions.
        this.nameArrowBtn.setRotation(this.nameArrowBtn.getRotation() + 180.0f);
        if (this.lastNameLayout.getVisibility() == View.VISIBLE) {
            this.lastNameLayout.setVisibility(View.GONE);
            // Collapsing merges both names into the first field, so "Anna" and "Smith" become
            // "Anna Smith". An empty last name leaves just "Anna" after trimming.
            String fullName = firstNameET.getText() + " " + lastNameET.getText();
            firstNameET.setText(fullName.trim());
            lastNameET.setText("");
        } else {
            this.lastNameLayout.setVisibility(View.VISIBLE);
            String fullName = firstNameET.getText().toString().trim();
            // Expanding splits off the last word only when the first space is at index 2 or later:
            // "Jo Smith" splits, while "J Smith" stays in the first field.
            if (fullName.indexOf(" ") > 1) {
                lastNameET.setText(StringUtils.substringAfterLast(fullName, " "));
                firstNameET.setText(StringUtils.substringBeforeLast(fullName, " "));
            }
        }
    }

    /**
     * Two separate checks, each with its own message. Not being connected or having an account
     * status of 205 shows the offline message. Not being logged in or having an unprovisioned
     * account asks the user to wait for the connection.
     */
    private static boolean canAddContact() {
        if (!getModel().isConnected()
                || getModel().getAccount().getOnlineStatus() == 205) {
            SecureChat.getInstance().showMessage(R.string.you_are_offline_change_your_status_to_add_contact_);
            return false;
        }

        if (!getModel().isLoggedIn() || isNotProvisioned(getModel().getAccount().getUpn())) {
            SecureChat.getInstance().showMessage(R.string.wait_for_connection);
            return false;
        }

        return true;
    }
}
