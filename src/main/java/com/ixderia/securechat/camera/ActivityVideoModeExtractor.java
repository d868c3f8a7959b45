/*
 * Reads the boolean under "video_mode" from a Bundle, giving false when the key is absent, through
 * one shared stateless Function instance that lambdaFactory$() returns.
 */
package com.ixderia.securechat.camera;

import android.os.Bundle;

import java8.util.function.Function;

final class ActivityVideoModeExtractor implements Function {

    private static final ActivityVideoModeExtractor instance = new ActivityVideoModeExtractor();

    private ActivityVideoModeExtractor() {}

    @Override
    public Object apply(Object arg0) {
        return ((Bundle) arg0).getBoolean("video_mode", false);
    }

    public static Function lambdaFactory$() {
        return instance;
    }
}
