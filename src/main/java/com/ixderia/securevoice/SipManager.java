/*
 * Singleton entry point for placing calls and registering SIP accounts. init stores the
 * application context, a main-thread Handler and the busy flag in static fields, and startCall,
 * showToast and CallUtils all depend on them. A call goes through placeCall into startCall, which
 * allows one call per second, refuses the user's own address and rewrites legacy addresses.
 * startCall then either transfers the current call, when a transfer is pending, or dials a new one
 * through CoreManager. registerAccount re-selects an existing account or builds a new one and
 * saves it after an asynchronous host lookup.
 */
package com.ixderia.securevoice;

import com.ixderia.securechat.R;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import java.util.concurrent.atomic.AtomicBoolean;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.PresenceBasicStatus;
import org.linphone.core.PresenceModel;
import org.linphone.mediastream.Log;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.ixderia.billing.discovery.Discovery;
import com.ixderia.securevoice.sip.SipAddress;
import biz.calnovan.Logger;

public class SipManager {

    private static String serviceName;
    /**
     * Set through setPendingTransfer. The next startCall that passes its checks resets it and
     * transfers the call instead of dialling.
     */
    private boolean pendingTransfer;
    private Class activityClass;

    private boolean enabled = false;
    private boolean retryEnabled = true;
    private boolean fallbackEnabled = false;

    static Context context;

    /**
     * Created by init and stays true for one second after a call gets through
     * isBusyAndScheduleReset.
     */
    static AtomicBoolean busy;
    /**
     * Bound to the main looper, so the busy reset and every toast run on the UI thread.
     */
    private static Handler handler;

    private SipManager() {
    }

    private static final class InstanceHolder {
        private static final SipManager instance = new SipManager();
    }

    /**
     * Leaves at most one of the two accounts enabled. The old default is disabled (-1 means there
     * is none), and the new one is enabled and made default. When both indexes are equal nothing
     * changes. When no account matches (-1), the old default is still disabled and no new default
     * is set.
     */
    final void setDefaultAccount(SipAddress defaultUpn) {
        AccountManager2 accountManager = AccountManager2.getInstance();
        if (accountManager != null) {
            int newAccount = accountManager.getAccountIndex(defaultUpn.toString());
            int currentAccount = accountManager.getDefaultAccountIndex();

            if (newAccount != currentAccount) {
                if (currentAccount != -1) {
                    // Disable
                    accountManager.setAccountEnabled(currentAccount, false);
                }

                if (newAccount != -1) {
                    // Enable
                    accountManager.setAccountEnabled(newAccount, true);
                    accountManager.setDefaultAccountIndex(newAccount);
                }
            }

            Logger.debug("change Default Voice Account : username: %s,  defUpn: %s", defaultUpn.toString(), accountManager.getDefaultAddress().toString());
        }
    }

    private synchronized void startCall(String phnOrSip, String contactName, Uri contactUri) {
        // The throttle runs first, so a call that is then refused as a self-call still uses up the
        // one-second slot.
        if (isBusyAndScheduleReset())
            return;

        // Compares the raw input, before legacy conversion, with the default account's address
        // string.
        if (AccountManager2.getInstance().getDefaultAddress().toString().equals(phnOrSip)) {
            showToast(context.getString(R.string.toast_you_cannot_call_yourself));
            return;
        }
        String fixedSip = CallUtils.convertOldAddress(phnOrSip);

        if (pendingTransfer) {
            // Cleared before the core is checked, so a pending transfer is consumed once even when
            // no core exists and nothing is placed.
            pendingTransfer = false;
            LinphoneCore currentCall = CoreManager.getCore();
            if (currentCall != null) {
                if (currentCall.getCurrentCall() == null) {
                    // The current call has disappeared, cannot transfer: place a new call instead
                    CoreManager.getInstance().newOutgoingCall(fixedSip, contactName);
                } else {
                    currentCall.transferCall(currentCall.getCurrentCall(), fixedSip);
                }
            }
        } else {
            CoreManager.getInstance().newOutgoingCall(fixedSip, contactName);
        }
    }

    public static Context getContext() {
        return context;
    }

    public static String getServiceName() {
        return serviceName;
    }

    /**
     * Only the first call takes effect. Later calls, even with a different context, return early
     * and keep the original handler and busy flag.
     */
    public static void init(Context context) {
        if (SipManager.context != null)
            return;

        SipManager.context = context;

        AccountManager2.getInstance().setContext(SipManager.context);
        handler = new Handler(Looper.getMainLooper());
        busy = new AtomicBoolean(false);
    }

    public static void setServiceName(String aServiceName) {
        serviceName = aServiceName;
    }

    public static SipManager getInstance() {
        return InstanceHolder.instance;
    }

    // Lets one call through per second; the flag is cleared again after the delay
    private boolean isBusyAndScheduleReset() {
        boolean isBusy = true;

        if (!busy.get()) {
            busy.set(true);
            isBusy = false;
            // For example, a call at t=0 passes and sets the flag, a call at t=0.5 s returns true
            // and is dropped, and calls pass again after the posted reset at t=1 s.
            handler.postDelayed(() -> busy.set(false), 1000);
        }
        return isBusy;
    }


