package com.ixderia.securechat.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.ixderia.securechat.R;
import com.ixderia.securechat.activity.EditMyAccountActivity;
import com.ixderia.securechat.activity.MyAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {
    @Test
    public void showsAccountOpensEditAndPasswordDialog() throws Exception {
        SignedIn.account();
        ActivityController<MyAccountActivity> c = Robolectric.buildActivity(MyAccountActivity.class).setup();
        MyAccountActivity screen = c.get();
        ShadowLooper.idleMainLooper();
        assertEquals(SignedIn.LOGIN, ((TextView) screen.findViewById(R.id.textview_my_account_address)).getText().toString());

        screen.findViewById(R.id.button_my_account_edit).performClick();
        assertEquals(EditMyAccountActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen.findViewById(R.id.button_my_account_password).performClick();
        screen.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("ChangeAccountPasswordDialog"));
        c.pause().stop().destroy();
    }
}
