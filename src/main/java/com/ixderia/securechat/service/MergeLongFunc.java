/*
 * Stateless shared Func2 that casts its two arguments to String and Long and returns
 * UsersPhotoService.merge of the pair.
 */
package com.ixderia.securechat.service;

import rx.functions.Func2;

final class MergeLongFunc implements Func2 {
    private static final MergeLongFunc INSTANCE = new MergeLongFunc();

    private MergeLongFunc() {
    }

    public static Func2 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object o, Object o2) {
        return UsersPhotoService.merge((String) o, (Long) o2);
    }
}
