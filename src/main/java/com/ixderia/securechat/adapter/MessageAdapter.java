/*
 * Binds a list of group-chat messages to RecyclerView rows and can mark search hits in one row.
 * highlightMatch and clearHighlights change the shared highlightIndex and highlightTerm, then ask
 * for the old and new rows to be rebound. onBindViewHolder reads those two fields, so only the
 * chosen row gets background spans from highlight.
 */
package com.ixderia.securechat.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixderia.securechat.R;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.securechat.message.Message2;

import java.util.List;
import java.util.Locale;

/**
 * Messages of a group chat: sender (the user name of the occupant's nickname, the part of the address after '/'),
 * text and time. One message at a time can have a search term highlighted.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    private List<Message2> messages;
    /**
     * -1 means no row is highlighted. Any index past the end of the list acts the same way, since
     * no position matches it.
     */
    private int highlightIndex = -1;
    private String highlightTerm;

    public MessageAdapter(List<Message2> messages) {
        this.messages = messages;
    }

    public List<Message2> getMessages() {
        return messages;
    }

    /**
     * Replaces the list and rebinds every row. The highlight index is left as it was, so it now
     * points into the new list.
     */
    public void updateMessages(List<Message2> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    /** Highlights each occurrence of term (ignoring case) in the message at index. */
    public void highlightMatch(int index, String term) {
        int previous = highlightIndex;
        highlightIndex = index;
        highlightTerm = term;
        // Rebinding the old row drops its spans. Both checks skip positions outside the list, such
        // as the starting -1.
        if (previous >= 0 && previous < getItemCount()) {
            notifyItemChanged(previous);
        }
        if (index >= 0 && index < getItemCount()) {
            notifyItemChanged(index);
        }
    }

    public void clearHighlights() {
        int previous = highlightIndex;
        highlightIndex = -1;
        highlightTerm = null;
        if (previous >= 0 && previous < getItemCount()) {
            notifyItemChanged(previous);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_muc_message, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Message2 message = messages.get(position);
        String from = message.getFrom();
        // lastIndexOf gives -1 when there is no '/', so the whole address is used. For
        // "room@host/alice" only "alice" goes to extractUsername.
        holder.sender.setText(from == null ? "" : JidUtils.extractUsername(from.substring(from.lastIndexOf('/') + 1)));
        String body = message.getBody() == null ? "" : message.getBody();
        // The empty-term check matters: indexOf of an empty string keeps returning the same start,
        // so the loop in highlight would never end.
        if (position == highlightIndex && !TextUtils.isEmpty(highlightTerm)) {
            holder.body.setText(highlight(holder.body, body, highlightTerm));
        } else {
            holder.body.setText(body);
        }
        // Follows the device's 12- or 24-hour time setting, read from the row's context.
        holder.date.setText(message.getDate() == null ? ""
                : DateFormat.getTimeFormat(holder.date.getContext()).format(message.getDate()));
    }

    private static CharSequence highlight(View view, String body, String term) {
        Spannable text = new SpannableString(body);
        int color = ContextCompat.getColor(view.getContext(), R.color.search_word_current_match_position);
        String lowerBody = body.toLowerCase(Locale.getDefault());
        String lowerTerm = term.toLowerCase(Locale.getDefault());
        // Both strings are lower-cased so the match ignores case. The search resumes after each
        // match, so hits never overlap: "abab" searched for "ab" gets spans 0–2 and 2–4.
        int start = lowerBody.indexOf(lowerTerm);
        while (start >= 0) {
            text.setSpan(new BackgroundColorSpan(color), start, start + lowerTerm.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = lowerBody.indexOf(lowerTerm, start + lowerTerm.length());
        }
        return text;
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView sender;
        final TextView body;
        final TextView date;

        ViewHolder(View itemView) {
            super(itemView);
            sender = (TextView) itemView.findViewById(R.id.textview_muc_message_sender);
            body = (TextView) itemView.findViewById(R.id.textview_muc_message_body);
            date = (TextView) itemView.findViewById(R.id.textview_muc_message_date);
        }
    }
}
