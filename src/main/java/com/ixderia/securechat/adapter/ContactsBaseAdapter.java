/*
 * Holds the contact list for RecyclerView adapters, guarding every read and write of it with a
 * lock on the list. setItems swaps the contents and then notifies outside the lock. Item ids come
 * from the UPN's hash, so an id stays with its contact across list replacements.
 */
package com.ixderia.securechat.adapter;

import android.support.v7.widget.RecyclerView;

import com.ixderia.securechat.contact.Contact;

import java.util.ArrayList;
import java.util.List;

public abstract class ContactsBaseAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    private final ArrayList<Contact> items = new ArrayList<>();

    Contact getItemAt(int position) {
        synchronized (this.items) {
            return this.items.get(position);
        }
    }

    public void setItems(final List<Contact> contacts) {
        synchronized (this.items) {
            this.items.clear();
            this.items.addAll(contacts);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        synchronized (this.items) {
            return this.items.size();
        }
    }

    @Override
    public long getItemId(int position) {
        return getItemAt(position).getUpn().hashCode();
    }


}
