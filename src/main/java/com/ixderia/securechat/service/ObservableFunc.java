/*
 * Stateless shared Func1 that casts its argument to an rx Observable and returns what
 * UsersPhotoService.obxProfilePhotoByPhone makes of it.
 */
package com.ixderia.securechat.service;

import rx.Observable;
import rx.functions.Func1;

final class ObservableFunc implements Func1 {
    private static final ObservableFunc INSTANCE = new ObservableFunc();

    private ObservableFunc() {
    }

    public static Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object o) {
        return UsersPhotoService.obxProfilePhotoByPhone((Observable) o);
    }
}
