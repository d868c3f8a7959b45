/*
 * Emits a cursor once per row to one subscriber and then completes, optionally closing the cursor
 * afterward; the same Cursor object is passed each time, positioned on the current row.
 */
package biz.calnovan;

import android.database.Cursor;

import rx.Observable;
import rx.Subscriber;

final class CursorOnSubscribe implements Observable.OnSubscribe {

    private final Cursor cursor;
    private final boolean closeCursor;

    private CursorOnSubscribe(Cursor cursor, boolean closeCursor) {
        this.cursor = cursor;
        this.closeCursor = closeCursor;
    }

    public static Observable.OnSubscribe create(Cursor cursor, boolean closeCursor){
        return new CursorOnSubscribe(cursor, closeCursor);
    }

    public void call(Object t) {

        final Subscriber<? super Cursor> subscriber = (Subscriber<? super Cursor>)t;

        if(cursor != null){

            // An empty or null cursor emits no rows but still completes; iteration continues after
            // unsubscribe and only skips onNext, so the cursor reaches its end before closing.
            if(cursor.moveToFirst()){
                do{
                    if(!subscriber.isUnsubscribed()){
                        subscriber.onNext(cursor);
                    }
                }while(cursor.moveToNext());
            }
            // Subscribers must read each row inside onNext, since the cursor moves on and may be
            // closed right after.
            if(closeCursor) {
                cursor.close();
            }
        }
        if(!subscriber.isUnsubscribed()){
            subscriber.onCompleted();
        }
    }
}
