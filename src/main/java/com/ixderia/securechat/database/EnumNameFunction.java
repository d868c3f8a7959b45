/*
 * Stateless singleton Function mapping a MessageType to its constant name via name(); any other
 * argument type throws ClassCastException, and null throws NullPointerException.
 */
package com.ixderia.securechat.database;

import com.ixderia.securechat.message.MessageType;

import java8.util.function.Function;

final class EnumNameFunction implements Function {
    private static final EnumNameFunction INSTANCE;

    static {
        INSTANCE = new EnumNameFunction();
    }

    private EnumNameFunction() {
    }

    public static Function getInstance() {
        return EnumNameFunction.INSTANCE;
    }

    @Override
    public Object apply(final Object type) {
        return ((MessageType)type).name();
    }
}
