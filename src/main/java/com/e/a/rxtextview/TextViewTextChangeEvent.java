/*
 * Immutable value describing one text change on a TextView, built through create() and compared by
 * view identity plus the text and the three change offsets.
 */
package com.e.a.rxtextview;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.e.a.view.ViewEvent;

/** A text-changed event on a view. */
public final class TextViewTextChangeEvent extends ViewEvent<TextView> {
  private final CharSequence text;
  private final int start;
  /**
   * Following TextWatcher.onTextChanged, count characters beginning at start replaced before old
   * ones; typing one character at the end of "hi" gives start 2, before 0, count 1.
   */
  private final int before;
  private final int count;

  private TextViewTextChangeEvent(@NonNull TextView view, @NonNull CharSequence text, int start, int before, int count) {
    super(view);
    this.text = text;
    this.start = start;
    this.before = before;
    this.count = count;
  }

  @CheckResult
  @NonNull
  public static TextViewTextChangeEvent create(@NonNull TextView view, @NonNull CharSequence text, int start, int before, int count) {
    return new TextViewTextChangeEvent(view, text, start, before, count);
  }

  @Override public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof TextViewTextChangeEvent)) return false;
    TextViewTextChangeEvent other = (TextViewTextChangeEvent) o;
    // The view is compared by reference, not equals, so events from two distinct views never match
    // even when text and offsets agree.
    return other.getView() == getView()
        && text.equals(other.text)
        && start == other.start
        && before == other.before
        && count == other.count;
  }

  @Override public int hashCode() {
    // Standard 17/37 accumulation over the same fields equals() uses, so equal events hash
    // equally.
    int result = 17;
    result = result * 37 + getView().hashCode();
    result = result * 37 + text.hashCode();
    result = result * 37 + start;
    result = result * 37 + before;
    result = result * 37 + count;
    return result;
  }

  @Override public String toString() {
    return "TextViewTextChangeEvent{"
        + "text=" + text
        + ", start=" + start
        + ", before=" + before
        + ", count=" + count
        + ", view=" + getView()
        + '}';
  }
}
