/*
 * flatMap step that wraps each queried cursor in an Observable built from CursorMapCallable, so
 * the result is built lazily when that inner Observable is subscribed.
 */
package com.ixderia.securechat.loader;

import android.database.Cursor;

import rx.Observable;
import rx.functions.Func1;

final class CursorToObservable implements Func1 {
    private final ObservingCursorLoader loader;

    private CursorToObservable(ObservingCursorLoader loader1) {
        this.loader = loader1;
    }

    public static Func1 create(ObservingCursorLoader loader1) {
        return new CursorToObservable(loader1);
    }

    @Override
    public Object call(Object o) {
        return Observable.fromCallable(CursorMapCallable.create(this.loader, (Cursor) o));
    }
}
