/*
 * Wires six settings buttons of a SettingsActivity to its openFragment method. bind looks up each
 * button by id in the source through the ButterKnife finder and attaches a debouncing click
 * listener that passes the clicked view to target.openFragment. All six listeners call the same
 * method, so openFragment must tell the buttons apart by the view's id. unbind does nothing,
 * because bind stores no fields on the target and only attaches listeners to the views.
 */
package com.ixderia.securechat.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixderia.securechat.R;

public class SettingsActivity$$ViewBinder<T extends SettingsActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, final Object source) {
        // One local is reused for every lookup, since after the listener is attached the view
        // reference is no longer needed here.
        View view;
        // findRequiredView throws if the id is not present in the source; the string names this
        // binding in that error, so each id below must exist in the bound layout.
        view = (View) finder.findRequiredView(source, R.id.button_settings_account, "method 'openFragment'");
        // DebouncingOnClickListener suppresses clicks that arrive in quick succession, so a double
        // tap on a button does not start the settings host twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
                                    @Override
                                    public void doClick(final View v) {
                                        target.openFragment(v);
                                    }
                                }
        );
        view = (View) finder.findRequiredView(source, R.id.button_settings_history, "method 'openFragment'");
        view.setOnClickListener(new DebouncingOnClickListener() {
                                    @Override
                                    public void doClick(final View v) {
                                        target.openFragment(v);
                                    }
                                }
        );
        view = (View) finder.findRequiredView(source, R.id.button_settings_messages, "method 'openFragment'");
        view.setOnClickListener(new DebouncingOnClickListener() {
                                    @Override
                                    public void doClick(final View v) {
                                        target.openFragment(v);
                                    }
                                }
        );
        view = (View) finder.findRequiredView(source, R.id.button_settings_notifications, "method 'openFragment'");
        view.setOnClickListener(new DebouncingOnClickListener() {
                                    @Override
                                    public void doClick(final View v) {
                                        target.openFragment(v);
                                    }
                                }
        );
        view = (View) finder.findRequiredView(source, R.id.button_settings_security, "method 'openFragment'");
        view.setOnClickListener(new DebouncingOnClickListener() {
                                    @Override
                                    public void doClick(final View v) {
                                        target.openFragment(v);
                                    }
                                }
        );
        view = (View) finder.findRequiredView(source, R.id.button_settings_call_video, "method 'openFragment'");
        view.setOnClickListener(new DebouncingOnClickListener() {
                                    @Override
                                    public void doClick(final View v) {
                                        target.openFragment(v);
                                    }
                                }
        );
    }

    /**
     * Nothing to release: bind kept no view references on the target, and the listeners stay with
     * the views they were attached to.
     */
    @Override
    public void unbind(final T target) {
        //noop
    }
}
