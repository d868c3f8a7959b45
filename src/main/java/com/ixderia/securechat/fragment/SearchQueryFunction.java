/*
 * Shared stateless Function that maps a SearchView to its current query text as a CharSequence.
 * The text is read at the moment apply runs.
 */
package com.ixderia.securechat.fragment;

import android.support.v7.widget.SearchView;

import java8.util.function.Function;

final class SearchQueryFunction implements Function {
  private static final SearchQueryFunction instance = new SearchQueryFunction();

  private SearchQueryFunction() {
  }

  public static Function instance() {
    return instance;
  }

  @Override
  public Object apply(Object o) {
    return ((SearchView) o).getQuery();
  }
}
