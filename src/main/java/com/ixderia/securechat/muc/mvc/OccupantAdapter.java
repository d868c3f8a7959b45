/*
 * Binds a list of OccupantModel rows to occupant views, looking each JID up in the contact list
 * when a row is bound. setItems and setOwnerJid both redraw every row, because either one can
 * change any row's name, avatar or owner mark. Taps are sent to one listener that can be replaced
 * at any time.
 */
package com.ixderia.securechat.muc.mvc;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixderia.securechat.R;
import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.securechat.muc.model.OccupantModel;
import com.ixderia.securechat.widget.AvatarRoundedView;

import java.util.List;

/**
 * One row per room occupant: avatar, name and an owner mark. A tap hands the occupant's JID to the
 * action listener, if one is set.
 */
public class OccupantAdapter extends RecyclerView.Adapter<OccupantAdapter.OccupantViewHolder> {

    public interface OccupantActionListener {
        void onOccupantAction(String jid);
    }

    /**
     * Held by reference as given. getItemCount calls size() on it, so it must not be null.
     */
    private List<OccupantModel> items;
    private String ownerJid;
    private OccupantActionListener actionListener;

    public OccupantAdapter(List<OccupantModel> items) {
        this.items = items;
    }

    public void setItems(List<OccupantModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * The owner is matched by user name, so a bare owner JID marks the row of the same user.
     */
    public void setOwnerJid(String ownerJid) {
        this.ownerJid = ownerJid;
        notifyDataSetChanged();
    }

    public void setActionListener(OccupantActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public OccupantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_occupant, parent, false);
        return new OccupantViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OccupantViewHolder holder, int position) {
        // The JID is captured at bind time. A recycled view gets a new click listener with its new
        // row's JID when it is bound again.
        final String jid = items.get(position).getUserJid();
        // Occupants missing from the contact list show their JID, as in OccupantOptionsDialog.
        Contact contact = JidUtils.findContact(jid);
        holder.avatar.setName(contact == null ? jid : contact.getSortName());
        holder.avatar.setOnlineStatus(contact == null ? 205 : contact.getOnlineStatus());
        holder.name.setText(contact == null ? jid : contact.getDisplayName());
        // With no owner set, no row is marked. Otherwise both sides go through extractUsername,
        // and only those results are compared.
        boolean owner = ownerJid != null
                && JidUtils.extractUsername(ownerJid).equals(JidUtils.extractUsername(jid));
        holder.owner.setVisibility(owner ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            // The listener is read when the tap happens, not when the row is bound. A listener set
            // later therefore works on rows already on screen, and taps before then do nothing.
            if (actionListener != null) {
                actionListener.onOccupantAction(jid);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class OccupantViewHolder extends RecyclerView.ViewHolder {
        final AvatarRoundedView avatar;
        final TextView name;
        final TextView owner;

        OccupantViewHolder(View itemView) {
            super(itemView);
            avatar = (AvatarRoundedView) itemView.findViewById(R.id.item_occupant_avatar);
            name = (TextView) itemView.findViewById(R.id.item_occupant_name);
            owner = (TextView) itemView.findViewById(R.id.item_occupant_owner);
        }
    }
}
