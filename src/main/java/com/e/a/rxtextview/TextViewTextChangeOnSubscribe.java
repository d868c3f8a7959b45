/*
 * Runs once per subscription: on the main thread it attaches a TextWatcher that turns each
 * onTextChanged callback into an event for the subscriber, registers the watcher's removal for
 * unsubscription, then emits the current text as a first event.
 */
package com.e.a.rxtextview;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

final class TextViewTextChangeOnSubscribe implements Observable.OnSubscribe<TextViewTextChangeEvent> {
  final TextView textView;

  TextViewTextChangeOnSubscribe(TextView textView) {
    this.textView = textView;
  }

  @Override public void call(final Subscriber<? super TextViewTextChangeEvent> subscriber) {
    // Subscribing off the main thread fails here, before any listener is attached.
    MainThreadSubscription.verifyMainThread();

    final TextWatcher textWatcher = new TextWatcher() {
      @Override public void onTextChanged(CharSequence text, int start, int before, int count) {
        // Guards against callbacks that arrive after unsubscription but before the watcher is
        // removed.
        if (!subscriber.isUnsubscribed()) {
          subscriber.onNext(TextViewTextChangeEvent.create(textView, text, start, before, count));
        }
      }

      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Ignored.
      }

      @Override public void afterTextChanged(Editable s) {
        // Ignored.
      }
    };
    // Unsubscribing detaches this watcher, dropping the view's reference to it.
    subscriber.add(new MainThreadSubscription() {
      @Override protected void onUnsubscribe() {
        textView.removeTextChangedListener(textWatcher);
      }
    });
    textView.addTextChangedListener(textWatcher);

    // Emit initial value.
    subscriber.onNext(TextViewTextChangeEvent.create(textView, textView.getText(), 0, 0, 0));
  }
}
