/*
 * ButterKnife setter, shared as one stateless instance, that casts each view to CompoundButton and
 * the value to Boolean before handing both, with the view's index, to
 * ClearHistoryActivity.setChecked.
 */
package com.ixderia.securechat.activity;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;

final class ClearHistoryCheckedSetter implements ButterKnife.Setter {
    private static final ClearHistoryCheckedSetter INSTANCE = new ClearHistoryCheckedSetter();

    private ClearHistoryCheckedSetter() {
    }

    public static ButterKnife.Setter instance() {
        return INSTANCE;
    }

    @Override
    public void set(View view, Object obj, int i) {
        ClearHistoryActivity.setChecked((CompoundButton) view, (Boolean) obj, i);
    }
}
