package com.ixderia.securechat.loader;

import rx.functions.Action1;

/**
 * Success callback of the loader pipeline. It passes each built result to the ResultCallback, on
 * the main thread because of the preceding observeOn.
 */
final class ResultDispatcher implements Action1 {
    private final ObservingCursorLoader.ResultCallback callback;

    private ResultDispatcher(ObservingCursorLoader.ResultCallback resultCallback) {
        this.callback = resultCallback;
    }

    public static Action1 create(ObservingCursorLoader.ResultCallback resultCallback) {
        return new ResultDispatcher(resultCallback);
    }

    @Override
    public void call(Object o) {
        this.callback.onResult(o);
    }
}
