/*
 * Runs when the pipeline is subscribed: it stores a ReloadNotifier around the new emitter in the
 * loader, then fires one signal so the first query runs without waiting for reload.
 */
package com.ixderia.securechat.loader;

import rx.Emitter;
import rx.functions.Action1;

final class EmitterStarter implements Action1 {
    private final ObservingCursorLoader loader;

    private EmitterStarter(ObservingCursorLoader loader1) {
        this.loader = loader1;
    }

    public static Action1 create(ObservingCursorLoader loader1) {
        return new EmitterStarter(loader1);
    }

    @Override
    public void call(Object o) {
        this.loader.notifier = this.loader.new ReloadNotifier((Emitter) o);
        this.loader.notifier.notifyReload();
    }
}
