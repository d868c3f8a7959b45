/*
 * Shows the status of the current call: a signal quality icon, the encryption status drawn by a
 * security renderer, and a collapsible panel of codec, bandwidth, ICE and video size stats.
 * onViewCreated binds the views and starts a Timer whose task reads the call on its own thread and
 * posts the rendering to the main thread through mHandler. onResume starts a Handler loop that
 * polls call quality every 2 seconds and re-renders encryption when the media encryption mode has
 * changed. onPause stops that loop, and onDestroyView cancels the timer and drops pending posts so
 * that neither touches released views.
 */
package com.ixderia.securevoice;

import com.ixderia.securechat.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import biz.calnovan.ViewAnimator;

import com.ixderia.securevoice.fragment.BaseBugReportFragment;
import com.ixderia.securevoice.security.DefaultSecurityRenderer;
import com.ixderia.securevoice.security.SecurityRenderer;
import com.ixderia.securevoice.widget.EncryptionStatusSingleCallView;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCallStats;
import org.linphone.core.LinphoneCore;
import org.linphone.core.PayloadType;

/**
 * Fragment containing the status of an in-progress call: the signal quality, the encryption status
 * shown by the Security Renderer and, when clicked, the call stats.
 * <p>
 * <p>The call stats are refreshed periodically while the call is running.</p>
 */
public class StatusInCallFragment extends BaseBugReportFragment {
    /**
     * Stats views are bound in onViewCreated; the timer task checks most of them for null before
     * it posts any rendering.
     */
    TextView title;
    TextView codecText;
    TextView downloadBandwidthText;
    TextView uploadBandwidthText;
    TextView iceText;
    TextView videoResolutionText;

    View videoResolutionLayout;
    View callInfoLayout;
    ImageView menuImage;
    /**
     * updateTimer and statsTask together act as the "already running" guard for startStatsTimer;
     * onDestroyView clears both.
     */
    Timer updateTimer;
    EncryptionStatusSingleCallView encryptionStatusView;
    /**
     * Posts from the timer thread land here; onDestroyView removes every pending message and
     * callback from it.
     */
    Handler mHandler = new Handler();
    private String kbpsUnit;

    private SecurityRenderer securityRenderer;
    /**
     * Last media encryption mode seen in onResume; null until the first resume with a call.
     */
    private LinphoneCore.MediaEncryption mediaEncryption;

    /**
     * Kept apart from mHandler so onPause can remove just the quality runnable.
     */
    private Handler qualityHandler = new Handler();
    private Runnable qualityRunnable;
    private ImageView qualityImage;
    private TimerTask statsTask;

    @NonNull
    private String formatVideoSizes(LinphoneCallParams params) {
        String sentSize = params.getSentVideoSize().toDisplayableString();
        String receivedSize = params.getReceivedVideoSize().toDisplayableString();
        // Joins the sent and received sizes with up and down arrows, sent first.
        return "\u2191 " + sentSize + " / \u2193 " + receivedSize;
    }

    @NonNull
    private String formatUploadBandwidth(LinphoneCallStats audioStats) {
        // The float bandwidth is truncated to int, so 31.7 becomes "31" followed by the unit.
        return String.valueOf((int) audioStats.getUploadBandwidth()) + kbpsUnit;
    }

    @NonNull
    private String formatUploadBandwidths(LinphoneCallStats audioStats, LinphoneCallStats videoStats) {
        int audioUpload = (int) audioStats.getUploadBandwidth();
        int videoUpload = (int) videoStats.getUploadBandwidth();

        return String.valueOf(audioUpload) + " / " + String.valueOf(videoUpload) + kbpsUnit;
    }

    @NonNull
    private String formatCodecs(PayloadType audioCodec, PayloadType videoCodec) {
        // mime types followed by the audio sample rate in kHz
        int sampleRate = audioCodec.getRate();
        // Video mime, a slash, then the audio mime with its sample rate in kHz appended without a
        // space; integer division turns 44100 into 44, so VP8 with opus at 48000 gives "VP8 /
        // opus48".
        return videoCodec.getMime() + " / " + audioCodec.getMime() + (sampleRate / 1000);
    }

