/*
 * Base for view events: holds the source view and rejects null at construction with a
 * NullPointerException reading "view == null".
 */
package com.e.a.view;

import android.support.annotation.NonNull;
import android.view.View;

import com.e.a.util.Preconditions;

/** A basic event from an Android view. */
public abstract class ViewEvent<T extends View> {
  private final T view;

  protected ViewEvent(@NonNull T view) {
    this.view = Preconditions.checkNotNull(view, "view == null");
  }

  @NonNull
  public T getView() {
    return view;
  }
}
