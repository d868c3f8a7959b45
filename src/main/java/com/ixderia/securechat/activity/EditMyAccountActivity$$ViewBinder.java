/*
 * Wires the change-avatar button of EditMyAccountActivity to its changeAvatar method through a
 * debouncing click listener, which drops rapid repeat clicks; findRequiredView fails the bind if
 * the layout lacks the view.
 */
package com.ixderia.securechat.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixderia.securechat.R;

public class EditMyAccountActivity$$ViewBinder<T extends EditMyAccountActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, final Object source) {
        final View view = (View) finder.findRequiredView(source, R.id.image_button_change_avatar, "method 'changeAvatar'");
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                target.changeAvatar();
            }

        });
    }

    /**
     * Bind stores nothing on the target, so there is nothing to release here.
     */
    @Override
    public void unbind(final T target) {
    }

}
