/*
 * Sends touch events to ChatFragment.lambda$setButtonLongClickListener$29 with the captured
 * fragment, the view and the MotionEvent, returning the handler's result.
 */
package com.ixderia.securechat.fragment;

import android.view.MotionEvent;
import android.view.View;

final class ChatTouchListener implements View.OnTouchListener {
  private final ChatFragment fragment;
  
  private ChatTouchListener(ChatFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public static View.OnTouchListener create(ChatFragment fragment)
  {
    return new ChatTouchListener(fragment);
  }
  
  @Override
  public boolean onTouch(View view, MotionEvent event)
  {
    // Under the Android touch contract, returning true consumes the event, so the view's own touch
    // handling does not run.
    return ChatFragment.lambda$setButtonLongClickListener$29(this.fragment, view, event);
  }
}
