/*
 * Item-click listener for a list in PickContactActivity. On each tap, it forwards the adapter
 * view, the row view, the position and the row id unchanged to
 * PickContactActivity.lambda$onCreate$1, along with the activity captured at creation.
 */
package com.ixderia.securechat.activity;

import android.view.View;
import android.widget.AdapterView;

final class PickContactItemClickListener implements AdapterView.OnItemClickListener {
    private final PickContactActivity arg$1;

    private PickContactItemClickListener(PickContactActivity pickContactActivity) {
        this.arg$1 = pickContactActivity;
    }

    public static AdapterView.OnItemClickListener lambdaFactory$(PickContactActivity pickContactActivity) {
        return new PickContactItemClickListener(pickContactActivity);
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        PickContactActivity.lambda$onCreate$1(this.arg$1, adapterView, view, position, id);
    }
}
