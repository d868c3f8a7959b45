/*
 * Callbacks from ReEncryptPresenterImpl: the validation outcome, and completion with two hash
 * strings.
 */
package com.ixderia.securechat.activity;

public interface ReEncryptView {
    void showPasswordResult(ReEncryptPresenterImpl.PasswordResult result);

    void onReEncryptComplete(String hashPassword, String hashSecret);
}
