/*
 * Keeps one voice core per process in a static instance that the synchronized static methods
 * guard. It exists from initialize until destroy, and getInstance and getCore throw outside that
 * window. The listener lists are static and survive a destroy and re-creation. Each core event is
 * routed to the listeners that implement the matching CoreListener sub-interface. start wires
 * everything in a fixed order: the core first, then video, call state, the network receiver and
 * the initial reachability, and the iterate loop last. destroy takes these down again: calls,
 * timer, receiver, then the core.
 */
package com.ixderia.securevoice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.ixderia.securevoice.broadcast.BroadcastSender;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListener;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.mediastream.Log;

import rx.Observable;
import rx.Single;
import rx.functions.Actions;

/**
 * Holds the voice core: creates it, runs its iterate timer on the main looper, follows network changes and
 * hands the core's events to the registered CoreListeners.
 */
public class CoreManager implements LinphoneCoreListener {
    /**
     * The pause between two iterate runs. The loop posts the next run only after the current one
     * finishes, so the real period is 20 ms plus the time iterate takes.
     */
    private static final long ITERATE_MS = 20;
    /**
     * Null before initialize and again after destroy. It is read and written only inside
     * synchronized static methods.
     */
    private static CoreManager instance;
    /**
     * Volatile because it is set from whatever thread reports the phone state and read in
     * callState. It starts true, so incoming calls are accepted until someone reports a busy line.
     */
    private static volatile boolean gsmIdle = true;
    /**
     * Static, so registrations outlive a destroy and re-creation. CopyOnWriteArrayList lets a
     * listener add or remove itself while an event is being dispatched, without a
     * ConcurrentModificationException.
     */
    private static final List<CoreListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Per instance, unlike the listeners above, so these registrations are lost when the manager
     * is destroyed.
     */
    private final List<CoreListener.ServiceListener> serviceListeners = new CopyOnWriteArrayList<>();
    private final Context context;
    private final AudioManager audioManager;
    private final ConnectivityManager connectivityManager;
    /**
     * Bound to the main looper, so iterate always runs on the main thread, whichever thread
     * created the manager.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null until start creates it and null again after destroy. The iterate task and isCoreReady
     * test for this.
     */
    private LinphoneCore core;

