/*
 * Forwards the start-date picker result to ClearHistoryActivity.onStartDateSet with the bound
 * activity; under Android's OnDateSetListener contract the ints are the year, the zero-based month
 * and the day of month.
 */
package com.ixderia.securechat.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class ClearHistoryStartDateListener implements DatePickerDialog.OnDateSetListener {
    private final ClearHistoryActivity activity;

    private ClearHistoryStartDateListener(ClearHistoryActivity arg) {
        this.activity = arg;
    }

    public static DatePickerDialog.OnDateSetListener create(ClearHistoryActivity arg) {
        return new ClearHistoryStartDateListener(arg);
    }

    @Override
    public void onDateSet(DatePicker datePicker, int i, int i2, int i3) {
        ClearHistoryActivity.onStartDateSet(this.activity, datePicker, i, i2, i3);
    }
}
