/*
 * Callable that defers ChatFragment.resolveUri for the captured fragment and Uri until call is
 * invoked. Whatever resolveUri returns or throws reaches the invoker unchanged.
 */
package com.ixderia.securechat.fragment;

import android.net.Uri;

import java.util.concurrent.Callable;

final class ChatResolveUriTask implements Callable {
  private final ChatFragment fragment;
  private final Uri uri;

  private ChatResolveUriTask(ChatFragment fragment, Uri uri) {
    this.fragment = fragment;
    this.uri = uri;
  }

  public static Callable of(ChatFragment fragment, Uri uri) {
    return new ChatResolveUriTask(fragment, uri);
  }

  @Override
  public Object call() throws Exception {
    return ChatFragment.resolveUri(fragment, uri);
  }
}
