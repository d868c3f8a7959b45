/*
 * Shared stateless Action2 that appends its second argument, cast to String, to the StringJoiner
 * passed first, changing that joiner in place.
 */
package com.ixderia.securechat.fragment;

import java8.util.StringJoiner;

import rx.functions.Action2;

final class JoinerAppendAction implements Action2 {
    private static final JoinerAppendAction instance = new JoinerAppendAction();

    private JoinerAppendAction() {

    }

    public static Action2 getInstance() {
        return instance;
    }

    @Override
    public void call(Object o, Object o2) {
        ((StringJoiner) o).add((String) o2);
    }
}
