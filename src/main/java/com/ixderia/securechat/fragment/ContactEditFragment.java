/*
 * Edits either an app account or a contact found by id: the two factory methods store one of them,
 * onActivityCreated binds the views and then loads data on an IO thread, and refreshAvatar fills
 * the form on the main thread. A new avatar goes through a capture request and then a crop
 * request, and the resulting file waits in tempAvatarFile until saving copies it into the contact
 * photo file. save gathers the form into a new Contact and checks it. On an IO thread it then
 * stores the avatar, saves the contact through the controller and updates the provider's raw
 * contacts, before finishing with RESULT_OK. The delete menu item's visibility follows
 * deleteHidden, which the load step sets.
 */
package com.ixderia.securechat.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.activity.BaseMaterialActivity;
import com.ixderia.securechat.activity.CropImageActivity;
import com.ixderia.securechat.camera.PhotoProcessor;
import com.ixderia.securechat.connection.DeleteContactDialog;
import com.ixderia.securechat.contacts3.AddressType;
import com.ixderia.securechat.contacts3.Contact;
import com.ixderia.securechat.contacts3.PostalAddress;
import com.ixderia.securechat.contacts2.RawContactUtils;
import com.ixderia.securechat.crypto.AppFiles;
import com.ixderia.securechat.forms.ContactEditForm;
import com.ixderia.securechat.forms.PhoneEditForm;
import com.ixderia.securechat.dialog.ProgressDialog;
import com.ixderia.securechat.dialog.SelectAvatarPickerDialog;
import com.ixderia.securechat.securepack.ContactId;
import com.ixderia.securechat.securepack.ContactInfo;
import com.ixderia.securechat.securepack.ContactsEditProvider;
import com.ixderia.securechat.securepack.SecurePackConstants;
import com.squareup.picasso.Picasso;

import biz.calnovan.FileUtil;
import biz.calnovan.IntentUtils;
import biz.calnovan.KeyboardUtil;
import biz.calnovan.Validation.FieldValidator;
import biz.calnovan.Validation.ValidationState;
import biz.calnovan.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import java8.util.Optional;
import java8.util.stream.StreamSupport;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Fields written by the background load are read afterwards on the main thread, and save reads the
 * avatar fields from an IO thread, so these fields carry state across threads.
 */
public class ContactEditFragment extends Fragment {

    private EditText firstNameEt;
    private EditText lastNameEt;
    private EditText companyEt;
    private EditText companyTitleEt;
    private EditText notesEt;
    private EditText nicknameEt;
    private LinearLayout lastNameLayout;
    private LinearLayout nicknameContainer;
    private ImageView  dropdownArrow;
    LinearLayout expandablePanel;
    Button moreInfoButton;
    private ProgressDialog progressDialog;
    private ImageView imageAvatar;
    /**
     * Set by newInstanceForAccount or, when only a contact id was given, by loadContact from the
     * controller's contact pair; showContact closes the activity when it is still null.
     */
    private com.ixderia.securechat.contact.Contact account;
    /**
     * Image picked or captured in this session and not yet saved; it is replaced by the capture,
     * crop and compression results, copied into the contact photo file by saveAvatar, and deleted
     * in onDestroy.
     */
    File tempAvatarFile;
    /**
     * Photo already stored for the contact, found by refreshAvatar; saveAvatar keeps it when there
     * is no new image, and pickAvatar's remove option deletes it.
     */
    private File savedAvatarFile;
    /**
     * Given by newInstanceForContact, or derived in loadAccountData from the first raw contact of
     * the app's account type.
     */
    private ContactId contactId;
    /**
     * Raw contact entries read during loading and handed to ContactsEditProvider after a
     * successful controller save.
     */
    List<ContactInfo.RawContactEntry> rawContacts;
    private Contact contact;
    /**
     * Two e-mail forms: emailIconAdapter holds the primary e-mail and emailAdapter the others;
     * collectContact joins their lists with the primary list first.
     */
    private ContactEditForm emailAdapter;
    private ContactEditForm emailIconAdapter;
    private PhoneEditForm phoneAdapter;
    /**
     * Read by onPrepareOptionsMenu to show or hide the delete item; both load branches set it to
     * false.
     */
    private boolean deleteHidden = false;
    /**
     * Background load started in onActivityCreated; onDestroy unsubscribes it so its callbacks no
     * longer reach a destroyed fragment.
     */
    private Subscription loadSubscription;

