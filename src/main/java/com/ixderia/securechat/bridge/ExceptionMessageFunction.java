/*
 * Adapts Exception.getMessage to a java8.util Function, so getLoginErrorRes can map an Optional
 * exception to its message through one shared instance.
 */
package com.ixderia.securechat.bridge;

import java8.util.function.Function;

final class ExceptionMessageFunction implements Function {
    private static final ExceptionMessageFunction INSTANCE = new ExceptionMessageFunction();

    private ExceptionMessageFunction() {
    }

    public static Function get() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object input) {
        return ((Exception) input).getMessage();
    }

}
