/*
 * Validates a new user name through an account settings model and reports success or failure to
 * the view. The no-argument constructor builds an AccountSettingsModelImpl; the other constructor
 * accepts any model.
 */
package com.ixderia.securechat.profile2;

import com.ixderia.securechat.activity.BaseMaterialActivity;
import com.ixderia.securechat.profile.AccountSettingsContract;
import com.ixderia.securechat.profile.impl.AccountSettingsModelImpl;

public class UsernamePresenter extends biz.common.util.mvp.RxBasePresenter<AccountSettingsContract.AccountSettingsView> implements AccountSettingsContract.AccountSettingsPresenter {
    private AccountSettingsContract.AccountSettingsModel model;

    public UsernamePresenter() {
        this(new AccountSettingsModelImpl());
    }

    public UsernamePresenter(AccountSettingsContract.AccountSettingsModel model) {
        this.model = model;
    }

    @Override
    public void updateSettings(String newUserName, boolean isPasswordChanged) {
        // A valid change request applies the password flag, notifies BaseMaterialActivity that
        // settings changed, then reports success. An invalid one changes nothing and reports
        // failure.
        if (model.buildChangeRequest(newUserName)
                .isValid()) {

            model.setPasswordRequired(isPasswordChanged);
            BaseMaterialActivity.notifySettingsChanged();
            getView().onSaveSuccess();
        } else {
            getView().onSaveFailure();
        }
    }

}
