/*
 * Adds a chat lock, secure window flags and broadcast handling on top of the tracking base.
 * onResume registers the local receiver, may open LockChatActivity through lockChat, cancels the
 * idle timer and marks the app foreground. onPause unregisters the receiver, records when the app
 * went to the background and schedules an idle session close. backgroundSince, foreground and both
 * handlers are static, so every instance shares them and the latest pause or resume wins.
 * lockSuppressed keeps lockChat from firing twice: lockChat sets it, and an unlock result from the
 * lock screen clears it.
 */
package com.ixderia.securechat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import biz.calnovan.IntentUtils;
import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.receiver.BroadcastSender;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.storage.AppSettings;
import com.ixderia.securechat.storage.PreferenceStore;
import com.ixderia.securevoice.CallManager;
import com.ixderia.securevoice.CodecSetup;
import com.ixderia.securevoice.SipManager;
import com.ixderia.securevoice.sip.SipAddress;
import biz.calnovan.Logger;

/**
 * Base activity that handles the chat lock, the secure window flags
 * and the logout, connectivity and voice broadcasts.
 */
public abstract class BaseMaterialActivity extends BaseBugReportActivity {

    /**
     * Extra key and values read back from the lock screen result in onActivityResult, which
     * compares the key extra with the unlock and logout values.
     */
    protected final static String E_RESULT_LOCK_CHAT_KEY = "RESULT_LOCK_CHAT_KEY";
    protected final static String E_RESULT_LOCK_CHAT_UNLOCK = "RESULT_LOCK_CHAT_UNLOCK";
    protected final static String E_RESULT_LOCK_CHAT_LOGOUT = "RESULT_LOCK_CHAT_LOGOUT";
    /**
     * Static handlers on the main looper are shared by all instances, so cancelIdleLock also
     * removes idle callbacks posted by other activities.
     */
    private final static Handler idleHandler = new Handler(Looper.getMainLooper());
    private final static Handler toggleHandler = new Handler(Looper.getMainLooper());
    /**
     * -1 means not in background; otherwise it holds the elapsedRealtime of the last pause, which
     * is passed to isExpired.
     */
    static long backgroundSince = -1;
    private static boolean foreground = false;
    private AlertDialog noInternetDialog;
    /**
     * Starts true, so an activity counts as paused until its first onResume.
     */
    private boolean paused = true;
    /*
    * flag to suppress lock when time is extended
    * */
    private boolean lockSuppressed = false;
    /**
     * Registered only between onResume and onPause, so only the resumed activity reacts to these
     * broadcasts.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixderia.securechat.Action.LOGOUT".equals(action)) {
                // The login screen ignores logout. Other screens go to login and finish, but not
                // while a sync runs, and in that case the broadcast is simply dropped.
                if (BaseMaterialActivity.this.getClass() != LoginScreenActivity.class) {
                    if (!getModel().isSyncing()) {
                        LoginScreenActivity.startWithDefaultIntent(context);
                        finish();
                    }
                }
            } else if ("com.ixderia.securechat.Action.INTERNET_LOST".equals(action)) {
                showNoInternetDialog();
            } else if ("com.ixderia.securevoice.action.INIT_READY".equals(action)) {
                onVoiceInitReady();
            }
        }
    };

    private boolean isWipeResult(Intent data) {
        // The result counts as a wipe only when the extra's value is exactly "WIPED".
        return data.hasExtra("RESULT_WIPE") && data.getStringExtra("RESULT_WIPE").equals("WIPED");
    }

    protected static boolean isNotProvisioned(String nickname) {
        // True only when both stored values are zero.
        return PreferenceStore.getFlag11Time(nickname) == 0 && AppSettings.getSecurityLockReminder() == 0;
    }

    private void applySecureWindowFlags() {
        // set secure window flag
        Window window = getWindow();
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays. It is applied
        // before super.onCreate in onCreate.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // Status bar colouring needs API 21 or higher, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
        }
    }

    private void scheduleIdleLock() {
        // With no current room, no timer is posted and the session stays open while in background.
        if (getModel().getCurrentRoom() != null) {
            long idleValue = getModel().getCurrentRoom().getIdleValue();
            // close the session once the app stayed in background for too long
            idleHandler.postDelayed(() -> {
                if (getModel().isExpired(backgroundSince)) {
                    getModel().closeSession();
                }
            }, idleValue);
        }
    }

    private void cancelIdleLock() {
        idleHandler.removeCallbacksAndMessages(null);

        // Clearing the time first means that when online, the expiry check below receives -1.
        if (getModel().isOnline()) {
            clearBackgroundTime();
        }

        if (getModel().isExpired(backgroundSince)) {
            lockChat(1);
        }
    }

    private void showNoInternetDialog() {
        // Repeated internet-lost broadcasts reuse the dialog already showing instead of stacking
        // new ones.
        if (noInternetDialog == null || !noInternetDialog.isShowing()) {
            noInternetDialog = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(R.string.dialog_no_internet_title)
                    .setMessage(R.string.dialog_no_internet_text)
                    .setNegativeButton(R.string.dialog_ok, null)
                    .setNeutralButton(R.string.dialog_settings, (dialog, which) -> {
                        Intent intent = IntentUtils.getNetworkSettingsIntent();
                        // Settings are opened only when some activity can handle the intent; the
                        // dialog is dismissed either way.
                        if (IntentUtils.isIntentAvailable(this, intent)) {
                            startActivity(intent);
                        }
                        dialog.dismiss();
                    })
                    .create();
            noInternetDialog.show();
        }
    }

    /**
     * Tells the open settings screens to read their values again.
     */
    public static void notifySettingsChanged() {
        BroadcastSender.sendUpdateRemote(SecureChat.getInstance());
    }

