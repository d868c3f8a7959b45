/*
 * Account screen that acts as the view of an AccountPresenter: onCreate wires the model, presenter
 * and view together, and the buttons and the presenter's callbacks drive the rest. The view
 * methods do what the code here says rather than what their names say: showEmailChanged enables
 * the password button, showAvatarChanged opens the password dialog, and setDisplayNameText fills
 * the address view. onResume asks the presenter for title, email, avatar and display name on every
 * return, and onDestroy disposes the presenter.
 */
package com.ixderia.securechat.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.dialog.ChangeAccountPasswordDialog;
import com.ixderia.securechat.profile.AccountInfoContract;
import com.ixderia.securechat.profile.impl.AccountInfoModelImpl;
import com.ixderia.securechat.profile2.AccountPresenter;

/**
 * The own account: avatar, name, address (a tap copies it), the number of stored messages, and the
 * ways on: edit the profile, change the password, log out.
 */
public class MyAccountActivity extends BaseMaterialActivity implements AccountInfoContract.AccountInfoView {

    private AccountPresenter presenter;
    private ImageView avatarView;
    private TextView addressView;
    private TextView messagesView;
    private View progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        setupToolbar(true);
        avatarView = (ImageView) findViewById(R.id.imageview_my_account_avatar);
        addressView = (TextView) findViewById(R.id.textview_my_account_address);
        messagesView = (TextView) findViewById(R.id.textview_my_account_messages);
        progressView = findViewById(R.id.progress_my_account);

        // setListener makes the presenter the model's listener, and attachView then gives the
        // presenter this activity to report to.
        AccountInfoModelImpl model = new AccountInfoModelImpl(this);
        presenter = new AccountPresenter(model);
        model.setListener(presenter);
        presenter.attachView(this);

        addressView.setOnClickListener(v -> presenter.copyEmailToClipboard());
        findViewById(R.id.button_my_account_edit).setOnClickListener(v -> presenter.showEditName());
        findViewById(R.id.button_my_account_password).setOnClickListener(v -> presenter.launchIntent());
        findViewById(R.id.button_my_account_logout).setOnClickListener(v -> presenter.logout());

        // The stored account record decides whether an outside app changes the password.
        presenter.deleteAccount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume rather than only once, so changes made in
        // EditMyAccountActivity show when the user comes back.
        presenter.refreshTitle();
        presenter.showEmail();
        presenter.subscribeAvatar();
        presenter.subscribeDisplayName();
    }

    @Override
    protected void onDestroy() {
        presenter.dispose();
        super.onDestroy();
    }

    @Override
    public void showNameChanged() {
        startActivity(new Intent(this, EditMyAccountActivity.class));
    }

    @Override
    public void showPasswordChanged() {
        // This triggers the same presenter action as the password button's click.
        presenter.launchIntent();
    }

    @Override
    public void showEmailChanged() {
        findViewById(R.id.button_my_account_password).setEnabled(true);
    }

    /**
     * No outside app changes the password: the app's own dialog does.
     */
    @Override
    public void showAvatarChanged() {
        ChangeAccountPasswordDialog.newInstance().show(getSupportFragmentManager(), "ChangeAccountPasswordDialog");
    }

    @Override
    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void setAvatar(Uri uri) {
        // A delivered avatar ends the progress indicator, whoever showed it.
        hideProgress();
        avatarView.setImageURI(uri);
    }

    @Override
    public void setDisplayNameText(String s) {
        // The display-name text goes into the address view, the one whose tap copies to the
        // clipboard.
        addressView.setText(s);
    }

    @Override
    public void setTitle(String s) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(s);
        }
    }

    @Override
    public void setLabelResource(int appLabelResourceId) {
        // The resource id is shown as a toast, not set as a label on the screen.
        SecureChat.getInstance().showToastRes(appLabelResourceId);
    }

    @Override
    public void setStatusText(String s) {
        // The status text fills the message-count view.
        messagesView.setText(s);
    }

    @Override
    public void startActivityFor(Intent intent) {
        startActivity(intent);
    }
}
