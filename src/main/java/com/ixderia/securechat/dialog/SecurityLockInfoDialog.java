/*
 * Shows an informational dialog before the user sets or enters a security lock, choosing its
 * title, description and button text from one boolean argument. newInstance stores that flag in
 * the fragment arguments, and onViewCreated reads it back, binds the three views and fills in
 * their texts. A button click goes through SecurityLockInfoClickListener into onActionClick, which
 * records in AppSettings that the info was shown and then dismisses the dialog. Passing the flag
 * through arguments, not a constructor, lets the framework recreate the fragment with the same
 * mode.
 */
package com.ixderia.securechat.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixderia.securechat.R;
import com.ixderia.securechat.storage.AppSettings;

public class SecurityLockInfoDialog extends DialogFragment {
    public static String TAG = "SSLID";

    /**
     * Bundle key for the mode flag, where true means setting a new lock and false means entering
     * an existing one.
     */
    public static String IS_SET_SECURITY_LOCK_KEY = "is_set_security_lock";
    public boolean isSetSecurityLock;
    private TextView titleView;
    private TextView descriptionView;
    private Button actionButton;

    public static SecurityLockInfoDialog newInstance(boolean isSetSecurityLock) {
        SecurityLockInfoDialog securityLockInfoDialog = new SecurityLockInfoDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_SET_SECURITY_LOCK_KEY, isSetSecurityLock);
        securityLockInfoDialog.setArguments(bundle);
        return securityLockInfoDialog;
    }

    /**
     * AppSettings is updated before dismissal, so the shown mark is recorded even though the
     * dialog goes away straight after.
     */
    static void onActionClick(SecurityLockInfoDialog dialog, View view) {
        AppSettings.setSecurityLockShown();
        dialog.getDialog().dismiss();
    }

    private void updateTexts() {
        String title = isSetSecurityLock ? getString(R.string.set_security_lock_title) : getString(R.string.enter_security_lock_title);
        // Only the set-lock description is formatted with the app name as its argument.
        String description = isSetSecurityLock ? getString(R.string.set_security_lock_description, getString(R.string.app_name))  : getString(R.string.enter_security_lock_description);
        String actionTextButton = isSetSecurityLock ? getString(R.string.button_set_security_lock) : getString(R.string.button_enter_security_lock);

        titleView.setText(title);
        descriptionView.setText(description);
        actionButton.setText(actionTextButton);
    }
  
    /**
     * The click listener is attached here, so the button only acts once the views have been bound.
     */
    private void bindViews(View view) {
        actionButton = (Button) view.findViewById(R.id.info_security_lock_button);
        titleView = (TextView)view.findViewById(R.id.info_security_lock_title);
        descriptionView =(TextView)view.findViewById(R.id.info_security_lock_description);
        actionButton.setOnClickListener(SecurityLockInfoClickListener.create(this));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so no layout parameters from a container are
        // applied to it.
        return inflater.inflate(R.layout.activity_security_lock_info,null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If the key is missing, the dialog falls back to the set-lock texts.
        isSetSecurityLock = getArguments().getBoolean(IS_SET_SECURITY_LOCK_KEY, true);
        // Binding must come before updateTexts, because updateTexts writes into the view fields
        // that bindViews assigns.
        bindViews(view);
        updateTexts();
    }
}
