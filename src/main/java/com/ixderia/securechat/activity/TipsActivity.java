/*
 * Shows the tips view pager with its footer hidden, and has no other behaviour.
 */
package com.ixderia.securechat.activity;

import android.os.Bundle;
import android.view.View;

import com.ixderia.securechat.R;

public class TipsActivity extends BaseMaterialActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpager_tips);
        // Removes the footer entirely, so it takes no space in the layout.
        findViewById(R.id.include_tips_footer).setVisibility(View.GONE);
    }
}
