/*
 * Moves per-account chat databases and attachment folders between the app's storage and a backup
 * directory, and turns the outcome into a JSON report. Listing comes first: listLocalBackups scans
 * the app database directory for export, and listDirBackups scans <dir>/databases/ for import.
 * Each yields BackupItem objects whose dbChecked and filesChecked flags then gate every copy.
 * backupToDir writes databases as <name>_FLOW-V2.db and attachments under <dir>/attach/<name>,
 * which is the layout listDirBackups reads back. restoreItem copies into the live database name,
 * importItem adds a <name>_temp.db copy and loadItem deletes it, and buildReport then summarises
 * the flags stored on the items.
 */
package com.ixderia.securechat.backup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import biz.calnovan.Logger;

import biz.calnovan.FileUtil;

import com.ixderia.securechat.database.ExcludedDatabases;
import com.ixderia.securechat.crypto.AppFiles;
import com.ixderia.securechat.crypto.JidUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupManager {

    /**
     * Copies each item's checked parts into directoryPath and returns a JSON array with one
     * {userjid, db, attachments} entry per item, in list order; the outcome lives only in the
     * returned string, and the items' dbSucceeded and filesSucceeded stay untouched.
     */
    public static String backupToDir(Context context, String directoryPath, List<BackupItem> items) throws JSONException {
        JSONArray jArray = new JSONArray();
        for (BackupItem item : items) {
            boolean dbSucceeded = backupDb(context, directoryPath, item);
            boolean filesSucceeded = backupAttachments(context, directoryPath, item);

            // The name is escaped as a username and then unescaped as a JID to form the userjid
            // key; restoreItems and buildReport repeat the same conversion.
            String userJid = JidUtils.unescapeJid(JidUtils.escapeUsername(item.name));
            JSONObject jobj = new JSONObject();
            jobj.put("userjid", userJid);
            jobj.put("db", dbSucceeded);
            jobj.put("attachments", filesSucceeded);
            jArray.put(jobj);
        }
        return jArray.toString();
    }

    /**
     * Copies each checked database to the live <name>.db and its attachments back into app
     * storage; unlike restoreItem it does not look at skipped, and it leaves the items' success
     * flags untouched.
     */
    public static String restoreItems(Context context, List<BackupItem> items) throws JSONException {
        JSONArray jArray = new JSONArray();
        for (BackupItem item : items) {
            boolean dbSucceeded = restoreDb(context, item, false);
            boolean filesSucceeded = restoreAttachments(context, item);

            String userJid = JidUtils.unescapeJid(JidUtils.escapeUsername(item.name));
            JSONObject jobj = new JSONObject();
            jobj.put("userjid", userJid);
            jobj.put("db", dbSucceeded);
            jobj.put("attachments", filesSucceeded);
            jArray.put(jobj);
        }
        return jArray.toString();
    }

    /**
     * withDb and withAttach preset the checkboxes of every listed item, and the loaders pass false
     * for both; exported is set to true, which switches the adapter labels to export text.
     */
    public static List<BackupItem> listLocalBackups(Context context, boolean withDb, boolean withAttach) {
        List<BackupItem> items = new ArrayList<>();
        File databaseDir = AppFiles.getDatabaseDir(context);
        if (isExistingDir(databaseDir)) {
            for (File file : databaseDir.listFiles()) {
                if (file.isFile()){
                    String fileName = file.getName();
                    // Only non-empty names ending in .db that ExcludedDatabases does not exclude
                    // count as accounts.
                    if (isBackupFile(fileName)) {
                        String username = stripDbSuffix(fileName);
                        File attachmentsDir = AppFiles.getAttachDir(context, username);
                        long attachmentsSize = FileUtil.getSize(attachmentsDir);
                        BackupItem item = new BackupItem();

                        item.name = username;
                        item.attachmentsSize = attachmentsSize;
                        item.dbFilePath = file.getAbsolutePath();
                        item.attachmentsPath = attachmentsDir.getAbsolutePath();
                        item.dbChecked = withDb;
                        item.filesChecked = withAttach;
                        item.exported = true;
                        items.add(item);
                    }
                }
            }
        }
        return items;
    }


    /**
     * Deletes <database dir>/<name>_temp.db, the file restoreDb writes when toTempDb is true.
     */
    public static void removeTempDb(Context context, BackupItem item) {
        String databaseDirPath = AppFiles.getDatabaseDir(context).getAbsolutePath();
        final String fileName = item.name + "_temp.db";
        final String filePath = databaseDirPath + File.separator + fileName;
        File file = new File(filePath);
        FileUtil.delete(file);
    }

    /**
     * Copies item.dbFilePath into the app database directory as <name>.db, or as <name>_temp.db
     * when toTempDb is set; an unchecked item or an IOException yields false, and the exception is
     * only logged.
     */
    private static boolean restoreDb(Context context, BackupItem item, boolean toTempDb) {
        boolean success = false;
        if (item.dbChecked) {
            String username = toTempDb ? item.name + "_temp" : item.name;
            try {
                final String filePath = item.dbFilePath;
                final String toDirPath = AppFiles.getDatabaseDir(context).getAbsolutePath();
                final String toPath = toDirPath + File.separator + username + ".db";

                FileUtil.ensureDir(toDirPath);
                FileUtil.copyFileByPath(filePath, toPath);
                success = true;
            } catch (IOException e) {
                Logger.error(e);
            }
        }
        Logger.log("doRestoreDb:: item: %s , success: %b", item.toString(), success);
        return success;
    }

    /**
     * Writes <toDirPath>/databases/<name>_FLOW-V2.db; listDirBackups later strips that suffix to
     * recover the name and sets flowV2 from it.
     */
    private static boolean backupDb(Context context, String toDirPath, BackupItem item) {
        boolean success = false;
        if (item.dbChecked) {
            try {
                final String filePath = item.dbFilePath;
                final String dirPath = toDirPath + File.separator + "/databases/";
                FileUtil.ensureDir(dirPath);
                final String toPath = dirPath + File.separator + item.name + "_FLOW-V2.db";
                FileUtil.copyFileByPath(filePath, toPath);
                success = true;
            } catch (IOException e) {
                Logger.error(e);
            }
        }
        Logger.log("doBackupDb:: item: %s , success: %b", item.toString(), success);
        return success;
    }

    @NonNull
    private static String stripDbSuffix(String fileName) {
        // Assumes the name ends in .db, which isBackupFile checks first: "alice.db" gives "alice".
        return fileName.substring(0, fileName.length() - ".db".length());
    }

    private static boolean isBackupFile(String fileName) {
        return !TextUtils.isEmpty(fileName) && (fileName.endsWith(".db")) && !ExcludedDatabases.isExcluded(fileName);
    }

    public static List<BackupItem> listDirBackups(String importDirectoryString, boolean dbChecked, boolean filesChecked) {
        List<BackupItem> items = new ArrayList<>();

        File importDirectory = new File(importDirectoryString + "/databases/");
        if (isExistingDir(importDirectory)) {
            for (File file : importDirectory.listFiles()) {
                if (file.isFile()) {
                    String fileName = file.getName();
                    if (isBackupFile(fileName)) {
                        String username = stripDbSuffix(fileName);
                        // A file written by backupDb, "alice_FLOW-V2.db", becomes "alice_FLOW-V2"
                        // and then "alice", so the item name matches the attachment folder.
                        String finalUsername = username.replace("_FLOW-V2", "");
                        // attachments are backed up under the plain user name, without the database suffix
                        File attachmentsDir = new File(importDirectoryString + "/attach/" + finalUsername);
                        long attachmentsSize = FileUtil.getSize(attachmentsDir);

                        BackupItem item = new BackupItem();

                        item.name = finalUsername;
                        item.attachmentsSize = attachmentsSize;
                        // Tested against the full path, so "_FLOW-V2" anywhere in the directory
                        // path also sets it.
                        item.flowV2 = file.getAbsolutePath().contains("_FLOW-V2");
                        item.dbFilePath = file.getAbsolutePath();
                        item.attachmentsPath = attachmentsDir.getAbsolutePath();
                        item.dbChecked = dbChecked;
                        item.filesChecked = filesChecked;
                        item.exported = false;

                        items.add(item);
                    }
                }
            }
        }

        return items;
    }

    private static boolean restoreAttachments(Context context, BackupItem item) {
        boolean success = false;
        // Attachments are copied only when they are chosen and the backup folder has content; with
        // attachmentsSize 0 the result is false, which isFilesOk counts as a failure while
        // filesChecked is set.
        if (item.filesChecked && item.attachmentsSize > 0) {
            try {
                File attachmentsBk = new File(item.attachmentsPath);
                File attachmentsDirPath = AppFiles.getAttachDir(context, item.name);
                FileUtil.ensureDir(attachmentsDirPath.getAbsolutePath());
                FileUtil.copyFile(attachmentsBk, attachmentsDirPath);
                success = true;
            } catch (IOException e) {
                Logger.error(e);
            }
        }
        Logger.log("doRestoreAttachments:: item: %s , success: %b", item.toString(), success);
        return success;
    }

    /**
     * Unlike restoreAttachments, there is no size check here; only filesChecked decides whether
     * the copy runs.
     */
    private static boolean backupAttachments(Context context, String toDirectoryPath, BackupItem item) {
        boolean success = false;
        if (item.filesChecked) {
            try {
                File attachmentsBk = new File(item.attachmentsPath);
                File attachmentsDirPath = new File(toDirectoryPath + File.separator + "/attach/" + File.separator + item.name);
                FileUtil.ensureDir(attachmentsDirPath.getAbsolutePath());
                FileUtil.copyFile(attachmentsBk, attachmentsDirPath);
                success = true;
            } catch (IOException e) {
                Logger.error(e);
            }
        }
        Logger.log("doBackupAttachments:: item: %s , success: %b", item.toString(), success);
        return success;
    }

    /**
     * A skipped item is returned unchanged and keeps whatever dbSucceeded and filesSucceeded it
     * already held.
     */
    public static BackupItem restoreItem(Context context, BackupItem backupItem) {
        if (!backupItem.skipped) {
            backupItem.dbSucceeded = restoreDb(context, backupItem, false);
            backupItem.filesSucceeded = restoreAttachments(context, backupItem);
        }
        return backupItem;
    }

    /**
     * restoreDb still requires dbChecked, so an unchecked item gets dbSucceeded false here.
     */
    public static BackupItem restoreDbToTemp(Context context, BackupItem backupItem) {
        backupItem.dbSucceeded = restoreDb(context, backupItem, true);
        return backupItem;
    }

    /**
     * Extended import, first step after restoreItem: the item's database also goes to
     * "<name>_temp.db", where the model checks that it opens (ChatService.importAccount with a
     * custom name).
     */
    public static BackupItem importItem(Context context, BackupItem backupItem) {
        return restoreDbToTemp(context, backupItem);
    }

    /**
     * Extended import, last step: drops the temp database and marks the item restored when the
     * model could open it.
     */
    public static BackupItem loadItem(Context context, Object item) {
        // Throws ClassCastException when item is not a BackupItem.
        BackupItem backupItem = (BackupItem) item;
        removeTempDb(context, backupItem);
        // Every item that is not skipped is marked restored, whatever dbSucceeded says.
        backupItem.restored = !backupItem.skipped;
        return backupItem;
    }

    private static boolean isExistingDir(File dir) {
        return dir != null && (dir.exists() && dir.isDirectory());
    }

    /**
     * Returns the JSON report and whether every item passed isOk; an empty list gives "[]" and
     * true. On a JSONException the array holds only the entries built so far, and the flag covers
     * only the items completed before the failing one.
     */
    public static Pair<String, Boolean> buildReport(List<BackupItem> items) {
        boolean success = true;
        JSONArray jArray = new JSONArray();
        try {
            for (BackupItem item : items) {
                String userJid = JidUtils.unescapeJid(JidUtils.escapeUsername(item.name));
                JSONObject jobj = new JSONObject();
                jobj.put("userjid", userJid);
                jobj.put("db", item.dbSucceeded);
                jobj.put("attachments", item.filesSucceeded);
                success &= item.isOk();
                jArray.put(jobj);

                Logger.log("generateReport:: item: %s , success: %b", jobj.toString(), item.isOk());
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
        return new Pair<>(jArray.toString(), success);
    }
}
