/*
 * Hosts the signed-in user's main screen: a side drawer plus a ContentSwitcher that shows either
 * the contacts host or one chat, opened from saved state, launch intents or PIN verification. Chat
 * and contacts switches are posted to mHandler and dropped while the activity is paused, and
 * lastChatJid tracks the open chat so it can be restored after recreation. The activity also
 * listens for voice call state changes to open the incoming or in-call screens and log call
 * messages. On start it checks the email client status on a timer, and it schedules an hourly STUN
 * server lookup for the account's domain.
 */
package com.ixderia.securechat.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import biz.calnovan.KeyboardUtil;
import biz.calnovan.Logger;
import biz.calnovan.RxSubscriptions;

import com.ixderia.billing.discovery.Discovery;
import com.ixderia.billing.client.BillingClient;
import com.ixderia.billing.client.BillingTypes.VerificationState;
import com.ixderia.billing.rest.dto.response.EmailClientStatus;
import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.AppConstants;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.securechat.dialog.ConnectivityDialog;
import com.ixderia.securechat.fragment.BaseChatFragment;
import com.ixderia.securechat.fragment.ContactsHostFragment;
import com.ixderia.securechat.fragment.ContentSwitcher;
import com.ixderia.securechat.fragment.HostCallback;
import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.message.Message2;
import com.ixderia.securechat.message.MessageType;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.notification.MessageNotifier;
import com.ixderia.securechat.securepack.SecurePackUtils;
import com.ixderia.securechat.storage.AppSettings;
import com.ixderia.securechat.storage.PreferenceStore;
import com.ixderia.securevoice.AccountManager2;
import com.ixderia.securevoice.CallUtils;
import com.ixderia.securevoice.CoreListener;
import com.ixderia.securevoice.CoreManager;
import com.ixderia.securevoice.ErrorMessages;
import com.ixderia.securevoice.InCallActivity;
import com.ixderia.securevoice.IncomingCallActivity;
import com.ixderia.securevoice.service.LinphoneService;
import com.ixderia.securevoice.sip.SipAddress;


