/*
 * Dialog that plays the video file of one message and then removes that message from the model.
 * newInstance puts the path and the message into the arguments, onCreate reads them back, and
 * onCreateView binds the views and registers the surface callback; the MediaPlayer is only
 * created, started and sized once the surface exists, and the message is marked viewed and deleted
 * at that point. A runnable posted on the surface view refreshes the time label and seek bar every
 * 200 ms, and the seeking flag, which the seek bar listener and onDestroyView both set, stops that
 * loop. While the fragment is resumed, a content observer on the messages URI closes the dialog
 * when isRoomMember fails for the current room and playback has stopped. onStop runs dispose and
 * then removes the fragment.
 */
package com.ixderia.securechat.fragment;

import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.message.Message2;
import com.ixderia.securechat.database.SecureChatProvider;

import biz.calnovan.DateUtil;
import biz.calnovan.Logger;

import java.io.File;

public class VideoPlayerFragment extends DialogFragment {

    /**
     * Null until surfaceCreated runs. It is released in surfaceDestroyed, by the completion
     * listener, or by the content observer.
     */
    MediaPlayer mediaPlayer;
    SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private TextView currentTimeView;
    TextView totalTimeView;
    private File mFile;
    /**
     * File Uri built from the path argument in loadArguments and handed to MediaPlayer.create.
     */
    Uri mUri;
    ImageButton playPauseButton;
    SeekBar seekBar;
    /**
     * True while the user drags the seek bar and after onDestroyView. progressRunnable stops
     * rescheduling itself while it is true, so whoever clears it must post the runnable again.
     */
    private boolean seeking;
    Message2 message;
    /**
     * Bound to the main looper, so contentObserver's onChange runs on the UI thread, where the
     * player and the views are used.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            // Creating the player with a holder prepares it and binds its output to this surface;
            // a null result means the file could not be opened or prepared, and the dialog closes.
            mediaPlayer = MediaPlayer.create(getContext(), mUri, surfaceHolder);
            if (mediaPlayer == null) {
                closeFragment();
                return;
            }
            try {
                // When playback ends, the button shows play again. If the message has left the
                // current room, the player is released and the dialog closes; otherwise the dialog
                // stays open for a replay.
                mediaPlayer.setOnCompletionListener(player -> {
                    playPauseButton.setImageResource(R.drawable.selector_ptt_play_button);
                    if (isMessageExpired()) {
                        mediaPlayer.release();
                        closeFragment();
                    }
                });
                mediaPlayer.start();
                surfaceView.post(progressRunnable);
                int duration = mediaPlayer.getDuration();
                totalTimeView.setText(DateUtil.formatElapsed(duration));
                // The seek bar range is the duration in milliseconds, so its progress values can
                // be passed straight to seekTo; for example, a 90000 ms clip gives a maximum of
                // 90000.
                seekBar.setMax(duration);
                // Sizing reads the player's video dimensions, so it can only run after the player
                // exists.
                updateVideoSize(getResources().getConfiguration());

                message.setViewed(true);
                SecureChat.getModel().deleteMessage(message);
            } catch (Exception e) {
                Logger.error(e);
                closeFragment();
                return;
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        }
    };

    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The loop is rescheduled only inside this branch, so setting seeking to true ends
                // it; onStopTrackingTouch and the play button post the runnable again.
                if (!seeking) {
                    int currentPosition = mediaPlayer.getCurrentPosition();
                    currentTimeView.setText(DateUtil.formatElapsed(currentPosition));
                    seekBar.setProgress(currentPosition);
                    surfaceView.postDelayed(progressRunnable, 200);
                }
            } catch (IllegalStateException e) {
                Logger.error(e);
            }
        }
    };
    ContentObserver contentObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            ChatService model = SecureChat.getModel();
            // Closes only when the message is no longer a member of the current room and the
            // player exists but is not playing; a video that is still playing keeps running, and
            // the completion listener repeats the check when it ends.
            if (!model.isRoomMember(model.getCurrentRoom(), message.getMessageId())) {
                if (mediaPlayer != null) {
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.release();
                        closeFragment();
                        return;
                    }
                }
            }
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
        }
    };

    /**
     * Path and message travel in the arguments Bundle, so loadArguments can read them back in
     * onCreate, including after the system recreates the fragment.
     */
    public static VideoPlayerFragment newInstance(String path, Message2 message) {
        Bundle bundle = new Bundle();
        bundle.putString("VideoPlayerFragment.BUNDLE_PATH", path);
        bundle.putSerializable("VideoPlayerFragment.BUNDLE_MESSAGE", message);
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * commitAllowingStateLoss lets the removal go through after the state has been saved, which
     * matters because onStop calls this method.
     */
    final void closeFragment() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.remove(this);
        fragmentTransaction.commitAllowingStateLoss();
    }

    final boolean isMessageExpired() {
        ChatService model = SecureChat.getModel();
        return !model.isRoomMember(model.getCurrentRoom(), message.getMessageId());
    }

