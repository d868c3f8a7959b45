/*
 * Adapts a java8 Function so that its argument, cast to Bundle, goes to
 * BackupExtendedImportActivity.readBundle and that call's result is returned unchanged.
 */
package com.ixderia.securechat.activity;

import android.os.Bundle;

import java8.util.function.Function;

final class BackupImportBundleFunc implements Function {

    private static final BackupImportBundleFunc INSTANCE = new BackupImportBundleFunc();

    private BackupImportBundleFunc() {
    }

    public static Function instance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object p) {
        // Any argument that is not a Bundle throws ClassCastException.
        return BackupExtendedImportActivity.readBundle((Bundle) p);
    }
}
