/*
 * Lists, on a background thread, the backups found in directoryPath through
 * BackupManager.listDirBackups, with both checkboxes initially off. The last list is cached:
 * onStartLoading re-delivers it at once and reloads only when content changed or nothing is
 * cached. Stopping cancels a running load, and reset drops the cache so the next start loads
 * again.
 */
package com.ixderia.securechat.backup;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.List;

public class DirectoryBackupLoader extends AsyncTaskLoader {

    private String directoryPath;
    private List<BackupItem> items;

    public DirectoryBackupLoader(Context context, String directoryPath) {
        super(context);
        this.directoryPath = directoryPath;
    }

    @Override
    public void deliverResult(Object data) {
        // loadInBackground returns the list from loadItems, which this unchecked cast relies on.
        List<BackupItem> items = (List<BackupItem>) data;
        publishItems(items);
    }

    public void publishItems(List<BackupItem> list){
        items = list;
        // While the loader is stopped, the list is only cached and is delivered at the next
        // onStartLoading.
        if (isStarted()) super.deliverResult(list);
    }


    public List<BackupItem> loadItems() {
        items = BackupManager.listDirBackups(directoryPath, false, false);
        return items;
    }

    @Override
    public Object loadInBackground() {
        return loadItems();
    }


    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        items = null;
    }

    @Override
    protected void onStartLoading() {
        if (items != null) {
            publishItems(items);
        }
        if (takeContentChanged() || items == null) forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

}
