/*
 * Routes an incoming Intent for the activity it was created with. Shared text or files go to
 * ShareActivity. Picked phone contacts, imto links and chat-to actions open or add a contact, and
 * contact requests go to NavigationActivity. handleIntent runs its checks in order and calls the
 * first handler that matches; most handlers then finish the activity. The chat model is read from
 * SecureChat on each use, and any exception during handling is logged and reported as false.
 */
package com.ixderia.securechat.crypto;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.activity.ContactAddActivity;
import com.ixderia.securechat.activity.NavigationActivity;
import com.ixderia.securechat.activity.ShareActivity;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.storage.AppSettings;

import java.lang.ref.WeakReference;

import java8.util.Optional;

import biz.calnovan.Logger;

/**
 * Intent handling dispatcher.
 */
public class IntentHandler {

    private static final String TAG = IntentHandler.class.getSimpleName();

    /**
     * Held weakly so the handler does not keep the activity alive; getActivity returns null once
     * the activity has been collected.
     */
    private WeakReference<Activity> activityRef;

    public IntentHandler(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    private boolean shouldSkip(Intent intent) {
        // A null intent is skipped. After a user logout, the intent is also skipped if the account
        // is unsubscribed, set to auto-connect or online, so only a subscribed, offline,
        // non-auto-connect account is still handled.
        return intent == null ||
                (AppSettings.isUserLogout() && (!getModel().isSubscribed() || getModel().isAutoConnect() || getModel().isOnline()));
    }

    private boolean isViewIntent(Intent intent) {
        Uri uri = intent.getData();

        // Matches only ACTION_VIEW intents whose URI scheme and host equal the app's configured
        // string resources.
        return Intent.ACTION_VIEW.equals(intent.getAction())
                && uri != null
                && (uri.getScheme().equals(getActivity().getString(R.string.ixderia_scheme)) &&
                uri.getHost().equals(getActivity().getString(R.string.securechat_host)));
    }

    private boolean isSendIntent(Intent intent) {
        return Intent.ACTION_SEND.equals(intent.getAction());
    }

    private boolean isContentIntent(Intent intent) {
        Uri uri = intent.getData();

        return uri != null && "content".equals(uri.getScheme());
    }

    private boolean isImtoIntent(Intent intent) {
        Uri uri = intent.getData();

        return uri != null && "imto".equals(uri.getScheme());
    }

    private boolean isChatIntent(Intent intent) {
        return getActivity().getString(R.string.IXDERIA_ACTION_CHAT_TO).equals(intent.getAction());
    }

    private boolean isContactRequest(Intent intent) {
        return intent.getBooleanExtra("ContactRequest", false);
    }

    private void handleSend(Intent intent) {
        String type = intent.getType();

        if (!TextUtils.isEmpty(type) && type.startsWith("text/")) {
            String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);

            if (!TextUtils.isEmpty(sharedText)) {
                ShareActivity.startWithText(getActivity(), sharedText);
                getActivity().finish();
            }
        } else {
            Uri sharedStream = intent.getParcelableExtra(Intent.EXTRA_STREAM);

            if (sharedStream != null) {
                String path = AppFiles.getPathFromUri(getActivity(), sharedStream);

                // A stream with no usable path shows an error toast and leaves the activity open.
                if (TextUtils.isEmpty(path)) {
                    SecureChat.getInstance().showToast(R.string.error_sharing);
                } else {
                    ShareActivity.startWithPath(getActivity(), path);
                    getActivity().finish();
                }
            }
        }
    }

