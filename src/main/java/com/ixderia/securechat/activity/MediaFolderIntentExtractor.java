/*
 * Stateless java8.util Function that applies MediaFolderActivity.lambda$start$1 to an Intent and
 * returns the result. It captures nothing, so the one static instance is reused.
 */
package com.ixderia.securechat.activity;

import android.content.Intent;

import java8.util.function.Function;

final class MediaFolderIntentExtractor implements Function {
    private static final MediaFolderIntentExtractor INSTANCE = new MediaFolderIntentExtractor();

    private MediaFolderIntentExtractor() {
    }

    public static Function lambdaFactory$() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object intent) {
        return MediaFolderActivity.lambda$start$1((Intent) intent);
    }
}
