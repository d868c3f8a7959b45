/*
 * Connects an account screen's AccountInfoView to an AccountInfoModel. Apart from two stream
 * subscriptions, each method is a direct synchronous call into the model or the view. Those two
 * subscriptions are registered through addSubscription and reach the view through SetTitleAction
 * and ShowAvatarAction.
 */
package com.ixderia.securechat.profile2;

import android.content.Intent;

import com.ixderia.securechat.R;
import com.ixderia.securechat.profile.AccountInfoContract;

public class AccountPresenter extends biz.common.util.mvp.RxBasePresenter<AccountInfoContract.AccountInfoView> implements AccountInfoContract.AccountInfoPresenter, AccountInfoContract.AccountInfoListener {
    private final AccountInfoContract.AccountInfoModel model;

    public AccountPresenter(AccountInfoContract.AccountInfoModel model) {
        super();
        this.model = model;
    }


    /**
     * The model shares the account first, and only then does the view show the copied_to_clipboard
     * label.
     */
    public void copyEmailToClipboard() {
        model.shareAccount();
        getView().setLabelResource(R.string.copied_to_clipboard);
    }

    public void showPlaceholder() {
        getView().showAvatarChanged();
    }

    /**
     * After logout, notifications are set back to enabled in the model.
     */
    public void logout() {
        model.logout();
        model.setNotificationsEnabled(true);
    }

    @Override
    public void onInfoUpdated() {
        getView().showEmailChanged();
    }


    public void refreshTitle() {
        getView().setTitle(model.getDisplayName());
    }

    public void showEmail() {
        getView().setDisplayNameText(model.getContactId());
    }

    public void subscribeAvatar() {
        // SetTitleAction shows each emitted display name as the view's status text.
        addSubscription(model.loadDisplayNames()
                .subscribe(SetTitleAction.create(this)));
    }

    public void subscribeDisplayName() {
        // ShowAvatarAction turns each emitted avatar URI into the avatar, or into the progress
        // indicator when the URI is null. ReportErrorAction sends errors to Logger.
        addSubscription(model.loadAvatarUris()
                .subscribe(ShowAvatarAction.create(this),
                        ReportErrorAction.instance()));
    }

    public void showEditName() {
        getView().showNameChanged();
    }

    public void showEditEmail() {
        getView().showPasswordChanged();
    }

    public void deleteAccount() {
        getView().hideProgress();
        model.startLoader();
    }

    /**
     * When the model returns no intent, the code falls back to showPlaceholder, which tells the
     * view the avatar changed.
     */
    public void launchIntent() {
        Intent intent = model.buildPasswordChangeIntent();
        if (intent != null) {
            getView().startActivityFor(intent);
        } else {
            showPlaceholder();
        }
    }
}
