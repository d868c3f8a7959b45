/*
 * Turns a List argument into an Observable that emits its elements in list order and then
 * completes; an argument that is not a List fails the cast with ClassCastException.
 */
package com.ixderia.securechat.muc.mvc;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

final class ListToObservableFunc implements Func1 {
    private static final ListToObservableFunc instance = new ListToObservableFunc();

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object occupants) {
        return Observable.from((Iterable) (List) occupants);
    }

    private ListToObservableFunc() {
    }
}
