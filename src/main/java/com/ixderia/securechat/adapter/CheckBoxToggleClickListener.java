/*
 * Lets a tapped view flip a given checkbox, so a whole row can act as that checkbox's hit area;
 * each click calls toggle once.
 */
package com.ixderia.securechat.adapter;

import android.view.View;
import android.widget.CheckBox;

final class CheckBoxToggleClickListener implements View.OnClickListener {
    private final CheckBox checkBox;

    private CheckBoxToggleClickListener(final CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    public static View.OnClickListener create(final CheckBox checkBox) {
        return new CheckBoxToggleClickListener(checkBox);
    }

    @Override
    public void onClick(final View view) {
        checkBox.toggle();
    }
}
