/*
 * Shared stateless Function that returns the SearchView's current query. A non-SearchView input
 * throws ClassCastException, and a null input throws NullPointerException.
 */
package com.ixderia.securechat.fragment;

import android.support.v7.widget.SearchView;

import java8.util.function.Function;

final class SearchQueryFunctionAlt implements Function {
  private static final SearchQueryFunctionAlt instance = new SearchQueryFunctionAlt();

  private SearchQueryFunctionAlt() {
  }

  public static Function instance() {
    return instance;
  }

  @Override
  public Object apply(Object o) {
    return ((SearchView) o).getQuery();
  }
}
