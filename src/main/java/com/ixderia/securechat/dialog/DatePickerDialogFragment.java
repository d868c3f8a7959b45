/*
 * Shows a date picker that starts at a given calendar's date and reports the chosen date to a
 * listener. The calendar and listener are plain fields set by `newInstance`, not arguments, so an
 * instance the system recreates has neither. `onCreate` detects that case and closes the dialog
 * before `onCreateDialog` would read the null calendar.
 */
package com.ixderia.securechat.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

public class DatePickerDialogFragment extends DialogFragment {

    private Calendar calendar;
    private DatePickerDialog.OnDateSetListener dateSetListener;

    public static DatePickerDialogFragment newInstance(Calendar calendar, DatePickerDialog.OnDateSetListener listener) {
        DatePickerDialogFragment dialogFragment = new DatePickerDialogFragment();
        dialogFragment.setListener(listener);
        dialogFragment.setCalendar(calendar);

        return dialogFragment;
    }

    private void setListener(DatePickerDialog.OnDateSetListener listener) {
        dateSetListener = listener;
    }

    private void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy that the system brings back with its screen has neither calendar nor listener:
        // it shows nothing and closes, and the date field opens a new one.
        if (calendar == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // `Calendar.MONTH` is zero-based, which is what `DatePickerDialog` expects, so it is
        // passed through unchanged.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // API 22 and later use the light alert theme; 0 leaves the default dialog theme.
        int theme = Build.VERSION.SDK_INT >= 22 ?
                android.R.style.Theme_DeviceDefault_Light_Dialog_Alert : 0;

        return new DatePickerDialog(getContext(), theme, dateSetListener,
                year, month, day);
    }
}
