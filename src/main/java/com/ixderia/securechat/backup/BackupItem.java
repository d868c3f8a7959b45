package com.ixderia.securechat.backup;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

public class BackupItem {
    public String name;
    public String dbFilePath;
    public String attachmentsPath;

    public boolean dbSucceeded;
    public boolean filesSucceeded;

    public boolean skipped;

    public long attachmentsSize;

    public boolean dbChecked;
    public boolean filesChecked;

    public boolean exported; // true for items listed from local data for export, false for items read from a backup directory
    public boolean flowV2;
    public String password;
    /** Set once the item went through the extended import and its database opened. */
    public boolean restored;

    /**
     * A part the user did not check counts as ok; only a checked part has to have succeeded.
     */
    public boolean isDbOk() { return !dbChecked || dbSucceeded; }

    public boolean isFilesOk() { return !filesChecked || filesSucceeded; }

    /**
     * A skipped item is never ok, even when nothing in it was checked.
     */
    public boolean isOk() {
        return isDbOk() && isFilesOk() && !skipped;
    }

    public boolean isChecked() { return dbChecked || filesChecked; }

    /** Nothing of the item was chosen, so an import leaves it out. */
    public boolean isIgnored() { return !isChecked(); }

    @Override
    public String toString() {
        JsonObject json = new GsonBuilder().create().toJsonTree(this).getAsJsonObject();
        json.remove("password");
        return json.toString();
    }
}
