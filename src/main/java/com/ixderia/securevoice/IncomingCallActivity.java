package com.ixderia.securevoice;

import com.ixderia.securechat.R;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixderia.securevoice.activity.BaseBugReportActivity;
import com.ixderia.securevoice.widget.IncomingCallView;
import com.ixderia.widget.image.LetterImageView;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.mediastream.Log;

/**
 * Activity to answer or decline an incoming call.
 * Implements the sliding widget to allow the user to answer the call.
 * When the call is answered, it is handed off to the InCallActivity.
 */
public class IncomingCallActivity extends BaseBugReportActivity implements CoreListener.CallStateListener, IncomingCallView.CallActionListener {
    private LetterImageView letterAvatar;
    private ImageView avatarImage;
    private TextView nameText;
    private IncomingCallView slidingWidget;
    private TextView emailText;
    private PowerManager.WakeLock wakeLock;
    private LinphoneCall incomingCall;

    /**
     * Accepts the ringing call with the default parameters. Low bandwidth is enabled when
     * CallUtils reports no network. On success the call is handed to InCallActivity; on failure a
     * toast is shown.
     */
    private void answer() {
        LinphoneCall call = incomingCall;
        if (call == null) {
            finish();
            return;
        }

        LinphoneCallParams params = CoreManager.getCore().createDefaultCallParameters();
        boolean lowBandwidth =  !CallUtils.isNetworkAvailable(this);
        if (lowBandwidth) {
            params.enableLowBandwidth(true);
            Log.d("Low bandwidth enabled in call params");
        }

        // The header value is Boolean.toString, so the remote side receives exactly "true" or
        // "false".
        params.addCustomHeader("Ixderia-VideoAvail", Boolean.toString(CallUtils.isVideoAllowed()));

        // InCallActivity is started only when the accept succeeded.
        if (!CoreManager.getInstance().acceptCallWithParams(call, params)) {
            Toast.makeText(this, R.string.couldnt_accept_call, Toast.LENGTH_LONG).show();
        } else {
            startActivity(InCallActivity.createIntent(this, call));
        }
    }

    private void declineCall() {
        CoreManager.getCore().terminateCall(incomingCall);
    }

    // CallStateListener
    @Override
    public void onCallStateChanged(LinphoneCall call, LinphoneCall.State state, String message) {
        // Only the end of the call this screen shows closes it. The ends of other calls are
        // ignored here.
        if (call == incomingCall && LinphoneCall.State.CallEnd == state)
            finish();

        // This applies to any call reaching StreamsRunning, not only incomingCall.
        if (state == LinphoneCall.State.StreamsRunning) {
            // re-apply the current speaker setting once the streams are running
            CoreManager.getCore().enableSpeaker(CoreManager.getCore().isSpeakerEnabled());
        }
    }

    /**
     * Window flags, view lookups and the listener wiring all happen before super.onCreate.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_incoming_call);

        nameText = (TextView) findViewById(R.id.textview_call_contact_name);
        emailText = (TextView) findViewById(R.id.textview_call_contact_email);
        avatarImage = (ImageView) findViewById(R.id.imageview_call_contact_avatar);
        letterAvatar = (LetterImageView) findViewById(R.id.imageview_call_contact_letter);

        // we don't want to show the call duration here
        findViewById(R.id.chronometer_call_contact_duration).setVisibility(View.GONE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        CallUtils.toggleKeepScreenOn(this);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        int flags = PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP;

        // The lock is only ever acquired with a 1 ms timeout, here in onCreate and in onNewIntent.
        // ACQUIRE_CAUSES_WAKEUP makes each acquisition turn the screen on, and the timeout
        // releases the lock again right away.
        wakeLock = pm.newWakeLock(flags, "incoming_call");

        slidingWidget = (IncomingCallView) findViewById(R.id.sliding_widget);
        slidingWidget.setCallListener(this);

        super.onCreate(icicle);

        // allow the screen to come on
        wakeLock.acquire(1l);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addListener in onResume.
        CoreManager.removeListener(this);
    }

    /**
     * swallow back and home key presses while the call manager is running
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home are swallowed only while the CoreManager instance exists. Otherwise every
        // key gets default handling.
        boolean disableKeys = CoreManager.isInstantiated();
        boolean handled = false;
        if (disableKeys) {
            // don't respond to some key strokes
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_HOME:
                    handled = true;
                    break;
            }

            if (handled) {
                return handled;
            }

            // handled key down returned false, so return super
            else {
                return super.onKeyDown(keyCode, event);
            }
        }

        // if we shouldn't disable keys, return super
        else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent for the running screen wakes the display again, the same way onCreate does.
        wakeLock.acquire(1);
        CallUtils.toggleKeepScreenOn(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing before adding keeps a single registration when onResume runs several times.
        CoreManager.removeListener(this);
        CoreManager.addListener(this);

        // get the incoming call
        try {
            if (CoreManager.getInstanceOrNull() != null) {
                // find the first call that is still ringing in
                for (LinphoneCall call : CallUtils.getCallList(CoreManager.getCore())) {
                    // The first call still in IncomingReceived is the one shown. Any later ringing
                    // calls are not picked up.
                    if (LinphoneCall.State.IncomingReceived == call.getState()) {
                        incomingCall = call;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // something went wrong while looking up the calls
            incomingCall = null;
            // If the call lookup fails, the screen is closed instead of showing a partial state.
            finish();
        }

        // if we didn't find an incoming call, we can't be here.
        if (incomingCall == null) {
            Log.e("Couldn't find incoming call");
            finish();
        } else {
            // collect the call's remote name
            LinphoneAddress remoteAddress = incomingCall.getRemoteAddress();
            // First try to get the avatar from the content uri
            Uri contactPictureUri = CallUtils.getAddressUri(remoteAddress, getContentResolver());
            // try the image
            boolean hasImage = CallUtils.loadImage(this, avatarImage, contactPictureUri);

            String name = remoteAddress.getDisplayName();
            // The boolean resource chooses between the bare user name and the full URI string for
            // the address line.
            String email = getResources().getBoolean(R.bool.only_display_username_if_unknown) ? remoteAddress.getUserName() : remoteAddress.asStringUriOnly();

            // do we have the contact name?
            if (!TextUtils.isEmpty(name)) {
                // With a display name, the name is the title and the address goes on the second
                // line. Without one, the address becomes the title.
                this.nameText.setText(name);
                this.emailText.setText(email);
            } else {
                this.nameText.setText(email);
            }

            // When no contact picture loads, a round letter avatar shows the name or, failing
            // that, the address.
            if (!hasImage) {
                avatarImage.setVisibility(View.GONE);
                letterAvatar.setOval(true);
                letterAvatar.setTextSizeFactor(0.4f);
                letterAvatar.setVisibility(View.VISIBLE);
                String letter = (TextUtils.isEmpty(name)) ? email : name;
                letterAvatar.setText(letter);
            }
        }
    }

    // IncomingCallView.CallActionListener
    @Override
    public void onAccept() {
        // This screen closes after answer() whether or not accepting succeeded.
        answer();
        finish();
    }

    @Override
    public void onDecline() {
        declineCall();
        finish();
    }
}
