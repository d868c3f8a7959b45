/*
 * Query step of the pipeline: it ignores the incoming signal and queries the content resolver with
 * the loader's current uri, projection, selection, arguments and sort order. Each reload therefore
 * sees the latest setQuery values.
 */
package com.ixderia.securechat.loader;

import rx.functions.Func1;

final class CursorQueryFunc implements Func1 {
    private final ObservingCursorLoader loader;

    private CursorQueryFunc(ObservingCursorLoader loader1) {
        this.loader = loader1;
    }

    public static Func1 create(ObservingCursorLoader loader1) {
        return new CursorQueryFunc(loader1);
    }

    @Override
    public Object call(Object o) {
        return this.loader.context.getContentResolver().query(this.loader.uri, this.loader.projection, this.loader.selection, this.loader.selectionArgs, this.loader.sortOrder);
    }
}
