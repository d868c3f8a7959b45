/*
 * Base fragment that listens to the chat model as a java.util.Observer and keeps an info-message
 * TextView in step with the connection status. onResume finds the view, registers with the model
 * and clears its cache. onPause drops pending handler posts and unregisters. Each model update
 * either sends the user to the login screen when the model has stopped, or posts a refresh to the
 * main thread that sets the text, colour and tag and animates the view only when it must appear or
 * disappear. The status stored in the view's tag is read back on click, where a missing connection
 * opens the network settings, with repeat clicks suppressed for two seconds.
 */
package com.ixderia.securechat.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.activity.LoginScreenActivity;
import com.ixderia.securechat.animation.ExpandCollapseAnimation;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.receiver.ConnectionStatus;

import biz.calnovan.IntentUtils;
import biz.calnovan.Logger;

import java.util.Observable;
import java.util.Observer;

/**
 * Base fragment that observes the model and shows the connection info message.
 */
public abstract class ObserverFragment extends BaseMaterialFragment implements Observer {
    /**
     * Bound to the main looper so that update(), whatever thread calls it, has its UI work run on
     * the main thread; onPause clears every pending post.
     */
    protected Handler mHandler = new Handler( Looper.getMainLooper());

    protected TextView infoMessageView;
    /**
     * Starts at 0, so the first click is always accepted because the current time is far past 2000
     * ms.
     */
    protected long lastClickTime;

    /**
     * Does nothing when the layout has no info view or the fragment is detached and has no
     * context; the colour stays primary unless the status calls for red.
     */
    private void updateInfoMessage() {
        int colorRes = R.color.info_message_primary;
        Context context = getContext();
        if (infoMessageView != null && context != null) {
            ConnectionStatus status = getConnectionState();
            // NONE and any status without a case show an empty string.
            int textRes = R.string.empty_string;
            switch (status) {
                case NO_INTERNET_CONNECTION:
                    textRes = R.string.no_internet_connection;
                    colorRes = R.color.info_message_red;
                    break;
                case OTR_ESTABLISHING:
                    textRes = R.string.info_establishing_secure_connection;
                    break;
                case OTR_AUTHORIZATION:
                    textRes = R.string.info_authorization_in_progress_click_to_cancel;
                    break;
                default:
                    break;
            }
            infoMessageView.setText(textRes);
            infoMessageView.setTextColor(ContextCompat.getColor(context, colorRes));
            // The tag records which status is on screen so that onInfoMessageClicked can act on
            // it.
            infoMessageView.setTag(status);
            int visibility = infoMessageView.getVisibility();
            // Example: status NONE while VISIBLE, or NO_INTERNET_CONNECTION while GONE, starts the
            // animation; a view that is INVISIBLE never animates and only its text changes.
            boolean hideMessage = status == ConnectionStatus.NONE;
            // Animate only when the message has to be shown or hidden
            if ((hideMessage && visibility == View.VISIBLE) || (!hideMessage && visibility == View.GONE)) {
                animateView(infoMessageView);
            }
        }
    }

    private void onInfoMessageClicked(View view) {
        long currentTimeMillis = System.currentTimeMillis();
        // Ignore repeated clicks within two seconds
        if (currentTimeMillis - lastClickTime >= 2000L) {
            lastClickTime = currentTimeMillis;
            ConnectionStatus status = (ConnectionStatus) view.getTag();
            switch (status) {
                case NO_INTERNET_CONNECTION: {
                    Intent intent = IntentUtils.getNetworkSettingsIntent();
                    // Starting the intent only when an activity can resolve it avoids the
                    // exception startActivity throws when none exists.
                    if (IntentUtils.canResolve(getContext(), intent)) {
                        startActivity(intent);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    protected ChatService getModel() {
        return SecureChat.getInstance().getModel();
    }

    /**
     * The base version returns only NONE or NO_INTERNET_CONNECTION, and a null model counts as
     * NONE; the OTR messages need a subclass override.
     */
    protected ConnectionStatus getConnectionState() {
        return (getModel() == null || getModel().hasNetwork())?
                ConnectionStatus.NONE:
                ConnectionStatus.NO_INTERNET_CONNECTION;
    }

    /**
     * Runs on every resume and needs the fragment's view to exist; if the layout lacks the id, the
     * field stays null and updateInfoMessage does nothing.
     */
    protected void initInfoMessageView() {
        if (getView() != null) {
            infoMessageView = (TextView) getView().findViewById(R.id.text_view_info_message);
            if (infoMessageView != null) {
                // Seeds the tag so that a click before the first update still finds a status.
                infoMessageView.setTag(ConnectionStatus.NONE);
                infoMessageView.setOnClickListener(this::onInfoMessageClicked);
            }
        }
    }

    protected void refreshInfoMessage() {
        mHandler.post(this::updateInfoMessage);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops queued refreshes so none touch the view while paused.
        mHandler.removeCallbacksAndMessages(null);
        getModel().deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        initInfoMessageView();
        getModel().addObserver(this);
        getModel().clearCache();
    }

    @Override
    public void update(Observable o, Object arg) {
        // A stopped model ends this screen: the login activity is started and the hosting activity
        // is finished.
        if (!getModel().isRunning()) {
            Logger.log( "ObserverFragment:", "LoginScreenActivity.start");
            LoginScreenActivity.startWithDefaultIntent( getActivity());
            getActivity().finish();
        } else {
            refreshInfoMessage();
        }
    }

    protected void animateView(View view) {
        // Within this class it is called only from updateInfoMessage, on a change between shown
        // and hidden.
        view.startAnimation(new ExpandCollapseAnimation(view, 200, getActivity()));
    }
}
