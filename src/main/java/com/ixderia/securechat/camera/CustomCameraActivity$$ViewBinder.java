/*
 * Connects CustomCameraActivity's views to its fields and click handlers. bind looks up each
 * required view in the source, casts the snapshot view to ImageView, and attaches debounced
 * listeners that call accept, cancel and playPause. unbind clears the four view fields.
 */
package com.ixderia.securechat.camera;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixderia.securechat.R;

public class CustomCameraActivity$$ViewBinder<T extends CustomCameraActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // ButterKnife's findRequiredView throws when the id is not found, so the layout must contain
    // every id bound here; the quoted description only appears in that error.
    view = finder.findRequiredView(source, R.id.view_camera_switch, "field 'viewSwitchCamera'");
    target.viewSwitchCamera = view;
    view = finder.findRequiredView(source, R.id.imageview_camera_snapshot, "field 'imageviewSnaphot'");
    target.imageviewSnaphot = (ImageView) finder.castView(view, R.id.imageview_camera_snapshot, "field 'imageviewSnaphot'");
    view = finder.findRequiredView(source, R.id.layout_camera_done, "field 'layoutDone'");
    target.layoutDone = view;
    view = finder.findRequiredView(source, R.id.container, "field 'layout\u0421ontainer'");
    target.layoutContainer = view;
    view = finder.findRequiredView(source, R.id.view_camera_ok, "method 'accept'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.accept();
        }
      });
    view = finder.findRequiredView(source, R.id.view_camera_cancel, "method 'cancel'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.cancel();
        }
      });
    view = finder.findRequiredView(source, R.id.view_camera_play, "method 'playPause'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.playPause();
        }
      });
  }

  /**
   * Only the fields are cleared; the click listeners attached in bind remain on their views.
   */
  @Override public void unbind(T target) {
    target.viewSwitchCamera = null;
    target.imageviewSnaphot = null;
    target.layoutDone = null;
    target.layoutContainer = null;
  }
}
