/*
 * Offers the actions available for one chat message: save to vault, edit, copy, forward and
 * delete. newInstance stores the message, a JID and a listener in fields. onCreateView inflates
 * the layout, and each setup method either hides its button or shows it and registers this dialog
 * as its click listener. That choice depends on the message type, the FYEO flag, the attachment
 * state and whether the sender equals that JID. A click starts the chosen action and then
 * dismisses the dialog, while saving to vault turns the message into a file on an I/O thread and
 * hands a Uri to the listener.
 */
package com.ixderia.securechat.dialog;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import biz.calnovan.ClipboardUtil;
import biz.calnovan.FileUtil;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.activity.ForwardMessageActivity;
import com.ixderia.securechat.bridge.ChatUtils;
import com.ixderia.securechat.file.FileOpener;
import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.message.FileAttachment;
import com.ixderia.securechat.message.Message2;
import com.ixderia.securechat.message.MessageType;
import com.ixderia.securechat.storage.PreferenceStore;
import com.ixderia.securechat.securepack.SecurePackConstants;
import com.ixderia.securechat.securepack.SecurePackUtils;
import com.ixderia.securechat.crypto.AppFiles;
import com.ixderia.securechat.crypto.FileShareHelper;
import com.ixderia.securechat.crypto.JidUtils;

import java.io.File;
import java.util.Date;

import biz.calnovan.Logger;

