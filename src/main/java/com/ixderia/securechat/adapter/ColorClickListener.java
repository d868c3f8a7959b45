/*
 * Records a tapped color row as the adapter's selection by writing its position into
 * selectedIndex, then refreshes the list so each row rebinds and only that position shows its
 * radio button checked.
 */
package com.ixderia.securechat.adapter;

import android.view.View;

final class ColorClickListener implements View.OnClickListener {
    private final ColorsAdapter adapter;
    private final int position;

    private ColorClickListener(final ColorsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public static View.OnClickListener create(
            final ColorsAdapter adapter, int position) {
        return new ColorClickListener(adapter, position);
    }

    @Override
    public void onClick(final View view) {
        adapter.selectedIndex = position;

        adapter.notifyDataSetChanged();
    }
}
