/*
 * Shared stateless java8 Function mapping an Intent to its extras Bundle; Intent.getExtras returns
 * null when the intent carries no extras, so callers may receive null.
 */
package com.ixderia.securechat.activity;

import android.content.Intent;

import java8.util.function.Function;

final class IntentExtrasMapper implements Function
{
    private final static IntentExtrasMapper INSTANCE = new IntentExtrasMapper();

    private IntentExtrasMapper () { }

    public static Function instance ()
    {
        return INSTANCE;
    }

    @Override
    public Object apply (Object t)
    {
        return ((Intent)t).getExtras();
    }
}
