package com.ixderia.securechat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.adapter.ContactsCheckAdapter;
import com.ixderia.securechat.bridge.ChatUtils;
import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.message.Message2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Forwards messages to the contacts picked from the roster: texts as new text messages, files as
 * new file messages. The messages wait in this process until a contact is picked.
 */
public class ForwardMessageActivity extends ContactsAlphabetActivity {

    private static final List<Message2> pendingMessages = new ArrayList<>();

    private final Set<String> selectedJids = new LinkedHashSet<>();

    public static void start(Context context, Message2 message) {
        forwardMessages(context, Collections.singleton(message));
    }

    public static void forwardMessage(Context context, Message2 message) {
        forwardMessages(context, Collections.singleton(message));
    }

    public static void forwardMessages(Context context, Collection<Message2> messages) {
        synchronized (pendingMessages) {
            pendingMessages.clear();
            pendingMessages.addAll(messages);
        }
        context.startActivity(new Intent(context, ForwardMessageActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_message);
        setupToolbar(true);
        cursorAdapter = new ContactsCheckAdapter(this, null, selectedJids);
        ((ListView) findViewById(R.id.listview_roster)).setAdapter(cursorAdapter);
        initContactsLoader();
    }

    private void forwardToSelected() {
        List<Message2> messages;
        synchronized (pendingMessages) {
            messages = new ArrayList<>(pendingMessages);
            pendingMessages.clear();
        }
        List<Message2> files = new ArrayList<>();
        for (Message2 message : messages) {
            if (message.getAttachment() != null) {
                files.add(message);
            } else {
                for (String jid : selectedJids) {
                    Contact contact = getModel().getContactById(jid);
                    if (contact != null) {
                        getModel().storeAndSend(ChatUtils.createOutgoingMessage(message.getBody(), contact));
                    }
                }
            }
        }
        if (!files.isEmpty()) {
            getModel().sendMessages(selectedJids, files);
        }
        SecureChat.getInstance().showToastRes(R.string.forward_message_sent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_forward, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                restartContactsLoader(newText.trim());
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            if (!selectedJids.isEmpty()) {
                forwardToSelected();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
