/*
 * Drives the About and Contact Us screens under Robolectric and checks the intents they start. The
 * install helper registers a fake app in the shadow package manager so that the screens' implicit
 * intents for web links and mail can resolve. The contact test chains three screens. The contact
 * form asks for a file, a file browser is built from that request and picks a seeded file, and the
 * browser's result is handed back before the send action builds the mail. Both files are written
 * to disk first, because the screens read them while attaching and browsing.
 */
package com.ixderia.securechat.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixderia.securechat.R;
import com.ixderia.securechat.activity.AboutUsActivity;
import com.ixderia.securechat.activity.ContactUsActivity;
import com.ixderia.securechat.activity.FileBrowserActivity;
import com.ixderia.whatsnewcarousel.WhatsNewWalkTroughActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class AboutContactUsTest {

    /**
     * Registers the component pkg.Main with one intent filter for the given action. A null type
     * makes it a web handler (http or https, browsable) instead of a MIME-type handler. Calling it
     * twice with the same package keeps one activity and adds a second filter, which is how
     * org.example.mail below answers both text/plain and message/rfc822.
     */
    private static void install(String pkg, String action, String type) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName app = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null) {
            filter.addDataType(type);
        } else {
            filter.addDataScheme("http");
            filter.addDataScheme("https");
            filter.addCategory(Intent.CATEGORY_BROWSABLE);
        }
        pm.addIntentFilterForActivity(app, filter);
    }

    @Test
    public void aboutLinksAndWhatsNew() throws Exception {
        ActivityController<AboutUsActivity> c = Robolectric.buildActivity(AboutUsActivity.class).setup();
        AboutUsActivity about = c.get();
        // The what's-new button starts the carousel with an explicit component, so it needs no
        // installed handler.
        SignedIn.click(about.findViewById(R.id.whats_new_button));
        assertEquals(WhatsNewWalkTroughActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());

        // Registers a web handler so that the view intent of the more-info link has an app to
        // resolve to.
        install("org.example.browser", Intent.ACTION_VIEW, null);
        ShadowLooper.idleMainLooper();
        SignedIn.click(about.findViewById(R.id.textview_url_more_info));
        Intent view = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The link must open exactly the academy URL taken from resources.
        assertEquals(Uri.parse(about.getString(R.string.IXDERIA_URL_ACADEMY)), view.getData());
        c.pause().stop().destroy();
    }

    @Test
    public void contactUsMailCarriesLogAndPickedFile() throws Exception {
        File log = biz.calnovan.Logger.getLogFile(); // named once per JVM, so make sure it is there
        log.getParentFile().mkdirs();
        // Gives the log some content before the form attaches it.
        Files.write(log.toPath(), "a line for the log\n".getBytes());
        // Seeded under external storage so the file browser can list it, where the test looks it
        // up by name.
        File picked = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        picked.getParentFile().mkdirs();
        Files.write(picked.toPath(), "hello".getBytes());
        install("org.example.mail", Intent.ACTION_SEND_MULTIPLE, "text/plain");
        install("org.example.mail", Intent.ACTION_SEND_MULTIPLE, "message/rfc822");

        ActivityController<ContactUsActivity> c = Robolectric.buildActivity(ContactUsActivity.class).setup();
        ContactUsActivity screen = c.get();
        ShadowActivity shadow = shadowOf(screen);
        LinearLayout attachments = screen.findViewById(R.id.layout_attachments);
        assertEquals(1, attachments.getChildCount()); // the log, attached by default

        // The attach action starts the file browser for a result; the captured request is replayed
        // into a real FileBrowserActivity below.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_attach));
        ShadowActivity.IntentForResult browse = shadow.getNextStartedActivityForResult();
        ActivityController<FileBrowserActivity> fb = Robolectric.buildActivity(FileBrowserActivity.class, browse.intent).setup();
        ListView files = fb.get().findViewById(R.id.fileListView);
        int at = -1;
        // Scans the rows for the seeded file. If several rows match, the last one wins, and at
        // stays -1 when none matches.
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (files.getAdapter().getItem(i).toString().contains("notes.txt")) at = i;
        }
        files.performItemClick(files, at, at);
        assertEquals(Activity.RESULT_OK, shadowOf(fb.get()).getResultCode());
        // Hands the browser's result back to the contact form as its activity result, which adds
        // the picked file as a second attachment row.
        shadow.receiveResult(browse.intent, Activity.RESULT_OK, shadowOf(fb.get()).getResultIntent());
        fb.pause().stop().destroy();
        assertEquals(2, attachments.getChildCount());

        ((EditText) screen.findViewById(R.id.edit_text_subject)).setText("Crash");
        ((EditText) screen.findViewById(R.id.edit_text_message)).setText("It stopped");
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));
        // Sending finishes the form, so waiting for that ensures the mail intent has been started
        // before it is read.
        SignedIn.waitFor(screen::isFinishing);
        Intent mail = shadow.getNextStartedActivity();
        ArrayList<Uri> streams = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Two streams: the default log and notes.txt.
        assertEquals(2, streams.size());
        assertTrue(streams.toString().contains("notes.txt"));
        c.pause().stop().destroy();
    }
}
