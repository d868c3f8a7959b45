/*
 * A Runnable that holds a single View and passes it to InCallActivity.applyView when run. No
 * activity instance is stored.
 */
package com.ixderia.securevoice;

import android.view.View;

final class InCallActivityViewTask implements Runnable {
    private final View view;

    private InCallActivityViewTask(View view) {
        this.view = view;
    }

    public static Runnable create(View view) {
        return new InCallActivityViewTask(view);
    }

    @Override
    public void run() {
        InCallActivity.applyView(view);
    }
}
