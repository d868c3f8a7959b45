/*
 * Account settings screen with a merge-contacts switch and a battery-whitelist entry, on top of
 * the info message and model observation from ObserverFragment. onCreateView only inflates;
 * onActivityCreated binds the views, loads the account from the model, fills the descriptions and
 * sets the switch before attaching its listener. Toggling the switch stores the flag, saves the
 * model's settings and requests a contact sync. The whitelist row is shown on API 23 and later or
 * when the MIUI power keeper is enabled, and a click opens the system battery-optimization screen
 * or, below API 23, the MIUI hide-mode list.
 */
package com.ixderia.securechat.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixderia.securechat.R;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.service.ContactsSyncService;
import com.ixderia.securechat.miui.MiuiPowerHelper;

import biz.calnovan.IntentUtils;

public class SettingsAccountFragment extends ObserverFragment {

    /**
     * Built once, so the same listener instance is attached every time the views are set up.
     */
    private CompoundButton.OnCheckedChangeListener mergeContactsListener = this::onMergeContactsCheckedChanged;

    @Bind( R.id.switch_merge_contacts) SwitchCompat switchMerge;
    @Bind(R.id.view_settings_whitelist) View layoutWhiteList;
    @Bind(R.id.textview_settings_whitelist_desciption) TextView textViewWhiteListDescription;
    @Bind(R.id.account_settings_merge_description_tv) TextView textViewMergeContactsDescription;

    /**
     * Assigned in setupViews; the switch listener reads it, and it is attached only after this is
     * set.
     */
    UserAccount accountSettings;

    private void onMergeContactsCheckedChanged(CompoundButton button, boolean isChecked) {
        // Skips saving and syncing when the stored value already matches, for example when the
        // switch is set to its current state.
        if (accountSettings.isMergeContactsEnabled() != isChecked) {
            accountSettings.setMergeContactsEnabled(isChecked);
            // The flag is changed before saving, so the saved settings and the sync request both
            // see the new value.
            getModel().saveSettings();
            ContactsSyncService.requestSync(accountSettings);
        }
    }

    public static SettingsAccountFragment newInstance() {
        return new SettingsAccountFragment();
    }

    private String getWhiteListDescription(){
        return getString(R.string.settings_add_to_whitelist_ph, getString(R.string.app_name));
    }

    private void setupViews(View view) {
        // Must run first, since every line below uses the bound fields.
        ButterKnife.bind( this, view);
        accountSettings = getModel().getCurrentRoom();
        textViewWhiteListDescription.setText(getWhiteListDescription());
        textViewMergeContactsDescription.setText(getMergeContactsDescription());
        // Setting the state before attaching the listener keeps the initial value from triggering
        // a save and a sync.
        switchMerge.setChecked( accountSettings.isMergeContactsEnabled());
        switchMerge.setOnCheckedChangeListener( mergeContactsListener);

        boolean isApiWithDozeMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        boolean hasPowerKeeper =  MiuiPowerHelper.isPowerKeeperEnabled(getContext());
        // Example: API 21 without the power keeper gives GONE; API 23 gives VISIBLE whatever the
        // power keeper reports.
        boolean isAppWhiteListVisible = isApiWithDozeMode || hasPowerKeeper;
        layoutWhiteList.setVisibility(isAppWhiteListVisible ? View.VISIBLE : View.GONE);

    }

    public String getMergeContactsDescription() {
        return  getString(R.string.settings_merge_description_ph, getString(R.string.app_name));
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        // getView() is the layout returned by onCreateView, which always inflates one.
        setupViews(getView());
        super.onActivityCreated( savedInstanceState);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_settings_account, container, false);
        return view;
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.textview_settings_whitelist) void openBatteryOptimizationSettings() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent batteryIntent = IntentUtils.getBatteryOptimizationIntent(getActivity(), true);
            if(IntentUtils.canResolve(getActivity(), batteryIntent)) {
                startActivity(batteryIntent);
            }
        }else{
            MiuiPowerHelper.openHideModeList(getContext());
        }
    }
}
