/*
 * Shows the stored login name and signs in with the saved credentials when the auto sign-in button
 * is tapped. startLogin reads and hashes the credentials, writes them to the chat model's current
 * account or a new one, and hands the hash to the host through LoginHost. onResume posts a call
 * that hides the host's progress indicator. The host must be a LoginScreenActivity that also
 * implements LoginHost.
 */
package com.ixderia.securechat.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixderia.securechat.Credentials;
import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.activity.LoginScreenActivity;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.session.UserAccount;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.securechat.storage.CredentialStore;
import com.ixderia.securechat.storage.PasswordHasher;

import biz.calnovan.Logger;

public class LoginAutoFragment extends BaseMaterialFragment {

    /**
     * Created in onCreateView on the main thread, so the posted runnables run there.
     */
    private Handler handler;

    @Bind(R.id.textview_login)
    TextView mTextViewLogin;

    private ChatService getModel() {
        return SecureChat.getModel();
    }


    public static LoginAutoFragment newInstance() {
        return new LoginAutoFragment();
    }


    /**
     * Posting defers hiding the host's progress indicator until after the current lifecycle
     * callback returns.
     */
    private void scheduleAutoLogin() {
        handler.post(() -> ((LoginScreenActivity) getActivity()).hideProgress());
    }

    /**
     * Shows the host's progress indicator; used when the stored upn cannot be read.
     */
    private void scheduleErrorDisplay() {
        handler.post(() -> ((LoginScreenActivity) getActivity()).showProgress());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login_auto, container, false);

        handler = new Handler();

        ButterKnife.bind(this, v);

        // If reading fails, upn stays null and that null is still passed to unescapeJid.
        String upn = null;
        try {
            upn = CredentialStore.getUpn();
        } catch (Exception ex) {
            Logger.error(ex);
            scheduleErrorDisplay();
        }

        mTextViewLogin.setText(JidUtils.unescapeJid(upn));

        return v;
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        scheduleAutoLogin();
    }

    @OnClick(R.id.button_sign_in_autologin)
    void startLogin() {
        String login;
        String password;
        String hash;

        // Any failure while reading or hashing shows the database toast and returns before the
        // model is touched.
        try {
            Credentials credentials = CredentialStore.getCredentials();
            login = credentials.email;
            password = credentials.password;
            hash = PasswordHasher.hashPassword(login, password);
        } catch (Exception ex) {
            Logger.error(ex);
            SecureChat.getInstance().showToastRes(R.string.db_problem);
            return;
        }

        // An existing account from getCurrentRoom is updated in place; otherwise a new one is
        // created and added to the model.
        UserAccount userAccount = getModel().getCurrentRoom();
        if (userAccount == null) {
            userAccount = new UserAccount(login, password);
            getModel().addAccount(userAccount);
        } else {
            userAccount.setLogin(login);
            userAccount.setSecret(password);
        }

        ((LoginHost) getActivity()).onAddressSelected(hash);
    }


}
