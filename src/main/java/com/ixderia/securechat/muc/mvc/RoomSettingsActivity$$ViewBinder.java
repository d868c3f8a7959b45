/*
 * Connects RoomSettingsActivity's view fields and click handlers to the views of its inflated
 * layout. bind looks up each id with findRequiredView, assigns the first two as plain Views and
 * casts the rest to their field types with castView, then attaches debounced listeners that call
 * leaveRoom, addPeopleToRoom, changeRoomName and declineRoomNameChange on the target. bind needs
 * the layout already in place, which the activity ensures by calling setContentView before
 * ButterKnife.bind; unbind later drops the sixteen view references.
 */
package com.ixderia.securechat.muc.mvc;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixderia.securechat.R;

@SuppressWarnings("ALL")
public class RoomSettingsActivity$$ViewBinder<T extends RoomSettingsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The string passed with each lookup names the field or method being bound and only feeds the
   * error message; a missing id makes findRequiredView throw, so every id listed here must exist
   * in the layout held by source.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // mScrollView and mViewProgress are declared as plain View, so no cast is needed; showProgress
    // and hideProgress swap the visibility of these two.
    view = finder.findRequiredView(source, R.id.scroll_view_muc_settings, "field 'mScrollView'");
    target.mScrollView = view;
    view = finder.findRequiredView(source, R.id.include_progress, "field 'mViewProgress'");
    target.mViewProgress = view;
    view = finder.findRequiredView(source, R.id.muc_settings_online_users_tv, "field 'mOnlineUsersTextView'");
    // castView checks the found view against the field's type, so a layout view of another class
    // fails here with an error naming the field instead of at first use.
    target.mOnlineUsersTextView = finder.castView(view, R.id.muc_settings_online_users_tv, "field 'mOnlineUsersTextView'");
    view = finder.findRequiredView(source, R.id.settings_muc_admins_card_view, "field 'mAdminListCardView'");
    target.mAdminListCardView = finder.castView(view, R.id.settings_muc_admins_card_view, "field 'mAdminListCardView'");
    view = finder.findRequiredView(source, R.id.settings_muc_admins_list_label, "field 'mAdminListLabelTextView'");
    target.mAdminListLabelTextView = finder.castView(view, R.id.settings_muc_admins_list_label, "field 'mAdminListLabelTextView'");
    view = finder.findRequiredView(source, R.id.settings_muc_admins_list, "field 'mRecyclerViewAdmins'");
    target.mRecyclerViewAdmins = finder.castView(view, R.id.settings_muc_admins_list, "field 'mRecyclerViewAdmins'");
    view = finder.findRequiredView(source, R.id.settings_muc_participants_card_view, "field 'mParticipantsListCardView'");
    target.mParticipantsListCardView = finder.castView(view, R.id.settings_muc_participants_card_view, "field 'mParticipantsListCardView'");
    view = finder.findRequiredView(source, R.id.settings_muc_participants_list_label, "field 'mParticipantsLabelTextView'");
    target.mParticipantsLabelTextView = finder.castView(view, R.id.settings_muc_participants_list_label, "field 'mParticipantsLabelTextView'");
    view = finder.findRequiredView(source, R.id.settings_muc_participants_list, "field 'mRecyclerViewParticipants'");
    target.mRecyclerViewParticipants = finder.castView(view, R.id.settings_muc_participants_list, "field 'mRecyclerViewParticipants'");
    view = finder.findRequiredView(source, R.id.settings_muc_invited_card_view, "field 'mInvitedListCardView'");
    target.mInvitedListCardView = finder.castView(view, R.id.settings_muc_invited_card_view, "field 'mInvitedListCardView'");
    view = finder.findRequiredView(source, R.id.settings_muc_invited_list_label, "field 'mInvitedLabelTextView'");
    target.mInvitedLabelTextView = finder.castView(view, R.id.settings_muc_invited_list_label, "field 'mInvitedLabelTextView'");
    view = finder.findRequiredView(source, R.id.settings_muc_invited_list, "field 'mRecyclerViewInvited'");
    target.mRecyclerViewInvited = finder.castView(view, R.id.settings_muc_invited_list, "field 'mRecyclerViewInvited'");
    view = finder.findRequiredView(source, R.id.muc_settings_toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.muc_settings_toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.muc_settings_room_name_change_et, "field 'mRoomNameEditText'");
    target.mRoomNameEditText = finder.castView(view, R.id.muc_settings_room_name_change_et, "field 'mRoomNameEditText'");
    view = finder.findRequiredView(source, R.id.muc_settings_room_name_change_tv, "field 'mRoomNameTextView'");
    target.mRoomNameTextView = finder.castView(view, R.id.muc_settings_room_name_change_tv, "field 'mRoomNameTextView'");
    view = finder.findRequiredView(source, R.id.muc_settings_accept_decline_ll, "field 'mAcceptDeclineLinearLayout'");
    target.mAcceptDeclineLinearLayout = finder.castView(view, R.id.muc_settings_accept_decline_ll, "field 'mAcceptDeclineLinearLayout'");
    // For click bindings the description names the target method, and the looked-up view is not
    // stored on the activity.
    view = finder.findRequiredView(source, R.id.settings_muc_leave_room_cv, "method 'leaveRoom'");
    // DebouncingOnClickListener ignores a click arriving right after one it has just handled, so a
    // quick double tap runs leaveRoom once instead of opening two leave dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.leaveRoom();
      }
    });
    view = finder.findRequiredView(source, R.id.settings_muc_add_people_rl, "method 'addPeopleToRoom'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.addPeopleToRoom();
      }
    });
    // Accept and cancel buttons of the room-name editor: changeRoomName commits the trimmed text,
    // while declineRoomNameChange only leaves edit mode.
    view = finder.findRequiredView(source, R.id.muc_settings_accept_room_name, "method 'changeRoomName'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.changeRoomName();
      }
    });
    view = finder.findRequiredView(source, R.id.muc_settings_cancel_room_name, "method 'declineRoomNameChange'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.declineRoomNameChange();
      }
    });
  }

  /**
   * Nulls exactly the sixteen fields set in bind; the click listeners attached in bind are left on
   * their views.
   */
  @Override public void unbind(T target) {
    target.mScrollView = null;
    target.mViewProgress = null;
    target.mOnlineUsersTextView = null;
    target.mAdminListCardView = null;
    target.mAdminListLabelTextView = null;
    target.mRecyclerViewAdmins = null;
    target.mParticipantsListCardView = null;
    target.mParticipantsLabelTextView = null;
    target.mRecyclerViewParticipants = null;
    target.mInvitedListCardView = null;
    target.mInvitedLabelTextView = null;
    target.mRecyclerViewInvited = null;
    target.mToolbar = null;
    target.mRoomNameEditText = null;
    target.mRoomNameTextView = null;
    target.mAcceptDeclineLinearLayout = null;
  }
}