    /**
     * Maps an address type to its spinner position by comparing the type's string with each label,
     * and falls back to 0 when none matches, so an unknown type selects the first entry.
     */
    private int findIndexOf(String[] items, AddressType addressType) {
        for (int i = 0; i < items.length; i++) {
            String item = items[i];
            if (item.equals(addressType.getString())) {
                return i;
            }
        }
        return 0;
    }

    private String getTextString(TextView editTextById) {
        return editTextById.getText().toString();
    }

    private void setTextOf(EditText textView, String value) {
        textView.setText(value);
    }

    /**
     * Shows a toast for the first problem found and returns false. An empty given name is reported
     * before the primary JID is checked. The JID must be present and, only when checkEmail is set,
     * a valid e-mail; save passes false, so there only presence is checked.
     */
    private boolean validateContact(Contact contact, boolean checkEmail) {
        boolean result = true;
        if (TextUtils.isEmpty(contact.givenName)) {
            SecureChat.getInstance().showToastRes(R.string.error_name_empty);
            result = false;
        } else {
            FieldValidator validator = new FieldValidator(contact.primaryJid())
                    .required(getString(R.string.securepack_id_is_required));
            if (checkEmail) {
                validator.email(getString(R.string.securepack_id_is_invalid));
            }
            ValidationState validationState = validator.getResult();
            if (!validationState.isValid()) {
                SecureChat.getInstance().showShortToast(validationState.getMessage());
                result = false;
            }
        }

        return result;
    }

    /**
     * Looks the view up on every call, so it works only while the fragment's view exists.
     */
    private String getTextById(int id) {
        TextView editText = ((TextView) getView().findViewById(id));
        return editText.getText().toString();
    }

    /**
     * Returns the selected label's string; collectAddress turns it back into an AddressType.
     */
    private String getSpinnerTextById(int id) {
        Spinner spinner = ((Spinner) getView().findViewById(id));
        return spinner.getSelectedItem().toString();
    }

    public static ContactEditFragment newInstanceForContact(ContactId contactId) {
        ContactEditFragment contactFragment = new ContactEditFragment();
        contactFragment.setContactId(contactId);
        return contactFragment;
    }

    /**
     * Writes one postal address into the single set of address fields, so for a contact with
     * several addresses the last one in showContact's loop is what stays on screen.
     */
    private void showAddress(PostalAddress address) {

        EditText countryEt = (EditText) getView().findViewById(R.id.contact_edit_country_et);
        EditText postCodeEt = (EditText) getView().findViewById(R.id.contact_edit_post_code_et);
        EditText streetEt = (EditText) getView().findViewById(R.id.contact_edit_street_et);
        EditText cityEt = (EditText) getView().findViewById(R.id.contact_edit_city_et);
        EditText stateEt = (EditText) getView().findViewById(R.id.contact_edit_province_et);
        Spinner addressTypeSp = (Spinner) getView().findViewById(R.id.contact_edit_address_type_sp);

        countryEt.setText(address.country);
        postCodeEt.setText(address.postcode);
        streetEt.setText(address.street);
        cityEt.setText(address.city);
        stateEt.setText(address.region);

        final String[] addressTypes = getResources().getStringArray(R.array.contact_edit_address_type);
        addressTypeSp.setSelection(findIndexOf(addressTypes, address.type));

    }


