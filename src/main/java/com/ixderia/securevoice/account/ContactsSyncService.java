/*
 * Hands the system a sync adapter through the service's bind interface. The adapter is built on
 * the first bind and kept in a static field, so every later bind, even on a new service instance,
 * returns the binder of that same adapter.
 */
package com.ixderia.securevoice.account;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

public class ContactsSyncService extends Service {

    private static final String TAG = ContactsSyncService.class.getSimpleName();

    /**
     * Passing true to the base constructor turns on auto-initialization, so the sync framework can
     * set up this adapter's accounts without a separate initialization request.
     */
    private static class SyncAdapter extends AbstractThreadedSyncAdapter  {

        public SyncAdapter(Context context) {
            super(context, true);
        }

        @Override
        public void onPerformSync(Account account, Bundle extras, String authority,
                                  ContentProviderClient provider, SyncResult syncResult) {
        }

    }

    /**
     * Static so it outlives a single service instance; the context it holds is the service that
     * first bound it.
     */
    private static SyncAdapter syncAdapter = null;

    /**
     * Creates the adapter only when none exists yet, so repeated binds reuse one instance.
     */
    private SyncAdapter getSyncAdapter() {
        if (syncAdapter == null) {
            syncAdapter = new SyncAdapter(this);
        }
        return syncAdapter;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return getSyncAdapter().getSyncAdapterBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
