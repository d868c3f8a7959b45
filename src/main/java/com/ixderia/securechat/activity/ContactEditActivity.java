/*
 * Hosts the contact editor fragment, choosing how to find the contact from the intent's action.
 * The app's own edit action looks the contact up by the address extra, while the platform EDIT
 * action and a second custom action query the intent's data URI. If nothing is found, or the
 * action is unknown, the screen closes. onCreate sends a logged-out user who is not logged in or
 * not provisioned to the login screen instead.
 */
package com.ixderia.securechat.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;

import com.ixderia.securechat.R;
import com.ixderia.securechat.database.ChatSqlBuilder;
import com.ixderia.securechat.fragment.ContactEditFragment;
import com.ixderia.securechat.securepack.ContactId;
import com.ixderia.securechat.storage.AppSettings;

import biz.calnovan.CursorUtil;
import biz.calnovan.KeyboardUtil;
import biz.calnovan.ValueHolder;

public class ContactEditActivity extends BaseMaterialActivity {


    /**
     * Executing pending transactions right after the commit applies the add at once instead of on
     * a later pass.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.add(R.id.fragment_container, fragment);
        beginTransaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    public static void startEditForJid(Context context, String jid) {
        Intent intent = new Intent(context, ContactEditActivity.class);
        intent.setAction("com.ixderia.securechat.intent.action.EDIT_CONTACT");
        intent.putExtra("BUNDLE_CONTACT_JID", jid);
        context.startActivity(intent);
    }

    /**
     * Builds the ID from the row's "_id" and "contact_id" columns; the cursor must already be
     * positioned on a row.
     */
    final ContactId cursorToContactId(final Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        long rosterId = cursor.getLong(cursor.getColumnIndex("contact_id"));
        return new ContactId(id, rosterId);
    }

    private Fragment loadFragmentFromData() {
        Uri data = getIntent().getData();
        ContactEditFragment contactEditFragment = null;
        final ValueHolder<ContactId> valueHolder = new ValueHolder<ContactId>();
        if (data != null) {
            final Cursor cursor = getContentResolver().query(data, null, null, null, null);
            // Each callback overwrites the holder, so with several rows the last one visited wins.
            // With none, the holder stays empty and null is returned.
            CursorUtil.forEachRow(cursor, () -> valueHolder.set(cursorToContactId(cursor)));
            if (valueHolder.get() != null) {
                contactEditFragment = ContactEditFragment.newInstanceForContact(valueHolder.get());
            }
        }

        return contactEditFragment;
    }

    private Fragment loadFragmentFromJid() {
        String jid = getIntent().getStringExtra("BUNDLE_CONTACT_JID");
        if (!TextUtils.isEmpty(jid)) {
            // The lookup is limited to the current account's row id.
            return ContactEditFragment.newInstanceForAccount(ChatSqlBuilder.findContactByJid(this, jid, getModel().getAccount().getRowId()));
        }
        return null;
    }

    private void handleIntent() {
        Fragment fragment = null;
        switch (getIntent().getAction()) {
            case "com.ixderia.securechat.intent.action.EDIT_CONTACT":
                fragment = loadFragmentFromJid();
                break;
            case "android.intent.action.EDIT":
            case "com.ixderia.intent.action.EDIT_CONTACT":
                fragment = loadFragmentFromData();
                break;
            default:
                break;
        }
        if (fragment == null) {
            finish();
        } else {
            showFragment(fragment);
        }
    }

    @Override
    public void onBackPressed() {
        KeyboardUtil.hideKeyboardFor(this);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_frame);

        // The login redirect needs the logout setting and also either no login or an unprovisioned
        // account.
        if (AppSettings.isUserLogout() && (getModel().isLoggedIn() == false || isNotProvisioned(getModel().getAccount().getUpn()))) {
            LoginScreenActivity.startWithDefaultIntent(this);
            finish();
        } else if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            handleIntent();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_editcontact, menu);
        return true;
    }
}
