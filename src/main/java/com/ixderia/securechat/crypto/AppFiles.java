/*
 * Builds the file locations the app uses: per-account attachment folders, avatar and contact-photo
 * files, database and properties paths, cache and temp files, and new image or video files in
 * public storage. Account paths pass the jid through JidUtils.unescapeJid, so "a\40b@d" and
 * "a@b@d" land in the same folder. Avatar and contact-photo content URIs reuse the files' relative
 * paths, and getPathFromUri maps such a URI back into the files directory. The path getters do not
 * create their folders; ensureDirectories does that.
 */
package com.ixderia.securechat.crypto;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import biz.calnovan.FileUtil;
import biz.calnovan.MediaUtil;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.message.Message2;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Manages file locations.
 */
public class AppFiles {

    /**
     * Evaluated once when the class is first initialised, so SecureChat.getInstance() must already
     * return the application at that point.
     */
    public static final String logDir = SecureChat.getInstance().getFilesDir().getAbsolutePath() + "/logs";
    public static final String logFileName = SecureChat.getInstance().getString(R.string.LOG_FILE_NAME);

    /**
     * Rejected by sanitizeFileName together with anything outside printable ASCII.
     */
    private static final char[] ILLEGAL_FILENAME_CHARS = {'/', '\\', '*', '<', '>', ':', '"', '?', '|'};

    /**
     * Avatar file of the given contact.
     */
    public static File getAvatarFile(Context ctx, String jid) {
        return new File(ctx.getFilesDir(), getAvatarPath(jid));
    }

    /**
     * Resolves to files/contact-photos/<upn>.jpg; unlike avatar paths, the upn is used as given,
     * without unescaping.
     */
    public static File getContactPhotoFile(Context ctx, String upn) {
        return new File(ctx.getFilesDir(), getContactPhotoPath(upn));
    }

    /**
     * Name of file to be attached.
     * For messages without an attached file the name is derived from the {@code message} body.
     *
     * @param message used as file source
     * @return file name as string
     */
    public static String getFileName(Message2 message) {
        String name;
        switch (message.getMessageType()) {
            case PHOTO:
            case FILE:
            case VIDEO:
            case VOICE:
                name = message.getAttachment().getName();
                break;
            default:
                // Other messages use the first 16 characters of the trimmed body, trimmed again:
                // "Meeting notes for tomorrow" gives "Meeting notes fo.note".
                String body = message.getBody().trim();
                String namePart = body.length() > 16 ? body.substring(0, 16).trim() : body;
                // Sanitizing runs after the extension is added, so a body "a/b?" becomes
                // "a_b_.note".
                name = sanitizeFileName(namePart + ".note");
                break;
        }
        return name;
    }

    public static String newVoiceNotePath(Context ctx) {
        // getTypeFromPath in MessageTypeResolver checks this _ptt.3gp suffix to classify the file
        // as VOICE without a MIME lookup.
        return ctx.getCacheDir() + File.separator + JidUtils.generateUniqueId() + "_ptt.3gp";
    }

    /**
     * Application database directory.
     */
    public static File getDatabaseDir(Context ctx) {
        // getDatabasePath returns a file inside the database directory for any name, so its parent
        // is that directory; no file of this name is created.
        return ctx.getDatabasePath("fake_name_hack").getParentFile();
    }

    /**
     * The encrypted database file of the account with this jid (DatabaseHelper names it the same way).
     */
    public static File getDatabasePath(Context ctx, String jid) {
        return ctx.getDatabasePath(unescapeName(jid) + ".db");
    }

    /**
     * Cache file storage.
     *
     * @param ctx application context
     * @return directory for storing files
     */
    @Deprecated
    public static File getCacheDirectory(Context ctx) {
        return ctx.getCacheDir();
    }

    /**
     * Path to OTR properties file.
     */
    public static String getOtrPropertiesPath(Context ctx) {
        return ctx.getFilesDir().getPath() + "/otr.properties";
    }

    /**
     * OMEMO properties file.
     */
    public static File getOmemoPropertiesFile(Context ctx) {
        return new File(ctx.getFilesDir(), "/omemo.properties");
    }

    public static File getContactPhotosDir(Context ctx) {
        return new File(ctx.getFilesDir(), "/contact-photos/");
    }

    /**
     * Temp files storage inside the cache directory, created if missing.
     */
    public static File getTempDir(Context ctx) {
        File tempDir = new File(ctx.getCacheDir(), "tmp");
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }

