/*
 * Loads a web page into a WebView under a title text view; the URL and title come from the
 * fragment arguments. The view is inflated in onCreateView and loaded in onActivityCreated, once
 * getView is available. Both WebViewClient callbacks route failures to onError. onResume reports
 * the title to the host activity through RssCallback.
 */
package com.ixderia.securechat.fragment;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.rss.RssCallback;

import biz.calnovan.Logger;

/**
 * Shows the page at the URL argument under its title. On a main page load error it toasts and leaves
 * through the back stack.
 */
public class KbWebViewFragment extends Fragment {

    /**
     * Both overloads are kept. Older platforms call the int-code form, and API 23 and later call
     * the request-based form. Both end in onError for the main page.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        // This form carries no frame information, so it forwards every error it receives.
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String url) {
            Logger.debug("errorCode: %d\t description%s\t URL: %s", errorCode, description, url);
            KbWebViewFragment.this.onError(errorCode);
        }

        @TargetApi(23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError rerror) {
            Logger.debug("errorCode: %d\t description%s\t URL: %s", rerror.getErrorCode(), rerror.getDescription(), request.getUrl());
            // Failures of subresources such as images or scripts are only logged. Only a
            // main-frame failure leaves the page.
            if (request.isForMainFrame()) {
                KbWebViewFragment.this.onError(rerror.getErrorCode());
            }
        }
    };

    /**
     * Needs getView, so it must run after onCreateView. It reads the same keys that newInstance
     * wrote.
     */
    private void setupWebView() {
        String url = getArguments().getString(BUNDLE_URL);
        String title = getArguments().getString(BUNDLE_TITLE);
        Logger.debug("Title: %s\t URL: %s", title, url);
        ((TextView) getView().findViewById(R.id.title)).setText(title);
        WebView webView = (WebView) getView().findViewById(R.id.help_view);
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(url);
    }

    /**
     * Keys are prefixed with the class name so they cannot clash with other keys in the same
     * arguments bundle.
     */
    private static final String BUNDLE_CONTENT = "KbWebViewFragment.BUNDLE_CONTENT";
    private static final String BUNDLE_TITLE = "KbWebViewFragment.BUNDLE_TITLE";
    private static final String BUNDLE_URL = "KbWebViewFragment.BUNDLE_URL";

    public static Fragment newInstance(String title, String body, String url) {
        Fragment fragment = new KbWebViewFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_CONTENT, body);
        args.putString(BUNDLE_TITLE, title);
        args.putString(BUNDLE_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Every exception is swallowed. That includes the IllegalStateException that popBackStack
     * throws once state has been saved, and a null fragment manager after detach, so a late
     * WebView callback cannot crash the app.
     */
    private void onError(int errorCode) {
        SecureChat.getInstance().showToastRes(R.string.toast_cant_load_kb);
        try {
            getFragmentManager().popBackStack();
        } catch (Exception ex) {
            // ignore this
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // setupWebView runs before super, relying on the view from onCreateView already being
        // attached to the fragment.
        setupWebView();
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kb_webview, container, false);
        return view;
    }

    @Override
    public void onResume() {
        // The title is set on every resume, so it is restored whenever this fragment returns to
        // the front.
        super.onResume();
        ((RssCallback) getActivity()).setTitle(getArguments().getString(BUNDLE_TITLE));
    }

}
