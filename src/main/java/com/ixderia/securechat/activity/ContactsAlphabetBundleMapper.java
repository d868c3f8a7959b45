/*
 * Shared stateless java8 Function that casts its input to a Bundle and returns
 * ContactsAlphabetActivity.extractAlphabet applied to it.
 */
package com.ixderia.securechat.activity;

import android.os.Bundle;

import java8.util.function.Function;

final class ContactsAlphabetBundleMapper implements Function
{
    private final static ContactsAlphabetBundleMapper INSTANCE = new ContactsAlphabetBundleMapper();

    private ContactsAlphabetBundleMapper () { }

    public static Function instance ()
    {
        return INSTANCE;
    }

    @Override
    public Object apply (Object t)
    {
        return ContactsAlphabetActivity.extractAlphabet((Bundle)t);
    }
}
