/*
 * Stateless java8.util Function that casts its argument to Bundle and returns
 * SettingsHostActivity.mapBundle applied to it. The single static instance is shared by every
 * caller.
 */
package com.ixderia.securechat.activity;

import android.os.Bundle;

import java8.util.function.Function;

final class SettingsBundleMapper implements Function {
    private static final SettingsBundleMapper INSTANCE = new SettingsBundleMapper();

    private SettingsBundleMapper() {
    }

    public static Function lambdaFactory$() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object bundle) {
        return SettingsHostActivity.mapBundle((Bundle) bundle);
    }
}