import org.jivesoftware.smackx.filetransfer.FileTransfer;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MessageOptionsDialog extends AppCompatDialogFragment implements android.view.View.OnClickListener {

    /**
     * Set through setMessageAndUser before the view is created; every setup method and action
     * reads it.
     */
    Message2 message;

    /**
     * Compared with the message sender in isSentByMe and looked up as a contact in showEditDialog;
     * it must be non-null because equals is called on it.
     */
    private String userJid;

    /**
     * The listener that receives the Uri of the file prepared for the vault.
     */
    OnFileSavedListener listener;

    /**
     * Whether this account has already seen the vault button; read in onCreateView before
     * setupSaveToVaultButton uses it.
     */
    private boolean vaultEnabled;

    /**
     * Context captured when the save starts, used by the background write of the text body.
     */
    private Context saveContext;


    public static MessageOptionsDialog newInstance(Message2 message, String userJid, OnFileSavedListener listener) {
        MessageOptionsDialog dialog = new MessageOptionsDialog();
        dialog.setMessageAndUser(message, userJid);
        dialog.setListener(listener);
        return dialog;
    }

    /**
     * The flag means hide: true gives GONE with no click listener, and false shows the button and
     * routes its clicks to onClick.
     */
    private void setButtonVisible(View view, boolean invisible) {
        if (invisible) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(this);
        }
    }


    private boolean isSentByMe() {
        return userJid.equals(message.getFrom());
    }


    private boolean isFileTransferPending() {
        FileAttachment fileAttachment = message.getAttachment();
        // True only for an incoming attachment whose transfer status is still initial.
        return fileAttachment != null && fileAttachment.isInbox() && fileAttachment.getStatus() == FileTransfer.Status.initial;
    }

    private void showDeleteConfirm() {
        // The message is flagged and deleted only on Yes; No just closes the confirmation.
        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(R.string.dialog_delete_message)
                .setMessage(R.string.dialog_delete_message_text)
                .setPositiveButton(R.string.dialog_yes, (dialogInterface, which) -> {
                    message.setDeleted(true);
                    SecureChat.getModel().deleteMessage(message);
                })
                .setNegativeButton(R.string.dialog_no, null).create().show();
    }


    private void showEditDialog() {
        Contact contact = SecureChat.getModel().getContactById(userJid);
        // Editing proceeds only when the contact exists and is online; otherwise the method
        // returns without any feedback.
        if (contact != null && contact.isOnline()) {
            // The recipient's permission is checked before the account policy, and each refusal
            // shows its own toast.
            if (!contact.isCorrectionAllowed()) {
                SecureChat.getInstance().showToast(R.string.disabled_by_recipient);
                return;
            }

            if (!SecureChat.getModel().getAccount().isEditMessagesAllowed()) {
                SecureChat.getInstance().showToast(R.string.disabled_by_policy);
                return;
            }

            ChatUtils.pinContact(contact, false);

            // A null body becomes an empty string, so the field and the comparison below always
            // start from a string.
            final String oldText = JidUtils.nullToEmpty(message.getBody());

            View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_correct_message, null);
            final EditText editText = (EditText) view.findViewById(R.id.edittext_correct_message);
            editText.setText(oldText);

            new AlertDialog.Builder(getContext())
                    .setCancelable(false)
                    .setView(view)
                    .setTitle(R.string.dialog_edit_message)
                    .setPositiveButton(R.string.dialog_yes, (dialogInterface, which) -> {
                        String newText = editText.getText().toString();
                        // Unchanged text sends nothing, and cleared text is sent as a single
                        // space, so a correction body is never empty.
                        if (!newText.equals(oldText)) {
                            // The corrected text is sent as a new message that replaces the original one
                            Message2 correction = Message2.createTextMessage(TextUtils.isEmpty(newText) ? " " : newText,
                                    message.getFrom(), message.getTo(), new Date());
                            // The correction points to the original through the original's message
                            // id.
                            correction.setReplaceId(message.getMessageId());
                            SecureChat.getModel().sendMessage(correction);
                        }
                    })
                    .setNegativeButton(R.string.dialog_no, null)
                    .create()
                    .show();
        }
    }

    private void setupSaveToVaultButton(View root) {
        View view = root.findViewById(R.id.dialog_button_save_to_vault);
        String cUsername = SecureChat.getModel().getAccount().getUpn();
        // The first time the dialog opens for an account, the vault button is highlighted and the
        // seen flag is stored, so later openings show it without the highlight.
        if (!vaultEnabled) {
            view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary_transp));
            PreferenceStore.setVaultButtonSeen(cUsername, true);
        }
        boolean vaultMissing = !SecurePackUtils.isVaultInstalled(getContext());
        boolean fyeoSentByMe = message.isForYourEyesOnly() && isSentByMe() && message.hasBody();
        boolean isContact = message.getMessageType() == MessageType.CONTACT;
        boolean attachmentNotLoaded = message.hasAttachment() && !message.getAttachment().isComplete();
        // Any one reason hides the button; for example, a PHOTO whose attachment is not complete
        // is hidden even when the vault is installed.
        boolean disabled = vaultMissing || isContact || fyeoSentByMe || attachmentNotLoaded || isFileTransferPending();
        setButtonVisible(view, disabled);
    }

    private void setupEditButton(View root) {
        // Edit is offered only for a delivered, non-FYEO text message whose sender differs from
        // userJid.
        setButtonVisible(root.findViewById(R.id.dialog_button_edit), message.isForYourEyesOnly() ||
                message.getMessageType() != MessageType.TEXT ||
                isSentByMe() ||
                !message.isDelivered());
    }

    private void setupCopyButton(View root) {
        setButtonVisible(root.findViewById(R.id.dialog_button_copy),
                message.isForYourEyesOnly() && isSentByMe() || message.getMessageType() != MessageType.TEXT);
    }

    private void setupForwardButton(View root) {
        View view = root.findViewById(R.id.dialog_button_forward);
        // An FYEO message whose timeout is Integer.MAX_VALUE does not count here, so
        // fyeoAttachmentSentByMe stays false for it.
        boolean isFyeo = message.isForYourEyesOnly() && message.getFyeoTimeout() != Integer.MAX_VALUE;
        boolean fyeoSentByMe = message.isForYourEyesOnly() && isSentByMe() && message.hasBody();
        boolean fyeoAttachmentSentByMe = isFyeo && isSentByMe() && message.hasAttachment();
        boolean attachmentNotLoaded = message.hasAttachment() && !message.getAttachment().isComplete();
        // A message with neither a body nor an attachment has nothing to forward.
        boolean nothingToForward = !message.hasBody() && !message.hasAttachment();
        setButtonVisible(view,
                fyeoSentByMe || fyeoAttachmentSentByMe || attachmentNotLoaded || nothingToForward
                        || isFileTransferPending());
    }

    private void setupDeleteButton(View root) {
        // Delete is always shown.
        setButtonVisible(root.findViewById(R.id.dialog_button_delete), false);
    }

    private void saveToVault(final Context context) {
        // Stored before subscribing, because writeBodyToTempFile runs later on an I/O thread and
        // reads its context from this field.
        saveContext = context;
        final ProgressDialog progressDialog = new ProgressDialog();
        progressDialog.showProgressWithCancel(getActivity().getSupportFragmentManager(), R.string.dialog_loading, false);

        Observable<File> observable;
        // Video, voice, photo and file messages are decrypted into the temp directory; every other
        // type has its text body written to a temp file.
        switch (message.getMessageType()) {
            case VIDEO:
            case VOICE:
            case PHOTO:
            case FILE:
                observable = new FileOpener(getContext(), null).createDecryptObservable(AppFiles.getTempDir(getContext()).getAbsolutePath(), message);
                break;
            default:
                observable = Observable.fromCallable(this::writeBodyToTempFile);
                break;
        }

        // The file becomes a Uri granted to the vault package; the work runs on Schedulers.io()
        // and results arrive on the main thread, where the progress dialog closes on both success
        // and error.
        observable.map(file -> FileShareHelper.grantFileUri(context, file, SecurePackConstants.VAULT_PACKAGE))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(uri -> {
                    progressDialog.dismiss();
                    listener.onFileSaved(uri);
                }, throwable -> {
                    progressDialog.dismiss();
                    // On error the listener is not called; the throwable is only logged.
                    Logger.error(throwable);
                });
    }

    // Writes the message text to a temporary file so it can be handed to the vault.
    private File writeBodyToTempFile() throws Exception {
        File file = new File(AppFiles.getTempDir(saveContext), AppFiles.getFileName(message));
        FileUtil.writeText(message.getBody(), file);
        return file;
    }


    public void setListener(OnFileSavedListener listener) {
        this.listener = listener;
    }


    public void setMessageAndUser(Message2 message, String userJid) {
        this.message = message;
        this.userJid = userJid;
    }

    @Override
    public void onClick(View view) {
        // Each action runs before the dismiss() below, since the actions call getActivity() or
        // getContext() on this fragment.
        switch (view.getId()) {
            case R.id.dialog_button_save_to_vault:
                saveToVault(getActivity());
                break;
            case R.id.dialog_button_edit:
                showEditDialog();
                break;
            case R.id.dialog_button_copy:
                ClipboardUtil.copyText(getContext(), message.getBody());
                break;
            case R.id.dialog_button_forward:
                ForwardMessageActivity.start(getContext(), message);
                break;
            case R.id.dialog_button_delete:
                showDeleteConfirm();
                break;
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature must precede setting the window content, which DialogFragment does only
        // after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View root = inflater.inflate(R.layout.dialog_edit_message, container, false);
        String cUsername = SecureChat.getModel().getAccount().getUpn();
        // Read once per creation; setupSaveToVaultButton may store true for the next opening.
        vaultEnabled = PreferenceStore.isVaultButtonSeen(cUsername);
        setupEditButton(root);
        setupCopyButton(root);
        setupForwardButton(root);
        setupDeleteButton(root);
        setupSaveToVaultButton(root);
        return root;
    }

    public interface OnFileSavedListener {

        void onFileSaved(Uri fileUri);
    }
}
