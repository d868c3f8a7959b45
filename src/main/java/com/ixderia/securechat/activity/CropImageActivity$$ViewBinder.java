/*
 * Connects CropImageActivity's views and clicks for ButterKnife. bind looks up the crop view and
 * progress view into the target's fields and attaches click listeners that call startCrop and
 * cancelCrop, and unbind clears the two view fields. Each lookup is required, so an id missing
 * from the layout fails at bind time.
 */
package com.ixderia.securechat.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.ixderia.securechat.R;

public class CropImageActivity$$ViewBinder<T extends CropImageActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.crop_view, "field 'cropView'");
        target.cropView = finder.castView(view, R.id.crop_view, "field 'cropView'");
        view = finder.findRequiredView(source, R.id.include_progress, "field 'progressView'");
        target.progressView = view;
        view = finder.findRequiredView(source, R.id.fab_crop, "method 'startCrop'");
        // The debouncing listener drops clicks that come right after another one.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.startCrop();
            }
        });
        view = finder.findRequiredView(source, R.id.fab_skip, "method 'cancelCrop'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.cancelCrop();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.cropView = null;
        target.progressView = null;
    }
}
