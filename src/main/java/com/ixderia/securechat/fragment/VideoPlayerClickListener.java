/*
 * Forwards View clicks to VideoPlayerFragment.lambda$onViewCreated$5, passing the fragment
 * captured at creation and the clicked view.
 */
package com.ixderia.securechat.fragment;

import android.view.View;

final class VideoPlayerClickListener implements View.OnClickListener {
  private final VideoPlayerFragment fragment;
  
  private VideoPlayerClickListener(VideoPlayerFragment fragment)
  {
    this.fragment = fragment;
  }
  
  /**
   * Each call returns a distinct listener bound to the given fragment.
   */
  public static View.OnClickListener create(VideoPlayerFragment fragment)
  {
    return new VideoPlayerClickListener(fragment);
  }
  
  @Override
  public void onClick(View view)
  {
    VideoPlayerFragment.lambda$onViewCreated$5(this.fragment, view);
  }
}
