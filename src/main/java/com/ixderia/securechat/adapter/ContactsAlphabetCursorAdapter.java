/*
 * Base for cursor-backed contact pickers whose rows show an alphabet letter, name, avatar and
 * checkbox. newView inflates a row; bindView attaches or reuses the row's holder, lets
 * ContactViewBinder fill it from the current cursor row and the selected set, then hands it to the
 * subclass's bindSelection to wire how the row changes selection. selectedJids is the state shared
 * with those subclasses and their listeners.
 */
package com.ixderia.securechat.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixderia.securechat.R;
import com.ixderia.securechat.adapter.viewmodel.ContactViewBinder;
import com.ixderia.securechat.widget.AvatarView;

import java.util.Set;

abstract public class ContactsAlphabetCursorAdapter extends CursorAdapter {

    /**
     * The caller's set itself is kept, not a copy, so additions and removals made by row listeners
     * are visible to whoever passed it in.
     */
    protected Set<String> selectedJids;

    public ContactsAlphabetCursorAdapter(Context context, Cursor cursor, Set<String> selectedJids) {
        super(context, cursor);
        this.selectedJids = selectedJids;
    }

    public static class ViewHolder {
        public String jid;
        @Bind(R.id.layout_contact_container)
        public View layoutContainer;
        @Bind(R.id.textview_contact_alphabet_letter)
        public TextView letter;
        @Bind(R.id.textview_contact_displayname)
        public TextView name;
        @Bind(R.id.avatarview_contact)
        public AvatarView avatar;
        @Bind(R.id.checkbox_contact)
        public CheckBox checkbox;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.item_contact_checkable, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        ContactViewBinder.bindAlphabetViewHolder(holder, cursor, selectedJids);
        // Runs after the shared binding so the subclass sees the holder as already filled for this
        // cursor row, including whatever jid value it now holds.
        bindSelection(holder);
    }

    abstract protected void bindSelection(ViewHolder holder);
}
