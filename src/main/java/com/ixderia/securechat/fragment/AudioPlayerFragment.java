/*
 * Plays an audio attachment in a title-less dialog that reuses the video player layout.
 * newInstance stores a file path and message in the arguments, which onCreate reads back.
 * initViews then creates and starts the player and begins a progress loop that the seeking flag
 * pauses and stops. onStop disposes: it stops playback, deletes a temporary copy and saves the
 * message as read. onDestroyView releases the player.
 */
package com.ixderia.securechat.fragment;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import biz.calnovan.DateUtil;
import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.message.Message2;
import biz.calnovan.Logger;

import java.io.File;

public class AudioPlayerFragment extends DialogFragment {

  MediaPlayer mediaPlayer;
  ImageButton playPauseButton;
  private File mFile;
  private Uri mUri;
  Message2 message;
  private SeekBar seekBar;
  private TextView currentTimeView, totalTimeView;
  private boolean seeking;

  /**
   * The loop reads the position in milliseconds, updates the label and seek bar, and reposts
   * itself every 200 ms. Once seeking is true it simply does not reschedule. An
   * IllegalStateException from the player is logged and also ends the loop.
   */
  private Runnable progressUpdater = new Runnable() {
    @Override
    public void run() {
      try {
        if (!seeking) {
          int curr = mediaPlayer.getCurrentPosition();
          currentTimeView.setText(DateUtil.formatElapsed(curr));
          seekBar.setProgress(curr);
          getView().postDelayed(progressUpdater, 200);
        }
      } catch (IllegalStateException ise) {
        Logger.logException(ise);
      }
    }
  };

  /**
   * The file is deleted only when its path differs from the attachment's own path, so the stored
   * attachment survives and only a separate copy is removed.
   */
  private void dispose() {

    if (mediaPlayer != null)
      mediaPlayer.stop();

    if (mFile != null && message != null && !message.getAttachment().getPath().equals(mFile.getAbsolutePath()))
      mFile.delete();

    if (message != null) {
      message.getAttachment().setPlaying(false);
      message.setRead(true);
      SecureChat.getInstance();
      SecureChat.getModel().updateMessage(message);
    }
  }

  /**
   * These argument keys must match the ones read in loadArguments.
   */
  public static AudioPlayerFragment newInstance(String tempPath, Message2 message2) {

    Bundle args = new Bundle();
    args.putString("VideoPlayerFragment.BUNDLE_PATH", tempPath);
    args.putSerializable("VideoPlayerFragment.BUNDLE_MESSAGE", message2);
    AudioPlayerFragment fragment = new AudioPlayerFragment();
    fragment.setArguments(args);
    return fragment;
  }

  public void loadArguments() {

    try {
      // A missing path makes new File(null) throw NullPointerException, which leads to disposal
      // and a back press.
      mFile = new File(getArguments().getString("VideoPlayerFragment.BUNDLE_PATH"));
      message = (Message2) getArguments().getSerializable("VideoPlayerFragment.BUNDLE_MESSAGE");
      mUri = Uri.fromFile(mFile);
    } catch (NullPointerException e) {
      Logger.logException(e);
      dispose();
      getActivity().onBackPressed();
    }

  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    loadArguments();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

    // Window features must be requested before the dialog's content is set, which happens after
    // this method returns.
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    getDialog().setCanceledOnTouchOutside(false);
    View view = inflater.inflate(R.layout.activity_video_player, container, false);
    initViews(view);
    return view;
  }

  @Override
  public void onDestroyView() {
    // Setting seeking first stops the progress loop from rescheduling onto a released player.
    seeking = true;
    if (mediaPlayer != null) {
      mediaPlayer.release();
      mediaPlayer = null;
    }
    super.onDestroyView();
  }

  @Override
  public void onStop() {
    dispose();
    super.onStop();
  }

  public void initViews(View view) {

    // The surface is hidden because only audio is played.
    view.findViewById(R.id.video_surface).setVisibility(View.GONE);
    currentTimeView = (TextView) view.findViewById(R.id.video_time);
    totalTimeView = (TextView) view.findViewById(R.id.video_time_total);
    playPauseButton = (ImageButton) view.findViewById(R.id.video_play_pause);
    playPauseButton.setOnClickListener(v -> {
      // Playback cannot be toggled for "for your eyes only" messages
      if (message == null || !message.isForYourEyesOnly()) {
        if (mediaPlayer.isPlaying()) {
          if (message != null)
            message.getAttachment().setPlaying(false);
          mediaPlayer.pause();
          playPauseButton.setImageResource(R.drawable.selector_ptt_play_button);
        } else {
          if (message != null)
            message.getAttachment().setPlaying(true);
          mediaPlayer.start();
          playPauseButton.setImageResource(R.drawable.selector_ptt_pause_button);
        }
      }
    });
    seekBar = (SeekBar) view.findViewById(R.id.video_progress);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      seekBar.setSplitTrack(false);

    if (message != null && message.isForYourEyesOnly()) {
      seekBar.setEnabled(false); //No Seeking for Sneaky Thiefs
    }

    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This fires for both user drags and the loop's setProgress calls, so the label follows
        // either.
        currentTimeView.setText(DateUtil.formatElapsed(progress));
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        // Dragging halts the loop so it does not fight the user's thumb position.
        seeking = true;
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        seeking = false;
        // The seek bar's max is the duration in milliseconds, so progress maps directly to a seek
        // position; then the loop restarts.
        mediaPlayer.seekTo(seekBar.getProgress());
        currentTimeView.post(progressUpdater);
      }
    });

    seeking = false;
    // MediaPlayer.create returns an already prepared player, or null if the URI cannot be opened.
    mediaPlayer = MediaPlayer.create(getContext(), mUri);
    if (mediaPlayer == null)
      getActivity().finish();

    try {

      // On completion only the icon resets to play; the loop keeps polling the stopped position.
      mediaPlayer.setOnCompletionListener(mp -> playPauseButton.setImageResource(R.drawable.selector_ptt_play_button));

      mediaPlayer.start();
      currentTimeView.post(progressUpdater);
      // For a duration of 90000 ms, the max is 90000, and a position of 45000 puts the thumb at
      // the midpoint.
      int totalTime = mediaPlayer.getDuration();
      totalTimeView.setText(DateUtil.formatElapsed(totalTime));
      seekBar.setMax(totalTime);
    } catch (Exception e) {
      Logger.logException(e);
      getActivity().finish();
    }

  }

}
