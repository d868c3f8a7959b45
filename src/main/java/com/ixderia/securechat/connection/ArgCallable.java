/*
 * Wraps a string so that AsmackModel.runWithArg can run later as a Callable, for example on an
 * executor, and returns whatever that call returns.
 */
package com.ixderia.securechat.connection;

import java.util.concurrent.Callable;

final class ArgCallable implements Callable {
    private final String arg;

    private ArgCallable(final String arg) {
        this.arg = arg;
    }

    public static Callable create(final String arg) {
        return new ArgCallable(arg);
    }

    @Override
    public Object call() throws Exception {
        return AsmackModel.runWithArg(arg);
    }
}
