/*
 * Actions the re-encryption screen asks of its presenter, implemented by ReEncryptPresenterImpl.
 */
package com.ixderia.securechat.activity;

public interface ReEncryptPresenter {
    void observeConnection();

    void setPasswordRequired(boolean required);

    void submitPassword(String password, String confirmPassword);
}
