package biz.calnovan;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;

public class UriPaths {

    /**
     * Resolves a Uri to a filesystem path; returns null for a null Uri or when any lookup step
     * throws.
     */
    public static String getPath(final Context context, final Uri uri) {

        String path = null;
        if(uri != null) {
            try {
                String uStr = uri.toString();
                if (uStr.startsWith("file://")) {
                    path = android.net.Uri.decode(uStr).substring("file://".length());
                } else if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
                    path = getDocumentPath(context, uri);
                } else {
                    path = getDataColumnPath(context, uri);
                }
            }catch(Exception ex){}
        }

        return path;
    }

    /**
     * Get value for _data column in the selected row of given uri.
     *
     * @param context The context.
     * @param uri     The Uri to query.
     * @return The value for the _data column.
     */
    private static String getDataColumnPath(Context context, final Uri uri) {

        String path = null;
        final String column = MediaStore.MediaColumns.DATA;
        final String[] projection = {column};
        final Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                // A cursor with no rows yields an empty string rather than null.
                path = cursor.moveToFirst() ? cursor.getString(column_index) : "";
            } finally {
                cursor.close();
            }
        }else{
            // Without a cursor, fall back to the Uri's own path component.
            path = uri.getPath();
        }

        return path;
    }

    /**
     * Get value for _data column in the selected document row of given uri.
     *
     * @param context The context.
     * @param uri     The Uri to query.
     * @return The value for the _data column.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private static String getDocumentPath(Context context, final Uri uri) {


        String docId = DocumentsContract.getDocumentId(uri);
        // Document ids are expected as type:id, e.g. image:42; any other shape returns null.
        String[] numbers = docId.split(":");

        if(numbers.length == 2){

            String number = numbers[1];
            String type = numbers[0];
            String path = null;
            final String column = MediaStore.MediaColumns.DATA;
            String[] projection = {column};

            // The id is looked up in the MediaStore table chosen by the type part.
            Uri contentUri = getMediaContentUri(type);
            String selection = "_id=?";
            String[] selectionArgs = {number};
            Cursor cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);

            if(cursor != null){
                int columnIndex = cursor.getColumnIndex(column);
                if(cursor.moveToFirst()){
                    path = cursor.getString(columnIndex);
                }
                cursor.close();
            }

            return path;

        }else {
            return null;
        }
    }

    /**
     * Selects media content uri based on type.
     *
     * @param type The type of media, e.g. 'image'.
     * @return The uri.
     */
    private static Uri getMediaContentUri(String type) {
        // Types other than image, video or audio fall back to the images table.
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if (type.contains("image")) {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (type.contains("video")) {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if (type.contains("audio")) {
            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
        return contentUri;
    }
}
