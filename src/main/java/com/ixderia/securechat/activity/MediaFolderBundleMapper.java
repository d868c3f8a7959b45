/*
 * Shared stateless java8 Function that casts its input to a Bundle and returns
 * MediaFolderActivity.fromBundle for it; a null Bundle reaches fromBundle as null.
 */
package com.ixderia.securechat.activity;

import android.os.Bundle;

import java8.util.function.Function;

final class MediaFolderBundleMapper implements Function
{
    private final static MediaFolderBundleMapper INSTANCE = new MediaFolderBundleMapper();

    private MediaFolderBundleMapper () { }

    public static Function instance ()
    {
        return INSTANCE;
    }

    @Override
    public Object apply (Object t)
    {
        return MediaFolderActivity.fromBundle((Bundle)t);
    }
}
