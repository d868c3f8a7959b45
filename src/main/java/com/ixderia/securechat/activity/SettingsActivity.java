/*
 * Settings menu screen that turns a button tap into a page index and opens SettingsHostActivity on
 * that page. start launches it, onCreate inflates the layout, sets up the toolbar and binds the
 * six buttons, and every button click arrives in openFragment.
 */
package com.ixderia.securechat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixderia.securechat.R;

public class SettingsActivity extends BaseMaterialActivity {

    public static void start(final Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupToolbar(true);
        // Binding must follow setContentView, otherwise the button ids cannot be found in the view
        // hierarchy.
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.button_settings_account, R.id.button_settings_history, R.id.button_settings_messages,
            R.id.button_settings_notifications, R.id.button_settings_security, R.id.button_settings_call_video
    })
    void openFragment(final View view) {
        // The index must match the switches in SettingsHostActivity: security gives 4, which that
        // class turns into the security title and fragment. The account button, like any unlisted
        // id, falls to the default 0, the account page.
        final int pageStart;
        switch (view.getId()) {
            case R.id.button_settings_history:
                pageStart = 1;
                break;
            case R.id.button_settings_messages:
                pageStart = 2;
                break;
            case R.id.button_settings_notifications:
                pageStart = 3;
                break;
            case R.id.button_settings_security:
                pageStart = 4;
                break;
            case R.id.button_settings_call_video:
                pageStart = 5;
                break;
            default:
                pageStart = 0;
        }
        SettingsHostActivity.start(this, pageStart);
    }
}
