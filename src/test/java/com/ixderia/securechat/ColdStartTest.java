/*
 * Starts the app from its launcher intent under Robolectric. It checks that the login screen is
 * the entry point and that it runs inside the SecureChat application instance.
 */
package com.ixderia.securechat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.ixderia.securechat.activity.LoginScreenActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ColdStartTest {
    @Test
    public void launcherShowsLoginScreen() {
        // Limiting the intent to the app's own package keeps other apps' launcher activities out
        // of the match list.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        assertEquals(LoginScreenActivity.class.getName(), found.get(0).activityInfo.name);
        ActivityController<LoginScreenActivity> login = Robolectric.buildActivity(LoginScreenActivity.class, main).setup();
        assertEquals(SecureChat.getInstance(), login.get().getApplication());
        // The activity is taken through pause, stop and destroy so that it does not outlive the
        // test.
        login.pause().stop().destroy();
    }
}
