/*
 * Connects the contact details screen's layout to its fields and click handlers in the ButterKnife
 * manner. bind looks up each view by resource id from the source, casts it where the field has a
 * narrower type than View, stores it on the target and, for clickable views, attaches a listener
 * that calls the matching method on the target. unbind clears the view fields again. bind must run
 * after the target's layout is set, because every lookup here is required. The target's fields and
 * handlers are accessed directly, so they cannot be private.
 */
package com.ixderia.securechat.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixderia.securechat.R;

/**
 * Generic over the activity type, so a subclass of ContactDetailsActivity is bound by the same
 * code; ButterKnife locates this class through its $$ViewBinder name suffix.
 */
public class ContactDetailsActivity$$ViewBinder<T extends ContactDetailsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, so each listener below attaches to the view found just
    // before it, and reordering lines can attach a listener to the wrong view.
    View view;
    // findRequiredView fails with an error quoting the description string when the id is absent
    // from the source, so a layout missing any of these ids stops binding at that point; castView
    // likewise reports a view whose class does not match the field type.
    view = finder.findRequiredView(source, R.id.imageview_avatar, "field 'imageAvatar'");
    target.imageAvatar = finder.castView(view, R.id.imageview_avatar, "field 'imageAvatar'");
    view = finder.findRequiredView(source, R.id.textview_jid, "field 'textViewJid'");
    target.textViewJid = finder.castView(view, R.id.textview_jid, "field 'textViewJid'");
    view = finder.findRequiredView(source, R.id.card_general, "field 'cardGeneral'");
    // Fields declared as plain View need no cast, so the found view is stored as is.
    target.cardGeneral = view;
    view = finder.findRequiredView(source, R.id.card_email, "field 'cardEmail'");
    target.cardEmail = view;
    view = finder.findRequiredView(source, R.id.card_work, "field 'cardWork'");
    target.cardWork = view;
    view = finder.findRequiredView(source, R.id.card_phone_address, "field 'cardPhoneAddress'");
    target.cardPhoneAddress = view;
    view = finder.findRequiredView(source, R.id.card_about, "field 'cardAbout'");
    target.cardAbout = view;
    view = finder.findRequiredView(source, R.id.edittext_contact_first_name, "field 'editTextFirstName'");
    target.editTextFirstName = finder.castView(view, R.id.edittext_contact_first_name, "field 'editTextFirstName'");
    view = finder.findRequiredView(source, R.id.edittext_contact_last_name, "field 'editTextLastName'");
    target.editTextLastName = finder.castView(view, R.id.edittext_contact_last_name, "field 'editTextLastName'");
    view = finder.findRequiredView(source, R.id.edittext_contact_upn, "field 'editTextUpn'");
    target.editTextUpn = finder.castView(view, R.id.edittext_contact_upn, "field 'editTextUpn'");
    // The description names both the field and the method because this one view serves both; the
    // field is assigned first and the click listener is attached to the same view afterwards.
    view = finder.findRequiredView(source, R.id.image_button_copy_upn, "field 'buttonCopyUpn' and method 'copyEmailToClipboard'");
    target.buttonCopyUpn = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive in quick succession, so a fast
    // double tap runs copyEmailToClipboard once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.copyEmailToClipboard();
      }
    });
    // The field name does not follow the id; binding goes purely by the id passed here, so
    // renaming the field or the layout id means changing this line too.
    view = finder.findRequiredView(source, R.id.textinput_contact_upn, "field 'textInputLayoutSPackIdHint'");
    target.textInputLayoutSPackIdHint = finder.castView(view, R.id.textinput_contact_upn, "field 'textInputLayoutSPackIdHint'");
    view = finder.findRequiredView(source, R.id.contact_group_email_caption, "field 'textViewEmailCaption'");
    target.textViewEmailCaption = finder.castView(view, R.id.contact_group_email_caption, "field 'textViewEmailCaption'");
    view = finder.findRequiredView(source, R.id.contact_email_stuff, "field 'layoutEmail'");
    target.layoutEmail = finder.castView(view, R.id.contact_email_stuff, "field 'layoutEmail'");
    view = finder.findRequiredView(source, R.id.button_contact_add_email, "field 'buttonAddEmail'");
    target.buttonAddEmail = view;
    view = finder.findRequiredView(source, R.id.contact_group_work_caption, "field 'textViewWorkCaption'");
    target.textViewWorkCaption = finder.castView(view, R.id.contact_group_work_caption, "field 'textViewWorkCaption'");
    view = finder.findRequiredView(source, R.id.edittext_contact_company_name, "field 'editTextCompanyName'");
    target.editTextCompanyName = finder.castView(view, R.id.edittext_contact_company_name, "field 'editTextCompanyName'");
    view = finder.findRequiredView(source, R.id.edittext_contact_department, "field 'editTextDepartment'");
    target.editTextDepartment = finder.castView(view, R.id.edittext_contact_department, "field 'editTextDepartment'");
    view = finder.findRequiredView(source, R.id.edittext_contact_office_location, "field 'editTextOfficeLocation'");
    target.editTextOfficeLocation = finder.castView(view, R.id.edittext_contact_office_location, "field 'editTextOfficeLocation'");
    view = finder.findRequiredView(source, R.id.edittext_contact_profession, "field 'editTextProfession'");
    target.editTextProfession = finder.castView(view, R.id.edittext_contact_profession, "field 'editTextProfession'");
    view = finder.findRequiredView(source, R.id.edittext_contact_assistant_name, "field 'editTextAssistantName'");
    target.editTextAssistantName = finder.castView(view, R.id.edittext_contact_assistant_name, "field 'editTextAssistantName'");
    view = finder.findRequiredView(source, R.id.edittext_contact_assistant_phone, "field 'editTextAssistantPhone'");
    target.editTextAssistantPhone = finder.castView(view, R.id.edittext_contact_assistant_phone, "field 'editTextAssistantPhone'");
    view = finder.findRequiredView(source, R.id.edittext_contact_manager, "field 'editTextManager'");
    target.editTextManager = finder.castView(view, R.id.edittext_contact_manager, "field 'editTextManager'");
    view = finder.findRequiredView(source, R.id.contact_group_phone_caption, "field 'textViewPhoneCaption'");
    target.textViewPhoneCaption = finder.castView(view, R.id.contact_group_phone_caption, "field 'textViewPhoneCaption'");
    view = finder.findRequiredView(source, R.id.contact_phone_stuff, "field 'layoutPhone'");
    target.layoutPhone = finder.castView(view, R.id.contact_phone_stuff, "field 'layoutPhone'");
    view = finder.findRequiredView(source, R.id.button_contact_add_phone, "field 'buttonAddPhone'");
    target.buttonAddPhone = view;
    view = finder.findRequiredView(source, R.id.contact_address_stuff, "field 'layoutAddress'");
    target.layoutAddress = finder.castView(view, R.id.contact_address_stuff, "field 'layoutAddress'");
    view = finder.findRequiredView(source, R.id.button_contact_add_address, "field 'buttonAddAddress'");
    target.buttonAddAddress = view;
    view = finder.findRequiredView(source, R.id.contact_group_about_caption, "field 'textViewAboutCaption'");
    target.textViewAboutCaption = finder.castView(view, R.id.contact_group_about_caption, "field 'textViewAboutCaption'");
    view = finder.findRequiredView(source, R.id.edittext_contact_birthday, "field 'editTextBirthday'");
    target.editTextBirthday = finder.castView(view, R.id.edittext_contact_birthday, "field 'editTextBirthday'");
    view = finder.findRequiredView(source, R.id.edittext_contact_wedding, "field 'editTextWedding'");
    target.editTextWedding = finder.castView(view, R.id.edittext_contact_wedding, "field 'editTextWedding'");
    view = finder.findRequiredView(source, R.id.edittext_contact_spouse, "field 'editTextSpouse'");
    target.editTextSpouse = finder.castView(view, R.id.edittext_contact_spouse, "field 'editTextSpouse'");
    view = finder.findRequiredView(source, R.id.edittext_contact_notes, "field 'editTextNotes'");
    target.editTextNotes = finder.castView(view, R.id.edittext_contact_notes, "field 'editTextNotes'");
    // castView returns the same view it is given, typed to ImageButton, so the listener attached
    // below belongs to the button stored in actionMailTo.
    view = finder.findRequiredView(source, R.id.action_mail_to, "field 'actionMailTo' and method 'mailTo'");
    target.actionMailTo = finder.castView(view, R.id.action_mail_to, "field 'actionMailTo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.mailTo();
      }
    });
    view = finder.findRequiredView(source, R.id.action_chat_to, "field 'actionChatTo' and method 'chatTo'");
    target.actionChatTo = finder.castView(view, R.id.action_chat_to, "field 'actionChatTo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chatTo();
      }
    });
    view = finder.findRequiredView(source, R.id.action_call_to, "field 'actionCallTo' and method 'callTo'");
    target.actionCallTo = finder.castView(view, R.id.action_call_to, "field 'actionCallTo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.callTo();
      }
    });
    view = finder.findRequiredView(source, R.id.contactinfo_mute_options, "field 'muteOptions'");
    target.muteOptions = view;
    view = finder.findRequiredView(source, R.id.contactinfo_mute_notification_time, "field 'muteNotificationTimeTextView'");
    target.muteNotificationTimeTextView = finder.castView(view, R.id.contactinfo_mute_notification_time, "field 'muteNotificationTimeTextView'");
    // Views bound only for a click have no field on the target, so the description mentions just
    // the method and unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.contactinfo_mute_notification_settings, "method 'onMuteNotificationClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Only this handler receives the clicked view; the other handlers take no arguments.
        target.onMuteNotificationClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.image_button_copy_jid, "method 'copyJidToClipboard'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.copyJidToClipboard();
      }
    });
    view = finder.findRequiredView(source, R.id.fab_details_edit, "method 'editContact'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editContact();
      }
    });
  }

  /**
   * Sets each bound view field back to null so the activity stops holding its views; listeners
   * attached in bind stay on the views, and views that were never stored in fields are not
   * touched.
   */
  @Override
  public void unbind(T target) {
    target.imageAvatar = null;
    target.textViewJid = null;
    target.cardGeneral = null;
    target.cardEmail = null;
    target.cardWork = null;
    target.cardPhoneAddress = null;
    target.cardAbout = null;
    target.editTextFirstName = null;
    target.editTextLastName = null;
    target.editTextUpn = null;
    target.buttonCopyUpn = null;
    target.textInputLayoutSPackIdHint = null;
    target.textViewEmailCaption = null;
    target.layoutEmail = null;
    target.buttonAddEmail = null;
    target.textViewWorkCaption = null;
    target.editTextCompanyName = null;
    target.editTextDepartment = null;
    target.editTextOfficeLocation = null;
    target.editTextProfession = null;
    target.editTextAssistantName = null;
    target.editTextAssistantPhone = null;
    target.editTextManager = null;
    target.textViewPhoneCaption = null;
    target.layoutPhone = null;
    target.buttonAddPhone = null;
    target.layoutAddress = null;
    target.buttonAddAddress = null;
    target.textViewAboutCaption = null;
    target.editTextBirthday = null;
    target.editTextWedding = null;
    target.editTextSpouse = null;
    target.editTextNotes = null;
    target.actionMailTo = null;
    target.actionChatTo = null;
    target.actionCallTo = null;
    target.muteOptions = null;
    target.muteNotificationTimeTextView = null;
  }
}
