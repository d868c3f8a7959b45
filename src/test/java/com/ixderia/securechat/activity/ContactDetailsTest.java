/*
 * Drives olga's contact details screen end to end. details() reaches the screen from nina's
 * all-contacts page through the long-press sheet, and edit() follows the edit button into the
 * editor. The tests then save fields and reopen the details, plant a stored card, or delete the
 * contact. details() reuses the signed-in host when nav is already set, so a test can reopen the
 * details after closing them. Each opened controller is paused, stopped and destroyed before the
 * next one is built on top of the same host.
 */
package com.ixderia.securechat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.contacts.ChatProviderStore;
import com.ixderia.securechat.contacts3.Contact;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

public class ContactDetailsTest extends ContactsTestBase {
    /** Olga's details as her sheet (long press in the contact list) opens them. */
    ActivityController<ContactDetailsActivity> details() throws Exception {
        // Only the first call signs in and builds the host. Later calls reuse it, and the pager
        // stays on page 1, which is set here.
        if (nav == null) {
            host(login("olga"));
            ((ViewPager) host.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        }
        RecyclerView all = (RecyclerView) page(1, R.id.listview_contacts);
        // The list fills asynchronously, so this waits. With olga the only roster peer, a single
        // row can only be hers.
        idleUntil("olga listed", () -> all.getChildCount() == 1);
        all.getChildAt(0).performLongClick();
        // Draining the main looper lets the sheet's fragment transaction commit, so
        // findFragmentByTag can find it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) host.getChildFragmentManager().findFragmentByTag("CSDF.TAG");
        sheet.getDialog().findViewById(R.id.layout_contact_data).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records started activities, so the intent nav recorded is built here
        // into a live ContactDetailsActivity.
        return Robolectric.buildActivity(ContactDetailsActivity.class, shadowOf(nav.get()).getNextStartedActivity()).setup();
    }

    /**
     * Reads the text of the view with that id under root, cast to TextView.
     */
    static String field(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The edit screen as the details' edit button opens it, once its fields are filled. */
    ActivityController<ContactEditActivity> edit(ActivityController<ContactDetailsActivity> details) throws Exception {
        details.get().findViewById(R.id.fab_details_edit).performClick();
        // The details screen finishes as it hands off to the editor, so the caller's details
        // controller is spent after this call.
        assertTrue(details.get().isFinishing());
        Intent edit = shadowOf(details.get()).getNextStartedActivity();
        // The details activity is torn down before the editor is built, so only the editor is
        // alive afterwards.
        details.pause().stop().destroy();
        ActivityController<ContactEditActivity> editor = Robolectric.buildActivity(ContactEditActivity.class, edit).setup();
        // The editor fills its form asynchronously. Waiting until the first name reads "olga"
        // keeps the test's setText calls from being overwritten by that load.
        idleUntil("form filled", () -> "olga".equals(field(editor.get().getWindow().getDecorView(), R.id.contact_edit_first_name_et)));
        return editor;
    }

    @Test
    public void detailsEditAndSave() throws Exception {
        ActivityController<ContactDetailsActivity> details = details();
        // The JID row shows the full id, equal to the OLGA constant.
        assertEquals(OLGA, field(details.get().getWindow().getDecorView(), R.id.textview_jid));
        ActivityController<ContactEditActivity> editor = edit(details);
        View form = editor.get().getWindow().getDecorView();
        View phone = form.findViewById(R.id.edit_contact_phone_details_container_ll);
        ((EditText) phone.findViewById(R.id.contact_edit_phone_et)).setText("+1 555 0100");
        ((Spinner) phone.findViewById(R.id.contact_edit_phone_type_sp)).setSelection(4);   // mobile
        View email = form.findViewById(R.id.edit_contact_email_details_container_ll);
        ((EditText) email.findViewById(R.id.contact_edit_email_et)).setText("olga@example.org");
        ((Spinner) email.findViewById(R.id.contact_edit_email_address_type_sp)).setSelection(1);   // work
        // Street and city are set only after "more info" is clicked open.
        form.findViewById(R.id.more_info).performClick();
        ((EditText) form.findViewById(R.id.contact_edit_street_et)).setText("1 Main Street");
        ((EditText) form.findViewById(R.id.contact_edit_city_et)).setText("Springfield");
        form.findViewById(R.id.fab_save_contact).performClick();
        // Saving is asynchronous, and the editor finishes once it is done.
        idleUntil("saved", () -> editor.get().isFinishing());
        editor.pause().stop().destroy();

        // Reopening through details() reuses the host and reads the saved values back from a fresh
        // screen.
        details = details();
        View shown = details.get().getWindow().getDecorView();
        assertEquals(View.VISIBLE, shown.findViewById(R.id.card_phone_address).getVisibility());
        assertEquals("+1 555 0100", field(shown.findViewById(R.id.contact_phone_stuff), R.id.edittext_phone));
        assertEquals("1 Main Street", field(shown.findViewById(R.id.contact_address_stuff), R.id.edittext_address_street));
        assertEquals("olga@example.org", field(shown.findViewById(R.id.contact_email_stuff), R.id.edittext_email));
        // Edited again, the rows keep the types they were saved with.
        View again = edit(details).get().getWindow().getDecorView();
        // Positions 4 and 1 are the ones picked before saving, so the row types survived the round
        // trip.
        assertEquals(4, ((Spinner) again.findViewById(R.id.edit_contact_phone_details_container_ll)
                .findViewById(R.id.contact_edit_phone_type_sp)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) again.findViewById(R.id.edit_contact_email_details_container_ll)
                .findViewById(R.id.contact_edit_email_address_type_sp)).getSelectedItemPosition());
    }

    /** A stored card's manager and spouse show in their own rows. */
    @Test
    public void managerAndSpouseKeepTheirRows() throws Exception {
        // The first details() call signs in and sets up the host. The screen is closed at once so
        // the card stored next is read by a fresh one.
        details().pause().stop().destroy();
        Contact card = new Contact();
        card.jid = OLGA;
        card.managerName = "Mia Manager";
        card.spouseName = "Sam Spouse";
        // The card is keyed by olga's JID, so the next details screen for her must show its
        // manager and spouse.
        new ChatProviderStore().insert(card);
        View shown = details().get().getWindow().getDecorView();
        assertEquals("Mia Manager", field(shown, R.id.edittext_contact_manager));
        assertEquals("Sam Spouse", field(shown, R.id.edittext_contact_spouse));
    }

    @Test
    public void deleteContact() throws Exception {
        ActivityController<ContactDetailsActivity> details = details();
        // The menu handler is called directly with a fake item instead of going through the
        // toolbar.
        details.get().onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the confirm button's callback run before the finishing check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(details.get().isFinishing());
        // The model drops the contact asynchronously, so this polls until getContactById returns
        // null.
        idleUntil("olga gone", () -> SecureChat.getModel().getContactById(OLGA) == null);
        details.pause().stop().destroy();
    }
}