    @NonNull
    private String formatDownloadBandwidth(LinphoneCallStats audioStats) {
        return String.valueOf((int) audioStats.getDownloadBandwidth()) + kbpsUnit;
    }

    @NonNull
    private String formatDownloadBandwidths(LinphoneCallStats audioStats, LinphoneCallStats videoStats) {
        int audioDlBandwidth = (int) audioStats.getDownloadBandwidth();
        int videoDlBandwidth = (int) videoStats.getDownloadBandwidth();

        return String.valueOf(audioDlBandwidth) + " / " + String.valueOf(videoDlBandwidth) + kbpsUnit;
    }

    @NonNull
    final String formatCodec(PayloadType codec) {

        // mime type followed by the sample rate in kHz
        int sampleRate = codec.getRate();
        // For example mime PCMU at 8000 Hz gives "PCMU8".
        return codec.getMime() + (sampleRate / 1000);
    }

    private void startStatsTimer(final LinphoneCall call) {
        // start a stats timer to keep call quality updated
        if ((updateTimer == null) || (statsTask == null)) {
            updateTimer = new Timer();
            statsTask = new TimerTask() {

                @Override
                public void run() {
                    // check if we have an active call
                    if (call == null) {
                        // The call is captured once when the timer starts; null means there was no
                        // current call, so polling stops and the panel collapses.
                        updateTimer.cancel();
                        postStatusUpdate();
                        return;
                    }

                    // Check if there is a call in a creation state
                    LinphoneCall.State state = call.getState();
                    // While an outgoing call is still being set up there are no stats, so the
                    // panel is collapsed and the menu disabled, but the timer keeps running so
                    // stats show once the call progresses.
                    if (state == LinphoneCall.State.OutgoingInit || state == LinphoneCall.State.OutgoingRinging) {
                        postStatusUpdate();
                        return;
                    }

                    // if the stats views are gone, cancel the timer task and hide the call info
                    if (codecText == null || downloadBandwidthText == null || uploadBandwidthText == null || iceText == null || videoResolutionText == null || videoResolutionLayout == null) {
                        updateTimer.cancel();
                        postStatusUpdate();
                    } else {
                        // show the stats on the main thread
                        mHandler.post(() -> showCallStats(call));
                    }
                }

                // Runs on the main thread via mHandler; enabling the menu lets the user expand the
                // panel once stats exist.
                private void showCallStats(LinphoneCall currentCall) {
                    menuImage.setEnabled(true);
                    // Params are re-read on every tick, so turning video on or off mid-call
                    // switches which branch renders.
                    LinphoneCallParams params = currentCall.getCurrentParamsCopy();
                    if (params.getVideoEnabled()) {
                        LinphoneCallStats videoStats = currentCall.getVideoStats();
                        LinphoneCallStats audioStats = currentCall.getAudioStats();
                        // Both stats objects are needed; if either is null this tick leaves the
                        // previous text unchanged.
                        if (videoStats != null && audioStats != null) {
                            title.setText(R.string.media_type_video);
                            PayloadType audioCodec = params.getUsedAudioCodec();
                            PayloadType videoCodec = params.getUsedVideoCodec();
                            if (videoCodec != null && audioCodec != null) {
                                codecText.setText(formatCodecs(audioCodec, videoCodec));
                            }
                            downloadBandwidthText.setText(formatDownloadBandwidths(videoStats, audioStats));
                            uploadBandwidthText.setText(formatUploadBandwidths(videoStats, audioStats));
                            iceText.setText(videoStats.getIceState().toString());
                            videoResolutionLayout.setVisibility(View.VISIBLE);
                            videoResolutionText.setText(formatVideoSizes(params));
                        }
                    } else {
                        LinphoneCallStats audioStats = currentCall.getAudioStats();
                        if (audioStats != null) {
                            title.setText(R.string.media_type_audio);
                            PayloadType audioCodec = params.getUsedAudioCodec();
                            if (audioCodec != null) {
                                codecText.setText(formatCodec(audioCodec));
                            }
                            downloadBandwidthText.setText(formatDownloadBandwidth(audioStats));
                            uploadBandwidthText.setText(formatUploadBandwidth(audioStats));
                            iceText.setText(audioStats.getIceState().toString());
                            videoResolutionLayout.setVisibility(View.GONE);
                        }
                    }
                }
            };
            // Runs at once and then every 2000 ms at a fixed rate on the Timer's background
            // thread, which is why all view work goes through mHandler.
            updateTimer.scheduleAtFixedRate(statsTask, 0, 2000L);
        }
    }

