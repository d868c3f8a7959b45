/*
 * Shared stateless java8 Function that reads the current query from a support-library SearchView
 * and returns it as the CharSequence getQuery gives, without converting it to String.
 */
package com.ixderia.securechat.activity;

import android.support.v7.widget.SearchView;

import java8.util.function.Function;

final class SearchQueryMapper implements Function
{
    private final static SearchQueryMapper INSTANCE = new SearchQueryMapper();

    private SearchQueryMapper () { }

    public static Function instance ()
    {
        return INSTANCE;
    }

    @Override
    public Object apply (Object t)
    {
        return ((SearchView)t).getQuery();
    }
}
