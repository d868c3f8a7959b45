package biz.calnovan;

import android.database.Cursor;

public class CursorUtil {

    public static void forEachRow(Cursor cursor, Runnable runnable) {
        forEachRowAndClose(cursor, true, runnable);
    }

    /**
     * Helper to iterate a cursor. The current row is accessed through the cursor's accessor
     * methods.
     */
    public static void forEachRowAndClose(Cursor cursor, boolean closeWhenDone, Runnable runnable) {
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        runnable.run();
                    } while (cursor.moveToNext());
                }
            } finally {
                if (closeWhenDone) {
                    cursor.close();
                }
            }
        }
    }
}
