package com.ixderia.securechat.muc.mvc;

import java.util.List;

import org.jivesoftware.smackx.muc.Affiliate;

import rx.Observable;
import rx.functions.Func1;

/**
 * Flattening function for flatMap that turns a fetched list of affiliates into an Observable
 * emitting each one in list order; an empty list completes with no items.
 */
final class ListToObservable implements Func1<List<Affiliate>, Observable<Affiliate>> {

    static private final ListToObservable instance = new ListToObservable();

    private ListToObservable() { }

    public static Func1<List<Affiliate>, Observable<Affiliate>> getInstance() {
        return instance;
    }

    @Override
    public Observable<Affiliate> call(List<Affiliate> list) {
        return Observable.from(list);
    }
}
