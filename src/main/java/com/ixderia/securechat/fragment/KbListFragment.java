/*
 * Lists the items of an RSS feed whose URL comes from the fragment arguments, and passes a tapped
 * item's title, link and content to the host activity through RssCallback. onActivityCreated
 * builds the list view. On the first build it fetches the feed on an io thread under a blocking
 * progress dialog, with a six second timeout. The result is kept in items, so a later build on the
 * same instance reuses it instead of fetching again. A failed, timed-out, offline or empty load
 * shows a toast and finishes the host activity. The search view filters the adapter as the query
 * text changes.
 */
package com.ixderia.securechat.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.dialog.ProgressDialog;
import com.ixderia.securechat.rss.RssAdapter;
import com.ixderia.securechat.rss.RssCallback;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import biz.calnovan.NetworkUtils;
import biz.calnovan.RxSubscriptions;
import nl.matshofman.saxrssreader.RssItem;
import nl.matshofman.saxrssreader.RssReader;

import org.xml.sax.SAXException;

import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class KbListFragment extends ListFragment {

    /**
     * Last non-empty feed that loaded; null until then. setupListView checks it to choose between
     * fetching and reusing.
     */
    private List<RssItem> items;

    /**
     * Pending fetch. It is unsubscribed before a new fetch starts and in onDestroy, so a result
     * that arrives later is not delivered.
     */
    private Subscription subscription;
    private ProgressDialog progressDialog;
    private String rssUrl;
    private RssAdapter adapter;

    public KbListFragment() {
    }


    /**
     * The adapter starts empty. The empty view is added to the list's parent because setEmptyView
     * only toggles the visibility of a view that is already in the hierarchy.
     */
    private void setupListView() {
        rssUrl = getArguments().getString("BUNDLE_RSS_URL");
        adapter = new RssAdapter(getActivity(), null);
        setListAdapter(adapter);

        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.view_empty_list, null);
        ViewGroup parent = ((ViewGroup) getListView().getParent());
        parent.addView(emptyView);
        getListView().setEmptyView(emptyView);

        getListView().setDivider(null);
        getListView().setOnItemClickListener((adapterView, view, position, id) -> {
            RssItem item = (RssItem) adapterView.getItemAtPosition(position);
            // Null items are skipped. The host activity must implement RssCallback, or the cast
            // throws ClassCastException.
            if (item != null) {
                ((RssCallback) getActivity()).addEntry(item.getTitle(), item.getLink(), item.getContent());
            }
        });

        // A fresh fetch runs only while nothing has loaded yet.
        if (items == null) {
            loadRssItems();
        } else {
            adapter.setItems(items);
        }

    }

    /**
     * Not cancelable, so the user cannot dismiss it while the fetch runs. onItemsLoaded dismisses
     * it through hideProgressDialog.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog();
        progressDialog.setCancelable(false);
        progressDialog.showProgress(this.getChildFragmentManager(), R.string.empty_string);
    }

    /**
     * Guarded because the dialog exists only once showProgressDialog has run.
     */
    private void hideProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Stores the URL under the same literal key that setupListView reads, so the two strings must
     * stay identical.
     */
    public static Fragment newInstance(String url) {
        Fragment fragment = new KbListFragment();
        Bundle args = new Bundle();
        args.putString("BUNDLE_RSS_URL", url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The fetch runs on the io scheduler and the result comes back on the main thread, where the
     * adapter and dialog may be touched. A fetch that takes longer than 6 seconds errors, and it
     * ends as null like any other failure.
     */
    private void loadRssItems() {
        showProgressDialog();
        RxSubscriptions.unsubscribeAll(subscription);
        subscription = Single.fromCallable(this::fetchRssItems)
                .timeout(6L, java.util.concurrent.TimeUnit.SECONDS)
                // a failed load yields null, which onItemsLoaded reports as an error
                .onErrorReturn(throwable -> null)
                .doOnError(this::onLoadError)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onItemsLoaded, this::onLoadError);
    }

    /**
     * Runs on an io thread. When NetworkUtils reports offline it returns null without any request.
     * Otherwise it parses the feed at rssUrl, and a bad URL, an IO error or a parse error is
     * thrown into the Rx chain.
     */
    final List<RssItem> fetchRssItems() throws IOException, SAXException {
        return NetworkUtils.isOnline(getActivity())
                ? RssReader.read(new URL(rssUrl)).getRssItems()
                : null;
    }

    /**
     * Closes the whole host activity, not just this fragment. The throwable is not read, so
     * callers may pass null. The activity check covers a call made after detach.
     */
    final void onLoadError(Throwable t) {
        SecureChat.getInstance().showToastRes(R.string.toast_cant_load_kb);
        if (getActivity() != null) getActivity().finish();
    }

    /**
     * An empty feed counts as a failure too: zero items closes the screen instead of showing the
     * empty view.
     */
    final void onItemsLoaded(List<RssItem> items) {
        hideProgressDialog();
        if ((items == null) || items.isEmpty()) {
            this.onLoadError(null);
        } else {
            this.items = items;
            adapter.setItems(this.items);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs here because getListView and getActivity are both available by this point.
        setupListView();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);

        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Each text change refilters the adapter, and returning true marks the change as
                // handled. Submit returns false, so the SearchView's default submit behaviour
                // still applies.
                adapter.getFilter().filter(s);
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        RxSubscriptions.unsubscribeAll(subscription);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needed for this fragment to receive menu callbacks. The search item appears once it is
        // set, and the title is reset through the host on every resume.
        setHasOptionsMenu(true);
        ((RssCallback) getActivity()).setTitle(getString(R.string.review_kb));
    }

}
