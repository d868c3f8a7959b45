/*
 * Shared stateless Func1 that turns a StringJoiner into its joined String by calling toString,
 * which gives the finished text once all entries have been added.
 */
package com.ixderia.securechat.fragment;

import java8.util.StringJoiner;

import rx.functions.Func1;

final class JoinerToStringFunction implements Func1 {
    private static final JoinerToStringFunction instance = new JoinerToStringFunction();

    private JoinerToStringFunction() {

    }

    public static Func1 getInstance() {
        return instance;
    }
    @Override
    public Object call(Object o) {
        return ((StringJoiner) o).toString();
    }
}