    /**
     * Clicks on the panel or the menu icon collapse it when visible and expand it otherwise.
     */
    final void toggleCallInfo() {
        if (callInfoLayout.getVisibility() == View.VISIBLE) {
            ViewAnimator.collapse(callInfoLayout);
        } else {
            ViewAnimator.expand(callInfoLayout);
        }
    }

    private void startStatsUpdates() {
        // Without an instantiated core no timer is started and the menu stays disabled.
        if (CoreManager.isInstantiated() && CoreManager.getCore() != null) {
            LinphoneCall currentCall = CoreManager.getCore().getCurrentCall();
            startStatsTimer(currentCall);
        }
    }

    private void startQualityUpdates() {
        // The runnable captures the current call once, when it is created on resume.
        qualityImage.setVisibility(View.VISIBLE);
        qualityRunnable = new Runnable() {

            LinphoneCall call = CoreManager.getCore().getCurrentCall();


            @Override
            public void run() {
                // Clearing the field stops the loop and leaves onPause nothing to remove.
                if(call == null){
                    qualityRunnable = null;
                    return;
                }
                float quality = call.getCurrentQuality();
                // The cast truncates, so a quality below 1.0, such as 0.6, is skipped and the icon
                // keeps its previous level, though polling continues.
                if ((int) quality != 0) {
                    updateSignalQuality(quality);
                }
                // Reschedules itself every 2000 ms until the call is null or onPause removes it.
                qualityHandler.postDelayed(this, 2000);
            }

        };
        // The first reading comes 2 seconds after resume, not immediately.
        qualityHandler.postDelayed(qualityRunnable, 2000);
    }

    final void postStatusUpdate() {
        // Called from the timer thread, so the collapse and disable are posted to the main thread.
        mHandler.post(() -> {
            ViewAnimator.collapse(callInfoLayout);
            menuImage.setEnabled(false);
        });
    }

    void updateSignalQuality(float quality){
        int drawable;
        // Thresholds are checked from the top down, so 3.5 falls to the second branch and picks
        // signal_quality_3.
        if(quality >= 4.0f){
            drawable = R.drawable.signal_quality_4;
        } else if( quality >= 3.0f){
            drawable = R.drawable.signal_quality_3;
        } else if( quality >= 2.0f){
            drawable = R.drawable.signal_quality_2;
        } else if( quality >= 1.0f){
            drawable = R.drawable.signal_quality_2;
        } else {
            drawable = R.drawable.signal_quality_1;
        }
        qualityImage.setImageResource(drawable );
    }

    /**
     * update the encryption status, invoking the security renderer to check and render the status.
     *
     * @param encryptionChanged true if the media encryption changed since the last check
     */
    public void updateEncryption(LinphoneCall call, boolean encryptionChanged) {
        // A null call does nothing; the renderer is also null unless the host is InCallActivity.
        if (call != null) {
            boolean vidEnabled = call.getCurrentParamsCopy().getVideoEnabled();
            if (securityRenderer != null) {
                // The status view is handed over inside a WeakReference, so the renderer does not
                // keep it strongly reachable.
                securityRenderer.updateSecurity(call, new WeakReference<>(encryptionStatusView), vidEnabled, encryptionChanged);
            }
        }
    }

