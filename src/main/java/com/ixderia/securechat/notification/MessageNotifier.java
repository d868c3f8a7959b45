/*
 * Builds one summary notification from a snapshot of the model's contacts. ChatUtils.unreadSummary
 * supplies the unread total and an optional chat JID to open. The contact loop supplies the sender
 * names. The static config decides whether the notification shows, how many names appear and how
 * large the shown count can be. Call initialize before update on API 26 and up, because update
 * posts to CHANNEL_ID.
 */
package com.ixderia.securechat.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.Pair;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.activity.NavigationActivity;
import com.ixderia.securechat.bridge.ChatUtils;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.contact.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * The summary notification of unread chats: how many messages wait and from whom. Its limits come
 * from NotifierConfig; update recounts and posts or removes the notification.
 */
public final class MessageNotifier {

    private static final String CHANNEL_ID = "unread_summary";
    /**
     * One fixed id is used for notify, cancel and the PendingIntent request code, so each update
     * replaces or removes the same notification.
     */
    private static final int NOTIFICATION_ID = 4711;

    /**
     * Defaults: up to three names, shown from one unread message on, with the count never capped.
     * setConfig swaps it for every later update.
     */
    private static NotifierConfig config = new NotifierConfig(3, 1, Integer.MAX_VALUE);

    private MessageNotifier() {
    }

    /**
     * maxNames: senders named in the text; minUnread: fewest unread messages that show the
     * notification; maxCount: the largest count shown.
     */
    public static final class NotifierConfig {
        final int maxNames;
        final int minUnread;
        final int maxCount;

        public NotifierConfig(int maxNames, int minUnread, int maxCount) {
            this.maxNames = maxNames;
            this.minUnread = minUnread;
            this.maxCount = maxCount;
        }
    }

    public static void setConfig(NotifierConfig notifierConfig) {
        config = notifierConfig;
    }

    public static void initialize(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_unread_channel), NotificationManager.IMPORTANCE_LOW));
        }
    }

    public static void update(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ChatService model = SecureChat.getModel();
        // With no model the method returns without cancelling, so a notification already posted
        // stays as it is.
        if (model == null) {
            return;
        }
        // Copied once so that the unread summary and the name loop see the same contacts in the
        // same order.
        List<Contact> contacts = new ArrayList<>(model.getContactMap().values());
        Pair<Integer, String> summary = ChatUtils.unreadSummary(contacts);
        int unread = summary.first;
        // With the default minUnread of 1, an unread total of 0 cancels the notification.
        if (unread < config.minUnread) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }

        StringBuilder names = new StringBuilder();
        int named = 0;
        for (Contact contact : contacts) {
            // Only subscribed contacts with unread messages are named, in list order. With five
            // such contacts and maxNames 3, the text is "A, B, C". The loop still visits the rest
            // but adds nothing.
            if (contact.isSubscribed() && contact.getUnreadCount() > 0 && named < config.maxNames) {
                names.append(named == 0 ? "" : ", ").append(contact.getSortName());
                named++;
            }
        }

        Intent intent = summary.second != null
                ? new Intent(context, NavigationActivity.class).putExtra("NavigationActivity.BUNDLE_NEW_CHAT_JID", summary.second)
                : new Intent(context, NavigationActivity.class);
        // FLAG_UPDATE_CURRENT puts the new extras into the existing PendingIntent with this
        // request code. A tap then opens the latest JID rather than an older one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The title count is min(unread, maxCount). With 120 unread and maxCount 99, it shows 99.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.notification_unread_title, Math.min(unread, config.maxCount)))
                .setContentText(names.toString())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
