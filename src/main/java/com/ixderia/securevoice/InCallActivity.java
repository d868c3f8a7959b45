/*
 * Shows one call and mirrors its state on screen. onResume picks the call and registers the
 * activity as a core listener; onPause unregisters it, and the refresh on each resume catches up
 * on anything missed while hidden. Core callbacks are filtered to this call and posted to the UI
 * thread as small task objects, and the static helpers below take the activity as their first
 * argument. Shared state is the chosen call plus the clockStarted and ended flags, which make the
 * clock start and the teardown happen only once.
 */
package com.ixderia.securevoice;

import com.ixderia.securechat.R;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;
import android.widget.Toast;

import com.ixderia.securevoice.activity.BaseBugReportActivity;

import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;

/**
 * The screen of a running call: who and how long, the status fragment (quality, encryption, statistics)
 * and the controls: hang up, speaker, video and transfer. Volume keys change the call volume. The
 * screen closes shortly after its call ends.
 */
public class InCallActivity extends BaseBugReportActivity implements CoreListener.CallStateListener, CoreListener.CallFlagListener {
    /**
     * How long the closed-down screen stays visible after teardown before it finishes.
     */
    private static final long FINISH_DELAY_MS = 1000;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread.
     */
    private final Handler handler = new Handler();
    /**
     * Null until the status fragment registers itself, and every caller checks for that.
     */
    private StatusInCallFragment statusFragment;
    private ProximitySensor proximitySensor;
    private TextView nameText;
    private TextView stateText;
    private Chronometer durationView;
    /**
     * The hang-up, speaker, video and transfer buttons, all disabled together by teardown.
     */
    private View[] controls;
    private View speakerButton;
    private View videoButton;
    /**
     * Chosen in onResume. Callbacks for any other call are ignored by comparing against this
     * field.
     */
    private LinphoneCall call;
    /**
     * Keeps the chronometer base from being reset each time the streams start running again.
     */
    private boolean clockStarted;
    /**
     * Once set, teardown returns early and setEnabled changes nothing.
     */
    private boolean ended;

    /**
     * Only the direction is passed on. The activity looks up the call itself in onResume, and a
     * null call gives isIncoming false.
     */
    public static Intent createIntent(Context context, LinphoneCall call) {
        return new Intent(context, InCallActivity.class)
                .putExtra("isIncoming", call != null && call.getDirection() == CallDirection.Incoming);
    }

    public void setStatusFragment(StatusInCallFragment fragment) {
        statusFragment = fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_call);
        nameText = (TextView) findViewById(R.id.textview_call_contact_name);
        stateText = (TextView) findViewById(R.id.textview_call_state);
        durationView = (Chronometer) findViewById(R.id.chronometer_call_contact_duration);
        speakerButton = findViewById(R.id.button_call_speaker);
        videoButton = findViewById(R.id.button_call_video);
        View hangUpButton = findViewById(R.id.button_call_hang_up);
        View transferButton = findViewById(R.id.button_call_transfer);
        controls = new View[]{hangUpButton, speakerButton, videoButton, transferButton};

        // Hangs up the call held in the field. getCore throws if the voice core is already gone.
        hangUpButton.setOnClickListener(v -> CoreManager.getCore().terminateCall(call));
        speakerButton.setOnClickListener(v -> {
            LinphoneCore core = CoreManager.getCore();
            // Flips the speaker, then posts a task so the button state is read back from the core.
            core.enableSpeaker(!core.isSpeakerEnabled());
            handler.post(InCallActivityUpdateTask.create(this));
        });
        videoButton.setOnClickListener(v -> toggleVideo());
        // Yes marks a transfer as pending and opens the contacts screen; No clears the flag.
        transferButton.setOnClickListener(v -> new AlertDialog.Builder(this)
                .setMessage(R.string.transfer_call_question)
                .setPositiveButton(R.string.dialog_yes, InCallActivityDialogClickListener.create(this))
                .setNegativeButton(R.string.dialog_no, InCallActivityCancelClickListener.create(this))
                .show());

