/*
 * Turns a long press on a file row into a selection request for the row's adapter position, with
 * -1 and -1L as the other arguments.
 */
package com.ixderia.securechat.ui.files;

import android.view.View;

final class ItemLongClickListener implements View.OnLongClickListener {

    private final FileViewHolder holder;

    private ItemLongClickListener(FileViewHolder holder) {
        this.holder = holder;
    }

    public static View.OnLongClickListener create(FileViewHolder holder) {
        return new ItemLongClickListener(holder);
    }

    @Override
    public boolean onLongClick(View v) {
        // The callback's result decides whether the long press is consumed. With no callback it
        // returns true, which consumes the press so no click follows.
        if (holder.callback != null) {
            return holder.callback.onSelectionRequested(holder.getAdapterPosition(), -1, -1L);
        }
        return true;
    }
}
