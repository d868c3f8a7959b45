/*
 * Lets the user pick a contact to receive one shared payload: text, a file path or a contact jid,
 * each passed in by one of the static start methods. onCreate sets up the toolbar, reads the
 * extras, builds the contact list and starts the contacts loader; typing in the search box
 * restarts the loader with the trimmed query. A tap on a row resolves the contact and sends
 * whichever payload is present, checked in the order text, path, jid, and the activity finishes
 * after a successful send.
 */
package com.ixderia.securechat.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import biz.calnovan.MenuUtil;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.adapter.ContactsAdapter;
import com.ixderia.securechat.bridge.ChatUtils;
import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.message.Message2;

import java.net.URLDecoder;

import biz.calnovan.Logger;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ShareActivity extends ContactsAlphabetActivity {

    /**
     * Each start method puts exactly one of these three keys, so at most one payload field is
     * non-null.
     */
    private static final String BUNDLE_TEXT = "ShareActivity.BUNDLE_TEXT";
    private static final String BUNDLE_PATH = "ShareActivity.BUNDLE_PATH";
    private static final String BUNDLE_JID = "ShareActivity.BUNDLE_JID";
    private ListView listviewRoster;
    /**
     * Filled once in setupViews and read later by the send methods when a row is tapped.
     */
    String shareText;
    String mPath;
    String shareJid;
    private SearchView mSearchView;
    private Toolbar mToolbar;

    private void setupViews() {
        final Bundle b = getIntent().getExtras();
        // Without extras all three payloads stay null, and a tap then shows the sharing error.
        if (b != null) {
            shareText = b.getString(BUNDLE_TEXT, null);
            mPath = b.getString(BUNDLE_PATH, null);
            shareJid = b.getString(BUNDLE_JID, null);
        }
        listviewRoster = (ListView) findViewById(R.id.listview_roster);
        listviewRoster.setOnItemClickListener((parent, view, position, id) -> {
            // The adapter hands back its cursor; moveToPosition makes sure it points at the tapped
            // row before the jid is read.
            final Cursor item = (Cursor) cursorAdapter.getItem(position);
            if (item != null) {
                item.moveToPosition(position);
                final String jid = Contact.fromCursor(item).getJid();
                // The model may return null for the jid, in which case each send method does
                // nothing and the picker stays open.
                final Contact contact = getModel().getContactById(jid);
                // share whichever payload was passed in: text, file path or jid
                if (!TextUtils.isEmpty(shareText)) {
                    sendText(contact);
                } else if (!TextUtils.isEmpty(mPath)) {
                    sendFile(contact);
                } else if (!TextUtils.isEmpty(shareJid)) {
                    sendToRoster(contact);
                } else {
                    SecureChat.getInstance().showMessage(R.string.error_sharing);
                }
            }
        });
        // The adapter starts without a cursor; initContactsLoader, called after this in onCreate,
        // supplies the rows.
        cursorAdapter = new ContactsAdapter(this, null, null);
        listviewRoster.setAdapter(cursorAdapter);
    }

    final void sendText(final Contact mContact) {
        if (mContact != null) {
            try {
                ChatUtils.pinContact(mContact, false);
                Message2 msg = ChatUtils.createOutgoingMessage(shareText, mContact);
                getModel().storeAndSend(msg);
                // finish runs only if building and storing the message succeed; on an exception
                // the error is logged and the list stays open for another choice.
                finish();
            } catch (Exception ex) {
                Logger.error(ex);
            }
        }
    }

    private void setupToolbar() {
        mToolbar = setupToolbar(true);
    }

    private void sendFile(final Contact mContact) {
        if (mContact != null) {
            // The session is closed before the message is built, so it happens even if creation
            // fails or the media type is refused.
            ChatUtils.closeSession(mContact);
            try {
                Message2 msg = ChatUtils.createFileMessage(mPath, mContact, false);
                // A null message or a disallowed media type sends nothing, shows nothing and
                // leaves the picker open.
                if (msg != null) {
                    if (ChatUtils.isMediaAllowed(mContact, msg.getMediaType())) {
                        getModel().sendFileMessage(msg);
                        finish();
                        // After sending, the picker closes and the chat with the recipient is
                        // opened.
                        NavigationActivity.startNewChat(this, mContact.getJid());
                    }
                }
            } catch (Exception ex) {
                Logger.error(ex);
            }
        }
    }

    final void sendToRoster(final Contact mContact) {
        if (mContact != null) {
            ChatUtils.pinContact(mContact, false);
            // The lookup and mapping run on the io scheduler; the second element of the looked-up
            // pair is mapped to text, empty text is filtered out so nothing is sent and the picker
            // stays open, and any error goes to ErrorLogAction2. Sending and finish happen on the
            // main thread.
            Observable.fromCallable(() -> (com.ixderia.securechat.contacts3.Contact) SecureChat.getController().lookupContactPair(shareJid).second)
                    .map(ShareItemMapper.instance())
                    .filter(text -> !TextUtils.isEmpty((String) text))
                    .map(text -> ChatUtils.createVCardMessage((String) text, mContact))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(msg -> {
                        getModel().storeAndSend((Message2) msg);
                        finish();
                    }, ErrorLogAction2.instance());
        }
    }

    public static void startWithPath(final Context context, @NonNull final String path) {
        // The path is URL-decoded before it is stored, e.g. "my%20file+1.jpg" becomes "my file
        // 1.jpg", since a plus sign also decodes to a space.
        final String decoded = URLDecoder.decode(path);

        final Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra(BUNDLE_PATH, decoded);
        context.startActivity(intent);
    }

    public static void startWithText(final Context context, @NonNull final String name) {
        final Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra(BUNDLE_TEXT, name);
        context.startActivity(intent);
    }

    public static void startWithJid(final Context context, final String jid) {
        final Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra(BUNDLE_JID, jid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_message);
        setupToolbar();
        setupViews();
        initContactsLoader();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.activity_forward, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // The done action is hidden because tapping a contact sends right away.
        MenuUtil.hideItems(menu, R.id.action_done);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        // The search view and its listener are set again each time the menu is prepared.
        mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                // Submit adds nothing, because filtering already follows every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                // Trimming keeps leading or trailing spaces from changing the contact filter.
                final String text = newText.trim();
                restartContactsLoader(text);
                return false;
            }
        });

        return super.onPrepareOptionsMenu(menu);
    }
}