        CallUtils.toggleKeepScreenOn(this);
        proximitySensor = new ProximitySensor(this);
        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would create a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layout_status_fragment, new StatusInCallFragment())
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getCoreIfAvailable avoids the exception getCore would throw when the service has shut
        // down.
        LinphoneCore core = CoreManager.getCoreIfAvailable();
        call = core == null ? null : core.getCurrentCall();
        // When no call is current but some exist, the first one listed is shown.
        if (call == null && core != null && core.getCallsNb() > 0) {
            call = core.getCalls()[0];
        }
        // With no call to show, the screen closes without registering any listener.
        if (call == null) {
            finish();
            return;
        }
        // Registered here and removed in onPause, so events that arrive while hidden are missed.
        // The refresh below covers them.
        CoreManager.addListener(this);
        proximitySensor.acquireProximityLock();
        // Posted rather than run directly, so it runs after onResume returns.
        handler.post(InCallActivityRefreshTask.create(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        CoreManager.removeListener(this);
        proximitySensor.releaseProximityLock();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are handled first, then the back key, and then the default handling. Each
        // check returns true when it consumed the key.
        return CallUtils.changeVolume(keyCode) || CallUtils.handleBackKey(this, keyCode, event)
                || super.onKeyDown(keyCode, event);
    }

    private void toggleVideo() {
        // Works on a copy of the parameters. Turning video off sends the copy through updateCall,
        // while turning it on asks CallManager for a re-invite, and a refusal shows a toast.
        LinphoneCallParams params = call.getCurrentParamsCopy();
        if (params.getVideoEnabled()) {
            params.setVideoEnabled(false);
            CoreManager.getCore().updateCall(call, params);
        } else if (!CallManager.getInstance().reinviteWithVideo()) {
            showMessage(this, getString(R.string.video_not_available));
        }
    }

    /** Name, state, speaker and video controls from the call. */
    void refresh() {
        LinphoneAddress remote = call.getRemoteAddress();
        // The display name is used when there is one; otherwise the bare URI, for example
        // "sip:alice@host".
        nameText.setText(TextUtils.isEmpty(remote.getDisplayName()) ? remote.asStringUriOnly() : remote.getDisplayName());
        updateState(this);
        refreshUi(this);
        // The clock, encryption and video control are set up only once the call is active.
        if (CallUtils.isCallActive(call)) {
            handleCall(this, call);
        }
    }

    /** The call is over: stop the clock, lock the controls, close the screen shortly after. */
    void teardown() {
        // Both Error and a following CallEnd or CallReleased lead here, and the flag makes the
        // second request return without doing anything.
        if (ended) {
            return;
        }
        ended = true;
        durationView.stop();
        for (View control : controls) {
            // One task per control is posted, so the controls are locked on the handler's thread
            // after this returns.
            handler.post(InCallActivityViewTask.create(control));
        }
        VideoAvailabilityCache.getInstance().removeCall(call);
        // The screen finishes FINISH_DELAY_MS later, which leaves the final state on view for a
        // moment.
        handler.postDelayed(InCallActivityDelayedTask.create(this), FINISH_DELAY_MS);
    }

    @Override
    public void onCallStateChanged(LinphoneCall call, LinphoneCall.State state, String message) {
        // An identity comparison: events for any other call are dropped.
        if (call != this.call) {
            return;
        }
        // The state text is refreshed for every state of this call, before the branches below.
        runOnUiThread(InCallActivityStateTask.create(this));
        // Running streams unlock the controls and set up the call display. An update in either
        // direction locks them until the renegotiation ends.
        if (state == LinphoneCall.State.StreamsRunning) {
            runOnUiThread(InCallActivityBoolTask.create(this, true));
            runOnUiThread(InCallActivityCallTask.create(this, call));
        } else if (state == LinphoneCall.State.CallUpdating || state == LinphoneCall.State.CallUpdatedByRemote) {
            runOnUiThread(InCallActivityBoolTask.create(this, false));
        } else if (state == LinphoneCall.State.Error) {
            // The error text comes from the call's error info. showMessage drops an empty text,
            // and teardown follows.
            runOnUiThread(InCallActivityStringTask.create(this, ErrorMessages.getErrorMessage(this, call.getErrorInfo())));
            runOnUiThread(InCallActivityTeardownTask.create(this));
        } else if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.CallReleased) {
            runOnUiThread(InCallActivityTeardownTask.create(this));
        }
    }

    /** The call's media encryption changed (e.g. ZRTP is up): show it again. */
    @Override
    public void onCallFlagChanged(LinphoneCall call, boolean encrypted, String authenticationToken) {
        if (call == this.call) {
            runOnUiThread(InCallActivityCallFlagTask.create(this, call, encrypted));
        }
    }

    /**
     * Does nothing after teardown, so a late enable cannot unlock a finished call.
     */
    static void setEnabled(InCallActivity activity, boolean enabled) {
        if (!activity.ended) {
            for (View control : activity.controls) {
                control.setEnabled(enabled);
            }
        }
    }

    /** The video control works only where video is allowed here and the far side can take it. */
    static void applyCallEnabled(InCallActivity activity, boolean videoAllowed, LinphoneCall call) {
        // Enabled only when both conditions hold. Selected always follows the call's current video
        // state, so a button can be disabled and still show video as on.
        activity.videoButton.setEnabled(videoAllowed && VideoAvailabilityCache.getInstance().isVideoAvailable(call));
        activity.videoButton.setSelected(call.getCurrentParamsCopy().getVideoEnabled());
    }

    static void applyCallFlag(InCallActivity activity, LinphoneCall call, boolean encrypted) {
        if (activity.statusFragment != null) {
            activity.statusFragment.updateEncryption(call, encrypted);
        }
    }

    /** Streams run: the clock starts once, the encryption banner and video control follow the call. */
    static void handleCall(InCallActivity activity, LinphoneCall call) {
        // The base is set once and back-dated by the call's age in seconds. Example: a 42 s old
        // call gets a base 42000 ms in the past, so the clock shows 00:42.
        if (!activity.clockStarted) {
            activity.clockStarted = true;
            activity.durationView.setBase(SystemClock.elapsedRealtime() - call.getDuration() * 1000L);
            activity.durationView.start();
        }
        if (activity.statusFragment != null) {
            // Passes encrypted as false here. onCallFlagChanged later supplies the flag the core
            // reports.
            activity.statusFragment.updateEncryption(call, false);
        }
        applyCallEnabled(activity, CallUtils.isVideoAllowed(), call);
    }

    /** Transfer confirmed: the next contact called from the contact list takes this call. */
    static void onDialogClick(InCallActivity activity, DialogInterface dialog, int which) {
        // The flag is set before the contacts screen opens. Nothing opens when no activity class
        // is registered.
        SipManager.getInstance().setPendingTransfer(true);
        Class contactsScreen = SipManager.getInstance().getActivityClass();
        if (contactsScreen != null) {
            activity.startActivity(new Intent(activity, contactsScreen));
        }
    }

    static void onCancelClick(InCallActivity activity, DialogInterface dialog, int which) {
        SipManager.getInstance().setPendingTransfer(false);
        dialog.dismiss();
    }

    static void runDelayed(InCallActivity activity) {
        activity.finish();
    }

    static void updateState(InCallActivity activity) {
        // Shows the name of the state enum as it is, such as StreamsRunning.
        activity.stateText.setText(activity.call.getState().toString());
    }

    static void showMessage(InCallActivity activity, String message) {
        // Null or empty messages show nothing.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    static void refreshUi(InCallActivity activity) {
        // The speaker button's selected state is read back from the core rather than tracked here.
        activity.speakerButton.setSelected(CoreManager.getCore().isSpeakerEnabled());
    }

    static void applyView(View control) {
        control.setEnabled(false);
    }
}