    /**
     * Reads the raw contact entries for the id's raw id, then takes the account and the contact
     * from the controller's pair for this id.
     */
    private void loadContact(ContactId contactId) {
        List<String> rawId = new ArrayList<>();
        // The lookup takes a list of raw ids as strings, so the single raw id is wrapped in a
        // one-element list.
        rawId.add(String.valueOf(contactId.getRawId()));
        this.rawContacts = RawContactUtils.getRawContactEntriesByRawContactId(getContext(), rawId);
        if (contactId.getRawId() < 0) {
            // a negative raw id is handed over to the entry's own edit screen
            if (!rawContacts.isEmpty()) {
                Intent editContactIntent = rawContacts.get(0).getEditContactIntent();
                getActivity().startActivity(editContactIntent);
            }
            getActivity().finish();
        }
        final Pair<com.ixderia.securechat.contact.Contact, Contact> contactData =
                SecureChat.getController().findContactPair(contactId);

        this.contact = contactData.second;
        this.account = contactData.first;

    }

    /**
     * Needs getView(), so it runs from onActivityCreated after onCreateView has inflated the
     * layout; the form helpers it creates are later filled by showContact and read by
     * collectContact.
     */
    private void initViews() {
        progressDialog = new ProgressDialog();
        emailAdapter = new ContactEditForm(getActivity().getLayoutInflater(),
                R.layout.activity_edit_contact_no_email_icon,
                R.layout.activity_edit_contact_no_email_icon);
        // Unlike the plain e-mail form, which gets the icon-less layout in both slots, this form
        // and the phone form each receive one layout with an icon and one without.
        emailIconAdapter = new ContactEditForm(getActivity().getLayoutInflater(),
                R.layout.activity_edit_contact_email_icon,
                R.layout.activity_edit_contact_no_email_icon);
        phoneAdapter = new PhoneEditForm(getActivity().getLayoutInflater(),
                R.layout.activity_edit_contact_phone_icon,
                R.layout.activity_edit_contact_no_phone_icon);

        ((BaseMaterialActivity) getActivity()).setSupportActionBar((Toolbar) ButterKnife.findById(getView(), R.id.toolbar));
        ((BaseMaterialActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        firstNameEt = (EditText) getView().findViewById(R.id.contact_edit_first_name_et);
        lastNameEt = (EditText) getView().findViewById(R.id.contact_edit_last_name_et);
        companyEt = (EditText) getView().findViewById(R.id.contact_edit_company_et);
        companyTitleEt = (EditText) getView().findViewById(R.id.contact_edit_company_title_et);
        notesEt = (EditText) getView().findViewById(R.id.contact_edit_notes_et);
        dropdownArrow = (ImageView) getView().findViewById(R.id.contact_edit_dropdown_contact_name);
        lastNameLayout = (LinearLayout) getView().findViewById(R.id.contact_edit_last_name_container_ll);
        nicknameContainer = (LinearLayout) getView().findViewById(R.id.contact_edit_nickname_container_ll);
        nicknameEt = (EditText) getView().findViewById(R.id.contact_edit_nickname_et);
        expandablePanel = (LinearLayout) getView().findViewById(R.id.expandable_panel);
        moreInfoButton = (Button) getView().findViewById(R.id.more_info);
        // The more-info button swaps itself for the expandable panel; showContact puts both back
        // into their collapsed state.
        moreInfoButton.setOnClickListener(view -> {
            moreInfoButton.setVisibility(View.GONE);
            expandablePanel.setVisibility(View.VISIBLE);
            expandablePanel.requestLayout();
        });


        imageAvatar = ButterKnife.findById(getView(), R.id.imageview_avatar);

        ButterKnife.findById(getView(), R.id.image_button_change_avatar).setOnClickListener(view -> pickAvatar());
        ButterKnife.findById(getView(), R.id.fab_save_contact).setOnClickListener(view -> save());
        ButterKnife.findById(getView(), R.id.contact_edit_dropdown_contact_name).setOnClickListener(view -> showHideAdditionalFields());


    }

    /**
     * Runs on the main thread with loadContactData's result. It rebuilds the options menu so
     * onPrepareOptionsMenu sees the new deleteHidden, picks the stored avatar file and then fills
     * the form through showContact.
     */
    final void refreshAvatar(boolean showDeletedContactMenu) {
        getActivity().invalidateOptionsMenu();
        Uri avatarUri = SecureChat.getController().getPhotoUri(getContext(), account);

        // avatars outside the edit-contact provider use the contact's photo file
        if (avatarUri != null && !avatarUri.toString().startsWith("content://com.ixderia.securechat_editcontact")) {
            savedAvatarFile = AppFiles.getContactPhotoFile(getContext(), account.getUpn());
        } else if (avatarUri != null) {
            // A URI from the edit-contact provider is resolved to its file path instead.
            savedAvatarFile = new File(AppFiles.getPathFromUri(getActivity(), avatarUri));
        }

        // With no photo URI the image is cleared and savedAvatarFile is left unchanged.
        imageAvatar.setImageURI(avatarUri != null ? Uri.fromFile(savedAvatarFile) : null);
        showContact(contact);
    }

    /**
     * Receives the compressed image path from handleCropResult, or null from pickAvatar's remove
     * option; an empty path clears both the image and tempAvatarFile. The account's cached avatar
     * URI is invalidated in Picasso so a later load does not show the old picture.
     */
    final void setAvatarPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            tempAvatarFile = new File(path);
            imageAvatar.setImageURI(Uri.fromFile(tempAvatarFile));
        } else {
            imageAvatar.setImageURI(null);
            tempAvatarFile = null;
        }

        String cacheUri = account.getAvatarUriString();
        if (cacheUri != null) {
            Picasso.with(getContext()).invalidate(cacheUri);
        }
    }

