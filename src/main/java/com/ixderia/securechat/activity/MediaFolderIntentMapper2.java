/*
 * Stateless java8.util Function that applies MediaFolderActivity.lambda$start$0 to an Intent. It
 * differs from MediaFolderIntentExtractor only in which of the two start helpers it calls.
 */
package com.ixderia.securechat.activity;

import android.content.Intent;

import java8.util.function.Function;

final class MediaFolderIntentMapper2 implements Function {
    private static final MediaFolderIntentMapper2 INSTANCE = new MediaFolderIntentMapper2();

    private MediaFolderIntentMapper2() {
    }

    public static Function lambdaFactory$() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object intent) {
        return MediaFolderActivity.lambda$start$0((Intent) intent);
    }
}
