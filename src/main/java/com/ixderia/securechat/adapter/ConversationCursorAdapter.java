/*
 * Adapts a message cursor to chat bubble rows. Each row is inflated from one composite bubble
 * layout, and all per-row work goes to a MessageBubbleBinder built once with the conversation
 * listener, which receives the message-store label on every bind. ConversationListener gathers the
 * actions a bubble can trigger on a message, a contact or a tapped JID.
 */
package com.ixderia.securechat.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixderia.securechat.R;
import com.ixderia.securechat.adapter.viewmodel.MessageBubbleBinder;
import com.ixderia.securechat.message.Message2;
import com.ixderia.securechat.contacts3.Contact;
import com.ixderia.securechat.database.CountedLabel;

public class ConversationCursorAdapter extends CursorAdapter {
    private static final String TAG = ConversationCursorAdapter.class.getSimpleName();

    private MessageBubbleBinder viewModel;
    private CountedLabel messageStore;

    public interface ConversationListener {

        void onCancelTransfer(final Message2 message);

        void onOpen(final Message2 message);

        void onRetry(final Message2 message);

        void onDelete(final Message2 message);

        void onForward(final Message2 message);

        void onPreview(Contact contact);

        void onJidTapped(String contactJid);


    }

    public ConversationCursorAdapter(Context context, Cursor cursor, ConversationListener listener,
                                     CountedLabel messageStore) {
        super(context, cursor);
        // Built once here so each bindView reuses the same binder and listener.
        this.viewModel = new MessageBubbleBinder(context, listener);
        this.messageStore = messageStore;
    }

    @Override
    public void bindView(final View view, final Context context, Cursor cursor) {
        viewModel.bindView(view, cursor, messageStore);
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        // With a null root the attach flag has no effect, so the bubble is returned unattached and
        // without parent layout params.
        return LayoutInflater.from(context).inflate(R.layout.bubble_x_composite, null,true);
    }
}
