/*
 * Stateless shared Func1 turning a List into Observable.from of it, which emits the elements in
 * order and, for an empty list, just completes.
 */
package com.ixderia.securechat.service;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

final class ToObservableFunc implements Func1 {
    private static final ToObservableFunc INSTANCE = new ToObservableFunc();

    private ToObservableFunc() {
    }

    public static Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object o) {
        return Observable.from((List) o);
    }
}
