/*
 * Binds CustomCameraFragment's capture controls from the root its onCreateView inflates: the
 * picture, record and stop buttons as plain Views, and the timer and progress bar cast to TextView
 * and ProgressBar. findRequiredView throws when an id is absent, so that layout must contain all
 * five.
 */
package com.ixderia.securechat.camera;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixderia.securechat.R;

public class CustomCameraFragment$$ViewBinder<T extends CustomCameraFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_camera_take_picture, "field 'buttonTakePicture'");
    target.buttonTakePicture = view;
    view = finder.findRequiredView(source, R.id.view_camera_record, "field 'buttonRecord'");
    target.buttonRecord = view;
    view = finder.findRequiredView(source, R.id.view_camera_stop, "field 'buttonStopRecord'");
    target.buttonStopRecord = view;
    view = finder.findRequiredView(source, R.id.textview_camera_timer, "field 'textviewTimer'");
    target.textviewTimer = (TextView) finder.castView(view, R.id.textview_camera_timer, "field 'textviewTimer'");
    view = finder.findRequiredView(source, R.id.video_progress, "field 'videoProgress'");
    target.videoProgress = (ProgressBar) finder.castView(view, R.id.video_progress, "field 'videoProgress'");
  }

  /**
   * Nulls the same five fields, so the fragment's view references are unusable until the next
   * bind.
   */
  @Override public void unbind(T target) {
    target.buttonTakePicture = null;
    target.buttonRecord = null;
    target.buttonStopRecord = null;
    target.textviewTimer = null;
    target.videoProgress = null;
  }
}