    /**
     * With a stored avatar the user chooses between taking a new image and removing the stored
     * one; without one, capture starts at once. Removing deletes the file immediately, before any
     * save.
     */
    final void pickAvatar() {
        if (savedAvatarFile != null) {
            SelectAvatarPickerDialog.newInstance(new SelectAvatarPickerDialog.OptionListener() {
                @Override
                public void onFirstOptionSelected() {
                    startAvatarCapture();
                }

                @Override
                public void onSecondOptionSelected() {
                    FileUtil.delete(savedAvatarFile);
                    savedAvatarFile = null;
                    setAvatarPath(null);
                }
            }).show(getActivity().getSupportFragmentManager(), "SelectAvatarPickerDialog");
        } else {
            startAvatarCapture();
        }
    }


    /**
     * Deletes by the account's JID through DeleteContactDialog; only a successful delete closes
     * the activity, and a cancel leaves the form open.
     */
    private void delete() {
        new DeleteContactDialog(getContext(), new DeleteContactDialog.ContactDeleterCallback() {
            @Override
            public void onCancel() {
                // nothing
            }

            @Override
            public void onSuccess() {
                getActivity().finish();
            }
        }).deleteContact(account.getJid());
    }

    /**
     * Runs on an IO thread from onActivityCreated. An account takes precedence over a contact id;
     * with neither, nothing is loaded and deleteHidden keeps its value.
     */
    final Boolean loadContactData() {
        if (account != null) {
            this.loadAccountData(account);
            this.deleteHidden = false;
        } else if (contactId != null) {
            this.loadContact(contactId);
            this.deleteHidden = false;
        }

        return deleteHidden;
    }

    /**
     * The dialog cannot be cancelled, so it stays until save fails and calls hideProgress or the
     * activity finishes.
     */
    private void showProgress() {
        progressDialog.setCancelable(false);
        progressDialog.showProgress(getFragmentManager(), R.string.MSG_PLEASE_WAIT);
    }

    final void hideProgress() {
        progressDialog.dismiss();
    }

