/*
 * Connects a ChatFragment to its inflated layout and undoes that link later. bind looks up each
 * required view by id through the ButterKnife finder, casts it into the matching fragment field,
 * and attaches debounced click handlers that call showAttachmentDialog, showHistoryModeDialog and
 * abortSmp. It then resolves drawables and strings from the source's resources. unbind clears the
 * view fields again, so bind must run before any of those fields are read.
 */
package com.ixderia.securechat.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixderia.securechat.R;

public class ChatFragment$$ViewBinder<T extends ChatFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when an id is absent from the layout, and the quoted description names
   * the field or method that needed it. castView converts the found view to the declared field
   * type, so a layout whose view class differs from the field type fails here rather than later in
   * the fragment.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.footer, "field 'mChatFooter'");
    target.mChatFooter = finder.castView(view, R.id.footer, "field 'mChatFooter'");
    view = finder.findRequiredView(source, R.id.ptt_footer, "field 'mPttFooter'");
    target.mPttFooter = finder.castView(view, R.id.ptt_footer, "field 'mPttFooter'");
    view = finder.findRequiredView(source, R.id.listview_messages, "field 'mListViewMessages'");
    target.mListViewMessages = finder.castView(view, R.id.listview_messages, "field 'mListViewMessages'");
    view = finder.findRequiredView(source, R.id.textview_rooted, "field 'mTextViewRooted'");
    target.mTextViewRooted = finder.castView(view, R.id.textview_rooted, "field 'mTextViewRooted'");
    view = finder.findRequiredView(source, R.id.edittext_chat_input, "field 'mEditTextInput'");
    target.mEditTextInput = finder.castView(view, R.id.edittext_chat_input, "field 'mEditTextInput'");
    view = finder.findRequiredView(source, R.id.layout_chat_ptt, "field 'mLayoutPtt'");
    target.mLayoutPtt = finder.castView(view, R.id.layout_chat_ptt, "field 'mLayoutPtt'");
    view = finder.findRequiredView(source, R.id.textview_chat_ptt_timer, "field 'mTextViewPttTimer'");
    target.mTextViewPttTimer = finder.castView(view, R.id.textview_chat_ptt_timer, "field 'mTextViewPttTimer'");
    view = finder.findRequiredView(source, R.id.textview_chat_ptt_mode, "field 'mTextViewPttMode'");
    target.mTextViewPttMode = finder.castView(view, R.id.textview_chat_ptt_mode, "field 'mTextViewPttMode'");
    view = finder.findRequiredView(source, R.id.button_chat_attachment, "field 'mButtonAttachments' and method 'showAttachmentDialog'");
    target.mButtonAttachments = finder.castView(view, R.id.button_chat_attachment, "field 'mButtonAttachments'");
    // The attachment button is both stored in a field and given a click handler.
    // DebouncingOnClickListener suppresses clicks that arrive in quick succession, so a double tap
    // opens the attachment dialog once instead of stacking two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showAttachmentDialog();
      }
    });
    view = finder.findRequiredView(source, R.id.image_chat_ptt_mode, "field 'mImagePttMode'");
    target.mImagePttMode = finder.castView(view, R.id.image_chat_ptt_mode, "field 'mImagePttMode'");
    view = finder.findRequiredView(source, R.id.image_chat_ptt_micro, "field 'mImagePttModeMicro'");
    target.mImagePttModeMicro = finder.castView(view, R.id.image_chat_ptt_micro, "field 'mImagePttModeMicro'");
    view = finder.findRequiredView(source, R.id.button_chat_send, "field 'mButtonSend'");
    target.mButtonSend = finder.castView(view, R.id.button_chat_send, "field 'mButtonSend'");
    view = finder.findRequiredView(source, R.id.button_chat_history_mode, "field 'mButtonHistoryMode' and method 'showHistoryModeDialog'");
    target.mButtonHistoryMode = finder.castView(view, R.id.button_chat_history_mode, "field 'mButtonHistoryMode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showHistoryModeDialog();
      }
    });
    view = finder.findRequiredView(source, R.id.layout_swipe, "field 'mLayoutSwipe'");
    target.mLayoutSwipe = finder.castView(view, R.id.layout_swipe, "field 'mLayoutSwipe'");
    view = finder.findRequiredView(source, R.id.view_progress, "field 'mViewProgress'");
    // The progress view is declared as a plain View, so it is assigned without a cast.
    target.mViewProgress = view;
    // This view gets only a click handler and no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.text_view_info_message, "method 'abortSmp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.abortSmp();
      }
    });
    // The drawables and strings are resolved once, from the context of the object being bound.
    // They are not view references, so unbind leaves them in place.
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.mDrawableOtrUnsecure = res.getDrawable(R.drawable.navbar_ic_otr_red_light);
    target.mDrawableOtrSecure = res.getDrawable(R.drawable.navbar_ic_otr_yellow_light);
    target.mDrawableOtrVerified = res.getDrawable(R.drawable.navbar_ic_otr_green_light);
    target.mDrawableHistorySave = res.getDrawable(R.drawable.ic_history_color);
    target.mDrawableHistoryDoNotSave = res.getDrawable(R.drawable.ic_no_histor_color);
    target.mDrawableHistoryFyeo = res.getDrawable(R.drawable.ic_fyeo_color);
    target.mTitleOtrUnsecure = res.getString(R.string.menuitem_otr_unsecure);
    target.mTitleOtrSecure = res.getString(R.string.menuitem_otr_secure);
    target.mTitleOtrVerified = res.getString(R.string.menuitem_otr_verified);
  }

  /**
   * Only the view fields are nulled here. Click listeners set in bind stay attached to their
   * views, and the resource fields keep their values.
   */
  @Override public void unbind(T target) {
    target.mChatFooter = null;
    target.mPttFooter = null;
    target.mListViewMessages = null;
    target.mTextViewRooted = null;
    target.mEditTextInput = null;
    target.mLayoutPtt = null;
    target.mTextViewPttTimer = null;
    target.mTextViewPttMode = null;
    target.mButtonAttachments = null;
    target.mImagePttMode = null;
    target.mImagePttModeMicro = null;
    target.mButtonSend = null;
    target.mButtonHistoryMode = null;
    target.mLayoutSwipe = null;
    target.mViewProgress = null;
  }
}
