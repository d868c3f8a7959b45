/*
 * An Action1 that casts each emitted item to Integer and appends it to the caller's list; an item
 * of any other type throws ClassCastException.
 */
package com.ixderia.securechat.muc.mvp;

import java.util.List;

import rx.functions.Action1;

final class IntegerCollector implements Action1 {

    final private List items;

    private IntegerCollector(List items) {
        this.items = items;
    }

    public static Action1 create(List list) {
        return new IntegerCollector(list);
    }

    @Override
    public void call(Object thing) {

        items.add((Integer) thing);
    }
}
