/*
 * Contract for filling list rows from a Cursor: resolveLayout picks a layout for a view type and
 * bindView fills one row.
 */
package com.ixderia.securechat.adapter.viewmodel;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

public interface CursorBinder {

    int resolveLayout (int viewType);

    void bindView (View view, Context context, Cursor cursor, boolean selected, int position);
}
