/*
 * Loads account credentials through the content resolver on a background thread and keeps the last
 * result, so a restarted loader hands it back at once. loadInBackground calls queryAccount, and
 * the framework passes the returned value to deliverResult. deliverResult stores it through
 * setResult and forwards it only while the loader is started. onReset cancels any running load and
 * drops the cached value, so the next start queries again.
 */
package com.ixderia.securechat.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixderia.securechat.account2.AccountCredentials;
import com.ixderia.securechat.account2.PolicyProviderReader;

import java8.util.Optional;

public class ContentResolverLoader extends AsyncTaskLoader {
    private AccountCredentials cachedInfo;

    public ContentResolverLoader(Context paramContext) {
        super(paramContext);
    }

    public void setResult(AccountCredentials info) {
        this.cachedInfo = info;
        if (isStarted()) {
            super.deliverResult(info);
        }
    }

    @Override
    public void deliverResult(Object info) {
        setResult((AccountCredentials) info);
    }

    public AccountCredentials queryAccount() {
        ContentResolver resolver = getContext().getContentResolver();
        // Java evaluates the orElse argument before the call, so readCredentials runs every time;
        // its value is used only when readAccount returns null.
        return (AccountCredentials) Optional.ofNullable(PolicyProviderReader.readAccount(resolver)).orElse(PolicyProviderReader.readCredentials(resolver));
    }

    @Override
    public Object loadInBackground() {
        return queryAccount();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        this.cachedInfo = null;
    }

    @Override
    protected void onStartLoading() {
        if (this.cachedInfo != null) {
            setResult(this.cachedInfo);
        }
        // A cached value is delivered first. A fresh load still runs if a content change was
        // flagged while the loader was stopped, and a load always starts when nothing is cached.
        if (takeContentChanged() || this.cachedInfo == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
