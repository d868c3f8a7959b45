/*
 * Resolves a file or content URI to a filesystem path, looks up a MIME type from a URL's file
 * extension, and extracts one frame of a video as a bitmap; the methods share no state.
 */
package biz.calnovan;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

public class MediaUtil {

    @Deprecated
    public static String getPathFromUri(Context context, Uri contentUri) {
        String path;
        if (contentUri.toString().startsWith("file://")) {
            path = contentUri.getPath();
        } else {
            Cursor cursor = null;
            try {
                // Try to get path via media store
                final String[] proj = { MediaStore.Images.Media.DATA };
                cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    return null;
                }
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(column_index);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return path;
    }

    public static String getMimeType(String url) {
        String type = null;
        // Spaces are removed before the extension is taken, and the extension is lowercased before
        // the lookup; an unknown extension leaves the type null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url.replace(" ", ""));
        if (extension != null) {
            extension = extension.toLowerCase();
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public static Bitmap getVideoFrame(String videoPath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(videoPath);
            // very large position in microseconds, the closest frame to it is taken
            return mmr.getFrameAtTime(922337203685477580L, MediaMetadataRetriever.OPTION_CLOSEST);
        } finally {
            // release runs whether or not setDataSource or frame extraction throws, and its own
            // failures are ignored so they do not replace the result or the original exception.
            try {
                mmr.release();
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
