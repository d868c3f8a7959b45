/*
 * Looks up each view the activity needs in the given source by id, casts it to its field type,
 * stores it on the target, and wires four click listeners that call back into the target. The
 * seven type switches are gathered into one list in a fixed order (text, voice, photo, video,
 * files, calls, contacts), so index 0 is the text switch. unbind clears the same fields but leaves
 * the click listeners attached to the views.
 */
package com.ixderia.securechat.activity;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixderia.securechat.R;

public class ClearHistoryActivity$$ViewBinder<T extends ClearHistoryActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with the given description when the id is absent from the source,
        // so every id named here must exist in the bound layout. The clear button is kept as a
        // plain View, so no cast is needed.
        View clearView = finder.findRequiredView(source, R.id.button_clear, "field 'buttonClear' and method 'onOkClick'");
        target.buttonClear = clearView;
        // DebouncingOnClickListener drops repeat clicks that land before it re-enables itself on
        // the main thread, so a quick double tap calls onOkClick once.
        clearView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onOkClick();
            }
        });
        View dateFromView = finder.findRequiredView(source, R.id.textview_date_from, "field 'textViewDateFrom' and method 'onDateFrom'");
        // castView checks the found view against the field type and reports the field description
        // if it does not match.
        target.textViewDateFrom = (TextView) finder.castView(dateFromView, R.id.textview_date_from, "field 'textViewDateFrom'");
        dateFromView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onDateFrom();
            }
        });
        View dateToView = finder.findRequiredView(source, R.id.textview_date_to, "field 'textViewDateTo' and method 'onDateTo'");
        target.textViewDateTo = (TextView) finder.castView(dateToView, R.id.textview_date_to, "field 'textViewDateTo'");
        dateToView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onDateTo();
            }
        });
        target.layoutDatepicker = finder.findRequiredView(source, R.id.layout_datepicker, "field 'layoutDatepicker'");
        target.spinnerDateCategory = (Spinner) finder.castView(finder.findRequiredView(source, R.id.spinner_category, "field 'spinnerDateCategory'"), R.id.spinner_category, "field 'spinnerDateCategory'");
        target.switchCheckedAll = (SwitchCompat) finder.castView(finder.findRequiredView(source, R.id.checkright_history_all, "field 'switchCheckedAll'"), R.id.checkright_history_all, "field 'switchCheckedAll'");
        target.textViewClearHistoryDescription = (TextView) finder.castView(finder.findRequiredView(source, R.id.delete_history_description_tv, "field 'textViewClearHistoryDescription'"), R.id.delete_history_description_tv, "field 'textViewClearHistoryDescription'");
        // The cancel button only gets a listener and has no field, so unbind has nothing to clear
        // for it.
        View cancelView = finder.findRequiredView(source, R.id.button_cancel, "method 'onCancel'");
        cancelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onCancel();
            }
        });
        // The order of these lookups decides the list index the activity sees; reordering them
        // changes which switch checkedAttachments.get(0) turns on in onCreate.
        target.checkedAttachments = ButterKnife.Finder.listOf((SwitchCompat) finder.findRequiredView(source, R.id.checkright_history_text, "field 'checkedAttachments'"), (SwitchCompat) finder.findRequiredView(source, R.id.checkright_history_voice, "field 'checkedAttachments'"), (SwitchCompat) finder.findRequiredView(source, R.id.checkright_history_photo, "field 'checkedAttachments'"), (SwitchCompat) finder.findRequiredView(source, R.id.checkright_history_video, "field 'checkedAttachments'"), (SwitchCompat) finder.findRequiredView(source, R.id.checkright_history_files, "field 'checkedAttachments'"), (SwitchCompat) finder.findRequiredView(source, R.id.checkright_history_calls, "field 'checkedAttachments'"), (SwitchCompat) finder.findRequiredView(source, R.id.checkright_history_contacts, "field 'checkedAttachments'"));
    }

    @Override
    public void unbind(T target) {
        target.buttonClear = null;
        target.textViewDateFrom = null;
        target.textViewDateTo = null;
        target.layoutDatepicker = null;
        target.spinnerDateCategory = null;
        target.switchCheckedAll = null;
        target.textViewClearHistoryDescription = null;
        target.checkedAttachments = null;
    }
}
