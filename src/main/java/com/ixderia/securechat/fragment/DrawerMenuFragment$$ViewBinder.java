/*
 * Connects DrawerMenuFragment to the views of its inflated layout. bind looks up each required
 * view by id, stores it in the matching fragment field (cast where the field is narrower than
 * View) and attaches click listeners that call back into the fragment; unbind nulls those fields
 * again. The description string passed with each lookup names the field and method involved, and
 * it appears in the error raised when a required view is missing. The fragment runs bind through
 * ButterKnife in onCreateView and unbind in onDestroyView.
 */
package com.ixderia.securechat.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixderia.securechat.R;

/**
 * The type parameter lets one binder serve DrawerMenuFragment and its subclasses. Only
 * package-visible fields and methods of the fragment are touched, which is why the binder lives in
 * the same package.
 */
public class DrawerMenuFragment$$ViewBinder<T extends DrawerMenuFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the inflated root view, and finder resolves ids against it. Every lookup is
   * required, so a layout lacking any of these ids fails here instead of leaving a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A single lookup feeds both the mViewDropdown field and its click handler, so the description
    // names both. The local view variable is reused for every such pair below.
    view = finder.findRequiredView(source, R.id.view_dropdown, "field 'mViewDropdown' and method 'toggleDropdown'");
    target.mViewDropdown = view;
    // These are ButterKnife's debouncing listeners, so a quick double tap reaches the fragment
    // once. Each anonymous class captures the final target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.toggleDropdown();
      }
    });
    // Fields typed as ImageView, TextView, ProgressBar or StatusView go through castView, which
    // checks the view's class and reports the field name on a mismatch.
    target.mDropdownArrow = finder.castView(finder.findRequiredView(source, R.id.imageview_drawer_arrow, "field 'mDropdownArrow'"), R.id.imageview_drawer_arrow, "field 'mDropdownArrow'");
    view = finder.findRequiredView(source, R.id.imageview_drawer_avatar, "field 'mImageAvatar' and method 'clickAvatar'");
    target.mImageAvatar = finder.castView(view, R.id.imageview_drawer_avatar, "field 'mImageAvatar'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickAvatar();
      }
    });
    target.mImageAvatarStatus = finder.castView(finder.findRequiredView(source, R.id.imageview_drawer_status, "field 'mImageAvatarStatus'"), R.id.imageview_drawer_status, "field 'mImageAvatarStatus'");
    target.mTextViewUserName = finder.castView(finder.findRequiredView(source, R.id.textview_drawer_name, "field 'mTextViewUserName'"), R.id.textview_drawer_name, "field 'mTextViewUserName'");
    target.mTextViewUserEmail = finder.castView(finder.findRequiredView(source, R.id.textview_drawer_email, "field 'mTextViewUserEmail'"), R.id.textview_drawer_email, "field 'mTextViewUserEmail'");
    view = finder.findRequiredView(source, R.id.textview_drawer_current_status, "field 'mTextViewCurrentStatus' and method 'manualReconnect'");
    target.mTextViewCurrentStatus = finder.castView(view, R.id.textview_drawer_current_status, "field 'mTextViewCurrentStatus'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // Unlike the dropdown and avatar handlers, manualReconnect receives the clicked view,
        // which the fragment uses to disable that button briefly.
        target.manualReconnect(p0);
      }
    });
    target.mStatusViewOnline = finder.castView(finder.findRequiredView(source, R.id.statusview_drawer_status_online, "field 'mStatusViewOnline'"), R.id.statusview_drawer_status_online, "field 'mStatusViewOnline'");
    target.mStatusViewAway = finder.castView(finder.findRequiredView(source, R.id.statusview_drawer_status_away, "field 'mStatusViewAway'"), R.id.statusview_drawer_status_away, "field 'mStatusViewAway'");
    target.mStatusViewDnd = finder.castView(finder.findRequiredView(source, R.id.statusview_drawer_status_dnd, "field 'mStatusViewDnd'"), R.id.statusview_drawer_status_dnd, "field 'mStatusViewDnd'");
    target.mStatusViewOffline = finder.castView(finder.findRequiredView(source, R.id.statusview_drawer_status_offline, "field 'mStatusViewOffline'"), R.id.statusview_drawer_status_offline, "field 'mStatusViewOffline'");
    // These two layouts are held as plain View, so no cast is needed. The fragment swaps their
    // visibility when the status dropdown opens or closes.
    target.mLayoutStatusList = finder.findRequiredView(source, R.id.layout_drawer_statuslist, "field 'mLayoutStatusList'");
    target.mLayoutMenu = finder.findRequiredView(source, R.id.layout_drawer_menu, "field 'mLayoutMenu'");
    target.mPhotoProgressBar = finder.castView(finder.findRequiredView(source, R.id.progress_photo, "field 'mPhotoProgressBar'"), R.id.progress_photo, "field 'mPhotoProgressBar'");
    target.mTextViewSubscription = finder.castView(finder.findRequiredView(source, R.id.subscription_suspended_text, "field 'mTextViewSubscription'"), R.id.subscription_suspended_text, "field 'mTextViewSubscription'");
    target.mSubscriptionIcon = finder.castView(finder.findRequiredView(source, R.id.subscription_icon, "field 'mSubscriptionIcon'"), R.id.subscription_icon, "field 'mSubscriptionIcon'");
    target.mSuspendSubscription = finder.castView(finder.findRequiredView(source, R.id.subscription_suspended_icon, "field 'mSuspendSubscription'"), R.id.subscription_suspended_icon, "field 'mSuspendSubscription'");
    target.mTextViewAbout = finder.castView(finder.findRequiredView(source, R.id.textview_drawer_about, "field 'mTextViewAbout'"), R.id.textview_drawer_about, "field 'mTextViewAbout'");
    // From here on, views are looked up only to attach listeners and are not stored. All ten
    // listeners call onDrawerClick with the clicked view, which switches on its id.
    view = finder.findRequiredView(source, R.id.view_drawer_test, "method 'onDrawerClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDrawerClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.view_drawer_contacts, "method 'onDrawerClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDrawerClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.view_drawer_about, "method 'onDrawerClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDrawerClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.view_drawer_contact_us, "method 'onDrawerClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDrawerClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.view_drawer_subscription, "method 'onDrawerClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDrawerClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.view_drawer_settings, "method 'onDrawerClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDrawerClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.view_drawer_help, "method 'onDrawerClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDrawerClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.view_drawer_lock, "method 'onDrawerClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDrawerClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.view_drawer_close_app, "method 'onDrawerClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDrawerClick(p0);
      }
    });
    // The settings icon shares onDrawerClick with the settings row, but it has its own id, so it
    // opens a different screen there.
    view = finder.findRequiredView(source, R.id.imageview_drawer_settings, "method 'onDrawerClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDrawerClick(p0);
      }
    });
  }

  /**
   * Only the stored fields are cleared; the click listeners stay on the views. After this, any
   * fragment code that touches these fields sees null.
   */
  @Override public void unbind(T target) {
    target.mViewDropdown = null;
    target.mDropdownArrow = null;
    target.mImageAvatar = null;
    target.mImageAvatarStatus = null;
    target.mTextViewUserName = null;
    target.mTextViewUserEmail = null;
    target.mTextViewCurrentStatus = null;
    target.mStatusViewOnline = null;
    target.mStatusViewAway = null;
    target.mStatusViewDnd = null;
    target.mStatusViewOffline = null;
    target.mLayoutStatusList = null;
    target.mLayoutMenu = null;
    target.mPhotoProgressBar = null;
    target.mTextViewSubscription = null;
    target.mSubscriptionIcon = null;
    target.mSuspendSubscription = null;
    target.mTextViewAbout = null;
  }
}
