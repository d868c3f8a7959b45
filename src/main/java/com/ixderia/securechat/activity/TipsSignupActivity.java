/*
 * Screen shown while a new account's signup is pending, which the back key cannot leave. It reads
 * a serialized SignupUser from the launch extras and polls every 20 seconds through a chain built
 * around a BillingClient made from that user's credentials. An Active status stops polling and
 * arms a 10-second timer; a Fail or null status stops polling, shows a toast, reopens sign-up and
 * finishes. onAccountCreated opens the login screen, prefilled from the user when one is known.
 * onDestroy cancels both subscriptions.
 */
package com.ixderia.securechat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixderia.billing.client.BillingClient;
import com.ixderia.billing.client.BillingTypes.ProcessState;
import com.ixderia.billing.rest.dto.request.SignupUser;
import com.ixderia.billing.rest.dto.response.Status;
import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.account2.AccountCredentials;
import com.ixderia.securechat.storage.PreferenceStore;

import biz.calnovan.NetworkUtils;
import biz.calnovan.RxSubscriptions;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TipsSignupActivity extends BaseMaterialActivity{
    private static final String TAG = TipsSignupActivity.class.getSimpleName();
    /**
     * Stays null when the launch extras lack the key; onAccountCreated checks for that case.
     */
    private SignupUser signupUser;
    /**
     * Cancelled on an Active or failed status and in onDestroy.
     */
    private Subscription pollSubscription;
    /**
     * Assigned only after an Active status has been received.
     */
    private Subscription timerSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpager_tips);
        Bundle bundle = getIntent().getExtras();
        // Without this extra, polling never starts and the screen has no way to leave.
        if (null != bundle && bundle.containsKey("BUNDLE_SIGNUP_USER")){
            signupUser = (SignupUser)bundle.getSerializable("BUNDLE_SIGNUP_USER");
            startPolling();
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        RxSubscriptions.unsubscribeAll(pollSubscription, timerSubscription);
    }

    @Override
    public void onBackPressed(){
    }

    public static void start(Context context, SignupUser signupUser){
        // Uses the same key that onCreate reads the user from.
        Intent intent = new Intent().setClass(context, TipsSignupActivity.class).putExtra("BUNDLE_SIGNUP_USER", signupUser);
        context.startActivity(intent);
    }

    private void startPolling(){
        final BillingClient billingClient = new BillingClient(signupUser.getUpn(), signupUser.password);
        // interval emits its first tick only after 20 seconds; the network work runs on the io
        // scheduler, and results are handled on the main thread, where the toasts and activity
        // starts happen.
        pollSubscription = Observable.interval(20, TimeUnit.SECONDS).filter(TipsSignupLoadFunc.create(this)).flatMap(TipsSignupBillingFunc.create(billingClient)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(TipsSignupStatusAction.create(this), TipsSignupErrorLogAction.instance());
    }

    // Each poll tick asks the billing server for the signup status.
    static Observable requestSignupStatus(BillingClient billingClient, Long tick){
        // The tick value is unused; the result depends only on the client that is passed in.
        return billingClient.checkStatus2();
    }

    static void onStatusReceived(TipsSignupActivity activity, Status status){
        activity.handleAccountStatus(status.getStatus());
    }

    static void onTimerFinished(TipsSignupActivity activity, Long tick){
        activity.onAccountCreated();
    }

    static Boolean isPollAllowed(TipsSignupActivity activity, Long tick){
        // Each call made while offline shows the no-internet toast and returns false.
        return activity.checkInternet();
    }

    /**
     * Errors passed here are discarded.
     */
    static void ignorePollError(Throwable error){
    }

    static void ignoreTimerError(Throwable error){
    }

    /**
     * Only Active and Fail or null are acted on; any other state leaves polling running.
     */
    final void handleAccountStatus(ProcessState processState){
        if (ProcessState.Active == processState){
            // Stopping the poll first keeps a later tick from arming a second timer or reaching
            // the fail path.
            RxSubscriptions.unsubscribeAll(pollSubscription);
            timerSubscription = Observable.timer(10, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(TipsSignupTimeAction.create(this), TipsSignupErrorLogTwoAction.instance());
            return;
        }
        // A null state is treated as a failure.
        if (ProcessState.Fail == processState || processState == null){
            RxSubscriptions.unsubscribeAll(pollSubscription);
            SecureChat.getInstance().showToast(R.string.tips_signup_failed);
            SignUpActivity.start(this, signupUser);
            finish();
        }
    }

    final void onAccountCreated(){
        SecureChat.getInstance().showToast(R.string.tips_account_has_been_created);
        if (null != signupUser){
            // Credentials are built only from a known user; otherwise the default login intent is
            // used.
            AccountCredentials accountCredentials = new AccountCredentials();
            String str = signupUser.getUpn();
            PreferenceStore.setLastLoginTime(str);
            accountCredentials.login = str;
            accountCredentials.password = signupUser.password;
            LoginScreenActivity.start(this, accountCredentials, true);
        } else {
            LoginScreenActivity.startWithDefaultIntent(this);
        }
        finish();
    }

    final boolean checkInternet(){

        // Offline is reported to the user as well as returned as false.
        if (!NetworkUtils.isOnline(this)){
            SecureChat.getInstance().showToast(R.string.tips_no_internet);
            return false;
        }
        return true;
    }
}