import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.linphone.core.CallDirection;
import org.linphone.core.ErrorInfo;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallLog;
import org.linphone.core.LinphoneCore;
import org.jxmpp.stringprep.XmppStringprepException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NavigationActivity extends BaseMaterialActivity implements HostCallback,
        CoreListener.CallStateListener {
    ContentSwitcher chatPagerAdapter;

    private boolean drawerOpen;
    private String pendingJid;
    String lastChatJid;
    private Subscription emailStatusSubscription;
    private ActionBarDrawerToggle drawerToggle;
    DrawerLayout mDrawerLayout;
    private Subscription periodicCheckSubscription;

    protected Handler mHandler = new Handler();

    /**
     * Carries over only the boolean "ContactRequest" extra, defaulting to false, which
     * handleContactRequestIntent later reads.
     */
    public static void startFromIntent(Context context, Intent intent) {
        context.startActivity(new Intent().setClass(context, NavigationActivity.class).
                putExtra("ContactRequest", intent.getBooleanExtra(
                        "ContactRequest", false)));
    }

    /**
     * The JID goes under the same key handleNewChatIntent reads, so the new activity or
     * onNewIntent opens that chat after PIN checks.
     */
    public static void startNewChat(Context context, String jid) {
        context.startActivity(new Intent().setClass(context, NavigationActivity.class).
                putExtra("NavigationActivity.BUNDLE_NEW_CHAT_JID", jid));
    }

    /**
     * True only when the extra is present and equals "WIPED"; onActivityResult then hands the
     * result straight to the base class.
     */
    private static boolean isWipeResult(Intent data) {
        return data.hasExtra("RESULT_WIPE") &&
                data.getStringExtra("RESULT_WIPE").equals
                        ("WIPED");
    }

    /**
     * VERIFIED sets Flag01, which makes checkEmailStatusIfDue stop asking. Any other state updates
     * the stored last-login time that the due check measures from and shows a non-cancelable
     * dialog whose setup button opens settings.
     */
    private void handleEmailStatus(VerificationState emailClientStatus) {
        String upn = getModel().getAccount().getUpn();

        if (emailClientStatus == VerificationState.VERIFIED) {
            PreferenceStore.setFlag01(upn, true);
        } else {
            PreferenceStore.setLastLoginTime(upn);
            new AlertDialog.Builder(this).setCancelable(false).
                    setTitle(R.string.dialog_set_client_email).
                    setMessage(R.string.dialog_check_email_client_not_set).
                    setPositiveButton(R.string.dialog_setup,
                            (dialog, which) -> SettingsHostActivity.start(this, 0)).
                    setNegativeButton(R.string.dialog_cancel, null).
                    create().show();
        }
    }

    /**
     * Runs after the current message, and only if not paused; a request made while paused is
     * dropped and lastChatJid keeps its old value.
     */
    private void postOpenChatById(String chatJid) {
        mHandler.post(() -> {
            if (!isPaused()) {
                chatPagerAdapter.showChat(chatJid);
                lastChatJid = chatJid;
            }
        });
    }

    /**
     * Same as postOpenChatById but opens a multi-user chat; used for room JIDs.
     */
    private void postOpenChatByJid(String jid) {
        mHandler.post(() -> {
            if (!isPaused()) {
                chatPagerAdapter.showMultiUserChat(jid);
                lastChatJid = jid;
            }
        });
    }

    /**
     * Requests the status only when Flag01 is unset and at least RETENTION_PERIOD has passed since
     * the stored time; an elapsed time exactly equal to the period counts as due because the test
     * is >=.
     */
    private void checkEmailStatusIfDue(UserAccount userAccount) {
        String upn = userAccount.getUpn();
        boolean flag01 = PreferenceStore.isFlag01(upn);
        boolean expired = System.currentTimeMillis() - PreferenceStore.getLastLoginTime(upn)
                >= AppConstants.Timeouts.RETENTION_PERIOD;

        if (!flag01 && expired) {
            subscribeEmailStatus();
        }
    }

    private void showCallError(LinphoneCall call) {
        ErrorInfo errorInfo = call.getErrorInfo();
        int code = errorInfo.getProtocolCode();

        // No message for these codes, nor for a timed out incoming call
        switch (code) {
            case 0:
            case 200:
            case 401:
            case 408:
                if (code == 408 && call.getDirection() != CallDirection.Incoming)
                    break;
            case 487:
                return;
        }

        String message;

        switch (code) {
            // For 402 the message names the caller's own SIP identity, parsed from the default
            // proxy config, instead of the generic text built from the error info.
            case 402:
                SipAddress sip = SipAddress.parseSipUri(CoreManager.getCore().getDefaultProxyConfig().
                        getIdentityAsAddress().asString());
                message = ErrorMessages.formatCallerError(this, sip.toString());
                break;
            default:
                message = ErrorMessages.getErrorMessage(this, errorInfo);
                break;
        }

        SecureChat.getInstance().showShortToast(message);
    }

    /**
     * More than one JID creates a new room and opens it as a multi-user chat. Otherwise the
     * add_new_users_key flag sends the selection to onRoomPicked to invite it into an existing
     * room. A single JID without that flag starts a one-to-one chat, and an empty list without it
     * does nothing.
     */
    private void onContactsPicked(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            List<String> contactsJids = data.getStringArrayListExtra
                    ("selected_contacts_list");
            boolean forceNewRoom = data.getBooleanExtra
                    ("add_new_users_key", false);

            if (contactsJids.size() > 1) {
                try {
                    String chatJid = SecureChat.getListener().createRoom(contactsJids);
                    postOpenChatByJid(chatJid);

                } catch (XMPPException.XMPPErrorException | SmackException
                        | InterruptedException | XmppStringprepException e) {
                    Logger.error(e);
                }
            } else if (forceNewRoom) {
                onRoomPicked(resultCode, data);
            } else if (!contactsJids.isEmpty()) {
                startNewChat(this, contactsJids.get(0));
            }
        }
    }

    /**
     * Invites the picked JIDs into the room named by room_jid_key; a stringprep failure is only
     * logged.
     */
    private void onRoomPicked(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            ArrayList<String> contactsJids = data.getStringArrayListExtra
                    ("selected_contacts_list");
            String roomName = data.getStringExtra("room_jid_key");

            try {
                SecureChat.getListener().inviteMembers(contactsJids, roomName);
            } catch (XmppStringprepException e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Returns true when a call exists and a call screen was started. Any incoming-received call
     * takes priority and shows the incoming screen; otherwise the first call gets the in-call
     * screen. Exceptions from the core are logged and give false, so onNewIntent goes on to handle
     * the intent.
     */
    private boolean handleActiveCall() {
        boolean handled = false;

        try {
            LinphoneCore core = CoreManager.getCore();

            if (core.getCallsNb() >= 1) {
                LinphoneCall call = core.getCalls()[0];

                if (CallUtils.hasCallInState(core, LinphoneCall.State.IncomingReceived))
                    showIncomingCall();
                else
                    startCallScreen(call);

                handled = true;
            }

        } catch (Exception e) {
            Logger.error(e);
        }

        return handled;
    }

    /**
     * Returns true when the set-password screen was started (no reminder and no Flag11 time) or
     * when there is no account; onResume shows the connectivity dialog only when this returns
     * false. Note that isSet is assigned inside the if condition.
     */
    private boolean checkSecurityLock() {
        UserAccount account = SecureChat.getModel().getAccount();
        boolean isSet = true;

        if (account != null) {
            String upn = account.getUpn();
            long reminder = AppSettings.getSecurityLockReminder();
            long pinTime = PreferenceStore.getFlag11Time(upn);

            if (isSet = (reminder == 0) && (pinTime == 0)) {
                SetSecurityLockActivity.startToSetPassword(this);
            }
        }

        return isSet;
    }

    private void showPendingDialog() {
        ConnectivityDialog dialog = new ConnectivityDialog(this);

        if (dialog.shouldShow()) {
            dialog.show();
        }
    }

    /**
     * Called on every onStart (except on a secure phone), so the notifier is configured,
     * initialized and refreshed each time the activity becomes visible.
     */
    private void setupMessageListeners() {
        MessageNotifier.setConfig(new MessageNotifier.NotifierConfig(3, 1, Integer.MAX_VALUE));
        MessageNotifier.initialize(this);
        MessageNotifier.update(this);
    }

    /**
     * drawerOpen mirrors the drawer state for isDrawerOpen and onBackPressed. Invalidating the
     * menu on each change lets the options menu be rebuilt for the new state, and opening also
     * hides the soft keyboard.
     */
    private void setupDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                null, R.string.drawer_open, R.string.drawer_close) {

            public void onDrawerClosed(View view) {
                drawerOpen = false;
                supportInvalidateOptionsMenu();
                // calls onPrepareOptionsMenu()
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                drawerOpen = true;
                supportInvalidateOptionsMenu();
                // calls onPrepareOptionsMenu()
                KeyboardUtil.hideKeyboardFor(NavigationActivity.this);
                super.onDrawerOpened(drawerView);
            }
        };

        mDrawerLayout.addDrawerListener(drawerToggle);
    }

    /**
     * Cancels any earlier subscription so only one timer runs. The domain is taken once from the
     * account UPN. The first lookup fires one hour after subscribing and then hourly, each result
     * delayed five seconds. Empty results are ignored, so the last non-empty STUN server stays
     * set.
     */
    private void scheduleHourlyCheck() {
        AccountManager2 accountManager2 = AccountManager2.getInstance();
        String domain = JidUtils.getDomain(getModel().getAccount().getUpn());

        RxSubscriptions.unsubscribeAll(periodicCheckSubscription);
        periodicCheckSubscription = Observable.interval(1, TimeUnit.HOURS).
                map(tick -> Discovery.stunHost(domain)).
                delay(5, TimeUnit.SECONDS).
                subscribeOn(Schedulers.io()).
                subscribe(stunServer -> {
                            if (!TextUtils.isEmpty(stunServer)) {
                                accountManager2.setStunServer(stunServer);
                            }
                        },
                        throwable -> Logger.error(throwable));
    }

    /**
     * Cancels any pending request, then queries the billing client with the account's UPN and
     * secret on the IO scheduler. The result is observed on the main thread because
     * handleEmailStatus may show a dialog.
     */
    private void subscribeEmailStatus() {
        RxSubscriptions.unsubscribeAll(emailStatusSubscription);

        UserAccount account = getModel().getAccount();
        BillingClient billingClient = new BillingClient(
                account.getUpn(), account.getSecret());

        emailStatusSubscription = billingClient.getEmailClientStatus().
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe((EmailClientStatus status) -> handleEmailStatus(status.getStatus()),
                        throwable -> Logger.error(throwable));
    }

    private void showNullJidAlert() {
        new AlertDialog.Builder(this).setTitle(R.string.contact_null_jid_alert_title).
                setMessage(R.string.contact_null_jid_alert).
                setPositiveButton(R.string.BTN_LBL_OK, null).
                create().
                show();
    }

    /**
     * The contacts view is posted first; if one of the handlers below then posts a chat, it runs
     * later in the queue and replaces it. The || stops at the first handler that returns true:
     * saved chat, then new-chat extra, then contact or room request.
     */
    private void initContentFragment(Bundle savedInstanceState) {
        canSelectItem(-1); // show the roster host first
        boolean isHost =
                !(restoreLastChat(savedInstanceState) || handleNewChatIntent(getIntent()) ||
                        handleContactRequestIntent(getIntent()));

        Logger.debug("is ContactsHostFragment visible = " + isHost);
    }

    private boolean handleStartChatAction(@Nullable Intent intent) {
        boolean handled = false;

        if (intent != null && "com.ixderia.securechat.action.START_CHAT".equals(intent.getAction())) {
            PickContactsForMucActivity.start(this);
            handled = true;
        }

        return handled;
    }

    /**
     * Opens the saved chat with askForPin false and the null alert suppressed, so a missing or
     * null saved JID fails quietly and returns false.
     */
    private boolean restoreLastChat(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            lastChatJid = savedInstanceState.getString("NavigationActivity.BUNDLE_LAST_CHAT_JID");
        }

        return onQueryRequested(lastChatJid, false, true);
    }

    private boolean handleNewChatIntent(@Nullable Intent intent) {
        boolean handled = false;

        if (intent != null) {
            String chatJid = intent.getStringExtra("NavigationActivity.BUNDLE_NEW_CHAT_JID");
            handled = onQueryRequested(chatJid, true, true);
        }

        return handled;
    }

    /**
     * A contact request selects position 1 and a room invitation position 0; if both extras are
     * set, the contact request wins.
     */
    private boolean handleContactRequestIntent(@Nullable Intent intent) {
        boolean handled = false;

        if (intent != null) {
            boolean notifiedContactRequest = intent.getBooleanExtra
                    ("ContactRequest", false);
            boolean notifiedMucInvitation = intent.getBooleanExtra
                    ("MucRequest", false);

            if (notifiedContactRequest) {
                canSelectItem(1);
            } else if (notifiedMucInvitation) {
                canSelectItem(0);
            }

            handled = (notifiedContactRequest || notifiedMucInvitation);
        }

        return handled;
    }

    /**
     * Stores the position as the online status and then closes the drawer.
     */
    @Override
    public void selectItem(int position) {
        getModel().setOnlineStatus(position);
        onReset();
    }

    /**
     * Always returns true. The contacts switch is posted and skipped while paused; it also clears
     * lastChatJid so a recreated activity does not reopen a chat.
     */
    @Override
    public boolean canSelectItem(final int position) {
        mHandler.post(() -> {
            if (!isPaused()) {
                chatPagerAdapter.showContacts(position);
                lastChatJid = null;
            }
        });
        onReset();
        return true;
    }

    public void startCallScreen(LinphoneCall call) {
        startActivityForResult(InCallActivity.createIntent(this, call), 51729);
    }

    @Override
    public void onCallStateChanged(LinphoneCall call, LinphoneCall.State state, String message) {
        String fromJid = JidUtils.sipUriToJid(call.getCallLog().getFrom().asStringUriOnly());
        String toJid = JidUtils.sipUriToJid(call.getCallLog().getTo().asStringUriOnly());
        MessageType messageType = null;

        if (state == LinphoneCall.State.IncomingReceived) {
            showIncomingCall();
            messageType = MessageType.CALL_INCOMING;

        } else if (state == LinphoneCall.State.OutgoingInit) {
            startCallScreen(call);
            messageType = MessageType.CALL_OUTGOING;

        } else if (state == LinphoneCall.State.CallReleased) {
            if (call.getErrorInfo().getProtocolCode() > 0)
                showCallError(call);

            resetCallUi();
        }

        // A call log marked missed overrides the type with CALL_MISSED on any state except
        // CallReleased, even when no earlier branch set a type.
        if (call.getCallLog().getStatus().toInt() == LinphoneCallLog.CallStatus.Missed.toInt() &&
                call.getState() != LinphoneCall.State.CallReleased) {
            messageType = MessageType.CALL_MISSED;
        }

        // A call message is added to the model only for states that set a type above.
        if (messageType != null) {
            Message2 callMessage = Message2.createCallMessage(fromJid, toJid, messageType);
            getModel().addMessage(callMessage);
        }
    }

    protected void ensureLinphoneService() {
        if (LinphoneService.isReady() == false) {
            Intent intent = new Intent(this, LinphoneService.class);
            startService(intent);
        }
    }

    public boolean isDrawerOpen() {
        return drawerOpen;
    }

    public void postRefreshDelayed() {
        // Opens the drawer after the same 150 ms delay that onReset uses to close it.
        mHandler.postDelayed(() -> mDrawerLayout.openDrawer(3), 150);
    }

    @Override
    public boolean onQueryRequested(String contactJid, boolean askForPin,
                                    boolean suppressNullAlert) {
        Contact contact = getModel().getContactById(contactJid);
        boolean isContactJidValid = contact != null;

        if (isContactJidValid) {
            if (askForPin && (contact.isHiddenChat() || contact.isHidden()))
                startActivityForResult(
                        PinActivity.createVerifyIntent(this, contactJid), 1700);
            else if (contact.getJid().contains(JidUtils.getConferenceSuffix()))
                postOpenChatByJid(contact.getJid());
            else
                postOpenChatById(contactJid);
        }
        else {
            if (!suppressNullAlert) showNullJidAlert();
            Logger.log("AS-2603", "can't Open Chat " +
                    (contactJid == null ? "null" : contactJid.hashCode()));
        }

        // The drawer is closed whether or not the chat opened.
        onReset();
        return isContactJidValid;
    }

    public void showIncomingCall() {
        startActivity(new Intent(this, IncomingCallActivity.class));
    }

    /**
     * Uses runOnUiThread so the activities are started on the main thread. It checks that the core
     * is ready and looks only at the first call.
     */
    public void resetCallUi() {
        runOnUiThread(() -> {
            if (CoreManager.isCoreReady() && CoreManager.getCore().getCallsNb() > 0) {
                LinphoneCall call = CoreManager.getCore().getCalls()[0];

                if (call.getState() == LinphoneCall.State.IncomingReceived)
                    showIncomingCall();
                else
                    startCallScreen(call);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // canSelectItem only posts the switch, so the fragment read here is the one current
            // before that switch runs.
            case 11111:
                canSelectItem(0);
                Fragment pagerFragment = chatPagerAdapter.getCurrentFragment();

                if (pagerFragment != null && pagerFragment instanceof ContactsHostFragment)
                    ((ContactsHostFragment) pagerFragment).showAddButtonTutorial();

                break;

            case 1:
            case 2:
                if (data != null && isWipeResult(data)) {
                    super.onActivityResult(requestCode, resultCode, data);

                } else if (!getModel().isLockEnabled() && data == null) {
                    data = new Intent();
                    data.putExtra("RESULT_LOCK_CHAT_KEY", "RESULT_LOCK_CHAT_UNLOCK");
                    resultCode = RESULT_OK;
                    super.onActivityResult(requestCode, resultCode, data);
                }
                else
                    super.onActivityResult(requestCode, resultCode, data);
                break;

            case 1001:
                onContactsPicked(resultCode, data);
                break;

            case 1700:
                if (resultCode == RESULT_OK) {
                    // The verified JID is kept until onResume, which runs after this and opens the
                    // chat then.
                    pendingJid = PinActivity.getContactJid(data);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed instead of going back. A chat with input enabled has its input
        // cleared first, and only a further back press leaves.
        if (isDrawerOpen()) {
            onReset();
        }
        else {
            Fragment fragment = chatPagerAdapter.getCurrentFragment();

            if (fragment != null && fragment instanceof BaseChatFragment &&
                    ((BaseChatFragment) fragment).isInputEnabled())
                ((BaseChatFragment) fragment).clearInput2();
            else
                super.onBackPressed();
        }
    }

    @Override
    public void onReset() {
        // Delayed by 150 ms. mDrawerLayout must already be set, which is why setupDrawer runs
        // before initContentFragment in onCreate.
        mHandler.postDelayed(() -> mDrawerLayout.closeDrawers(), 150);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Users who are neither logged in nor logging in are sent to the login screen, and this
        // activity finishes without building its views.
        if (getModel().isLoggedIn() || getModel().isLoggingIn()) {
            chatPagerAdapter = new ContentSwitcher(getSupportFragmentManager());

            setContentView(R.layout.activity_navigation);

            setupDrawer();

            initContentFragment(savedInstanceState);
            ensureLinphoneService();

            // A call in progress when the activity is created takes the user to its call screen.
            handleActiveCall();

            scheduleHourlyCheck();
            handleStartChatAction(getIntent());

        } else {
            LoginScreenActivity.startWithDefaultIntent(NavigationActivity.this);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer and any pending status request, and drops the call listener added in
        // onStart.
        RxSubscriptions.unsubscribeAll(emailStatusSubscription, periodicCheckSubscription);
        CoreManager.removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(@Nullable Intent intent) {
        // While a call is active its screen takes precedence and the new intent's chat, request
        // and start-chat extras are ignored.
        if (!handleActiveCall()) {
            handleNewChatIntent(intent);
            handleContactRequestIntent(intent);
            handleStartChatAction(intent);
        }
        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Consumes the JID saved from a successful PIN check exactly once, choosing a one-to-one
        // or multi-user chat by the conference test.
        if (!JidUtils.isBlank(pendingJid)) {
            if (!JidUtils.isConferenceJid(pendingJid))
                postOpenChatById(pendingJid);
            else
                postOpenChatByJid(pendingJid);

            pendingJid = null;
        }

        if (!checkSecurityLock())
            showPendingDialog();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the open chat, or null when the contacts view is showing, for restoreLastChat.
        outState.putString("NavigationActivity.BUNDLE_LAST_CHAT_JID", lastChatJid);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Notifier setup and the email status check are skipped on a secure phone, but the call
        // listener is registered either way.
        if (!SecurePackUtils.isSecurePhone(this)) {
            setupMessageListeners();

            UserAccount account = getModel().getAccount();

            if (account != null) // if not logged out
                checkEmailStatusIfDue(account);
        }

        CoreManager.addListener(this);
    }
}