    /**
     * A missing arguments bundle or path makes getArguments() or new File(null) throw
     * NullPointerException; the error is logged, and the fragment is disposed and closed.
     */
    public void loadArguments() {
        try {
            mFile = new File(getArguments().getString("VideoPlayerFragment.BUNDLE_PATH"));
            message = (Message2) getArguments().getSerializable("VideoPlayerFragment.BUNDLE_MESSAGE");
            mUri = Uri.fromFile(mFile);
        } catch (NullPointerException e) {
            Logger.error(e);
            dispose();
            closeFragment();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Refits the surface to the screen size of the new orientation before the superclass
        // handles the change.
        updateVideoSize(newConfig);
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
        // requestFeature has to run before the dialog's content is set, which is why it is called
        // here while the view is being created.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        View inflate1 = inflater.inflate(R.layout.activity_video_player, container, false);
        bindViews(inflate1);
        return inflate1;
    }

    @Override
    public void onDestroyView() {
        // Stops progressRunnable from reposting itself once the views are gone.
        seeking = true;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the observer only reacts while the dialog
        // is in the foreground.
        getActivity().getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The true flag means changes under descendant URIs of the messages URI also trigger
        // onChange.
        getActivity().getContentResolver().registerContentObserver(SecureChatProvider.messagesUri, true, contentObserver);
    }

    @Override
    public void onStop() {
        // dispose runs before the fragment is removed, so the file and the message are cleaned up
        // even when the user leaves during playback.
        dispose();
        super.onStop();
        closeFragment();
    }

    public void bindViews(View view) {
        surfaceView = (SurfaceView) view.findViewById(R.id.video_surface);
        // Places the surface above its window so the video is drawn over the dialog.
        surfaceView.setZOrderOnTop(true);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(surfaceCallback);

        currentTimeView = (TextView) view.findViewById(R.id.video_time);
        totalTimeView = (TextView) view.findViewById(R.id.video_time_total);
        playPauseButton = (ImageButton) view.findViewById(R.id.video_play_pause);
        // Toggles playback and mirrors the state in the attachment's playing flag; resuming
        // reposts progressRunnable because the loop may have stopped.
        playPauseButton.setOnClickListener(v -> {
            if (mediaPlayer.isPlaying()) {
                message.getAttachment().setPlaying(false);
                mediaPlayer.pause();
                playPauseButton.setImageResource(R.drawable.selector_ptt_play_button);
            } else {
                message.getAttachment().setPlaying(true);
                mediaPlayer.start();
                surfaceView.post(progressRunnable);
                playPauseButton.setImageResource(R.drawable.selector_ptt_pause_button);
            }
        });

        seekBar = (SeekBar) view.findViewById(R.id.video_progress);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // setSplitTrack exists only from API 21; false draws the track unbroken under the
            // thumb.
            seekBar.setSplitTrack(false);
        }

        // For-your-eyes-only messages get a disabled seek bar, so the user cannot scrub through
        // them.
        if (message != null && message.isForYourEyesOnly()) {
            seekBar.setEnabled(false);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Runs both for user drags and for setProgress calls from progressRunnable, so the
                // label follows the thumb in both cases.
                currentTimeView.setText(DateUtil.formatElapsed(i));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pauses the refresh loop so it does not move the thumb while the user is dragging
                // it.
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                // The seek happens only on release and uses the final thumb position in
                // milliseconds; the loop is restarted because it stopped while seeking was true.
                mediaPlayer.seekTo(seekBar.getProgress());
                surfaceView.post(progressRunnable);
            }
        });

        // Cleared after binding, because onDestroyView may have set it, so the loop can run for
        // the new view.
        seeking = false;
    }

    // Fits the video into the screen minus an 80dp margin, keeping its aspect ratio
    final void updateVideoSize(Configuration newConfig) {
        Display display = getDialog().getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        Point point = new Point();
        display.getSize(point);
        // 80 dp converted to pixels by multiplying by the density, then taken off both screen
        // dimensions.
        int margin = (int) ((80 * dm.density));
        int screenWidth = point.x - margin;
        int screenHeight = point.y - margin;

        // Example: a 1920x1080 video on a 1080x1920 px screen at density 3 gives a 240 px margin
        // and an 840x1680 area; the ratio is about 1.78 and 840/1680 = 0.5 is smaller, so the
        // width becomes 840 and the height 840/1.78 ≈ 472.
        float videoRatio = (float) videoWidth / videoHeight;
        // True when the video is wider in proportion than the available area, so width is the
        // limiting side; otherwise height limits.
        boolean videoProportion = screenWidth / (float) screenHeight < videoRatio;
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        if (videoProportion) {
            params.width = screenWidth;
            params.height = (int) (screenWidth / videoRatio);
        } else {
            params.height = screenHeight;
            params.width = (int) (screenHeight * videoRatio);
        }
        surfaceView.setLayoutParams(params);
    }

    // Deletes the played file unless it is the attachment's own file
    private void dispose() {
        // The attachment path is compared with the absolute path of the played file as a plain
        // string.
        if (mFile != null && message != null && !message.getAttachment().getPath().equals(mFile.getAbsolutePath()))
            mFile.delete();

        // Also reached when surfaceCreated never ran, so the message is marked viewed and deleted
        // here whether or not playback started.
        if (message != null) {
            message.getAttachment().setPlaying(false);
            message.setViewed(true);
            SecureChat.getModel().deleteMessage(message);
        }
    }
}
