/*
 * Shows a read-only details screen for one contact named by a JID intent extra. onCreate binds the
 * views, loadContact looks up a pair of a chat contact and a detailed record, and refreshUi fills
 * five cards, hiding each card whose fields are all empty and inflating one row per email, phone
 * and address. Action buttons and menu items are enabled or shown from the contact's subscription
 * status and notifiable flag; tapping them opens other screens, dialogs or a background favorite
 * toggle. The two contact fields are state shared by nearly every handler, so loadContact has to
 * run before refreshUi and before any click can arrive.
 */
package com.ixderia.securechat.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import biz.calnovan.ClipboardUtil;
import biz.calnovan.NetworkUtils;
import biz.calnovan.ViewUtils;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.connection.DeleteContactDialog;
import com.ixderia.securechat.contacts3.AddressType;
import com.ixderia.securechat.contacts3.Contact;
import com.ixderia.securechat.contacts3.EmailAddress;
import com.ixderia.securechat.contacts3.EmailType;
import com.ixderia.securechat.contacts3.PhoneType;
import com.ixderia.securechat.contacts3.PostalAddress;
import com.ixderia.securechat.dialog.MuteNotificationSheetDialog;
import com.ixderia.securechat.securepack.SecurePackUtils;

import java.util.Map;

import biz.calnovan.Logger;
import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ContactDetailsActivity extends BaseMaterialActivity implements MuteNotificationSheetDialog.MuteListener {

    /**
     * Detailed record, taken from the second member of the looked-up pair; when it is null
     * refreshUi hides all five cards and shows only the header, action buttons and mute row.
     */
    Contact contactDetails;

    @Bind(R.id.action_mail_to) ImageButton actionMailTo;
    @Bind(R.id.action_chat_to) ImageButton actionChatTo;
    @Bind(R.id.action_call_to) ImageButton actionCallTo;

    @Bind(R.id.imageview_avatar) ImageView imageAvatar;
    @Bind(R.id.textview_jid) TextView textViewJid;

    /**
     * Chat contact from the first member of the pair; if it stays null, loadContact finishes the
     * activity and refreshUi does nothing, while the handlers below use it without checking.
     */
    com.ixderia.securechat.contact.Contact contact;

    @Bind(R.id.contactinfo_mute_options) View muteOptions;
    @Bind(R.id.contactinfo_mute_notification_time) TextView muteNotificationTimeTextView;

    @Bind(R.id.card_general) View cardGeneral;
    @Bind(R.id.card_email) View cardEmail;
    @Bind(R.id.card_work) View cardWork;
    @Bind(R.id.card_phone_address) View cardPhoneAddress;
    @Bind(R.id.card_about) View cardAbout;

    @Bind(R.id.edittext_contact_first_name) EditText editTextFirstName;
    @Bind(R.id.edittext_contact_last_name) EditText editTextLastName;
    @Bind(R.id.edittext_contact_upn) EditText editTextUpn;
    @Bind(R.id.image_button_copy_upn) View buttonCopyUpn;
    @Bind(R.id.textinput_contact_upn) TextInputLayout textInputLayoutSPackIdHint;

    @Bind(R.id.contact_group_email_caption) TextView textViewEmailCaption;
    @Bind(R.id.contact_email_stuff) LinearLayout layoutEmail;
    @Bind(R.id.button_contact_add_email) View buttonAddEmail;

    @Bind(R.id.contact_group_work_caption) TextView textViewWorkCaption;
    @Bind(R.id.edittext_contact_company_name) EditText editTextCompanyName;
    @Bind(R.id.edittext_contact_department) EditText editTextDepartment;
    @Bind(R.id.edittext_contact_office_location) EditText editTextOfficeLocation;
    @Bind(R.id.edittext_contact_profession) EditText editTextProfession;
    @Bind(R.id.edittext_contact_assistant_name) EditText editTextAssistantName;
    @Bind(R.id.edittext_contact_assistant_phone) EditText editTextAssistantPhone;
    @Bind(R.id.edittext_contact_manager) EditText editTextManager;

    @Bind(R.id.contact_group_phone_caption) TextView textViewPhoneCaption;
    @Bind(R.id.contact_phone_stuff) LinearLayout layoutPhone;
    @Bind(R.id.button_contact_add_phone) View buttonAddPhone;

    @Bind(R.id.contact_address_stuff) LinearLayout layoutAddress;
    @Bind(R.id.button_contact_add_address) View buttonAddAddress;

    @Bind(R.id.contact_group_about_caption) TextView textViewAboutCaption;
    @Bind(R.id.edittext_contact_birthday) EditText editTextBirthday;
    @Bind(R.id.edittext_contact_wedding) EditText editTextWedding;
    @Bind(R.id.edittext_contact_spouse) EditText editTextSpouse;
    @Bind(R.id.edittext_contact_notes) EditText editTextNotes;

    /**
     * Only the JID and the isNew flag travel in the intent; the screen reloads the full contact
     * itself. With clearTop set, NEW_TASK, CLEAR_TOP and CLEAR_TASK together make this screen the
     * only activity in a fresh task.
     */
    public static void start(Context context, Contact contact, boolean isNew, boolean clearTop) {
        Intent intent = new Intent(context, ContactDetailsActivity.class);
        intent.putExtra("BUNDLE_CONTACT_JID", contact.jid);
        intent.putExtra("BUNDLE_CONTACT_IS_NEW", isNew);
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Inflates an address row without attaching it (the false argument) so the row is added only
     * when it has content. Returns false and inflates nothing for a null address.
     */
    private boolean showAddress(AddressType addressType, PostalAddress postalAddress) {
        boolean visible = false;
        if (postalAddress!=null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View views = inflater.inflate(R.layout.include_contactinfo_item_show_address, layoutAddress, false);

            TextView textType = ButterKnife.findById(views, R.id.textview_contact_cell);
            EditText editCity = ButterKnife.findById(views, R.id.edittext_address_city);
            EditText editCountry = ButterKnife.findById(views, R.id.edittext_address_country);
            EditText editPostalCode = ButterKnife.findById(views, R.id.edittext_address_postal_code);
            EditText editState = ButterKnife.findById(views, R.id.edittext_address_state);
            EditText editStreet = ButterKnife.findById(views, R.id.edittext_address_street);

            // The non-short-circuit | makes every setTextOrHide call run, so each field is filled
            // or hidden even after an earlier one returned true; with || the later fields would
            // keep the layout's defaults.
            visible = ViewUtils.setTextOrHide(postalAddress.city, editCity)
                    | ViewUtils.setTextOrHide(postalAddress.country, editCountry)
                    | ViewUtils.setTextOrHide(postalAddress.postcode, editPostalCode)
                    | ViewUtils.setTextOrHide(postalAddress.region, editState)
                    | ViewUtils.setTextOrHide(postalAddress.street, editStreet);

            if (visible) {
                textType.setText(addressType.getString());
                layoutAddress.addView(views, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        return visible;
    }

    /**
     * The guard checks the type, not the address: a null type skips the row entirely, while a null
     * or empty address still inflates a row that setTextOrHide then rejects.
     */
    private boolean showEmail(EmailType emailType, String email) {
        boolean visible = false;
        if (emailType != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.include_contactinfo_item_show_email, layoutEmail, false);

            TextView textType = ButterKnife.findById(view, R.id.textview_contact_cell);
            EditText editEmail = ButterKnife.findById(view, R.id.edittext_email);

            visible = ViewUtils.setTextOrHide(email, editEmail);
            if (visible) {
                textType.setText(emailType.getString());
                layoutEmail.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        return visible;
    }

    /**
     * Builds one row per map entry and attaches only rows whose number was shown; returns true if
     * at least one row was added. For example, two entries of which one has a usable number add
     * one row and return true.
     */
    private boolean showPhones(Map<PhoneType, String> phoneMap) {
        boolean visible = false;
        if (phoneMap!=null) {
            for (Map.Entry<PhoneType, String> entry : phoneMap.entrySet()) {

                LayoutInflater inflater = LayoutInflater.from(this);
                View phoneView = inflater.inflate(R.layout.include_contactinfo_item_show_phone, layoutPhone, false);

                TextView textType = ButterKnife.findById(phoneView, R.id.textview_contact_cell);
                EditText editPhone = ButterKnife.findById(phoneView, R.id.edittext_phone);

                if (ViewUtils.setTextOrHide(entry.getValue(), editPhone)){
                    visible = true;
                    textType.setText(entry.getKey().getString());
                    layoutPhone.addView(phoneView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }

            }
        }
        return visible;
    }

    /**
     * Populates the whole screen from contact and contactDetails; it is a no-op when contact is
     * null, which covers the case where loadContact has already called finish.
     */
    private void refreshUi() {
        if(contact!=null) {
            setupToolbar(true);
            getSupportActionBar().setTitle(contact.getSortName());
            showMuteDuration(contact.getMuteNotificationType());

            // Read from the intent on each call, so the created dialog appears only when the
            // starter passed isNew as true; startForJid never sets it.
            boolean newContact = getIntent().getBooleanExtra("BUNDLE_CONTACT_IS_NEW", false);
            if (newContact) {
                showContactCreatedDialog(contact.isNotifiable());
            }

            textViewJid.setText(contact.getJid());

            // Captions lose their icons and the add buttons are hidden because this screen only
            // displays data; editing happens in ContactEditActivity.
            textViewEmailCaption.setCompoundDrawables(null, null, null, null);
            textViewWorkCaption.setCompoundDrawables(null, null, null, null);
            textViewPhoneCaption.setCompoundDrawables(null, null, null, null);
            textViewAboutCaption.setCompoundDrawables(null, null, null, null);
            buttonAddEmail.setVisibility(View.GONE);
            buttonAddPhone.setVisibility(View.GONE);
            buttonAddAddress.setVisibility(View.GONE);

            // Without a detailed record every card is hidden, and the hint update in the else
            // branch is skipped.
            if(contactDetails == null) {
                ViewUtils.hide(cardGeneral, cardEmail, cardWork, cardPhoneAddress, cardAbout);
            } else {
                boolean visible;
                /// General card
                {
                    // Same non-short-circuit pattern as showAddress; the copy button is passed
                    // along with the UPN field so it is shown or hidden together with it.
                    visible = ViewUtils.setTextOrHide(contactDetails.givenName, editTextFirstName)
                            | ViewUtils.setTextOrHide(contactDetails.familyName, editTextLastName)
                            | ViewUtils.setTextOrHide(contactDetails.primaryJid(), editTextUpn, buttonCopyUpn);

                    cardGeneral.setVisibility(visible ? View.VISIBLE : View.GONE);
                }

                /// Email card
                {
                    visible = false;

                    // |= keeps the card visible once any email row was added; a record with no
                    // other emails leaves the card hidden.
                    for (EmailAddress email : contactDetails.otherEmails()) {
                        visible |= showEmail(email.getType(), email.getEmail());
                    }

                    cardEmail.setVisibility(visible ? View.VISIBLE : View.GONE);
                }

                /// Phone and address card
                {
                    // Phones and addresses share one card, which is shown if either group produced
                    // at least one row.
                    boolean phoneVisible = showPhones(contactDetails.phoneNumbers);

                    boolean addressVisible = false;
                    for (PostalAddress postalAddress : contactDetails.addresses) {
                        addressVisible |= showAddress(postalAddress.type, postalAddress);
                    }

                    visible = phoneVisible | addressVisible;
                    cardPhoneAddress.setVisibility(visible ? View.VISIBLE : View.GONE);
                }

                /// Work card
                {
                    visible = ViewUtils.setTextOrHide(contactDetails.company, editTextCompanyName)
                            | ViewUtils.setTextOrHide(contactDetails.department, editTextDepartment)
                            | ViewUtils.setTextOrHide(contactDetails.officeLocation, editTextOfficeLocation)
                            | ViewUtils.setTextOrHide(contactDetails.jobDescription, editTextProfession)
                            | ViewUtils.setTextOrHide(contactDetails.assistantName, editTextAssistantName)
                            | ViewUtils.setTextOrHide(contactDetails.specialPhone, editTextAssistantPhone)
                            | ViewUtils.setTextOrHide(contactDetails.managerName, editTextManager);

                    cardWork.setVisibility(visible ? View.VISIBLE : View.GONE);
                }

                /// About card
                {
                    visible = ViewUtils.setTextOrHide(contactDetails.birthday, editTextBirthday)
                            | ViewUtils.setTextOrHide(contactDetails.anniversary, editTextWedding)
                            | ViewUtils.setTextOrHide(contactDetails.spouseName, editTextSpouse)
                            | ViewUtils.setTextOrHide(contactDetails.note, editTextNotes);

                    cardAbout.setVisibility(visible ? View.VISIBLE : View.GONE);
                }

                // Update secure pack hint
                textInputLayoutSPackIdHint.setHint(getSecurePackHint());
            }

            // Each action has its own rule: mail needs the secure email app installed; chat needs
            // subscription status 105 and a notifiable contact; call needs that plus VoIP on both
            // the account and the contact. For example, status 105, notifiable, contact VoIP off
            // gives chat enabled and call disabled.
            boolean isSEmailInstalled = SecurePackUtils.isSecureEmailInstalled(this);
            boolean sEnabled = getModel().getAccount().isVoipEnabled() && contact.getSubscribeStatus() == 105
                    && contact.isVoipEnabled() && contact.isNotifiable();
            boolean sgContact = contact.getSubscribeStatus() == 105 && contact.isNotifiable();


            actionMailTo.setEnabled(isSEmailInstalled);
            actionCallTo.setEnabled(sEnabled);
            actionChatTo.setEnabled(sgContact);

            // The mute row follows the same condition as the chat button.
            muteOptions.setVisibility(sgContact ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Any exception from the lookup or the avatar load is logged and swallowed; the null check
     * afterwards then decides whether the screen can stay open.
     */
    private void loadContact() {
        try {
            String jid = getIntent().getStringExtra("BUNDLE_CONTACT_JID");
            Pair<com.ixderia.securechat.contact.Contact, Contact> pair =
                    SecureChat.getController().lookupContactPair(jid);
            this.contact = pair.first;
            this.contactDetails = pair.second;

            // The avatar is set only for a non-null URI, so a contact without a photo keeps the
            // image from the layout.
            Uri avatarUri = SecureChat.getController().getPhotoUri(this, contact);
            if (avatarUri != null) {
                imageAvatar.setImageURI(avatarUri);
            }

        } catch (Exception e) {
            Logger.error(e);
        }
        if(contact == null) {
            // finish does not stop onCreate, so refreshUi still runs right after this and relies
            // on its own null check.
            finish();
        }
    }

    private void shareContact() {
        ShareActivity.startWithJid(this, contact.getJid());
    }

    /**
     * Refuses with a toast when there is no network connection; otherwise the work runs on an IO
     * thread and its result is delivered on the main thread, where invalidating the menu makes
     * onPrepareOptionsMenu redraw the star from contact.isFavorite().
     */
    private void toggleFavorite() {
        if (!NetworkUtils.isConnected(this)) {
            SecureChat.getInstance().showToastRes(R.string.no_internet_connection);
            return;
        }
        // Toggle in the background (applyAccount toggles and stores it), then refresh the star icon
        Single.fromCallable(() -> {
                    SecureChat.getController().applyAccount(contact, contactDetails);
                    return contact.isFavorite();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        favorite -> supportInvalidateOptionsMenu(),
                        throwable -> {
                            // A failure is logged and reported with a toast; the menu is not
                            // refreshed, so the star keeps its previous icon.
                            Logger.error(throwable);
                            SecureChat.getInstance().showToastRes(R.string.toast_email_client_error);
                        });
    }

    /**
     * This activity is registered as the dialog's listener, so a choice made in the sheet reaches
     * onMuteChanged and updates the duration label.
     */
    private void showMuteDialog() {
        DialogFragment newFragment = MuteNotificationSheetDialog.newInstance(contact.getJid());
        newFragment.show(getSupportFragmentManager(), "MNSD.TAG");
        ((MuteNotificationSheetDialog) newFragment).setListener(this);
    }

    /**
     * The hint comes from a fixed string resource and does not depend on the contact.
     */
    private String getSecurePackHint() {
        return getString(R.string.email_type_securepack_id);
    }

    /**
     * The dialog performs the deletion for the contact's JID; on success the screen closes because
     * its contact is gone, and on cancel it stays open unchanged.
     */
    private void deleteContact() {
        DeleteContactDialog.ContactDeleterCallback callback = new DeleteContactDialog.ContactDeleterCallback() {
            @Override
            public void onCancel() {
                //nop
            }

            @Override
            public void onSuccess() {
                finish();
            }
        };
        DeleteContactDialog deleter = new DeleteContactDialog(this, callback);
        deleter.deleteContact(contact.getJid());
    }

    /**
     * Unlike start, no isNew extra is added, so refreshUi reads false and never shows the created
     * dialog.
     */
    public static void startForJid(Context context, String jid) {
        Intent intent = new Intent(context, ContactDetailsActivity.class);
        intent.putExtra("BUNDLE_CONTACT_JID", jid);
        context.startActivity(intent);
    }

    /**
     * Matches exact millisecond values: 3600000 is 60 × 60 × 1000, one hour; 86400000 is 24 hours
     * and 259200000 is three days. The value 1 selects the plain mute label, and any unmatched
     * value, 0 included, shows the unmute label.
     */
    private void showMuteDuration(long muteValue) {
        if (muteValue == 1L) {
            muteNotificationTimeTextView.setText(R.string.info_notification_mute);
        } else if (muteValue == 3600000L) {
            muteNotificationTimeTextView.setText(R.string.info_notification_mute_1h);
        } else if (muteValue == 14400000L) {
            muteNotificationTimeTextView.setText(R.string.info_notification_mute_4h);
        } else if (muteValue == 43200000L) {
            muteNotificationTimeTextView.setText(R.string.info_notification_mute_12h);
        } else if (muteValue == 86400000L) {
            muteNotificationTimeTextView.setText(R.string.info_notification_mute_1d);
        } else if (muteValue == 259200000L) {
            muteNotificationTimeTextView.setText(R.string.info_notification_mute_3d);
        } else {
            muteNotificationTimeTextView.setText(R.string.info_notification_unmute);
        }
    }

    /**
     * The message depends on whether the contact is notifiable; the button's empty listener only
     * lets the dialog close.
     */
    private void showContactCreatedDialog(boolean sgContact) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(sgContact ? R.string.message_sg_contact_created : R.string.message_non_sg_contact_created);
        alertDialog.setPositiveButton(R.string.whats_new_got_it, (dialog, which) -> {});
        alertDialog.create().show();
    }

    /**
     * Builds the intent from the action string, the contact's UPN and sort name. If it starts,
     * this screen finishes; any exception from building or starting it is logged and the screen
     * stays open.
     */
    private void launchSecurePackAction(@StringRes int actionRes) {
        try {
            Intent intent = SecurePackUtils.getIxderiaIntent(this, actionRes, contact.getUpn(), contact.getSortName());
            startActivity(intent);
            finish();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * The model starts the call and receives the fragment manager it needs to show any dialogs.
     */
    @OnClick(R.id.action_call_to) void callTo() {
        getModel().startCall(contact.getJid(), getSupportFragmentManager());
    }

    @OnClick(R.id.action_chat_to) void chatTo() {
        launchSecurePackAction(R.string.IXDERIA_ACTION_CHAT_TO);
    }

    /**
     * Copies the UPN as currently displayed in the field, not read again from the record.
     */
    @OnClick(R.id.image_button_copy_upn)
    void copyEmailToClipboard() {
        ClipboardUtil.copyText(this, editTextUpn.getText().toString());
        Toast.makeText(this, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies the JID text shown in the header, which refreshUi set from contact.getJid().
     */
    @OnClick(R.id.image_button_copy_jid)
    void copyJidToClipboard() {
        ClipboardUtil.copyText(this, textViewJid.getText().toString());
        Toast.makeText(this, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the editor for the same JID and finishes, so this screen does not stay behind the
     * editor.
     */
    @OnClick(R.id.fab_details_edit) void editContact() {
        ContactEditActivity.startEditForJid(this, contact.getJid());
        finish();
    }

    /**
     * Called by the mute sheet; it only relabels the duration, and the 0 it returns carries no
     * other meaning here.
     */
    @Override
    public int onMuteChanged(long muteValue) {
        showMuteDuration(muteValue);
        return 0;
    }

    @OnClick(R.id.action_mail_to) void mailTo() {
        launchSecurePackAction(R.string.IXDERIA_ACTION_MAIL_TO);
    }

    /**
     * The order matters: the layout must exist before ButterKnife binds views, and views must be
     * bound before loadContact sets the avatar and refreshUi fills the fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_details_bind);

        ButterKnife.bind(this);

        loadContact();
        refreshUi();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_contactdetails, menu);
        return true;
    }

    /**
     * Clears the bound view fields after the activity is torn down so it no longer holds its
     * views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @OnClick(R.id.contactinfo_mute_notification_settings) public void onMuteNotificationClick(View view) {
        showMuteDialog();
    }

    /**
     * Every listed id returns true, including change avatar and block contact, whose cases do
     * nothing; any other id is passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        switch (item.getItemId()) {

            case R.id.action_favorite:
                toggleFavorite();
                break;

            case R.id.action_change_avatar:
                break;

            case R.id.action_delete:
                deleteContact();
                break;

            case R.id.action_clear_history:
                ClearHistoryActivity.startWithJid(this, contact.getJid());
                break;

            case R.id.action_share_contact:
                shareContact();
                break;

            case R.id.action_block_contact:
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * The star icon reflects contact.isFavorite(), and clear history is shown under the same
     * status-105 and notifiable condition that enables chat.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem favoriteItem = menu.findItem(R.id.action_favorite);
        favoriteItem.setIcon(contact.isFavorite() ? R.drawable.ic_star_full : R.drawable.ic_star_empty);

        // We don't clear history for NON-SG contacts
        menu.findItem(R.id.action_clear_history).setVisible(contact.getSubscribeStatus() == 105 && contact.isNotifiable());

        return super.onPrepareOptionsMenu(menu);
    }
}
