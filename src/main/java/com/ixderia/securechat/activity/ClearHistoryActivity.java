/*
 * Lets the user pick which kinds of chat history to delete with a set of switches and a date
 * period from a spinner, then, after a confirmation dialog, deletes the matching history off the
 * main thread and closes. The switch listener keeps the shared selectedTypes set in step with the
 * type switches and enables the clear button only while that set is non-empty. The spinner and the
 * two date pickers fill calendarFrom and calendarTo. onCreate attaches the listeners before it
 * checks the 'all' switch, because that check is what fills selectedTypes. The jid from the intent
 * is passed to the delete along with the types and the range.
 */
package com.ixderia.securechat.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.ButterKnife.Setter;
import butterknife.OnClick;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.crypto.DateUtils;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.securechat.dialog.DatePickerDialogFragment;
import com.ixderia.securechat.dialog.ProgressDialog;
import com.ixderia.securechat.message.MessageType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import java8.util.Optional;

import biz.calnovan.RxSubscriptions;
import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ClearHistoryActivity extends BaseMaterialActivity {

    /**
     * Constants are read by spinner position through values(), so their order must match the order
     * of the spinner entries; changing one without the other picks the wrong range.
     */
    private enum DatePeriod {
        THE_BEGINNING,
        TODAY,
        YESTERDAY,
        LAST_7_DAYS,
        LAST_30_DAYS,
        SPECIFIC_PERIOD
    }

    /**
     * Setters applied through ButterKnife.apply to every switch in checkedAttachments; the index
     * argument is ignored.
     */
    private static final Setter<CompoundButton, Boolean> checkedSetter =
            (view, value, index) -> view.setChecked(value);

    private static final Setter<CompoundButton, OnCheckedChangeListener> checkedListenerSetter =
            (view, value, index) -> view.setOnCheckedChangeListener(value);

    @Bind(R.id.button_clear)
    View buttonClear;

    @Bind(R.id.textview_date_from)
    TextView textViewDateFrom;

    @Bind(R.id.textview_date_to)
    TextView textViewDateTo;

    @Bind(R.id.layout_datepicker)
    View layoutDatepicker;

    @Bind(R.id.spinner_category)
    Spinner spinnerDateCategory;

    @Bind(R.id.checkright_history_all)
    SwitchCompat switchCheckedAll;

    @Bind(R.id.delete_history_description_tv)
    TextView textViewClearHistoryDescription;

    @Bind({
            R.id.checkright_history_text,
            R.id.checkright_history_voice,
            R.id.checkright_history_photo,
            R.id.checkright_history_video,
            R.id.checkright_history_files,
            R.id.checkright_history_calls,
            R.id.checkright_history_contacts,
            })
    List<SwitchCompat> checkedAttachments;

    protected ProgressDialog progressDialog;

    /**
     * Filled only through setTypeChecked. The calls switch maps to three entries, so the set's
     * size can exceed the number of checked switches.
     */
    protected Set<MessageType> selectedTypes;

    protected Subscription deleteSubscription;

    protected String jid;

    Calendar calendarFrom;

    Calendar calendarTo;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

    /**
     * Shared by all eight switches. The 'all' switch acts only when turned on: it checks each type
     * switch, which re-enters this listener once for each switch whose state changes and adds its
     * types. Turning 'all' off leaves the type switches as they are.
     */
    private OnCheckedChangeListener checkedChangeListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.checkright_history_all:
                    if (isChecked) {
                        ButterKnife.apply(checkedAttachments, checkedSetter, true);
                    }
                    break;
                case R.id.checkright_history_text:
                    setTypeChecked(isChecked, MessageType.TEXT);
                    break;
                case R.id.checkright_history_calls:
                    setTypeChecked(isChecked, MessageType.CALL_INCOMING);
                    setTypeChecked(isChecked, MessageType.CALL_OUTGOING);
                    setTypeChecked(isChecked, MessageType.CALL_MISSED);
                    break;
                case R.id.checkright_history_voice:
                    setTypeChecked(isChecked, MessageType.VOICE);
                    break;
                case R.id.checkright_history_photo:
                    setTypeChecked(isChecked, MessageType.PHOTO);
                    break;
                case R.id.checkright_history_video:
                    setTypeChecked(isChecked, MessageType.VIDEO);
                    break;
                case R.id.checkright_history_files:
                    setTypeChecked(isChecked, MessageType.FILE);
                    break;
                case R.id.checkright_history_contacts:
                    setTypeChecked(isChecked, MessageType.CONTACT);
                    break;
                default:
                    break;
            }
            // Runs after every change, nested ones included, so the clear button is disabled
            // exactly while no type is selected.
            buttonClear.setEnabled(!selectedTypes.isEmpty());
        }
    };

    private OnItemSelectedListener periodSelectedListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // A position beyond the last constant would throw here, so the spinner must not have
            // more entries than DatePeriod.
            DatePeriod period = DatePeriod.values()[position];
            switch (period) {
                case THE_BEGINNING:
                    layoutDatepicker.setVisibility(View.GONE);
                    calendarFrom = DateUtils.beginningOfTime();
                    calendarTo = DateUtils.today();
                    break;
                case TODAY:
                    layoutDatepicker.setVisibility(View.GONE);
                    calendarFrom = DateUtils.today();
                    calendarTo = DateUtils.today();
                    break;
                case YESTERDAY:
                    layoutDatepicker.setVisibility(View.GONE);
                    calendarFrom = DateUtils.yesterday();
                    calendarTo = DateUtils.yesterday();
                    break;
                case LAST_7_DAYS:
                    layoutDatepicker.setVisibility(View.GONE);
                    calendarFrom = DateUtils.daysFromToday(-7);
                    calendarTo = DateUtils.today();
                    break;
                case LAST_30_DAYS:
                    layoutDatepicker.setVisibility(View.GONE);
                    calendarFrom = DateUtils.daysFromToday(-30);
                    calendarTo = DateUtils.today();
                    break;
                case SPECIFIC_PERIOD:
                    layoutDatepicker.setVisibility(View.VISIBLE);
                    calendarFrom = DateUtils.yesterday();
                    calendarTo = DateUtils.today();
                    // Only this case refreshes the labels, since the picker row is shown only
                    // here. It starts from a yesterday-to-today range.
                    updateDateLabels();
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Each picker replaces one end of the range, then updateDateLabels swaps the ends if From now
     * falls after To.
     */
    DatePickerDialog.OnDateSetListener dateFromListener = (picker, year, month, dayOfMonth) -> {
        calendarFrom = DateUtils.fromDate(year, month, dayOfMonth);
        updateDateLabels();
    };

    DatePickerDialog.OnDateSetListener dateToListener = (picker, year, month, dayOfMonth) -> {
        calendarTo = DateUtils.fromDate(year, month, dayOfMonth);
        updateDateLabels();
    };

    /**
     * A null or empty jid adds no extra, so getStringExtra later returns null and jid stays null.
     */
    public static void startWithJid(Context ctx, String bareJid) {
        Intent i = new Intent(ctx, ClearHistoryActivity.class);
        if (!TextUtils.isEmpty(bareJid)) {
            i.putExtra("BUNDLE_JID", bareJid);
        }
        ctx.startActivity(i);
    }

    public static void start(Context ctx) {
        startWithJid(ctx, null);
    }

    /**
     * Checking adds the type once and turns 'all' on when every MessageType constant is selected.
     * Unchecking removes the type and turns 'all' off, which leaves the other switches checked
     * because the listener ignores 'all' going off.
     */
    protected void setTypeChecked(boolean isChecked, MessageType type) {
        if (isChecked) {
            if (!selectedTypes.contains(type)) {
                selectedTypes.add(type);
                if (selectedTypes.size() == MessageType.values().length) {
                    switchCheckedAll.setChecked(true);
                }
            }
        } else {
            selectedTypes.remove(type);
            switchCheckedAll.setChecked(false);
        }
    }

    /**
     * Runs on a computation thread. The end passed is one day after calendarTo, so for TODAY the
     * range runs from today to the same time tomorrow, covering the whole end day when calendarTo
     * sits at its start. It always returns true so the Single emits a value.
     */
    protected boolean deleteSelectedHistory() {
        SecureChat.getModel().deleteHistory(
                selectedTypes,
                jid,
                calendarFrom.getTimeInMillis(),
                DateUtils.addDays(calendarTo, 1).getTimeInMillis());
        return true;
    }

    @OnClick(R.id.button_cancel)
    void onCancel() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_clear_history);

        ButterKnife.bind(this);

        setupToolbar(true);
        getSupportActionBar().setTitle(R.string.clear_history_activity_label);

        textViewClearHistoryDescription.setText(getAllDescription());

        progressDialog = new ProgressDialog();
        selectedTypes = new HashSet<>();
        // Listeners are attached before any switch is set below, so the setChecked calls that
        // follow reach setTypeChecked and fill selectedTypes.
        ButterKnife.apply(checkedAttachments, checkedListenerSetter, checkedChangeListener);
        switchCheckedAll.setOnCheckedChangeListener(checkedChangeListener);

        final Intent intent = getIntent();
        jid = Optional.ofNullable(intent).map(source -> source.getStringExtra("BUNDLE_JID")).orElse(null);

        // Turning on 'all' checks each type switch through the listener. When the switches start
        // unchecked, this selects every type.
        switchCheckedAll.setChecked(true);

        spinnerDateCategory.setOnItemSelectedListener(periodSelectedListener);

        final boolean isConference = JidUtils.isConferenceJid(jid);
        final int conferenceInvisible = isConference ? View.GONE : View.VISIBLE;
        // For a conference jid the 'all' row and the 'except text' row are hidden.
        ButterKnife.findById(this, R.id.layout_delete_history_all).setVisibility(conferenceInvisible);
        ButterKnife.findById(this, R.id.layout_delete_history_except_text).setVisibility(conferenceInvisible);

        // For a conference, every type switch goes off, which removes its types and turns 'all'
        // off. The text switch, index 0 in the list, is then turned back on, so only TEXT stays
        // selected. Otherwise this leaves the switches checked.
        ButterKnife.apply(checkedAttachments, checkedSetter, !isConference);
        checkedAttachments.get(0).setChecked(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing keeps a delete that is still running from calling onDeleteSuccess after
        // the views were unbound.
        ButterKnife.unbind(this);
        RxSubscriptions.unsubscribeAll(deleteSubscription);
    }

    @OnClick(R.id.button_clear)
    void onOkClick() {
        // The dialog cannot be dismissed by back or outside taps, so the user must answer. Yes
        // starts the delete and No only closes the dialog.
        if (selectedTypes.size() != 0) {
            // let user confirm decision before executing delete operation
            new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_delete_history)
                    .setMessage(R.string.dialog_delete_history_text)
                    .setCancelable(false)
                    .setPositiveButton(R.string.dialog_yes, (dialog, which) -> startDeleteHistory())
                    .setNegativeButton(R.string.dialog_no, null)
                    .create()
                    .show();
        }
    }

    @OnClick(R.id.textview_date_from)
    void onDateFrom() {
        // The picker opens on the current From date and reports the chosen day to
        // dateFromListener.
        final DatePickerDialogFragment fragment = DatePickerDialogFragment.newInstance(calendarFrom, dateFromListener);
        fragment.show(getSupportFragmentManager(), "DIALOG_DATE_FROM_TAG");
    }

    @OnClick(R.id.textview_date_to)
    void onDateTo() {
        final DatePickerDialogFragment fragment = DatePickerDialogFragment.newInstance(calendarTo, dateToListener);
        fragment.show(getSupportFragmentManager(), "DIALOG_DATE_TO_TAG");
    }

    /**
     * Called after any change to either end, so both labels always show an ordered range.
     */
    final void updateDateLabels() {
        ensureDateOrder();
        textViewDateFrom.setText(dateFormat.format(calendarFrom.getTime()));
        textViewDateTo.setText(dateFormat.format(calendarTo.getTime()));
    }

    private void ensureDateOrder() {
        // Swaps the two fields instead of copying them. Picking a From day later than To makes
        // that picked day the new To.
        if (calendarFrom.compareTo(calendarTo) > 0) {
            Calendar date = calendarFrom;
            calendarFrom = calendarTo;
            calendarTo = date;
        }
    }

    /**
     * The deletion runs off the main thread. The result is delivered on the main thread because
     * onDeleteSuccess touches views. Errors are printed and the progress dialog is dismissed.
     */
    final void startDeleteHistory() {
        prepareDelete();
        // The subscription is kept so prepareDelete and onDestroy can cancel it.
        deleteSubscription = Single.fromCallable(this::deleteSelectedHistory)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onDeleteSuccess(), error -> {
                    // On failure the activity stays open with the selections intact, so the user
                    // can try again.
                    error.printStackTrace();
                    progressDialog.dismiss();
                });
    }

    private void prepareDelete() {
        // Cancels any earlier delete before showing progress, so only the latest delete reports
        // back.
        RxSubscriptions.unsubscribeAll(deleteSubscription);
        // Non-cancelable while the delete is in flight; it is dismissed in onDeleteSuccess or in
        // the error handler.
        progressDialog.setCancelable(false);
        progressDialog.showProgress(getSupportFragmentManager(), R.string.dialog_deleting);
    }

    public String getAllDescription() {
        // Fills the placeholder in the description string with the app name.
        return getString(R.string.settings_history_all_description_ph, getString(R.string.app_name));
    }

    final void onDeleteSuccess() {
        progressDialog.dismiss();
        // Turning 'all' off goes through the listener, which only refreshes the clear button when
        // 'all' goes off.
        switchCheckedAll.setChecked(false);
        SecureChat.getInstance().showToastRes(R.string.delete_was_successfull);
        finish();
    }
}
