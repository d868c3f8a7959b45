/*
 * Shared stateless two-argument RxJava action that appends a Uri to an ArrayList, matching the
 * accumulator shape that pairs with a list factory such as ArrayListSupplier.
 */
package com.ixderia.securechat.activity;

import android.net.Uri;

import java.util.ArrayList;

import rx.functions.Action2;

final class UriListAccumulator implements Action2
{
    private final static UriListAccumulator INSTANCE = new UriListAccumulator();

    private UriListAccumulator () { }

    public static Action2 instance ()
    {
        return INSTANCE;
    }

    /**
     * The list is changed in place and nothing is returned; the second argument is cast to Uri, so
     * a value of another type throws ClassCastException before anything is added.
     */
    @Override
    public void call (Object o, Object o2)
    {
        ((ArrayList)o).add((Uri)o2);
    }
}
