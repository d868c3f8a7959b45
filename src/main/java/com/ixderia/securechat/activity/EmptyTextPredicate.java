/*
 * Shared stateless java8 Function returning a boxed Boolean that TextUtils.isEmpty makes true for
 * a null or zero-length CharSequence; a whitespace-only input such as " " has length one and gives
 * false.
 */
package com.ixderia.securechat.activity;

import android.text.TextUtils;

import java8.util.function.Function;

final class EmptyTextPredicate implements Function
{
    private final static EmptyTextPredicate INSTANCE = new EmptyTextPredicate();

    private EmptyTextPredicate () { }

    public static Function instance ()
    {
        return INSTANCE;
    }

    @Override
    public Object apply (Object t)
    {
        return TextUtils.isEmpty((CharSequence)t);
    }
}
