/*
 * Tests SIP account registration. The first test registers the chat account from a local-broadcast
 * receiver when the service announces INIT_READY, as the app's screens do, and then checks the
 * resulting proxy config and default account. The second test checks that an account registered a
 * second time is only made the default again, and that the push token stored in the core config
 * ends up in the contact parameters. The last test calls the voice account authenticator over its
 * binder the way the system does, and expects the login screen's intent back.
 */
package com.ixderia.securevoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.ixderia.securechat.activity.LoginScreenActivity;
import com.ixderia.securevoice.account.SVAuthenticatorService;

import com.ixderia.securevoice.service.LinphoneService;
import com.ixderia.securevoice.sip.SipAddress;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneProxyConfig;
import org.robolectric.Robolectric;

public class SipRegistrationTest extends VoiceTestBase {
    /**
     * Local-broadcast actions hard-coded here; they must equal the strings the service sends, or
     * waitFor times out.
     */
    private static final String INIT_READY = "com.ixderia.securevoice.action.INIT_READY";
    private static final String REGISTRATION = "com.ixderia.securevoice.action.REGISTRATION_STATE_CHANGED";

    @Test
    public void initReadyRegistersTheChatAccount() throws Exception {
        List<String> actions = new ArrayList<>();
        IntentFilter filter = new IntentFilter(INIT_READY);
        filter.addAction(REGISTRATION);
        // what BaseMaterialActivity does on INIT_READY
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
                if (INIT_READY.equals(intent.getAction())) {
                    SipManager.getInstance().registerAccount(SipAddress.parseUpn(ALICE), "secret");
                }
            }
        };
        // The receiver is registered before the service starts; otherwise the INIT_READY broadcast
        // could go out with no receiver.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);

        startService();
        // The test needs both the registration broadcast and the registered state, because one can
        // come before the other.
        waitFor(() -> actions.contains(REGISTRATION) && CoreManager.getCore().getDefaultProxyConfig().isRegistered());

        assertTrue(LinphoneService.isReady());
        assertEquals(INIT_READY, actions.get(0));
        LinphoneProxyConfig cfg = CoreManager.getCore().getDefaultProxyConfig();
        assertEquals("sip:alice@voice.test", cfg.getIdentity());
        assertEquals("sip:voice.test;transport=tls", cfg.getProxy());
        assertEquals(604800, cfg.getExpires());
        assertEquals(ALICE, AccountManager2.getInstance().getDefaultAddress().toString());
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
    }

    @Test
    public void knownAccountIsOnlyMadeDefaultAndPushTokenGoesIntoTheContact() throws Exception {
        LinphoneCore core = startRegistered();
        // The push settings are written into the "app" section before bob registers, so his new
        // proxy config picks up the token tok1.
        core.getConfig().setBool("app", "push_notification", true);
        core.getConfig().setString("app", "push_notification_regid", "tok1");
        SipManager.getInstance().registerAccount(SipAddress.parseUpn("bob@voice.test"), "pw");
        waitFor(() -> AccountManager2.getInstance().getAccountCount() == 2);

        assertEquals("bob@voice.test", AccountManager2.getInstance().getDefaultAddress().toString());
        // Bob's config is at index 1, after alice's at index 0, and its contact parameters carry
        // pn-tok=tok1.
        assertEquals("app-id=0;pn-type=google;pn-tok=tok1", core.getProxyConfigList()[1].getContactUriParameters());
        // the account left behind is switched off and unregisters
        iterate(100);
        // The account that is no longer default is switched off, and after one iterate it reaches
        // RegistrationCleared.
        assertEquals(LinphoneCore.RegistrationState.RegistrationCleared, core.getProxyConfigList()[0].getState());

        SipManager.getInstance().registerAccount(SipAddress.parseUpn(ALICE), "secret");
        iterate(100);
        // Registering a known account again adds no third entry; it makes alice the default and
        // registers index 0 again.
        assertEquals(2, AccountManager2.getInstance().getAccountCount());
        assertEquals(ALICE, AccountManager2.getInstance().getDefaultAddress().toString());
        assertTrue(core.getProxyConfigList()[0].isRegistered());
    }

    /** Adding a voice account from the system's settings hands back the app's login screen. */
    @Test
    public void voiceAuthenticatorHandsBackTheLoginScreen() throws Exception {
        // AbstractAccountAuthenticator's binder checks the caller for ACCOUNT_MANAGER, so the
        // permission is granted first.
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(SVAuthenticatorService.class).create().get().onBind(new Intent()));
        // The array lets the anonymous response store the result; the transport calls onResult
        // before addAccount returns, because the authenticator answers with a bundle.
        Bundle[] answer = new Bundle[1];
        authenticator.addAccount(new IAccountAuthenticatorResponse.Stub() {
            @Override public void onResult(Bundle value) { answer[0] = value; }
            @Override public void onRequestContinued() { }
            @Override public void onError(int errorCode, String errorMessage) { }
        }, "com.ixderia.securevoice.authenticator", null, null, new Bundle());

        // The answer's KEY_INTENT entry must point to LoginScreenActivity.
        Intent login = answer[0].getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LoginScreenActivity.class.getName(), login.getComponent().getClassName());
    }
}
