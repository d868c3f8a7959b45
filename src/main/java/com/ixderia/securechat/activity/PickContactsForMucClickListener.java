/*
 * View.OnClickListener bound to one PickContactsForMucActivity. Each click passes the clicked view
 * to PickContactsForMucActivity.lambda$onCreate$0; the listener itself adds no logic or state.
 */
package com.ixderia.securechat.activity;

import android.view.View;

final class PickContactsForMucClickListener implements View.OnClickListener {
    private final PickContactsForMucActivity arg$1;

    private PickContactsForMucClickListener(PickContactsForMucActivity pickContactsForMucActivity) {
        this.arg$1 = pickContactsForMucActivity;
    }

    public static View.OnClickListener lambdaFactory$(PickContactsForMucActivity pickContactsForMucActivity) {
        return new PickContactsForMucClickListener(pickContactsForMucActivity);
    }

    @Override
    public void onClick(View view) {
        PickContactsForMucActivity.lambda$onCreate$0(this.arg$1, view);
    }
}
