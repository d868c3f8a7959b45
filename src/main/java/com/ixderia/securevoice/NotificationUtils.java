/*
 * Builds Notifications through Notification.Builder, using build() from API 16 on and
 * getNotification() before that, then sets the ongoing flag on the result when asked.
 */
package com.ixderia.securevoice;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import org.linphone.mediastream.Version;

public class NotificationUtils {
    /**
     * Kept as a separate method so the call to build(), which exists only from API 16, stays apart
     * from code that also runs on older releases.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static Notification buildNotification(Notification.Builder builder) {
        return builder.build();
    }

    public static Notification createNotification(
            Context context,
            String contentTitle,
            String contentText,
            int smallIcon,
            int iconLevel,
            Bitmap largeIcon,
            PendingIntent intent,
            boolean isOngoingEvent
    ) {
        Notification notif;
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(intent)
                .setSmallIcon(smallIcon, iconLevel)
                .setWhen(System.currentTimeMillis());

        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }

        // setPriority exists only from Jelly Bean. Minimum priority keeps the notification low in
        // the shade.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_MIN);
        }

        if (Version.sdkAboveOrEqual(Version.API16_JELLY_BEAN_41)) {
            notif = buildNotification(builder);
        } else {
            notif = builder.getNotification();
        }

        if (isOngoingEvent) {
            // An ongoing notification cannot be swiped away by the user and stays until it is
            // cancelled in code.
            notif.flags |= Notification.FLAG_ONGOING_EVENT;
        }
        return notif;
    }

    /**
     * Always ongoing and never auto-cancelled on tap. The title comes from the sixth argument, and
     * the large icon is set even when it is null.
     */
    public static Notification createLargeNotification(Context context, String ignored, String contentText, int smallIcon, Bitmap largeIcon, String contentTitle, PendingIntent intent) {
        Notification notif;
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSmallIcon(smallIcon)
                .setAutoCancel(false)
                .setContentIntent(intent)
                .setWhen(System.currentTimeMillis())
                .setLargeIcon(largeIcon);

        if (Version.sdkAboveOrEqual(Version.API16_JELLY_BEAN_41)) {
            notif = buildNotification(builder);
        } else {
            notif = builder.getNotification();
        }

        notif.flags |= Notification.FLAG_ONGOING_EVENT;
        return notif;
    }
}
