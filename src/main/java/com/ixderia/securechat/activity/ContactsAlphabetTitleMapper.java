/*
 * Shared stateless java8 Function that casts its input to a Bundle and returns
 * ContactsAlphabetActivity.extractTitle applied to it.
 */
package com.ixderia.securechat.activity;

import android.os.Bundle;

import java8.util.function.Function;

final class ContactsAlphabetTitleMapper implements Function
{
    private final static ContactsAlphabetTitleMapper INSTANCE = new ContactsAlphabetTitleMapper();

    private ContactsAlphabetTitleMapper () { }

    public static Function instance ()
    {
        return INSTANCE;
    }

    @Override
    public Object apply (Object t)
    {
        return ContactsAlphabetActivity.extractTitle((Bundle)t);
    }
}
