/*
 * Defers ObservingCursorLoader.buildResult on one cursor until subscription, so CursorToObservable
 * can turn each queried cursor into a single-item Observable. An exception thrown by buildResult
 * becomes an error in the pipeline.
 */
package com.ixderia.securechat.loader;

import android.database.Cursor;

import java.util.concurrent.Callable;

final class CursorMapCallable implements Callable {
    private final Cursor cursor;
    private final ObservingCursorLoader loader;

    private CursorMapCallable(ObservingCursorLoader loader1, Cursor cursor1) {
        this.loader = loader1;
        this.cursor = cursor1;
    }

    public static Callable create(ObservingCursorLoader loader1, Cursor cursor1) {
        return new CursorMapCallable(loader1, cursor1);
    }

    @Override
    public Object call() throws Exception {
        return this.loader.buildResult(this.cursor);
    }
}