    public static boolean isForeground() {
        return foreground;
    }

    private void markForeground() {
        backgroundSince = -1;
        foreground = true;
    }

    private void markBackground() {
        backgroundSince = SystemClock.elapsedRealtime();
        foreground = false;
    }

    public static void clearBackgroundTime() {
        backgroundSince = -1;
    }

    private void onVoiceInitReady() {
        UserAccount user = getModel().getCurrentRoom();
        // The literal sequence "\40" in the login is replaced by "@" before parsing, and the
        // account's secret is passed as the domain argument.
        SipAddress address = SipAddress.parseUpn(user.getLogin().replace("\\40", "@"));
        String domain = user.getSecret();
        SipManager.getInstance().registerAccount(address, domain);
        CallManager.getInstance().refreshRegisters();
        CodecSetup.init();
        getModel().setAutoLogin(PreferenceStore.isRemembered(user.getUpn()));
    }

    private void postStateChange(boolean state) {
        // only report the state if it has not changed in the meantime
        toggleHandler.postDelayed(() -> {
            if (state == isForeground()) {
                getModel().setInForeground(state);
            }
        }, 1500);
    }

    protected static ChatService getModel() {
        return SecureChat.getModel();
    }

    protected void onChatUnlocked() {
        resumeLock();
    }

    public void suspendLock() {
        lockSuppressed = true;
    }

    public void resumeLock() {
        lockSuppressed = false;
    }

    protected Toolbar setupToolbar(boolean addUpButton) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(addUpButton);
        }
        return toolbar;
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1 and 2 are lock screen results. A wipe result finishes the activity whatever the
        // result code, and any other non-OK result finishes it too.
        switch (requestCode) {
            case 1:
            case 2:
                if (data != null && isWipeResult(data)) {
                    finish();
                    break;
                }
                if (resultCode == RESULT_OK) {
                    Intent param = data;
                    String key = param.getStringExtra(E_RESULT_LOCK_CHAT_KEY);
                    // Unlock clears lockSuppressed through onChatUnlocked, while logout only stops
                    // the sync.
                    if (key.equals(E_RESULT_LOCK_CHAT_UNLOCK)) {
                        onChatUnlocked();
                    } else if (key.equals(E_RESULT_LOCK_CHAT_LOGOUT)) {
                        getModel().stopSync();
                    }
                } else {
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug("Starting activity " + getIntent());

        applySecureWindowFlags();

        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up button behaves like back; the super call still runs afterwards.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;

        // Posted while foreground is still true. markBackground below sets it false before the
        // delayed check runs.
        postStateChange(false);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

        markBackground();
        // Scheduled after markBackground, so the idle check sees this pause's timestamp.
        scheduleIdleLock();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // paused becomes true in onPause and in the two-argument onSaveInstanceState.
        paused = false;
        postStateChange(true);

        // When online, returning to any screen asks for the lock unless suppression is already
        // set.
        if (getModel().isOnline()) {
            lockChat(1);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixderia.securechat.Action.LOGOUT");
        filter.addAction("com.ixderia.securechat.Action.INTERNET_LOST");
        filter.addAction("com.ixderia.securechat.Action.LINPHONE_SERVICE_INITIALIZED");
        filter.addAction("com.ixderia.securevoice.action.INIT_READY");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        // Runs before markForeground resets backgroundSince, so the expiry check can still see the
        // pause time when offline.
        cancelIdleLock();

        markForeground();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);

        // After state is saved the activity is treated as paused, even though onPause may not have
        // run yet.
        paused = true;
    }

    protected void setDisplayShowTitleEnabled(boolean show) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(show);
        }
    }

    /**
     * The flag is forwarded to the lock screen. The session is closed and suppression set, so
     * later calls do nothing until resumeLock.
     */
    public void lockChat(int flag) {
        if (!lockSuppressed) {
            getModel().closeSession();
            suspendLock();
            LockChatActivity.start(this, flag);
        }
    }
}
