package com.ixderia.securechat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.ixderia.billing.client.BillingClient;
import com.ixderia.billing.client.BillingTypes;
import com.ixderia.billing.rest.dto.response.SubscribeInfo;
import com.ixderia.securechat.AppConfig;
import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.session.UserAccount;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import biz.calnovan.Logger;
import retrofit2.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The subscription screen: shows the account's subscription as the billing server knows it, buys
 * one through the app store and registers the purchase with the server, or cancels it. The server
 * alone decides whether the account is paid.
 */
public class BillingActivity extends BaseMaterialActivity {

    private static final int REQUEST_PURCHASE = 10001;
    private static final long SERVER_TIMEOUT_SECONDS = 30;

    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private IabHelper iabHelper;
    private boolean storeReady;
    private BillingClient billingClient;
    private TextView statusView;
    private View subscribeButton;
    private View cancelButton;
    private View progressView;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, BillingActivity.class));
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, BillingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        setupToolbar(true);
        statusView = (TextView) findViewById(R.id.textview_billing_status);
        subscribeButton = findViewById(R.id.button_billing_subscribe);
        cancelButton = findViewById(R.id.button_billing_cancel);
        progressView = findViewById(R.id.progress_billing);
        subscribeButton.setOnClickListener(v -> startPurchase());
        cancelButton.setOnClickListener(v -> confirmCancel());

        UserAccount account = getModel().getCurrentRoom();
        billingClient = new BillingClient(account.getUpn(), account.getSecret());

        // The store checks no signature here, so no public key is handed over.
        iabHelper = new IabHelper(this, "");
        iabHelper.startSetup(BillingSetupFinishedListener.create(this));
        loadSubscription();
    }

    private void loadSubscription() {
        progressView.setVisibility(View.VISIBLE);
        subscriptions.add(billingClient.getSubscribeStatus2()
                .timeout(SERVER_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(BillingSubscribeInfoHandler.create(this), BillingErrorHandler.create(this)));
    }

    void handleSubscriptionInfo(SubscribeInfo info) {
        progressView.setVisibility(View.GONE);
        BillingTypes.SubscriptionStatus status = info.getStatus();
        boolean active = status == BillingTypes.SubscriptionStatus.ACTIVE_GOOGLE
                || status == BillingTypes.SubscriptionStatus.ACTIVE_WHMCS;
        statusView.setText(getString(active ? R.string.billing_status_active : R.string.billing_status_inactive,
                info.endDate == null ? "" : info.endDate));
        subscribeButton.setEnabled(storeReady && !active);
        cancelButton.setEnabled(status == BillingTypes.SubscriptionStatus.ACTIVE_GOOGLE);
    }

    /**
     * The answer after a purchase or a cancel was registered.
     */
    void onSubscribeInfo(SubscribeInfo info) {
        handleSubscriptionInfo(info);
        SecureChat.getInstance().showToastRes(R.string.billing_status_updated);
    }

    static void handleLoadError(BillingActivity activity, Throwable error) {
        activity.progressView.setVisibility(View.GONE);
        if (error instanceof TimeoutException) {
            handleTimeout(activity, error);
        } else {
            handleError(activity, error);
        }
    }

    static void handleTimeout(BillingActivity activity, Throwable error) {
        Logger.error(error);
        activity.showMessage(R.string.billing_server_timeout);
    }

    static void handleError(BillingActivity activity, Throwable error) {
        Logger.error(error);
        activity.showMessage(R.string.billing_server_error);
    }

    static void onIabSetupFinished(BillingActivity activity, IabResult result) {
        activity.storeReady = result.isSuccess();
        if (!result.isSuccess()) {
            activity.subscribeButton.setEnabled(false);
            return;
        }
        // A purchase the store already holds is registered with the server again.
        activity.subscriptions.add(Observable.fromCallable(() -> activity.iabHelper.queryInventory(false, null))
                .map(BillingInventoryMapper.instance())
                .filter(BillingPurchaseMapper.instance())
                .subscribe(BillingPurchaseAction.create(activity), BillingErrorAction.create(activity)));
    }

    static Purchase mapInventory(Inventory inventory) {
        return inventory.getPurchase(AppConfig.getInstance().getSku());
    }

    static Boolean mapPurchase(Purchase purchase) {
        return purchase != null;
    }

    private void startPurchase() {
        iabHelper.launchSubscriptionPurchaseFlow(this, AppConfig.getInstance().getSku(), REQUEST_PURCHASE,
                BillingPurchaseFinishedListener.create(this), getModel().getCurrentRoom().getUpn());
    }

    static void onPurchaseFinished(BillingActivity activity, IabResult result, Purchase purchase) {
        if (result.isFailure() || purchase == null) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.billing_purchase_failed)
                    .setMessage(result.getMessage())
                    .setPositiveButton(R.string.dialog_ok, BillingDismissListener.instance())
                    .show();
        } else {
            handlePurchase(activity, purchase);
        }
    }

    static void onDismiss(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Registers the store's purchase with the billing server, which decides on the subscription.
     */
    static void handlePurchase(BillingActivity activity, Purchase purchase) {
        activity.progressView.setVisibility(View.VISIBLE);
        activity.subscriptions.add(activity.billingClient
                .subscribeGoogle(activity.getPackageName(), purchase.getToken(), purchase.getSku(), purchase.getOrderId())
                .timeout(SERVER_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(BillingResponseAction.create(activity), BillingFailureAction.create(activity)));
    }

    static void handleResponse(BillingActivity activity, Response response) {
        activity.progressView.setVisibility(View.GONE);
        if (response.isSuccessful()) {
            activity.subscriptions.add(activity.billingClient.getSubscribeStatus2()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(BillingSubscribeInfoAction2.create(activity), BillingErrorHandler.create(activity)));
        } else {
            Logger.log("BillingActivity", "Registration refused: " + response.code());
            activity.showMessage(R.string.billing_registration_refused);
        }
    }

    static void handleFailure(BillingActivity activity, Throwable error) {
        activity.progressView.setVisibility(View.GONE);
        handleError(activity, error);
    }

    private void confirmCancel() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.billing_cancel_title)
                .setMessage(R.string.billing_cancel_text)
                .setPositiveButton(R.string.dialog_yes, BillingDialogClickListener.create(this))
                .setNegativeButton(R.string.dialog_no, BillingDismissListener.instance())
                .show();
    }

    static void onDialogClick(BillingActivity activity, DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            activity.progressView.setVisibility(View.VISIBLE);
            activity.subscriptions.add(activity.billingClient.cancelGoogleSubscribe2()
                    .timeout(SERVER_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(BillingResponseAction.create(activity), BillingFailureAction.create(activity)));
        }
        dialog.dismiss();
    }

    private void showMessage(int resId) {
        statusView.setText(resId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        subscriptions.unsubscribe();
        iabHelper.dispose();
        super.onDestroy();
    }
}
