/*
 * Binds an RssAdapter.ViewHolder's title and description fields to the row's text views by id, and
 * sets them back to null on unbind.
 */
package com.ixderia.securechat.rss;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixderia.securechat.R;

public class RssAdapter$ViewHolder$$ViewBinder<T extends RssAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    public RssAdapter$ViewHolder$$ViewBinder() {
    }

    @Override
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView throws if the id is absent from source, so a row layout missing either
        // text view fails here.
        target.title = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.textview_rss_title, "field \'title\'"), R.id.textview_rss_title, "field \'title\'");
        target.description = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.textview_rss_description, "field \'description\'"), R.id.textview_rss_description, "field \'description\'");
    }

    @Override
    public void unbind(T target) {
        target.title = null;
        target.description = null;
    }
}