    /**
     * Reports RESULT_OK to the caller and closes the activity after a successful save.
     */
    final void finishWithResult() {
        KeyboardUtil.hideKeyboardFor(getActivity());
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * Builds a new Contact from the form on every call instead of changing the loaded one, so only
     * what the form shows, plus the JID and version that save adds, goes into it.
     */
    private Contact collectContact() {
        Contact contact = new Contact();
        contact.givenName = getTextString(firstNameEt);
        contact.familyName = getTextString(lastNameEt);
        contact.emails = emailIconAdapter.getContacts();
        contact.emails.addAll(emailAdapter.getContacts());
        contact.phoneNumbers = phoneAdapter.getPhones();
        // setSyncId runs after the e-mail and phone lists are filled, since it takes primaryJid
        // from this contact.
        contact.setSyncId(contact.primaryJid());
        contact.company = getTextById(R.id.contact_edit_company_et);
        contact.jobDescription = getTextById(R.id.contact_edit_company_title_et);
        // The form has one set of address fields, so exactly one address is added.
        contact.addAddress(collectAddress());
        contact.note = getTextById(R.id.contact_edit_notes_et);
        contact.nickname = getTextById(R.id.contact_edit_nickname_et);
        return contact;
    }

    private PostalAddress collectAddress() {
        PostalAddress address = new PostalAddress();
        address.city = getTextById(R.id.contact_edit_city_et);
        address.country = getTextById(R.id.contact_edit_country_et);
        address.street = getTextById(R.id.contact_edit_street_et);
        address.postcode = getTextById(R.id.contact_edit_post_code_et);
        address.region = getTextById(R.id.contact_edit_province_et);
        address.type = AddressType.fromString(getSpinnerTextById(R.id.contact_edit_address_type_sp));
        return address;
    }

    /**
     * Creates the file the camera writes into and stores it in tempAvatarFile; if the file cannot
     * be created, the error is logged and no capture starts.
     */
    private void startAvatarCapture() {
        Uri tempUri = null;
        try {
            tempAvatarFile = AppFiles.createImageFile();
            tempUri = Uri.fromFile(tempAvatarFile);
        } catch (IOException e) {
            Logger.error(e);
            return;
        }
        Intent captureIntent = IntentUtils.createCaptureIntent(getActivity(), tempUri);
        // 1200: capture request
        startActivityForResult(captureIntent, 1200);
    }

    /**
     * Used when capture or crop is cancelled; clearing the field keeps saveAvatar from copying a
     * deleted file.
     */
    private void deleteTempAvatar() {
        if (tempAvatarFile != null) {
            FileUtil.delete(tempAvatarFile);
            tempAvatarFile = null;
        }
    }

    /**
     * On success the URI returned by the capture, if any, replaces tempAvatarFile before that file
     * goes to the crop screen; otherwise the file created for capture is removed.
     */
    private void handleCaptureResult(int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            setAvatarFromIntent(intent);
            Intent cropImageIntent = CropImageActivity.createIntent(getActivity(), tempAvatarFile.getAbsolutePath());
            // 1300: crop request
            startActivityForResult(cropImageIntent, 1300);
        } else {
            deleteTempAvatar();
        }
    }

    public static ContactEditFragment newInstanceForAccount(com.ixderia.securechat.contact.Contact account) {
        final ContactEditFragment contactFragment = new ContactEditFragment();
        contactFragment.setAccount(account);
        return contactFragment;
    }

