/*
 * Adapts BackupExtendedService.readResult to a java8.util Function. The key passed to of is fixed,
 * and each applied value is cast to Bundle and read under that key.
 */
package com.ixderia.securechat.service;

import android.os.Bundle;

import java8.util.function.Function;

final class BackupResultFunction implements Function {
    private final String key;

    private BackupResultFunction(String key) {
        this.key = key;
    }

    public static Function of(String backupResultKey) {
        return new BackupResultFunction(backupResultKey);
    }

    @Override
    public Object apply(Object o) {
        return BackupExtendedService.readResult(key, (Bundle) o);
    }
}