    /**
     * Synchronized on the same instance as startCall, so two placements cannot interleave their
     * throttle and transfer checks.
     */
    public synchronized void placeCall(FragmentManager fm, String sipAddress, String contactName, Uri contactUri) {

        AccountManager2 accountManager = AccountManager2.getInstance();

        accountManager.getDefaultAccountIndex();

        startCall(sipAddress, contactName, contactUri);
    }

    public void registerAccount(SipAddress sipAddress, String password) {
        String username = sipAddress.getUsername();
        String domain = sipAddress.getDomain();
        AccountManager2 accountManager = AccountManager2.getInstance();

        // If the account already exists, it is only made the default and the password is not
        // applied.
        if (accountManager.getAccountIndex(sipAddress.toString()) != -1) {
            setDefaultAccount(sipAddress);
        } else {
            AccountManager2.AccountBuilder builder = new AccountManager2.AccountBuilder(CoreManager.getCore())
                    .setUsername(username)
                    .setDomain(domain)
                    .setPassword(password);

            // When this resource flag is true, the proxy is domain:5228 over TCP; otherwise it is
            // the bare domain over TLS.
            if (context.getResources().getBoolean(R.bool.disable_all_security_features_for_markets)) {
                builder.setProxy(domain + ":5228")
                        .setTransport(LinphoneAddress.TransportType.LinphoneTransportTcp);
            } else {
                builder.setProxy(domain)
                        .setTransport(LinphoneAddress.TransportType.LinphoneTransportTls);
            }

            builder.setExpires("604800")
                    .setEnabled(true)
                    .setRegistered(true)
                    .setSecurityMode(3);

            accountManager.setAutoRegister(true);
            accountManager.setAutoPublish(true);

            // enable Google Push
            if (context.getResources().getBoolean(R.bool.enable_push_id)) {
                String id = accountManager.getPushToken();
                String senderId = context.getString(R.string.push_sender_id);

                // Push parameters are added to the contact URI only when the push resource flag is
                // on, a token exists and push is enabled. The result is
                // "app-id=<sender>;pn-type=google;pn-tok=<token>".
                if (id != null && accountManager.isPushEnabled()) {
                    String contactUriParameters = "app-id=" + senderId
                            + ";pn-type=google"
                            + ";pn-tok=" + id;
                    builder.setContactParameters(contactUriParameters);
                }
            }

            // The host lookup runs on an io thread; saving and setting the default happen later on
            // the main thread. registerAccount returns before the account exists, and a lookup
            // failure is logged and shown to the user, so nothing is saved.
            Single.<String>fromCallable(() -> Discovery.sipsHost(domain))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(host -> {
                        try {
                            builder.setResolvedHost(host);
                            // If saving throws, setDefaultAccount is skipped and the error text is
                            // shown as a toast.
                            builder.saveNewAccount(context);
                            setDefaultAccount(sipAddress);
                        } catch (LinphoneCoreException e) {
                            Log.w(e);
                            showToast(e.getMessage());
                        }
                    }, e -> {
                        Log.w(e);
                        showToast(e.getMessage());
                    });
        }
    }

    public void showToast(String message) {
        // A null or empty message is dropped. Posting to the main handler lets callers on any
        // thread, such as the Rx subscriber above, show toasts.
        if (!TextUtils.isEmpty(message)) {
            handler.post(() -> {
                Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            });
        }
    }

    public void setPresenceOpen(boolean open) {

        // Reads the core's current presence model, changes only its basic status and writes it
        // back. Without a core the call does nothing.
        LinphoneCore core = CoreManager.getCore();
        if(core !=null) {
            PresenceModel model = core.getPresenceModel();

            model.setBasicStatus(open ? PresenceBasicStatus.Open : PresenceBasicStatus.Closed);
            core.setPresenceModel(model);
        }
    }

    public void placeCallFresh(FragmentManager fm, String sipAddress, String name, Uri contactUri) {
        LinphoneCore core = CoreManager.getCore();
        // A pending transfer is cleared only when a core exists and has no current call, so the
        // call is dialled fresh. With a live call, or with no core, the flag is kept and placeCall
        // may still transfer.
        boolean noCurrentCall = core != null && core.getCurrentCall() == null;
        if(noCurrentCall) setPendingTransfer(false);

        placeCall(fm, sipAddress, name, contactUri );
    }

    /** The chat account's flag (AsmackModel.setAutoLogin): whether this client takes video calls. */
    public void setAutoLogin(boolean enabled) {
        AccountManager2.getInstance().setVideoEnabled(enabled);
    }

    public void setPendingTransfer(boolean pendingTransfer) {
        this.pendingTransfer = pendingTransfer;
    }

    public void setActivityClass(Class aActivityClass) {
        activityClass = aActivityClass;
    }

    public Class getActivityClass() {
        return activityClass;
    }
}
