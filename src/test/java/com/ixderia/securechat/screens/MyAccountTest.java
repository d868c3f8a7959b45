/*
 * Checks the my-account screen of a signed-in account. It must show the login address, its edit
 * button must start the edit-profile screen, and its password button must open the change-password
 * dialog. The dialog is then filled so that every field is wrong: a bad old password, and a new
 * password and confirmation that differ.
 */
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
        // Runs queued main-thread work so the address view is filled before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(SignedIn.LOGIN, ((TextView) screen.findViewById(R.id.textview_my_account_address)).getText().toString());

        SignedIn.click(screen.findViewById(R.id.button_my_account_edit));
        assertEquals(EditMyAccountActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        SignedIn.click(screen.findViewById(R.id.button_my_account_password));
        // The dialog is added by a fragment transaction, which must run before the tag lookup can
        // find it.
        screen.getSupportFragmentManager().executePendingTransactions();
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                screen.getSupportFragmentManager().findFragmentByTag("ChangeAccountPasswordDialog");
        assertNotNull(dialog);
        // A dialog built in onCreateDialog has no fragment view, so its fields are looked up in
        // the window's decor view instead.
        android.view.View form = dialog.getView() != null ? dialog.getView() : dialog.getDialog().getWindow().getDecorView();
        ((android.widget.EditText) form.findViewById(R.id.edittext_old_password)).setText("wrong");
        ((android.widget.EditText) form.findViewById(R.id.edittext_new_password)).setText("abcdefg1");
        ((android.widget.EditText) form.findViewById(R.id.edittext_confirm)).setText("abcdefg2");
        // The new password and its confirmation differ by one character, abcdefg1 against
        // abcdefg2.
        SignedIn.click(form.findViewById(R.id.button_dialog_ok));
        // each field shows its own error and the dialog stays open
        assertNotNull(((android.support.design.widget.TextInputLayout) form.findViewById(R.id.textinput_old_password)).getError());
        assertNotNull(((android.support.design.widget.TextInputLayout) form.findViewById(R.id.textinput_new_password)).getError());
        assertNotNull(((android.support.design.widget.TextInputLayout) form.findViewById(R.id.textinput_confirm)).getError());
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("ChangeAccountPasswordDialog"));
        c.pause().stop().destroy();
    }
}
