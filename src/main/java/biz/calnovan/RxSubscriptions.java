/*
 * RxJava helpers: bulk unsubscribe, a thread-safe event subject, and an Observable that emits
 * cursor rows.
 */
package biz.calnovan;

import android.database.Cursor;

import java8.util.stream.RefStreams;

import rx.Observable;
import rx.Subscription;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class RxSubscriptions {

    public static void unsubscribeAll(Subscription... subscriptions){
        // Nulls are filtered before the active check because ActivePredicate casts each element
        // and calls isUnsubscribed on it; subscriptions already unsubscribed are skipped.
        RefStreams.of(subscriptions).filter(NonNullPredicate.getInstance()).filter(ActivePredicate.getInstance()).forEach(UnsubscribeConsumer.getInstance());
    }

    public static class EventSubject<T> {

        /**
         * SerializedSubject lets onNext be called from several threads; PublishSubject delivers
         * only events sent after a subscriber joins.
         */
        private final Subject<T, T> subject = new SerializedSubject<>(PublishSubject.create());

        public void onNext(T t) {
            subject.onNext(t);
        }

        public Observable<T> asObservable() {
            return subject;
        }
    }

    public static class CursorObservable extends Observable<Cursor>
    {
        private CursorObservable(OnSubscribe<Cursor> f) {
            super(f);
        }

        public static CursorObservable fromCursor(Cursor cursor)
        {
            // By default the cursor is closed once all rows are emitted.
            return fromCursor(cursor, true);
        }

        public static CursorObservable fromCursor(Cursor cursor, boolean closeCursor)
        {
            return new CursorObservable(CursorOnSubscribe.create(cursor, closeCursor));
        }
    }
}
