/*
 * List item click listener bound to a ShareActivity that forwards the AdapterView, the clicked
 * view, its position and its row id unchanged to the static handleItemClick.
 */
package com.ixderia.securechat.activity;

import android.view.View;
import android.widget.AdapterView;

final class ShareItemClickListener implements AdapterView.OnItemClickListener {

    private final ShareActivity activity;

    private ShareItemClickListener(ShareActivity activity) {
        this.activity = activity;
    }

    public static AdapterView.OnItemClickListener create(ShareActivity activity) {
        return new ShareItemClickListener(activity);
    }

    @Override
    public void onItemClick(AdapterView p, View v, int position, long id) {
        // The activity goes first because handleItemClick is static and needs the instance that
        // owns the list.
        ShareActivity.handleItemClick(activity, p, v, position, id);
    }
}