    /**
     * set the main view of the fragment to be visible or invisible
     *
     * @param surface true if the view is visible.
     */
    public void setFragmentVisible(boolean surface) {
        View v = this.getView();
        // Call only while the fragment's view exists, since getView is dereferenced directly.
        v.setVisibility((surface) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Activity currentActivity = getActivity();

        // Only an InCallActivity host registers this fragment and gets a renderer; under any other
        // host updateEncryption does nothing.
        if (currentActivity instanceof InCallActivity) {
            final InCallActivity inCallActivity = (InCallActivity) currentActivity;

            inCallActivity.setStatusFragment(this);

            securityRenderer = new DefaultSecurityRenderer(inCallActivity);

            Intent currentIntent = currentActivity.getIntent();
            boolean isIncoming = currentIntent.getBooleanExtra("isIncoming", false);

            LinphoneCall currentCall = CoreManager.getCore().getCurrentCall();
            // No current call is treated as Error, so encryption is rendered here only when the
            // intent marks the call as incoming.
            LinphoneCall.State currentState = currentCall == null ? LinphoneCall.State.Error : currentCall.getState();

            boolean isInCallEstablished = currentState != null && currentState == LinphoneCall.State.StreamsRunning;
            // An incoming call shows its encryption straight away; any other call only once its
            // streams are running.
            if (isIncoming || isInCallEstablished) {
                updateEncryption(currentCall, false);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_status_incall_material, container, false);
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops the task from touching views after they are released; nulling both
        // fields lets startStatsTimer build a new timer later.
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
            statsTask = null;
        }
        // Drops any pending stats render or collapse so it cannot run against the destroyed view.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the quality loop while paused; onResume builds a new runnable with the
        // then-current call.
        if (qualityRunnable != null) {
            qualityHandler.removeCallbacks(qualityRunnable);
            qualityRunnable = null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // we may need to refresh our view
        LinphoneCall call = CoreManager.getCore().getCurrentCall();
        if (call != null) {

            startQualityUpdates();

            // The first resume with a call records a baseline without rendering; a later resume
            // with a different mode re-renders with encryptionChanged true.
            if (mediaEncryption == null) {
                mediaEncryption = call.getCurrentParamsCopy().getMediaEncryption();
            } else {
                LinphoneCore.MediaEncryption newMediaEncryption = call.getCurrentParamsCopy().getMediaEncryption();
                if (!newMediaEncryption.equals(mediaEncryption)) {
                    mediaEncryption = newMediaEncryption;
                    updateEncryption(call, true);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loaded before the timer starts because every bandwidth formatter appends it.
        kbpsUnit = getString(R.string.bandwidth_kbps);

        encryptionStatusView = (EncryptionStatusSingleCallView) getView().findViewById(R.id.enc_status_view);
        qualityImage = (ImageView) getView().findViewById(R.id.imageview_callinfo_call_quality);
        menuImage = (ImageView) getView().findViewById(R.id.imageview_status_menu);
        callInfoLayout = getView().findViewById(R.id.layout_call_info);
        title = (TextView) getView().findViewById(R.id.call_stats_title);
        codecText = (TextView) getView().findViewById(R.id.codec);
        downloadBandwidthText = (TextView) getView().findViewById(R.id.downloadBandwith);
        uploadBandwidthText = (TextView) getView().findViewById(R.id.uploadBandwith);
        iceText = (TextView) getView().findViewById(R.id.ice);
        videoResolutionText = (TextView) getView().findViewById(R.id.video_resolution);
        videoResolutionLayout = getView().findViewById(R.id.video_resolution_layout);

        // One listener serves both the panel and the menu icon.
        View.OnClickListener clickListener = v -> toggleCallInfo();

        callInfoLayout.setOnClickListener(clickListener);
        menuImage.setOnClickListener(clickListener);
        // Stays disabled until the first stats render enables it.
        menuImage.setEnabled(false);

        // Started last, after every view is bound, because the timer's first run is immediate and
        // reads these fields.
        startStatsUpdates();
    }
}
