package com.ixderia.securechat.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixderia.securechat.R;
import com.ixderia.securechat.activity.SignUpActivity;

/**
 * First login screen when no account is stored: sign in with an existing account (the credentials
 * screen) or create one (the sign-up screen).
 */
public class LoginChooserFragment extends BaseMaterialFragment {

    public static LoginChooserFragment newInstance() {
        return new LoginChooserFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_chooser, container, false);
        view.findViewById(R.id.button_sign_in).setOnClickListener(v ->
                LoginNavigator.showLoginScreen(getFragmentManager(), LoginNavigator.LoginScreen.CREDENTIALS));
        view.findViewById(R.id.button_sign_up).setOnClickListener(v -> SignUpActivity.launch(getActivity()));
        return view;
    }
}
