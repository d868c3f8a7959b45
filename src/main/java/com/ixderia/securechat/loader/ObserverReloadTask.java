/*
 * Runnable that the content observer posts with a delay; when it runs, it calls reloadNow, which
 * stamps the change time and triggers a loader reload.
 */
package com.ixderia.securechat.loader;

final class ObserverReloadTask implements Runnable {
    private final ObservingCursorLoader.UriChangeObserver observer;

    private ObserverReloadTask(ObservingCursorLoader.UriChangeObserver uriChangeObserver) {
        this.observer = uriChangeObserver;
    }

    public static Runnable create(ObservingCursorLoader.UriChangeObserver uriChangeObserver) {
        return new ObserverReloadTask(uriChangeObserver);
    }

    @Override
    public void run() {
        this.observer.reloadNow();
    }
}
