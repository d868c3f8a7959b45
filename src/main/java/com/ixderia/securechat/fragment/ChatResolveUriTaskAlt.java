/*
 * Callable that defers ChatFragment.resolveUriFallback for the captured fragment and Uri until
 * call is invoked. Its result or exception passes straight through to whoever runs it.
 */
package com.ixderia.securechat.fragment;

import android.net.Uri;

import java.util.concurrent.Callable;

final class ChatResolveUriTaskAlt implements Callable {
  private final ChatFragment fragment;
  private final Uri uri;

  private ChatResolveUriTaskAlt(ChatFragment fragment, Uri uri) {
    this.fragment = fragment;
    this.uri = uri;
  }

  public static Callable of(ChatFragment fragment, Uri uri) {
    return new ChatResolveUriTaskAlt(fragment, uri);
  }

  @Override
  public Object call() throws Exception {
    return ChatFragment.resolveUriFallback(fragment, uri);
  }
}
