/*
 * Finds the avatar URI for a user, identified by UPN, by querying each sibling secure app's avatar
 * content provider and keeping the newest answer. setUpn must be called first, because query
 * builds the provider URI from the upn field. load compares the email, voice and chat entries by
 * date, while loadOwn reads only this app's own provider.
 */
package com.ixderia.securechat.securepack;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import biz.calnovan.RxSubscriptions;

public class UserAvatarLoader {

    private String upn;

    static class AvatarUriItem {

        /**
         * The smallest long value, so any item with a real date wins in getlatest.
         */
        static final long NO_DATE = Long.MIN_VALUE;
        String upn;
        Uri uri;
        long date = NO_DATE;
        boolean owner;

        private AvatarUriItem() {
        }

        @Override
        public String toString() {
            return "{" +
                    "upn: " + upn +
                    "; uri:" + uri +
                    "; date: " + date +
                    ", owner:" + owner +
                    "}";
        }
    }

    private Cursor query(Context context, String packageName) {
        Cursor cursor = null;
        if (SecurePackUtils.isAppInstalled(context, packageName)) {
            try {
                String uriString = "content://" + packageName + "_editcontact/avatar/" + upn;
                Uri profileUri = Uri.parse(uriString);
                cursor = context.getContentResolver().query(profileUri, null, null, null, null);
            } catch (Exception exception) {
                // Ignore
            }
        }
        return cursor;
    }

    /**
     * Reads only the first row, filling uri, upn and date from columns of those names; owner is
     * true when the row came from this app's own package. Errors are dropped, which leaves uri
     * null and date at NO_DATE.
     */
    public AvatarUriItem fromCursor(Context context, String packageName) {
        final AvatarUriItem item = new AvatarUriItem();
        Cursor cursor = query(context, packageName);
        RxSubscriptions.CursorObservable.fromCursor(cursor)
                .first()
                .subscribe(c -> {
                    item.uri = Uri.parse(c.getString(c.getColumnIndex("uri")));
                    item.upn = c.getString(c.getColumnIndex("upn"));
                    item.date = c.getLong(c.getColumnIndex("date"));
                    item.owner = context.getPackageName().equals(packageName);
                }, throwable -> {
                });
        return item;
    }

    public Uri load(Context context) {
        AvatarUriItem email = fromCursor(context, SecurePackConstants.SECUREEMAIL_PACKAGE);
        AvatarUriItem voice = fromCursor(context, SecurePackConstants.SECUREVOICE_PACKAGE);
        AvatarUriItem chat = fromCursor(context, SecurePackConstants.SECURECHAT_PACKAGE);
        AvatarUriItem latest = getlatest(email, voice, chat);
        return latest.uri;
    }

    public Uri loadOwn(Context context) {
        return fromCursor(context, context.getPackageName()).uri;
    }

    private AvatarUriItem getlatest(AvatarUriItem... items) {
        AvatarUriItem latest = items[0];
        for (AvatarUriItem item : items) {
            latest = getlatest(latest, item);
        }
        return latest;
    }

    /**
     * y replaces x only when it is strictly newer, so on equal dates the earlier argument wins. In
     * load that order is email, voice, chat; if no app returned a row, the email item is returned
     * with a null uri.
     */
    private AvatarUriItem getlatest(AvatarUriItem x, AvatarUriItem y) {
        AvatarUriItem latest;
        if (x.date < y.date) {
            latest = y;
        } else {
            latest = x;
        }
        return latest;
    }

    public void setUpn(String upn) {
        this.upn = upn;
    }
}
