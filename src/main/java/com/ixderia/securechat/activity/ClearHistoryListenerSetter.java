/*
 * ButterKnife setter that hands each CompoundButton and the value, cast to an
 * OnCheckedChangeListener, to ClearHistoryActivity.setListener together with the view's index; one
 * shared stateless instance is used.
 */
package com.ixderia.securechat.activity;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;

final class ClearHistoryListenerSetter implements ButterKnife.Setter {
    private static final ClearHistoryListenerSetter INSTANCE = new ClearHistoryListenerSetter();

    private ClearHistoryListenerSetter() {
    }

    public static ButterKnife.Setter instance() {
        return INSTANCE;
    }

    @Override
    public void set(View view, Object obj, int i) {
        ClearHistoryActivity.setListener((CompoundButton) view, (CompoundButton.OnCheckedChangeListener) obj, i);
    }
}
