package com.ixderia.securechat.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.CursorLoader;

/**
 * A CursorLoader that also watches its URI (and the URIs under it) while started, so it reloads
 * even when a load gave no cursor to watch, e.g. before the provider's database was opened.
 * Changes are handed to onContentChanged on the main thread.
 */
public class ContactsCursorLoader extends CursorLoader {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ContentObserver uriObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            handler.post(ContentChangeRunner.create(ContactsCursorLoader.this));
        }
    };
    private boolean observing;

    public ContactsCursorLoader(Context context, Uri uri, String[] projection, String selection,
                                String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    protected void onStartLoading() {
        if (!observing) {
            getContext().getContentResolver().registerContentObserver(getUri(), true, uriObserver);
            observing = true;
        }
        super.onStartLoading();
    }

    @Override
    protected void onReset() {
        super.onReset();
        if (observing) {
            getContext().getContentResolver().unregisterContentObserver(uriObserver);
            observing = false;
        }
    }
}
