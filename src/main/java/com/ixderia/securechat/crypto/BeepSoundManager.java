/*
 * Installs a bundled beep sound into the public notifications directory and registers it with the
 * media store, and resolves the URI that callers should play for it. getBeepUri only checks
 * whether the file is on disk. installBeepSound does nothing when the file already exists.
 * Otherwise it copies the asset, replaces any media-store row for that path with a new row flagged
 * as a notification sound, and then passes the saved URI to the model's uploadAvatar and to a
 * media-scan broadcast.
 */
package com.ixderia.securechat.crypto;

import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.ixderia.securechat.SecureChat;

import java.io.File;

import biz.calnovan.AssetCopier;
import biz.calnovan.FileUtil;
import biz.calnovan.IntentUtils;

public class BeepSoundManager {

    public static Uri getBeepUri() {
        File beepFile = getBeepFile();
        // Before the beep is installed, the system default notification sound is returned, so
        // callers always get a playable URI.
        return beepFile.exists()? Uri.fromFile(beepFile):
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    private static File getBeepFile() {
        return new File(getNotificationsDirPath(), "walkie_talkie_beep.mp3");
    }

    private static String getNotificationsDirPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS)
                .getAbsolutePath();
    }

    public static void installBeepSound() {
        final Context context = SecureChat.getAppContext();
        final String notificationsDirPath = getNotificationsDirPath();

        // The directory must exist before the asset copy, which writes into it.
        FileUtil.ensureDir(notificationsDirPath);

        final File beepFile = getBeepFile();
        // An existing file skips both the copy and the media-store registration.
        if (!beepFile.exists()) {
            if (AssetCopier.copyAsset(context, "walkie_talkie_beep.mp3", notificationsDirPath)) {

                Uri uri = MediaStore.Audio.Media.getContentUriForPath(beepFile.getAbsolutePath());

                // Any earlier row for the same path is deleted first, so the insert below does not
                // leave two rows for one file.
                context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{beepFile.getAbsolutePath()});
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, beepFile.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, "Walkie talkie beep");
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                values.put(MediaStore.Audio.Media.ARTIST, "sample artist ");
                values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                values.put(MediaStore.Audio.Media.IS_ALARM, false);
                values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                // Insert it into the database
                Uri uriSaved = context.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(beepFile.getAbsolutePath()), values);
                // insert can return null, and in that case neither the upload nor the scan
                // broadcast happens.
                if (null != uriSaved) {
                    SecureChat.getAppContext();
                    SecureChat.getModel().uploadAvatar(uriSaved);
                    context.sendBroadcast(IntentUtils.createMediaScanIntent(uriSaved));
                }
            }
        }
    }

}
