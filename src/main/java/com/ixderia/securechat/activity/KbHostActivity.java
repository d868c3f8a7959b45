/*
 * Hosts the knowledge-base screens in one container. onCreate places the list fragment with the
 * feed URL. The RssCallback methods implemented here set the toolbar title and swap in the article
 * fragment for an entry.
 */
package com.ixderia.securechat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixderia.securechat.R;
import com.ixderia.securechat.fragment.KbListFragment;
import com.ixderia.securechat.fragment.KbWebViewFragment;
import com.ixderia.securechat.rss.RssCallback;

/**
 * The help screen: the knowledge-base feed (R.string.kb_rss_url) as a list, an entry opened as an
 * article; back returns to the list.
 */
public class KbHostActivity extends BaseMaterialActivity implements RssCallback {

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, KbHostActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kb_host);
        setupToolbar(true);
        // This runs only on a fresh start, because after recreation the fragment manager restores
        // the fragment that was shown, and replacing it would reset the list or article.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.kb_container, KbListFragment.newInstance(getString(R.string.kb_rss_url)))
                    .commit();
        }
    }

    @Override
    public void setTitle(String data) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(data);
        }
    }

    @Override
    public void addEntry(String title, String link, String description) {
        // addToBackStack lets back pop the article and bring the list back; each entry opened
        // pushes one more state.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.kb_container, KbWebViewFragment.newInstance(title, description, link))
                .addToBackStack(null)
                .commit();
    }
}
