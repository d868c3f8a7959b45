/*
 * Shows the about screen. onCreate sets the layout, binds the views, then fills them in. Two links
 * open URLs from string resources through openUrl, and a button starts WhatsNewWalkTroughActivity.
 * On a device where isSecurePhone holds, the origin text and both URL links are hidden, leaving
 * only the version and the button.
 */
package com.ixderia.securechat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import biz.calnovan.IntentUtils;
import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.securepack.SecurePackUtils;
import com.ixderia.whatsnewcarousel.WhatsNewWalkTroughActivity;

public class AboutUsActivity extends BaseMaterialActivity {
    @Bind(R.id.textview_otr_version) TextView mTextViewVersion;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutUsActivity.class));
    }

    private void openUrl(String url) {
        final Intent intent = IntentUtils.createUrlIntent(url);
        // Checking first means startActivity is never called for an intent no app can handle,
        // which would throw ActivityNotFoundException.
        if (IntentUtils.canHandle(this, intent)) {
            startActivity(intent);
        } else {
            SecureChat.getInstance().showToastRes(R.string.toast_no_browser);
        }
    }

    private void setupViews() {
        if (SecurePackUtils.isSecurePhone(this)) {
            findViewById(R.id.textview_from).setVisibility(View.GONE);
            findViewById(R.id.textview_url_securegroup).setVisibility(View.GONE);
            findViewById(R.id.textview_url_more_info).setVisibility(View.GONE);
        }
        mTextViewVersion.setText(getString(R.string.about_version, "2.2.0 (322)"));
    }

    @OnClick(R.id.whats_new_button)
    void startWhatsNew() {
        WhatsNewWalkTroughActivity.start(this);
    }

    @OnClick(R.id.textview_url_securegroup)
    void openSecureGroup() {
        openUrl(getString(R.string.IXDERIA_URL_SECUREGROUP));
    }

    @OnClick(R.id.textview_url_more_info)
    void openMoreInfo() {
        openUrl(getString(R.string.IXDERIA_URL_ACADEMY));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Binding must come before setupViews, which reads mTextViewVersion; otherwise that field
        // would still be null.
        ButterKnife.bind(this);
        setupViews();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Clears the bound field so the destroyed activity no longer holds its view.
        ButterKnife.unbind(this);
    }
}
