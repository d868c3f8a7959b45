/*
 * Forwards the end-date picker result to ClearHistoryActivity.onEndDateSet with the bound
 * activity; under Android's OnDateSetListener contract the three ints are the year, the zero-based
 * month and the day of month.
 */
package com.ixderia.securechat.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class ClearHistoryEndDateListener implements DatePickerDialog.OnDateSetListener {
    private final ClearHistoryActivity activity;

    private ClearHistoryEndDateListener(ClearHistoryActivity arg) {
        this.activity = arg;
    }

    public static DatePickerDialog.OnDateSetListener create(ClearHistoryActivity arg) {
        return new ClearHistoryEndDateListener(arg);
    }

    @Override
    public void onDateSet(DatePicker datePicker, int i, int i2, int i3) {
        ClearHistoryActivity.onEndDateSet(this.activity, datePicker, i, i2, i3);
    }
}
