package com.ixderia.securechat.fragment;

import rx.functions.Action1;

import com.e.a.rxtextview.TextViewTextChangeEvent;

final class ChatMessageAction implements Action1 {
  private final ChatFragment fragment;
  
  private ChatMessageAction(ChatFragment fragment)
  {
    this.fragment = fragment;
  }
  
  public static Action1 create(ChatFragment fragment)
  {
    return new ChatMessageAction(fragment);
  }
  
  @Override
  public void call(Object value)
  {
    // Values must be TextViewTextChangeEvent instances or null. Any other emitted type throws ClassCastException
    // before the handler runs.
    ChatFragment.lambda$onViewCreated$22(this.fragment, (TextViewTextChangeEvent)value);
  }
}
