/*
 * A dialog button listener that holds a SettingsHistoryFragment and the RadioGroup shown in the
 * dialog. On each click it passes the group, the dialog and the which value of the clicked button
 * to processDialogChoice, so the fragment has the group at hand at click time.
 */
package com.ixderia.securechat.fragment;

import android.content.DialogInterface;
import android.widget.RadioGroup;

final class SettingsHistoryChoiceListener
    implements DialogInterface.OnClickListener {

    private final SettingsHistoryFragment settingsHistoryFragment;
    private final RadioGroup group;

    private SettingsHistoryChoiceListener(SettingsHistoryFragment fragment, RadioGroup radioGroup) {

        this.settingsHistoryFragment = fragment;
        this.group = radioGroup;
    }

    public static DialogInterface.OnClickListener create(SettingsHistoryFragment fragment, RadioGroup group) {
        return new SettingsHistoryChoiceListener(fragment, group);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.settingsHistoryFragment.processDialogChoice(this.group, dialog, which);
    }
}