        return tempDir;
    }

    /**
     * Convert URI to file path if possible.
     */
    public static String getPathFromUri(Context ctx, Uri uri) {
        String uriString = uri.toString();
        String path;

        // Only URIs with this app's own editcontact authority prefix are resolved here, by
        // treating the URI path as relative to the files directory.
        if (uriString.startsWith("content://com.ixderia.securechat_editcontact")) {
            File filesDir = ctx.getFilesDir();
            File file = new File(filesDir, uri.getPath());
            // A path that leaves the files directory after canonicalization, such as /../x, or
            // that names the directory itself, yields null.
            path = isInsideDir(filesDir, file) ? file.toString() : null;
        } else {
            // Callers such as IntentHandler.handleSend treat an empty result as a failed share.
            path = MediaUtil.getPathFromUri(ctx, uri);
        }

        return path;
    }

    /**
     * Canonical paths resolve .. segments and symbolic links before the prefix test. The appended
     * separator stops a sibling such as files2 from matching files. An IOException counts as
     * outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(dirPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public static String unescapeName(String name) {
        return JidUtils.unescapeJid(name);
    }

    public static String getAvatarContentUri(String jid) {
        // The path part is the same string getAvatarPath builds, so getPathFromUri resolves this
        // URI to getAvatarFile's location.
        return "content://com.ixderia.securechat_editcontact" + getAvatarPath(jid);
    }

    public static String getAvatarPath(String jid) {
        return "/attach/" + unescapeName(jid) + File.separator + "avatar.jpg";
    }

    private static String getContactPhotoPath(String upn) {
        return "/contact-photos/" + upn + ".jpg";
    }

    public static String getContactPhotoContentUri(String upn) {
        return "content://com.ixderia.securechat_editcontact" + getContactPhotoPath(upn);
    }

    private static String sanitizeFileName(String name) {
        int len = name.length();
        StringBuilder result = new StringBuilder(len);

        for (int i = 0; i < len; ++i) {
            char c = name.charAt(i);
            // Keeps printable ASCII from 0x20 to 0x7e that is not in ILLEGAL_FILENAME_CHARS;
            // anything else, including accented letters and control characters, becomes '_', so
            // the length is unchanged.
            if (c >= 0x20 && c < 0x7f && !ArrayUtils.contains(ILLEGAL_FILENAME_CHARS, c)) {
                result.append(c);
            } else {
                result.append('_');
            }
        }

        return result.toString();
    }

    private static void ensureDirectory(File dir) {
        if (!dir.exists()) {
            FileUtil.ensureDir(dir.getAbsolutePath());
        }
    }

    /**
     * Create image file in the public pictures directory.
     *
     * @throws IOException
     */
    public static File createImageFile() throws IOException {
        // The prefix has only minute precision; File.createTempFile adds a random part, so two
        // captures in the same minute still get distinct files.
        String timeStamp = new SimpleDateFormat("yyMMdd_HHmm").format(new Date());
        String imageFileName = "SC_" + timeStamp;
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        FileUtil.mkdirsIfAbsent(storageDir);

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }

    /**
     * Create video file in the public movies directory.
     *
     * @throws IOException
     */
    public static File createVideoFile() throws IOException {
        // Same naming as createImageFile, with .mp4 in the public movies folder.
        String timeStamp = new SimpleDateFormat("yyMMdd_HHmm").format(new Date());
        String videoFileName = "SC_" + timeStamp;
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        FileUtil.mkdirsIfAbsent(storageDir);

        File video = File.createTempFile(
                videoFileName,  /* prefix */
                ".mp4",         /* suffix */
                storageDir      /* directory */
        );
        return video;
    }

    public static File createCacheFile(Context ctx, String name) throws IOException {
        File file = new File(ctx.getCacheDir(), name);
        // If the file already exists, createNewFile leaves it alone and the existing file is
        // returned.
        file.createNewFile();
        return file;
    }

    /**
     * Create file for attached files.
     */
    public static File createAttachFile(Context ctx, String jid) {
        // Only builds a path with a fresh id; the file is not created, and its folder comes from
        // ensureDirectories.
        return new File(getAttachDir(ctx, jid), JidUtils.generateUniqueId());
    }

    public static File getAttachDir(Context ctx, String jid) {
        return new File(ctx.getFilesDir(), "/attach/" + unescapeName(jid));
    }

    public static void ensureDirectories(Context ctx, String jid) {
        // Each folder is created only when it is missing.
        ensureDirectory(getAttachDir(ctx, jid));
        ensureDirectory(getCacheDirectory(ctx));
        ensureDirectory(getContactPhotosDir(ctx));
    }
}
