/*
 * A shared, stateless Func2 that combines a String and an Integer into a new android.util.Pair;
 * inputs of any other type throw ClassCastException.
 */
package com.ixderia.securechat.muc.mvp;

import android.util.Pair;

import rx.functions.Func2;

final class StringIntPairFunc implements Func2 {

    final private static StringIntPairFunc INSTANCE = new StringIntPairFunc();

    private StringIntPairFunc() {
    }

    public static Func2 instance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object s, Object i) {
        return new Pair<>((String) s, (Integer) i);
    }
}
