/*
 * MediaPlayer completion listener that forwards the finished player, together with the captured
 * VideoPlayerFragment$2 owner, to VideoPlayerFragment$2.lambda$onAttachFragment$1.
 */
package com.ixderia.securechat.fragment;

import android.media.MediaPlayer;

final class VideoPlayerCompletionListener implements MediaPlayer.OnCompletionListener {
  private final VideoPlayerFragment$2 owner;
  
  private VideoPlayerCompletionListener(VideoPlayerFragment$2 owner)
  {
    this.owner = owner;
  }
  
  public static MediaPlayer.OnCompletionListener create(VideoPlayerFragment$2 owner)
  {
    return new VideoPlayerCompletionListener(owner);
  }
  
  @Override
  public void onCompletion(MediaPlayer player)
  {
    VideoPlayerFragment$2.lambda$onAttachFragment$1(this.owner, player);
  }
}
