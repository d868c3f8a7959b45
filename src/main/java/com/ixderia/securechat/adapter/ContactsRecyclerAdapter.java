/*
 * Shows the full contact list in a RecyclerView, one cell per contact. onCreateViewHolder inflates
 * a cell, and onBindViewHolder passes it, the contact at that position and the preceding contact's
 * sort name to ContactViewBinder.bindContact along with the item listener. The chat service model
 * is fetched from SecureChat when the adapter is built.
 */
package com.ixderia.securechat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.adapter.viewmodel.ContactViewBinder;
import com.ixderia.securechat.adapter.viewmodel.ContactViewHolder;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.contact.Contact;

public class ContactsRecyclerAdapter extends ContactsBaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected ChatService model;
    private ContactItemListener listener;

    public ContactsRecyclerAdapter(Context context, ContactItemListener listener){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.model = SecureChat.getModel();
        // Ids come from ContactsBaseAdapter.getItemId, derived from each contact's UPN.
        setHasStableIds(true);
    }

    public ContactViewHolder createContactViewHolder(ViewGroup parent, int viewType) {
        return new ContactViewHolder(
                inflater.inflate(R.layout.item_contact_cell, parent, false));
    }

    public void bindContact(ContactViewHolder viewHolder, int position) {
        Contact contact = getItemAt(position);
        String precedingSortName = null;
        // The first row has no predecessor, so it binds with a null sort name; e.g. at position 3,
        // the sort name of the contact at 2 is passed unless that contact has status 103.
        if (position != 0) {
            final Contact precedingContact = getItemAt(position - 1);
            // contacts with subscribe status 103 pass no sort name to the next row
            if (precedingContact.getSubscribeStatus() != 103) {
                precedingSortName = precedingContact.getSortName();
            }
        }
        ContactViewBinder.bindContact(viewHolder, context, listener, contact, precedingSortName);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        bindContact((ContactViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        return createContactViewHolder(parent, viewType);
    }
}
