package com.e.a.rxtextview;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.e.a.util.Preconditions;

import rx.Observable;

/** Static factory methods for creating {@linkplain Observable observables} for {@link TextView}. */
public final class RxTextView {
  /**
   * Create an observable of {@link TextViewTextChangeEvent} for view text changes.
   * <p>
   * <em>Warning:</em> The created observable keeps a strong reference to {@code view}. Unsubscribe
   * to free this reference.
   *
   * @param view the view to observe
   */
  @CheckResult
  @NonNull
  public static Observable<TextViewTextChangeEvent> textChanges(@NonNull TextView view) {
    // Checked when the observable is created, so a null view fails at the call site and not later
    // at subscribe time.
    Preconditions.checkNotNull(view, "view == null");
    return Observable.create(new TextViewTextChangeOnSubscribe(view));
  }
}
