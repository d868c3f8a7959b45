/*
 * A click listener that forwards each clicked view to StatusInCallFragment.handleClick, together
 * with the fragment captured at creation.
 */
package com.ixderia.securevoice;

import android.view.View;

final class StatusInCallClickListener implements View.OnClickListener {
    private final StatusInCallFragment fragment;

    private StatusInCallClickListener(StatusInCallFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(StatusInCallFragment fragment) {
        return new StatusInCallClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        StatusInCallFragment.handleClick(fragment, view);
    }
}