    private final Runnable iterateTask = new Runnable() {
        @Override
        public void run() {
            // The null test ends the loop: once destroy clears the core, a run that is already
            // queued does nothing and does not reschedule itself.
            if (core != null) {
                core.iterate();
                handler.postDelayed(this, ITERATE_MS);
            }
        }
    };

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A receiver registered without a handler gets onReceive on the main thread, which is
            // the same thread that runs iterate.
            onNetworkChanged();
        }
    };

    /**
     * Reached only through initialize, which passes the application context so the long-lived
     * singleton does not hold on to an activity.
     */
    private CoreManager(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Creates the manager and its core once; errors go to handleError. */
    public static CoreManager createAndStart(Context context) {
        // With no scheduler, fromCallable runs on the calling thread during subscribe, so the
        // instance read below already reflects the outcome. On failure, handleError's destroy
        // clears it and the caller gets null.
        Single.fromCallable(CoreContextCallable.create(context))
                .subscribe(Actions.empty(), CoreErrorHandler.lambdaFactory$());
        return getInstanceOrNull();
    }

    /**
     * Synchronized so that two racing callers cannot build two cores. The instance is assigned
     * before start runs, so if start throws, it is destroy (through the error handler) that clears
     * it again.
     */
    static synchronized Object initialize(Context context) throws LinphoneCoreException {
        if (instance == null) {
            instance = new CoreManager(context.getApplicationContext());
            instance.start();
        }
        return instance;
    }

    private void start() throws LinphoneCoreException {
        // The core keeps its configuration in the app's private files directory under this fixed
        // name.
        String config = context.getFilesDir().getAbsolutePath() + "/.linphonerc";
        // This manager is passed as the core's listener, which is how every core event reaches the
        // callbacks at the end of this class.
        core = LinphoneCoreFactory.instance().createLinphoneCore(this, config, null, null, context);
        // Observable.just emits synchronously here, so this step completes before start goes on.
        // An error is passed to the error action instead of propagating out of start.
        Observable.just(CallUtils.isVideoAllowed())
                .subscribe(CoreBooleanAction.lambdaFactory$(), CoreErrorAction.lambdaFactory$());
        CallManager.getInstance().attachCallStateListener(this);
        // Registering the receiver only covers later changes, so the current network state is
        // pushed to the core once right after.
        context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        onNetworkChanged();
        // The iterate loop starts last, after the core is configured. The first run happens on the
        // next pass of the main loop.
        handler.post(iterateTask);
    }

    /** Ends every call and shuts the core down. */
    public static synchronized void destroy() {
        // The instance is taken and cleared under the class lock. A second destroy then returns at
        // once, and getInstance throws from this point on.
        final CoreManager manager = instance;
        if (manager == null) {
            return;
        }
        instance = null;
        // The core can be null if start failed before creating it, and then there is nothing to
        // shut down.
        if (manager.core == null) {
            return;
        }
        // Runs synchronously, so every call is terminated while the core still exists, before
        // core.destroy below.
        Observable.fromCallable(CoreCallable.create(manager)).subscribe(calls -> {
            for (Object call : (List<?>) calls) {
                manager.core.terminateCall((LinphoneCall) call);
            }
        }, CoreErrorAction.lambdaFactory$());
        // The timer is removed before the core is destroyed. A run already in flight still stops
        // because of the null test in the iterate task.
        manager.handler.removeCallbacks(manager.iterateTask);
        manager.context.unregisterReceiver(manager.networkReceiver);
        manager.core.destroy();
        manager.core = null;
    }

    static List<LinphoneCall> fetchCallList(CoreManager manager) {
        return CallUtils.getCallList(manager.core);
    }

    /** Video capture and display follow whether video calls are allowed. */
    static void applyEnabled(Boolean videoAllowed) {
        // getCore throws IllegalStateException when no manager exists. The same flag switches both
        // video capture and video display.
        getCore().enableVideo(videoAllowed, videoAllowed);
    }

    static void logError(Throwable error) {
        Log.e(error, "voice core");
    }

    /**
     * Because destroy clears the instance, the next createAndStart builds a fresh manager instead
     * of reusing the failed one.
     */
    static void handleError(Throwable error) {
        Log.e(error, "cannot start the voice core");
        destroy();
    }

    private void onNetworkChanged() {
        // getActiveNetworkInfo returns null when there is no network, and that counts as
        // unreachable.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        Observable.just(info != null && info.isConnected())
                .subscribe(NetworkChangeAction.create(this, info), CoreErrorAction.lambdaFactory$());
    }

    /** A reachable network again tells the service listeners, which reinvite a running call. */
    static void applyNetworkChange(CoreManager manager, NetworkInfo info, Boolean reachable) {
        Log.i("network ", info == null ? "none" : info.getTypeName(), " reachable: ", reachable);
        // Must be computed before setNetworkReachable, or it would always be false. Example: core
        // unreachable and now reachable gives changed true, so the listeners run; already
        // reachable gives no notice.
        boolean changed = manager.core.isNetworkReachable() != reachable;
        manager.core.setNetworkReachable(reachable);
        if (changed && reachable) {
            // Only a transition to reachable notifies anyone. Losing the network only updates the
            // core.
            for (CoreListener.ServiceListener listener : manager.serviceListeners) {
                listener.onReady();
            }
        }
    }

    /**
     * Throws both before creation and after destroy. Use getInstanceOrNull or getCoreIfAvailable
     * where the service may be gone.
     */
    public static synchronized CoreManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("CoreManager should be created before it is used");
        }
        return instance;
    }

    public static synchronized CoreManager getInstanceOrNull() {
        return instance;
    }

    public static synchronized boolean isInstantiated() {
        return instance != null;
    }

    public static synchronized boolean isCoreReady() {
        return instance != null && instance.core != null;
    }

    public static LinphoneCore getCore() {
        return getInstance().core;
    }

    /**
     * Returns null instead of throwing when there is no manager. The result can also be null if
     * the manager exists without a core.
     */
    public static synchronized LinphoneCore getCoreIfAvailable() {
        return instance == null ? null : instance.core;
    }

    /**
     * Affects only calls that arrive after this point. A call that is already running is left
     * alone.
     */
    public static void setGsmIdle(boolean idle) {
        gsmIdle = idle;
    }

    /**
     * A listener that is already registered is not added twice, so it gets each event once.
     */
    public static void addListener(CoreListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(CoreListener listener) {
        listeners.remove(listener);
    }

    /**
     * Registration listeners share the one list. Dispatch picks them out by type, as with every
     * other listener.
     */
    public static void addRegistrationListener(CoreListener.RegistrationListener listener) {
        addListener(listener);
    }

    public static void removeRegistrationListener(CoreListener.RegistrationListener listener) {
        removeListener(listener);
    }

    public void addServiceListener(CoreListener.ServiceListener listener) {
        if (!serviceListeners.contains(listener)) {
            serviceListeners.add(listener);
        }
    }

    /** Calls start as audio calls; the in-call screen adds video with a re-invite. */
    public void newOutgoingCall(String to, String displayName) {
        try {
            // Adds the scheme when it is missing. Example: "alice@host" becomes "sip:alice@host",
            // while "sip:alice@host" is used as it is.
            LinphoneAddress address = LinphoneCoreFactory.instance().createLinphoneAddress(to.startsWith("sip:") ? to : "sip:" + to);
            address.setDisplayName(displayName);
            // The second argument is false, matching the audio-only start. The third is true when
            // CallUtils reports no network.
            CallManager.getInstance().placeCall(address, false, !CallUtils.isNetworkAvailable(context));
        } catch (LinphoneCoreException e) {
            // A bad address is only logged, and the caller gets no sign that no call was placed.
            Log.e(e, "cannot call ", to);
        }
    }

    public boolean acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) {
        try {
            // Returns the core's result, or false when the core throws.
            return core.acceptCallWithParams(call, params);
        } catch (LinphoneCoreException e) {
            Log.e(e, "accept call failed");
            return false;
        }
    }

    public void adjustVolume(int direction) {
        // A negative direction lowers the in-call volume, and zero or positive raises it.
        // FLAG_SHOW_UI shows the system volume panel.
        audioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
                direction < 0 ? AudioManager.ADJUST_LOWER : AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
    }

    // LinphoneCoreListener: the core's events, handed to the CoreListeners

    @Override
    public void globalState(LinphoneCore lc, LinphoneCore.GlobalState state, String message) {
        // A listener that implements several sub-interfaces receives each event whose type it
        // matches.
        for (CoreListener listener : listeners) {
            if (listener instanceof CoreListener.GlobalStateListener) {
                ((CoreListener.GlobalStateListener) listener).onGlobalStateChanged(state, message);
            }
        }
    }

    @Override
    public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String message) {
        for (CoreListener listener : listeners) {
            if (listener instanceof CoreListener.RegistrationListener) {
                ((CoreListener.RegistrationListener) listener).onRegistrationChanged(cfg, state, message);
            }
        }
        // Sent after the listeners have run, for every registration change.
        BroadcastSender.sendRegistrationStateChanged(context);
    }

    /** While the phone line is busy (GSM call), an incoming voice call is refused. */
    @Override
    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
        // Checked before dispatch, so no listener sees the IncomingReceived of a refused call.
        // Later states reported for that call are not stopped by this check.
        if (state == LinphoneCall.State.IncomingReceived && !gsmIdle) {
            lc.terminateCall(call);
            return;
        }
        for (CoreListener listener : listeners) {
            if (listener instanceof CoreListener.CallStateListener) {
                ((CoreListener.CallStateListener) listener).onCallStateChanged(call, state, message);
            }
        }
    }

    @Override
    public void callEncryptionChanged(LinphoneCore lc, LinphoneCall call, boolean encrypted, String authenticationToken) {
        // Passes on the encryption flag and authentication token exactly as the core reports them.
        for (CoreListener listener : listeners) {
            if (listener instanceof CoreListener.CallFlagListener) {
                ((CoreListener.CallFlagListener) listener).onCallFlagChanged(call, encrypted, authenticationToken);
            }
        }
    }
}
