/*
 * Abstract activity base that reports each start to ActivityTracker as a resume plus an open of
 * the concrete class. It reports each stop, and passes the activity to the watcher from SecureChat
 * once it is destroyed.
 */
package com.ixderia.securechat.activity;

import android.support.v7.app.AppCompatActivity;

import com.ixderia.analytics.ActivityTracker;
import com.ixderia.securechat.SecureChat;

abstract public  class BaseBugReportActivity extends AppCompatActivity {


    @Override
    protected void onDestroy() {
        super.onDestroy();
        SecureChat.getRefWatcher(this).watch(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityTracker.getInstance().onResume(this);
        ActivityTracker.getInstance().trackOpen(this.getClass());
    }

    @Override
    protected void onStop() {
        super.onStop();

        ActivityTracker.getInstance().onStop();
    }
}
