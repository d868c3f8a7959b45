/*
 * Connects the contact sheet's views to the fragment's fields and click handlers, and later
 * detaches the fields. `bind` finds each required view by id in the source and casts it into the
 * matching field of the target. For clickable views it also attaches a listener that forwards the
 * click to a handler method on the target. `unbind` only nulls the view fields. `bind` must run
 * before the fragment reads any of these fields, and the fragment starts it from `onCreateView`
 * through `ButterKnife.bind`.
 */
package com.ixderia.securechat.dialog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixderia.securechat.R;

public class ContactSheetDialogFragment$$ViewBinder<T extends ContactSheetDialogFragment>
        implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup, and each lookup result serves both the cast and
        // the click listener that follows it.
        View view;
        // `findRequiredView` throws an `IllegalStateException` if the layout lacks this id; the
        // description string is used only to build that error message.
        view = finder.findRequiredView(source, R.id.avatarview_contact, "field 'avatarView'");
        // `castView` casts to the field's declared type, here `AvatarView`, so a layout that puts
        // another view type under this id fails with the same description in its message.
        target.avatarView = finder.castView(view, R.id.avatarview_contact, "field 'avatarView'");
        view = finder.findRequiredView(source, R.id.textview_contact_displayname, "field 'textviewDisplayname'");
        target.textviewDisplayname = finder.castView(view, R.id.textview_contact_displayname, "field 'textviewDisplayname'");
        view = finder.findRequiredView(source, R.id.textview_contact_upn, "field 'textviewUpn'");
        target.textviewUpn = finder.castView(view, R.id.textview_contact_upn, "field 'textviewUpn'");
        // This view is both stored and clickable, so the description names the field and the
        // handler, and a missing-view error mentions both.
        view = finder.findRequiredView(source, R.id.textview_contact_sheet_hide_chat, "field 'textViewHideChat' and method 'requestPinHideChat'");
        target.textViewHideChat = finder.castView(view, R.id.textview_contact_sheet_hide_chat, "field 'textViewHideChat'");
        // `DebouncingOnClickListener` ignores further clicks, across all debouncing listeners,
        // until the main thread has handled the current one, so a quick double tap starts the PIN
        // screen only once.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        // The clicked view `p0` is ignored and the call goes to the `target`
                        // captured by `bind`.
                        target.requestPinHideChat();
                    }
                });

        // The mute entry follows the same pattern: the field is stored and the click is forwarded
        // to `requestMuteNotification`.
        view = finder.findRequiredView(source, R.id.textview_mute_notification, "field 'textViewMuteNotification' and method 'requestMuteNotification'");
        target.textViewMuteNotification = finder.castView(view, R.id.textview_mute_notification, "field 'textViewMuteNotification'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.requestMuteNotification();
                    }
                });

        view = finder.findRequiredView(source, R.id.textview_contact_sheet_hide_contact, "field 'textViewHideContact' and method 'requestPinHideContact'");
        target.textViewHideContact = finder.castView(view, R.id.textview_contact_sheet_hide_contact, "field 'textViewHideContact'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.requestPinHideContact();
                    }
                });

        view = finder.findRequiredView(source, R.id.textview_contact_sheet_edit_contact, "field 'textViewEditContact' and method 'editContact'");
        target.textViewEditContact = finder.castView(view, R.id.textview_contact_sheet_edit_contact, "field 'textViewEditContact'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.editContact();
                    }
                });

        view = finder.findRequiredView(source, R.id.textview_contact_sheet_delete_contact, "field 'textViewDeleteContact' and method 'deleteContact'");
        target.textViewDeleteContact = finder.castView(view, R.id.textview_contact_sheet_delete_contact, "field 'textViewDeleteContact'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.deleteContact();
                    }
                });

        view = finder.findRequiredView(source, R.id.textview_contact_sheet_clear_history, "field 'textViewClearHistory' and method 'showClearHistory'");
        target.textViewClearHistory = finder.castView(view, R.id.textview_contact_sheet_clear_history, "field 'textViewClearHistory'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.showClearHistory();
                    }
                });

        // The three action buttons at the top of the sheet are stored and each forwards its click;
        // whether they react depends on the enabled state the fragment sets later.
        view = finder.findRequiredView(source, R.id.action_mail_to, "field 'actionMailTo' and method 'mailContact'");
        target.actionMailTo = finder.castView(view, R.id.action_mail_to, "field 'actionMailTo'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.mailContact();
                    }
                });

        view = finder.findRequiredView(source, R.id.action_chat_to, "field 'actionChatTo' and method 'chatContact'");
        target.actionChatTo = finder.castView(view, R.id.action_chat_to, "field 'actionChatTo'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.chatContact();
                    }
                });

        view = finder.findRequiredView(source, R.id.action_call_to, "field 'actionCallTo' and method 'callContact'");
        target.actionCallTo = finder.castView(view, R.id.action_call_to, "field 'actionCallTo'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.callContact();
                    }
                });

        // `layout_contact_data` has no field and only gets a click listener, so `unbind` has
        // nothing to clear for it.
        view = finder.findRequiredView(source, R.id.layout_contact_data, "method 'showContactInfo'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.showContactInfo();
                    }
                });

        // The delete entry is likewise listener-only, forwarding to `deleteChat`.
        view = finder.findRequiredView(source, R.id.textview_contact_sheet_delete, "method 'deleteChat'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.deleteChat();
                    }
                });
    }

    /**
     * Clears the twelve view fields set in `bind`; the click listeners stay attached to the views
     * and still capture `target`.
     */
    @Override
    public void unbind(T target) {
        target.avatarView = null;
        target.textviewDisplayname = null;
        target.textviewUpn = null;
        target.textViewHideChat = null;
        target.textViewMuteNotification = null;
        target.textViewHideContact = null;
        target.textViewEditContact = null;
        target.textViewDeleteContact = null;
        target.textViewClearHistory = null;
        target.actionMailTo = null;
        target.actionChatTo = null;
        target.actionCallTo = null;
    }
}
