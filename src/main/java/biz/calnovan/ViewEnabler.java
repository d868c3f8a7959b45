/*
 * Runnable that re-enables a view when it is posted after a delay; any exception from setEnabled
 * is swallowed.
 */
package biz.calnovan;

import android.view.View;

final class ViewEnabler implements Runnable {
    private final View view;

    private ViewEnabler(View view) {
        this.view = view;
    }

    public static Runnable create(View view)
    {
        return new ViewEnabler(view);
    }

    @Override
    public void run() {
        try {
            view.setEnabled(true);
        }catch(Exception ex){}
    }

}
