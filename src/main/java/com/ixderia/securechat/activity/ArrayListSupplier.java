/*
 * Shared stateless RxJava zero-argument factory that returns a brand-new empty raw ArrayList each
 * time it is called, so every consumer receives its own list.
 */
package com.ixderia.securechat.activity;

import java.util.ArrayList;

import rx.functions.Func0;

final class ArrayListSupplier implements Func0
{
    private final static ArrayListSupplier INSTANCE = new ArrayListSupplier();

    private ArrayListSupplier () { }

    public static Func0 instance ()
    {
        return INSTANCE;
    }

    /**
     * A new list per call keeps separate collections from sharing one list and mixing their
     * elements.
     */
    @Override
    public Object call ()
    {
        return new ArrayList();
    }
}
