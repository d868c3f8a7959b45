/*
 * Shows favorite contacts in a RecyclerView. setItems keeps only contacts whose favorite flag is
 * set before handing them to ContactsBaseAdapter. Each bind fills a cell with the contact's title,
 * a photo from the controller or, when there is none, a colored tile with the title's first
 * letter, a presence dot for notifiable contacts, and click handlers from ContactViewBinder.
 */
package com.ixderia.securechat.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.adapter.viewmodel.ContactViewBinder;
import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.crypto.AppFiles;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.widget.image.LetterImageView;

import java.io.File;
import java.util.List;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

public class FavoriteContactsAdapter extends ContactsBaseAdapter {

    private Context mContext;
    private final ContactItemListener listener;

    public FavoriteContactsAdapter(Context mContext, ContactItemListener listener) {
        this.mContext = mContext;
        this.listener = listener;
        setHasStableIds(true);
    }

    /**
     * Picks the presence drawable for a status code: 201 gives online, 202 and 204 away, 203
     * do-not-disturb, and any other code, including 205, offline.
     */
    private int getPresenceIcon(int onlineStatus) {
        switch (onlineStatus) {
            case 201:
                return R.drawable.ic_led_online_profile;
            case 202:
            case 204:
                return R.drawable.ic_led_away_profile;
            case 203:
                return R.drawable.ic_led_dont_disturb_profile;
            default:
                return R.drawable.ic_led_offline_profile;
        }

    }

    class FavoriteViewHolder extends RecyclerView.ViewHolder{
        TextView nameView;
        ImageView avatarView, statusView;
        TextView letterView;
        FavoriteViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.textview_contact_displayname);
            avatarView = (ImageView) itemView.findViewById(R.id.contact_avatar);
            statusView = (ImageView) itemView.findViewById(R.id.contact_incoming_status);
            letterView = (TextView) itemView.findViewById(R.id.contact_alphabet_letter);
        }
    }

    /**
     * Falls back to the UPN unless the display name is non-empty; e.g. a null or empty display
     * name yields the UPN.
     */
    private String getDisplayTitle(Contact contact) {
        String displayTitle;
        String displayName;

        displayName = contact.getDisplayName();
        displayTitle = contact.getUpn();
        if (!TextUtils.isEmpty(displayName)){
            displayTitle = displayName;
        }
        return displayTitle;
    }

    /**
     * Builds a file URI for the stored photo of the JID after JidUtils.trimResource; it is used
     * only as a string for the click handlers, not for the displayed image.
     */
    private Uri getAvatarUri(Context context, String jid) {
        File file = AppFiles.getContactPhotoFile(context, JidUtils.trimResource(jid));
        return Uri.fromFile(file);
    }

    public void bindFavorite(FavoriteViewHolder holder, int position) {

        Contact contact = getItemAt(position);
        String displayTitle = getDisplayTitle(contact);
        holder.nameView.setText(displayTitle);

        Uri avatarUri = SecureChat.getController().getPhotoUri(
                mContext,
                contact);
        holder.avatarView.setImageURI(avatarUri);

        // setImageURI(null) clears the image, so the letter and background color set below become
        // the visible avatar.
        if (avatarUri == null) {

            // Uppercases the title and takes its first character, e.g. "delta" gives "D"; an empty
            // title gives an empty letter rather than a charAt failure.
            String valueText = TextUtils.isEmpty(displayTitle) ? "" : String.valueOf(displayTitle.toUpperCase().charAt(0));
            holder.letterView.setText(valueText);

            // Status 205 gets a fixed resource color; every other status uses
            // LetterImageView.getColorForText on the title.
            if (contact.getOnlineStatus() == 205){
                holder.avatarView.setBackgroundColor(mContext.getResources().getColor(R.color.tab_indicator_divider));
            }else{
                holder.avatarView.setBackgroundColor(LetterImageView.getColorForText(displayTitle));
            }
        } else {
            // Cleared because a recycled cell may still carry the letter from the contact it
            // showed before.
            holder.letterView.setText("");
        }

        // Non-notifiable contacts get no presence dot at all; the view is hidden rather than left
        // with a stale icon.
        if (contact.isNotifiable()){
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setImageResource(getPresenceIcon(contact.getOnlineStatus()));
        } else {
            holder.statusView.setVisibility(View.GONE);
        }

        ContactViewBinder.bindClickListeners(holder.itemView, contact.getJid(), contact.getSubscribeStatus(),
                getAvatarUri(mContext, contact.getJid()).toString(), contact.isHiddenChat(),
                false, contact.isNotifiable(), listener);
    }

    public FavoriteViewHolder createFavoriteViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favorite_contact_cell, parent, false);
        return new FavoriteViewHolder(mView);
    }

    @Override
    public void setItems(final List contacts) {
        // Filters with ContactSelectedPredicate, which keeps contacts whose isFavorite is true, in
        // their original order; e.g. five contacts with two favorites leave two items.
        super.setItems((List) StreamSupport.stream(contacts)
                .filter(ContactSelectedPredicate.getInstance())
                .collect(Collectors.toList()));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        bindFavorite((FavoriteViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
      return createFavoriteViewHolder(parent, viewType);
    }
}
