/*
 * Runs the backup export, import and extended-import screens the way an outside app would. Each is
 * started by an explicit intent that carries a folder path in the PATH extra, and the outcome is
 * read from the RESULT extra of the returned intent. The run helper holds the shared steps of
 * ticking the database option in the first row and confirming, so one temporary folder can be
 * exported into and then imported from. Each test signs in an account first.
 */
package com.ixderia.securechat.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderia.securechat.R;
import com.ixderia.securechat.activity.BackupExportActivity;
import com.ixderia.securechat.activity.BackupExtendedImportActivity;
import com.ixderia.securechat.activity.BackupImportActivity;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackupScreensTest {
    /**
     * Extra keys for the path handed in and the result handed back; they must equal the strings
     * the backup screens read and write.
     */
    private static final String PATH = "com.ixderia.securechat.bundle.PATH";
    private static final String RESULT = "com.ixderia.securechat.bundle.RESULT";

    @Rule public TemporaryFolder dir = new TemporaryFolder();

    /** An outside caller starts the screen with a PATH extra, confirms, and reads RESULT back. */
    private ShadowActivity run(Class<? extends Activity> screen, String path) throws Exception {
        // The explicit component is set on a fresh intent, as a caller in another app would do it.
        Intent caller = new Intent().setClassName("com.ixderia.securechat", screen.getName()).putExtra(PATH, path);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, caller).setup();
        ListView list = c.get().findViewById(R.id.listview_backup);
        // The rows may not exist right after setup, so the test polls until at least one does.
        SignedIn.waitFor(() -> list.getAdapter().getCount() > 0);
        // A ListView creates its child views only during layout, so it is measured and laid out at
        // an arbitrary 480 by 800 size before getChildAt(0) can return the first row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        String files = ((TextView) list.getChildAt(0).findViewById(R.id.checkbox_backup_files)).getText().toString();
        // The attachments label must read like "Export attachments 3" or "Import attachments 0": a
        // verb, the word attachments, then a digit.
        assertTrue(files, files.matches("(Export|Import) attachments \\d.*"));
        // Ticks the database option of the first row, so that the result reports "db":true.
        SignedIn.click(list.getChildAt(0).findViewById(R.id.checkbox_backup_db));
        SignedIn.click(c.get().findViewById(R.id.button_ok));
        SignedIn.waitFor(() -> c.get().isFinishing());
        // Taken before teardown and returned so the caller can check the result code and intent.
        ShadowActivity result = shadowOf(c.get());
        c.pause().stop().destroy();
        return result;
    }

    @Test
    public void exportThenImportFromThePathGiven() throws Exception {
        SignedIn.account();
        String path = dir.getRoot().getAbsolutePath();
        ShadowActivity export = run(BackupExportActivity.class, path);
        assertEquals(Activity.RESULT_OK, export.getResultCode());
        String out = export.getResultIntent().getStringExtra(RESULT);
        assertTrue(out, out.contains("\"db\":true"));
        // The export must have created a non-empty databases folder inside the given path.
        assertTrue(new File(path, "databases").list().length > 0);

        // The import reads back from the same folder that the export just wrote.
        ShadowActivity restore = run(BackupImportActivity.class, path);
        assertEquals(Activity.RESULT_OK, restore.getResultCode());
        assertTrue(restore.getResultIntent().getStringExtra(RESULT).contains("\"db\":true"));

        Intent caller = new Intent().setClassName("com.ixderia.securechat", BackupExtendedImportActivity.class.getName())
                .putExtra(PATH, path);
        ActivityController<BackupExtendedImportActivity> ext = Robolectric.buildActivity(BackupExtendedImportActivity.class, caller).setup();
        ListView accounts = ext.get().findViewById(R.id.listview_backup);
        SignedIn.waitFor(() -> accounts.getAdapter().getCount() > 0);
        // The folder holds the backup of the one signed-in account.
        assertEquals(1, accounts.getAdapter().getCount());
        // Leaving by the home button counts as a cancel, and RESULT carries the cancelled text.
        ext.get().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ext.get()).getResultCode());
        assertEquals(ext.get().getString(R.string.backup_result_cancelled),
                shadowOf(ext.get()).getResultIntent().getStringExtra(RESULT));
        ext.pause().stop().destroy();
    }

    @Test
    public void extendedImportOfAFolderWithoutBackupFindsNoAccounts() throws Exception {
        SignedIn.account();
        Intent caller = new Intent().setClassName("com.ixderia.securechat", BackupExtendedImportActivity.class.getName())
                .putExtra(PATH, dir.getRoot().getAbsolutePath());
        ActivityController<BackupExtendedImportActivity> ext = Robolectric.buildActivity(BackupExtendedImportActivity.class, caller).setup();
        // With no account backup in the folder, the screen finishes on its own without any input.
        SignedIn.waitFor(() -> ext.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ext.get()).getResultCode());
        assertEquals(ext.get().getString(R.string.backup_result_no_accounts),
                shadowOf(ext.get()).getResultIntent().getStringExtra(RESULT));
        ext.pause().stop().destroy();
    }
}