    /**
     * Shows the placeholder avatar while the cropped image is compressed; the compressed path then
     * reaches setAvatarPath, which replaces tempAvatarFile and displays it. Compression errors are
     * only printed.
     */
    private void handleCropResult(int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            imageAvatar.setImageResource(R.drawable.img_account_avatar);
            setAvatarFromIntent(intent);
            PhotoProcessor.compressPhotoAsync(tempAvatarFile.getAbsolutePath()).
                    subscribeOn(AndroidSchedulers.mainThread()).
                    subscribe(this::setAvatarPath,
                            Throwable::printStackTrace);
        } else {
            deleteTempAvatar();
        }
    }

    private void setAccount(com.ixderia.securechat.contact.Contact account) {
        this.account = account;
    }

    /**
     * Reads the raw contacts for the account's UPN and groups them by account type. When the app's
     * own type is present, the first entry of that group becomes contactId; for example, two such
     * entries give the first one's raw and contact ids.
     */
    private void loadAccountData(com.ixderia.securechat.contact.Contact account) {
        this.rawContacts = RawContactUtils.queryRawContactEntries(getContext(), account.getUpn());
        final Map<String, List<ContactInfo.RawContactEntry>> groupByAccountType = RawContactUtils.groupByAccountType(rawContacts);

        if (groupByAccountType.containsKey(SecurePackConstants.SECURECHAT_ACCOUNT_TYPE)) {
            ContactInfo.RawContactEntry contactEntry = groupByAccountType.get(SecurePackConstants.SECURECHAT_ACCOUNT_TYPE).get(0);
            this.contactId = new ContactId(contactEntry.rawContactId, contactEntry.contactId);
        }

        // The editable data is the second member of the controller's pair for the account's JID;
        // the first member is not used here.
        this.contact = SecureChat.getController().lookupContactPair(account.getJid()).second;
    }

    /**
     * Without an account the user is told the contact is missing and the activity ends. Otherwise
     * the fields, addresses, e-mails and phones are filled from the contact and the extra panel is
     * collapsed.
     */
    private void showContact(Contact contact) {

        if (this.account == null) {
            SecureChat.getInstance().showToastRes(R.string.contact_missing_message);
            getActivity().finish();
        } else {

            setTextOf(nicknameEt,contact.nickname);
            setTextOf(firstNameEt, contact.givenName);
            setTextOf(lastNameEt, contact.familyName);
            setTextOf(companyEt, contact.company);
            setTextOf(companyTitleEt, contact.jobDescription);
            setTextOf(notesEt, contact.note);

            StreamSupport.stream(contact.addresses).forEach(this::showAddress);
            ViewGroup spPrimaryForm = (ViewGroup) getView().findViewById(R.id.edit_contact_sp_email_details_container);
            ViewGroup emailForm = (ViewGroup) getView().findViewById(R.id.edit_contact_email_details_container_ll);
            ViewGroup phoneForm = (ViewGroup) getView().findViewById(R.id.edit_contact_phone_details_container_ll);
            emailIconAdapter.setEmailIconEnabled(true);
            // the primary e-mail goes into the form that shows the e-mail icon
            emailIconAdapter.setContact(spPrimaryForm, contact.primaryEmail(),
                    R.id.contact_edit_email_et,
                    R.id.contact_edit_email_address_type_sp);

            // The remaining e-mails and the phones each get their own container, passing the ids
            // of the editor and type spinner views the forms use.
            emailAdapter.setContacts(
                    emailForm,
                    contact.otherEmails(),
                    R.id.contact_edit_email_et,
                    R.id.contact_edit_email_address_type_sp);
            phoneAdapter.setPhones(phoneForm,
                    contact.phoneNumbers,
                    R.id.contact_edit_phone_et,
                    R.id.contact_edit_phone_type_sp);

            moreInfoButton.setVisibility(View.VISIBLE);
            expandablePanel.setVisibility(View.GONE);

        }
    }

    /**
     * Decides the photo URI stored in customData. A new image is copied into the contact photo
     * file named by the primary JID; otherwise the stored file is kept; otherwise the photo is
     * cleared. If copying fails, the error is logged and customData is not set.
     */
    final void saveAvatar(Contact contact) {
        if (tempAvatarFile != null) {
            try {
                File avatarFilePath = AppFiles.getContactPhotoFile(getContext(), contact.primaryJid());
                FileUtil.copyFileByPath(tempAvatarFile.getAbsolutePath(), avatarFilePath.getAbsolutePath());
                contact.customData = Uri.fromFile(avatarFilePath).toString();
            } catch (IOException e) {
                Logger.error(e);
            }
        } else if (savedAvatarFile != null) {
            contact.customData = Uri.fromFile(savedAvatarFile).toString();
        } else {
            contact.customData = null;
        }
    }

    /**
     * Does nothing unless validation passes. The new version is the account's version plus one,
     * e.g. 4 becomes 5. The avatar copy, controller save and provider update run in that order on
     * an IO thread, and the result returns to the main thread to finish or, on error, to log and
     * hide the progress dialog.
     */
    final void save() {
        Contact contact = collectContact();
        if (validateContact(contact, false)) {
            showProgress();
            contact.jid = account.getJid();
            contact.version = account.getVersion() + 1;
            Observable.fromCallable(() -> {
                        saveAvatar(contact);
                        return contact;
                    })
                    .flatMap(savedContact -> SecureChat.getController().saveContactAsync(savedContact))
                    .map(saved -> {
                        // Runs only after the controller save has emitted, using the form's
                        // contact and the raw contacts read at load time.
                        ContactsEditProvider.updateSecurePackContacts(getContext(), contact, rawContacts);
                        return saved;
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(saved -> finishWithResult(),
                            error -> {
                                Logger.error(error);
                                hideProgress();
                            });

        }
    }

    /**
     * A null intent, or one without data, leaves tempAvatarFile unchanged, so the file created
     * before capture is used.
     */
    private void setAvatarFromIntent(Intent result) {
        Optional.ofNullable(result)
                .map(Intent::getData)
                .ifPresent(uri -> tempAvatarFile = new File(AppFiles.getPathFromUri(getActivity(), uri)));
    }


    public void setContactId(ContactId contactId) {
        this.contactId = contactId;
    }

    /**
     * The view exists by now, so views are bound first; loading then runs off the main thread and
     * hands its result to refreshAvatar.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        initViews();

        loadSubscription = Single.fromCallable(this::loadContactData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::refreshAvatar,
                        error -> Logger.error(error));

        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Routes the capture and crop request codes used by startAvatarCapture and
     * handleCaptureResult; other codes go only to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 1200:
                handleCaptureResult(resultCode, intent);
                break;
            case 1300:
                handleCropResult(resultCode, intent);
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_contact_new, container, false);

    }

    /**
     * Removes any unsaved image file and stops a load that is still pending.
     */
    @Override
    public void onDestroy() {
        FileUtil.delete(tempAvatarFile);
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save and delete consume the event; other items go to the superclass.
        switch (item.getItemId()) {
            case R.id.action_save:
                save();
                break;
            case R.id.action_delete:
                delete();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // deleteHidden is set by the load step, and refreshAvatar invalidates the menu so this
        // runs again once loading has finished.
        menu.findItem(R.id.action_delete).setVisible(!deleteHidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The options menu is enabled here, so the save and delete items appear once the fragment
        // resumes.
        setHasOptionsMenu(true);
    }


    // collapsing merges the last name into the first name field, expanding splits it at the last space
    void showHideAdditionalFields() {
        // Each toggle turns the arrow by half a turn, so the arrow flips between two directions.
        dropdownArrow.setRotation(dropdownArrow.getRotation() + 180f);
        if (lastNameLayout.getVisibility() == View.VISIBLE) {
            lastNameLayout.setVisibility(View.GONE);
            nicknameContainer.setVisibility(View.GONE);
            // Joins with one space, e.g. "Ann" and "Lee" give "Ann Lee"; an empty last name gives
            // "Ann " with a trailing space, which expanding trims away.
            firstNameEt.setText(firstNameEt.getText() + " " + lastNameEt.getText());
        } else {
            lastNameLayout.setVisibility(View.VISIBLE);
            nicknameContainer.setVisibility(View.VISIBLE);
            String fullName = firstNameEt.getText().toString();
            if (fullName != null) {
                fullName = fullName.trim();
            }
            // The split happens only when the first space is past index 1: "Ann Lee Smith" becomes
            // first "Ann Lee" and last "Smith", while "A B" (space at index 1) stays whole in the
            // first name field.
            if (fullName.indexOf(" ") > 1) {
                lastNameEt.setText(StringUtils.substringAfterLast(fullName, " "));
                firstNameEt.setText(StringUtils.substringBeforeLast(fullName, " "));
            }
        }
    }

}
