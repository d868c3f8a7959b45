/*
 * Lets the user view and change the current room's history settings: two tick values, each shown
 * as a label taken from a string array at its stored index, and a default history mode. setupViews
 * binds the views and loads the model and room settings, which the other methods then read.
 * Tapping a tick runs a ChatSqlBuilder count on an io thread, then opens a dialog on the main
 * thread whose callback stores the chosen index and updates the contacts. Choosing a history mode
 * saves it on an io thread behind a progress dialog that the success or error handler dismisses.
 */
package com.ixderia.securechat.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.activity.ClearHistoryActivity;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.message.SaveHistoryMode;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.database.ChatSqlBuilder;
import com.ixderia.securechat.dialog.FyeoTickDialogFragment;
import com.ixderia.securechat.dialog.ProgressDialog;
import com.ixderia.securechat.dialog.TtlTickDialogFragment;

import biz.calnovan.Logger;
import biz.calnovan.RxSubscriptions;

import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action2;
import rx.schedulers.Schedulers;

public class SettingsHistoryFragment extends BaseMaterialFragment {
    @Bind(R.id.textview_fyeo) TextView mTextViewFyeoTick;
    @Bind(R.id.textview_ttl) TextView mTextViewTtlTick;

    /**
     * Filled in setupViews; a stored index is used directly as a position in these arrays, so it
     * must lie between zero and the array length minus one, or showFyeoTick and showTtlTick throw.
     */
    private String[] fyeoTimeLabels;
    private String[] ttlLabels;

    private final int requestCode = 1;

    // Call back to be passed to Fyeo Tick Dialog Fragment
    private final Action2<Integer, Boolean> fyeoCallback;

    // Call back to be passed to TTL Tick Dialog Fragment
    private final Action2<Integer, Boolean> ttlCallback;

    protected ChatService model;
    protected UserAccount settings;
    protected ProgressDialog progressDialog;
    /**
     * Each of these is cancelled before it is replaced and again in onDestroy, so an earlier
     * request's result is not delivered once a newer one starts or the fragment is destroyed.
     */
    protected Subscription subscription;
    private Subscription fyeoSubscription;
    private Subscription ttlSubscription;

    public SettingsHistoryFragment() {
        // The dialog calls this with the chosen index and whether it applies to every
        // conversation. The label updates at once, while the storage work runs on an io thread
        // whose result is ignored and whose error is only printed.
        fyeoCallback = (value, applyToAll) -> {
            showFyeoTick(value);
            Single
                    .fromCallable(() -> {
                        // The old index is read before setFyeoTime overwrites it, because the loop
                        // compares each contact against it.
                        int oldValue = settings.getFyeoTimeIndex();
                        settings.setFyeoTime(value.intValue());
                        model.markAllRead();
                        // unless applied to all, only conversations still on the previous default change
                        for (Contact conversation : model.getContactMap().values()) {
                            // Example: with a previous default of 2 and a new value of 4, a
                            // contact at 2 moves to 4 and a contact at 3 keeps 3; with applyToAll
                            // true, both become 4.
                            if (!applyToAll && oldValue != conversation.getFyeoTimeIndex()) {
                                continue;
                            }
                            conversation.setFyeoTimeIndex(value);
                        }
                        return true;
                    })
                    .subscribeOn(Schedulers.io())
                    .subscribe(result -> { }, Throwable::printStackTrace);
        };
        // Same steps as fyeoCallback, applied to the TTL index on the settings and on each
        // contact.
        ttlCallback = (value, applyToAll) -> {
            showTtlTick(value);
            Single
                    .fromCallable(() -> {
                        int oldValue = settings.getFyeoTtlIndex();
                        settings.setFyeoTtl(value.intValue());
                        model.markAllRead();
                        // unless applied to all, only conversations still on the previous default change
                        for (Contact conversation : model.getContactMap().values()) {
                            if (!applyToAll && oldValue != conversation.getFyeoTtlIndex()) {
                                continue;
                            }
                            conversation.setFyeoTtlIndex(value);
                        }
                        return true;
                    })
                    .subscribeOn(Schedulers.io())
                    .subscribe(result -> { }, Throwable::printStackTrace);
        };
    }

