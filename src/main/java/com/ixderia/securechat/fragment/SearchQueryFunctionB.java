/*
 * Shared stateless Function that reads getQuery from the given SearchView. The returned
 * CharSequence reflects the query at the moment apply is called.
 */
package com.ixderia.securechat.fragment;

import android.support.v7.widget.SearchView;

import java8.util.function.Function;

final class SearchQueryFunctionB implements Function {
  private static final SearchQueryFunctionB instance = new SearchQueryFunctionB();

  private SearchQueryFunctionB() {
  }

  public static Function instance() {
    return instance;
  }

  @Override
  public Object apply(Object o) {
    return ((SearchView) o).getQuery();
  }
}
