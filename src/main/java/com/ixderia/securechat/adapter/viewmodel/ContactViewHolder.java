/*
 * RecyclerView row holder for one contact entry. Its constructor hands the row view to the base
 * class and then has Butter Knife fill the nine @Bind fields, so an adapter gets direct handles to
 * the two container layouts, the alphabet letter, the avatar, the name, summary and message texts,
 * and the approve and reject buttons.
 */
package com.ixderia.securechat.adapter.viewmodel;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixderia.securechat.R;
import com.ixderia.securechat.widget.AvatarView;

/**
 * Holds references to Contact list item views.
 */
public class ContactViewHolder extends RecyclerView.ViewHolder {

    /**
     * These fields are package-private because the binder in this package writes them directly;
     * making them private would break binding.
     */
    @Bind(R.id.contact_layout_container) LinearLayout layoutContainer;
    @Bind(R.id.name_container_layout) LinearLayout nameContainerLayout;
    @Bind(R.id.textview_contact_alphabet_letter) TextView letter;
    @Bind(R.id.avatarview_contact) AvatarView status;
    @Bind(R.id.textview_contact_displayname) TextView name;
    @Bind(R.id.textview_contact_summary) TextView summary;
    @Bind(R.id.contact_textview_messages) TextView messages;
    @Bind(R.id.approve_button_id) ImageButton buttonApprove;
    @Bind(R.id.reject_button_id) ImageButton buttonReject;

    public ContactViewHolder(View v) {
        super(v);
        // Binding comes after super(v), so every annotated field is already filled once
        // construction returns.
        ButterKnife.bind(this, v);
    }
}