    final void showFyeoTick(int newValue) {
        mTextViewFyeoTick.setText(fyeoTimeLabels[newValue]);
    }

    final void showTtlTick(int newValue) {
        mTextViewTtlTick.setText(ttlLabels[newValue]);
    }

    final void applyHistoryMode(SaveHistoryMode newValue) {
        // The progress dialog is shown before the work starts, and any save still running is
        // cancelled first, so only the latest choice reports back.
        showSavingProgress();

        subscription = Single
                .just(newValue)
                .map(mode -> {
                    persistHistoryMode(mode);
                    return true;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onHistoryModeSaved(), error -> {
                    error.printStackTrace();
                    progressDialog.dismiss();
                });
    }

    /**
     * A null mode is ignored. handleEvent runs first; if it throws, the settings are not changed
     * and markAllRead is skipped. The exception is logged and rethrown, so the caller does not
     * report success.
     */
    final void persistHistoryMode(SaveHistoryMode newValue) {
        if (newValue != null) {
            try {
                model.handleEvent(newValue);
                /* save new value in settings */
                settings.setDefaultHistoryMode(newValue);
                model.markAllRead();
            } catch (Exception ex) {
                Logger.error(ex);
                // The map function in applyHistoryMode cannot throw a checked exception, so the
                // exception is wrapped; the wrapped one reaches that subscription's error handler.
                throw new RuntimeException(ex);
            }
        }
    }

    public static SettingsHistoryFragment newInstance() {
        return new SettingsHistoryFragment();
    }

    /** Display Saving Progress */
    private void showSavingProgress() {
        RxSubscriptions.unsubscribeAll(subscription);
        // Not cancelable, so it stays up until the save's success or error handler dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.showProgress(getFragmentManager(), R.string.MSG_PLEASE_WAIT);
    }

    /** Saving History mode changes succeed. */
    final void onHistoryModeSaved() {
        // dismiss current progress dialog.
        progressDialog.dismiss();
        // show a toast message
        SecureChat.getInstance().showToast(R.string.toast_new_history_mode);
    }

    void showFyeoDialog(int newValue) {
        // show Fyeo Tick settings dialog.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // An earlier dialog still registered under the same tag is removed in the same
        // transaction, so repeated taps replace it instead of stacking copies.
        Fragment prev = getFragmentManager().findFragmentByTag("FYEODF.TAG");
        if (prev != null) {
            // show() below commits the removal together with the new dialog.
            ft.remove(prev);
        }

        // The dialog gets the current default index, the count from checkChangedAndShowFyeoDialog,
        // and the callback that applies the user's choice.
        FyeoTickDialogFragment fd = FyeoTickDialogFragment.newInstance(
                settings.getFyeoTimeIndex(),
                newValue,
                fyeoCallback);
        fd.show(ft, "FYEODF.TAG");
    }

    void showTtlDialog(int newValue) {
        // show TTL Tick settings dialog.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("TTLDF.TAG");
        if (prev != null) {
            // show() below commits the removal together with the new dialog.
            ft.remove(prev);
        }

        TtlTickDialogFragment fd = TtlTickDialogFragment.
                newInstance(settings.getFyeoTtlIndex(), newValue, ttlCallback);
        fd.show(ft, "TTLDF.TAG");
    }


    /** Fyeo Tick Default Value */
    @OnClick(R.id.textview_fyeo) void checkChangedAndShowFyeoDialog() {
        RxSubscriptions.unsubscribeAll(fyeoSubscription);
        fyeoSubscription = Single
                .fromCallable(() -> {
                    int current = settings.getFyeoTimeIndex();
                    // The count that ChatSqlBuilder returns for this account's row id and the
                    // current index is computed off the main thread. It is then handed to
                    // showFyeoDialog as newValue on the main thread.
                    return ChatSqlBuilder.countFyeoTime(getContext(), settings.getRowId(), current);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showFyeoDialog, Throwable::printStackTrace);
    }

    /** TTL Tick Default Value */
    @OnClick(R.id.textview_ttl) void checkChangedAndShowTtlDialog() {
        // Same lookup as the tick above, done for the TTL index through countFyeoTtl.
        RxSubscriptions.unsubscribeAll(ttlSubscription);
        ttlSubscription = Single
                .fromCallable(() -> {
                    int current = settings.getFyeoTtlIndex();
                    return ChatSqlBuilder.countFyeoTtl(getContext(), settings.getRowId(), current);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showTtlDialog, Throwable::printStackTrace);
    }

    /**
     * Opens the clear history screen.
     */
    @OnClick(R.id.button_history_delete) void clearHistory() {
        ClearHistoryActivity.start(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager attaches the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_settings_history_user, container, false);
        setupViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the three stored operations so their main-thread handlers do not run after the
        // fragment is destroyed.
        RxSubscriptions.unsubscribeAll(subscription);
        RxSubscriptions.unsubscribeAll(fyeoSubscription);
        RxSubscriptions.unsubscribeAll(ttlSubscription);
    }

    /**
     * Default History Mode
     */
    @OnClick(R.id.button_history_mode) void showHistoryModeDialog() {
        // Example: if the room's global history mode is NONE, the dialog opens; any other value
        // shows the disabled-by-policy toast and returns without changing anything.
        boolean noReset = model.getCurrentRoom().getGlobalHistoryMode() == SaveHistoryMode.NONE;
        if (!noReset) {
            SecureChat.getInstance().showToast(R.string.disabled_by_policy);
            return;
        }

        // create the view
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_default_history_mode, null);
        RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.radiogroup_history_mode);
        // determine default history mode
        SaveHistoryMode currentMode = settings.getDefaultHistoryMode();
        int defaultId;
        // SAVE_HISTORY, and any mode not listed here, falls to the default case and preselects the
        // save-history button.
        switch (currentMode) {
            case NOT_SAVE_HISTORY:
                defaultId = R.id.radiobutton_not_save_history;
                break;
            case FOR_YOUR_EYES_ONLY:
                defaultId = R.id.radiobutton_fyeo;
                break;
            default: // default history mode.
                defaultId = R.id.radiobutton_save_history;
        }
        radioGroup.check(defaultId);

        // create dialog
        AlertDialog alert = new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setView(v)
                .setTitle(R.string.settings_default_history_label)
                .setPositiveButton(R.string.dialog_ok, (dialog, which) -> {
                    SaveHistoryMode selectedMode;
                    switch (radioGroup.getCheckedRadioButtonId()) {
                        case R.id.radiobutton_save_history:
                            selectedMode = SaveHistoryMode.SAVE_HISTORY;
                            break;
                        case R.id.radiobutton_not_save_history:
                            selectedMode = SaveHistoryMode.NOT_SAVE_HISTORY;
                            break;
                        case R.id.radiobutton_fyeo:
                            selectedMode = SaveHistoryMode.FOR_YOUR_EYES_ONLY;
                            break;
                        // If no known button is checked, the handler returns and nothing is saved.
                        default:
                            return;
                    }
                    applyHistoryMode(selectedMode);
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
        alert.show();
    }

    protected void setupViews(View view) {
        // Binding must come first, because showFyeoTick and showTtlTick at the end write to the
        // bound text views.
        ButterKnife.bind(SettingsHistoryFragment.this, view);

        // create and setup labels array
        fyeoTimeLabels = getResources().getStringArray(R.array.fyeo_time_settings_array);
        ttlLabels = getResources().getStringArray(R.array.fyeo_ttl_array);
        // create Progress Dialog
        progressDialog = new ProgressDialog();

        model = SecureChat.getInstance().getModel();
        // model and settings are read by every callback and click handler, so none of them may run
        // before setupViews.
        settings = model.getCurrentRoom();

        // show current Fyeo Default Value
        showFyeoTick(settings.getFyeoTimeIndex());
        showTtlTick(settings.getFyeoTtlIndex());
    }
}