    private void handleContactPick(Intent intent) {
        Uri uri = intent.getData();
        String[] uriResultProps = new String[]{
                ContactsContract.Data.MIMETYPE,
                ContactsContract.Contacts.Photo.PHOTO_URI,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };

        // Of the four columns, only the phone number is used, as the jid for openContact. The
        // cursor is closed in finally even if openContact throws.
        Cursor cur = getActivity().getContentResolver().query(uri, uriResultProps, null, null,
                null);
        if (cur != null) {
            try {
                cur.moveToFirst();
                String mimeType = cur.getString(cur.getColumnIndex(ContactsContract.Data.MIMETYPE));
                String jid = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                String photoUri = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.Photo.PHOTO_URI));
                String displayName = cur.getString(cur.getColumnIndex(ContactsContract.Contacts
                        .DISPLAY_NAME));
                openContact(jid);
            } finally {
                cur.close();
            }
        }

    }

    private void handleContactBundle(Intent intent) {
        // The extra keys come from string resources, so senders must use the same key names.
        String jidProp = getActivity().getString(R.string.IXDERIA_BUNDLE_UPN);
        String displayProp = getActivity().getString(R.string.IXDERIA_BUNDLE_DISPLAY_NAME);
        String jid = intent.getStringExtra(jidProp);
        String displayName = intent.getStringExtra(displayProp);

        openContact(jid);
    }

    private void handleNavigation(Intent intent) {
        NavigationActivity.startFromIntent(getActivity(), intent);
        getActivity().finish();
    }

    private void handleImto(Intent intent) {
        // The last path segment is URI-decoded and then unescaped, so a segment a\40b becomes a@b.
        String jid = JidUtils.unescapeJid(Uri.decode(intent.getData().getLastPathSegment()));

        openContact(jid);
    }

    private void openContact(String jid) {
        // A null or empty jid does nothing and leaves the activity open. Otherwise the jid is
        // tried as given and then qualified with the current room's domain. "Bob" with domain d is
        // retried as "bob@d". A subscribed contact under either form opens a chat. The add screen
        // opens only when no contact exists under the raw jid, so an existing unsubscribed contact
        // opens nothing. The activity is finished in every non-empty case.
        if (!TextUtils.isEmpty(jid)) {
            if (isKnownContact(jid)) {
                NavigationActivity.startNewChat(getActivity(), jid);
            } else {
                String qualifiedJid = toQualifiedJid(jid);

                if (isKnownContact(qualifiedJid)) {
                    NavigationActivity.startNewChat(getActivity(), qualifiedJid);
                } else if (!hasContact(jid)) {
                    ContactAddActivity.launchWithJid(getActivity(), jid);
                }
            }

            getActivity().finish();
        }
    }

    private boolean isKnownContact(String jid) {
        // A missing contact and an unsubscribed one both count as unknown.
        return Optional.ofNullable(getModel().getContactById(jid))
                .map(Contact::isSubscribed)
                .orElse(false);
    }

    private boolean hasContact(String jid) {
        return getModel().getContactById(jid) != null;
    }

    private String toQualifiedJid(String jid) {
        // Needs a current room from the model; toJid lowercases and escapes the name before
        // appending the room's domain.
        String domain = getModel().getCurrentRoom().getDomain();
        return JidUtils.toJid(jid, domain);
    }

    private Activity getActivity() {
        return activityRef.get();
    }

    private ChatService getModel() {
        return SecureChat.getModel();
    }

    public boolean handleIntent(Intent intent) {
        boolean success = false;
        try {
            // The order settles overlaps. A SEND intent that carries content data is handled as a
            // share. The contact-request branch runs only for intents that are not matching view
            // intents. success records that a branch was chosen, not that the handler launched
            // anything.
            if (!shouldSkip(intent)) {
                if (isSendIntent(intent)) {
                    handleSend(intent);
                    success = true;
                } else if (isContentIntent(intent)) {
                    handleContactPick(intent);
                    success = true;
                } else if (isImtoIntent(intent)) {
                    handleImto(intent);
                    success = true;
                } else if (isChatIntent(intent)) {
                    handleContactBundle(intent);
                    success = true;
                } else if (!isViewIntent(intent) && isContactRequest(intent)) {
                    handleNavigation(intent);
                    success = true;
                }
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return success;
    }
}
