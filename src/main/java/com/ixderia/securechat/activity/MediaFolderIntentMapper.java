/*
 * Shared stateless java8 Function that casts its input to an Intent and returns
 * MediaFolderActivity.fromIntent for it; any other input type throws ClassCastException.
 */
package com.ixderia.securechat.activity;

import android.content.Intent;

import java8.util.function.Function;

final class MediaFolderIntentMapper implements Function
{
    private final static MediaFolderIntentMapper INSTANCE = new MediaFolderIntentMapper();

    private MediaFolderIntentMapper () { }

    public static Function instance ()
    {
        return INSTANCE;
    }

    @Override
    public Object apply (Object t)
    {
        return MediaFolderActivity.fromIntent((Intent)t);
    }
}
