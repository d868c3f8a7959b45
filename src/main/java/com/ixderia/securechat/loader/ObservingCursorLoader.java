/*
 * Keeps the result of a content query up to date and pushes each new result to a ResultCallback.
 * The first setQuery stores the query, builds an RxJava pipeline and registers a content observer
 * on the URI. Each reload emits a signal through ReloadNotifier; the pipeline moves it to an io
 * thread, drops it if the context is gone, runs the query, turns the cursor into a result with the
 * subclass's buildResult, and hands that result to the callback on the main thread. Change
 * notifications on the URI trigger at most one reload every two seconds. destroy removes the
 * observer, the pending reload and the subscription.
 */
package com.ixderia.securechat.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

import biz.calnovan.Logger;

import rx.Emitter;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class ObservingCursorLoader<T> {

    Context context;
    Uri uri;
    String[] projection;
    String selection;
    String[] selectionArgs;
    String sortOrder;
    /**
     * Set by EmitterStarter when the pipeline is subscribed; it is null before the first setQuery
     * and after destroy, and reload does nothing while it is null.
     */
    ReloadNotifier notifier;
    private UriChangeObserver observer = new UriChangeObserver();
    private ResultCallback resultCallback;
    private Subscription subscription;

    public ObservingCursorLoader(Context context, ResultCallback cb) {
        this.context = context;
        this.resultCallback = cb;
    }

    private void init() {
        // BackpressureMode.LATEST keeps only the newest pending signal, so a burst of reloads
        // during a slow query collapses into one more query.
        subscription = Observable.create(EmitterStarter.create(this), Emitter.BackpressureMode.LATEST)
                .observeOn(Schedulers.io())
                .filter(ContextAvailableFilter.create(this))
                .map(CursorQueryFunc.create(this))
                .flatMap(CursorToObservable.create(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ResultDispatcher.create(this.resultCallback), ErrorLogger.getInstance());
        // Subscribing has already run EmitterStarter, so notifier exists before the first change
        // arrives. Passing true also reports changes under descendant URIs.
        context.getContentResolver().registerContentObserver(uri, true, observer);
    }

    public void setQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
        // The first call builds the pipeline. Later calls keep it, move the observer to the new
        // URI and reload, because the query fields are read at query time.
        if (subscription == null) {
            init();
        } else {
            context.getContentResolver().unregisterContentObserver(observer);
            context.getContentResolver().registerContentObserver(uri, true, observer);
            reload();
        }
    }

    public void destroy() {
        context.getContentResolver().unregisterContentObserver(observer);
        observer.cancelPendingReload();
        // Requires an earlier setQuery, because subscription stays null until the pipeline is
        // built.
        subscription.unsubscribe();
        observer = null;
        subscription = null;
        notifier = null;
    }

    /**
     * Called on the io scheduler for each queried cursor, which is null when the resolver query
     * fails. The returned value is handed to ResultCallback.onResult on the main thread.
     */
    abstract T buildResult(Cursor cursor);

    public void reload() {
        Logger.log("reload");
        if (notifier != null) {
            notifier.notifyReload();
        }
    }

    public interface ResultCallback<T> {
        void onResult(T t);
    }

    /**
     * Notifies the query Observable from an external thread with RxJava 1.0
     */
    class ReloadNotifier {

        private Emitter<Integer> emitter;

        ReloadNotifier(Emitter<Integer> emitter) {
            this.emitter = emitter;
        }

        void notifyReload() {
            // Downstream steps ignore the emitted value; only the arrival of a signal matters.
            emitter.onNext(1);
        }
    }

    final class UriChangeObserver extends ContentObserver {

        private Runnable reloadTask = ObserverReloadTask.create(this);
        /**
         * Both handlers use the looper of the thread that creates the loader, so onChange and the
         * delayed reloadTask run on that thread.
         */
        private Handler handler = new Handler();
        /**
         * Time of the last reload started from a change, in elapsedRealtime milliseconds. It
         * starts at 0, so the first change reloads at once unless uptime is under two seconds.
         */
        private long lastChangeTime;

        UriChangeObserver() {
            super(new Handler());
        }

        final void reloadNow() {
            lastChangeTime = SystemClock.elapsedRealtime();
            reload();
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning true means changes this app itself notifies on the URI also cause a
            // reload.
            return true;
        }

        void cancelPendingReload() {
            handler.removeCallbacks(reloadTask);
        }

        @Override
        public void onChange(boolean selfChange) {
            Logger.log("onChange");
            final long time = SystemClock.elapsedRealtime();
            // Removing any queued task first keeps at most one delayed reload pending.
            handler.removeCallbacks(reloadTask);

            // Reload at most once every 2 seconds
            final long elapsed = time - lastChangeTime;
            // Example: the last reload at 10000 and a change at 10500 give elapsed 500, so the
            // reload is posted 1500 ms later, at 12000. A change at 12500 reloads immediately.
            if (elapsed < 2000) {
                handler.postDelayed(reloadTask, 2000 - elapsed);
            } else {
                reloadNow();
            }
        }
    }
}
