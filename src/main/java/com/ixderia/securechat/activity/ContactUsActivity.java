/*
 * Lets the user write a support email with a category, subject, message and attached files, then
 * hands it to an email app. On create it builds the form, reads the log file and starts a loader
 * whose credentials replace the default recipient. Attachments live in one path list that is
 * mirrored by rows in attachmentsLayout. The log switch, the file browser result and state restore
 * add to that list; the row delete buttons and the switch remove from it. Sending validates both
 * fields, builds the URI list and intent on an io thread, and starts the intent on the main
 * thread.
 */
package com.ixderia.securechat.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.account2.AccountCredentials;
import com.ixderia.securechat.crypto.FileShareHelper;
import com.ixderia.securechat.loader.ContentResolverLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import biz.calnovan.FileSizeUtil;
import biz.calnovan.IntentUtils;
import biz.calnovan.Logger;
import biz.calnovan.ViewUtils;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ContactUsActivity extends BaseMaterialActivity implements LoaderManager.LoaderCallbacks {

    TextInputLayout subjectLayout;

    TextInputLayout messageLayout;

    /**
     * Text of the chosen spinner entry, used as the prefix of the email subject; it stays null
     * until the spinner reports a selection.
     */
    String category;

    private Spinner categorySpinner;

    private EditText subjectEdit;

    private EditText messageEdit;

    private LinearLayout attachmentsLayout;

    private SwitchCompat attachLogSwitch;

    /**
     * Absolute paths of the files to send, in the order added and without duplicates. Each entry
     * has a row in attachmentsLayout tagged with the same path, and this list is what gets saved
     * across recreation.
     */
    private ArrayList<String> attachments = new ArrayList<>();

    /**
     * Read once in initViews; it may be null or absent on disk, and then the log switch is
     * disabled.
     */
    File logFile;

    /**
     * Default recipient, replaced by the support address from the account credentials once the
     * loader delivers them.
     */
    String supportEmail = "support@northwind.example";

    public static void start(Context context) {
        context.startActivity(new Intent(context, ContactUsActivity.class));
    }

    /**
     * Only results of the credentials loader are taken; a null result leaves the current recipient
     * unchanged.
     */
    public void onAccountLoaded(Loader<AccountCredentials> loader, AccountCredentials credentials) {
        if (loader == null || loader.getId() != 48059 || credentials == null) return;
        supportEmail = credentials.supportEmail;
    }

    /**
     * Files under dir, the app's private files directory, go through FileShareHelper with the
     * package names in deps; other paths become plain file URIs. For example, with dir
     * /data/x/files the path /data/x/files/log.txt takes the first branch and /sdcard/a.jpg the
     * second. The test is a plain string prefix.
     */
    private Uri toUri(String attach, String dir, String... deps) {
        File file = new File(attach);
        return attach.startsWith(dir)
                ? FileShareHelper.grantFileUri(this, file, deps)
                : Uri.fromFile(file);
    }

    /**
     * Runs once for each attachment during sending, on the io thread; the path comes back
     * unchanged so this can sit in a map step.
     */
    final String prepareAttachment(String attach) {
        // the log gets a build header before it is sent
        if (isLogFile(attach)) Logger.writeHeader("2.2.0", 322, "northwind", "release");
        return attach;
    }

    /**
     * A path already listed is ignored, so the log switch and a restore can both add the log
     * without making a second row. The delete button's tag is the row and the row's tag is the
     * path, which is how removeAttachment finds both.
     */
    final void addAttachment(String attach) {
        if (attachments.contains(attach)) return;
        attachments.add(attach);

        View view = getLayoutInflater().inflate(R.layout.item_attachment, attachmentsLayout, false);
        TextView textName = (TextView) view.findViewById(R.id.attachment_name);
        textName.setText(FileSizeUtil.getFileName(attach));
        ImageButton delButton = (ImageButton) view.findViewById(R.id.attachment_delete);
        delButton.setOnClickListener(this::removeAttachment);
        delButton.setTag(view);
        view.setTag(attach);
        attachmentsLayout.addView(view);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both actions still fall through to the superclass call, and its result is what is
        // returned.
        switch (item.getItemId()) {
            case R.id.action_send:
                sendEmail();
                break;
            case R.id.action_attach:
                openFileBrowser();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * True only when attach is exactly the absolute path of a log file that exists.
     */
    private boolean isLogFile(String attach) {
        return logFile != null && logFile.exists() && attach.equals(logFile.getAbsolutePath());
    }

    /**
     * Searches the rows rather than the list and removes the first row tagged with path, together
     * with its list entry; a path with no row changes nothing.
     */
    protected void removeAttachmentByPath(String path) {
        View view;
        String attach;
        for (int i = 0; i < attachmentsLayout.getChildCount(); i++) {
            view = attachmentsLayout.getChildAt(i);
            attach = (String) view.getTag();
            if (attach.equals(path)) {
                attachments.remove(attach);
                attachmentsLayout.removeView(view);
                break;
            }
        }
    }

    /**
     * viewParent is the delete button from addAttachment; its tag leads to the row, and the row's
     * tag leads to the path. Removing the log also unchecks the switch so that it no longer shows
     * the log as attached.
     */
    final void removeAttachment(View viewParent) {
        View tag = (View) viewParent.getTag();
        String path = (String) tag.getTag();
        attachments.remove(path);
        if (isLogFile(path)) attachLogSwitch.setChecked(false);
        attachmentsLayout.removeView(tag);
    }

    /**
     * The screen closes only when some app can handle the intent; otherwise a toast is shown and
     * the draft stays on screen.
     */
    final void startEmailIntent(Intent intent) {
        if (IntentUtils.canHandle(this, intent)) {
            startActivity(intent);
            finish();
        } else {
            SecureChat.getInstance().showToastRes(R.string.you_don_t_have_any_email_client);
        }
    }

    @Override
    public Loader<AccountCredentials> onCreateLoader(int id, Bundle bundle) {
        // Only the credentials loader id is handled here; any other id gets no loader.
        return id == 48059 ? new ContentResolverLoader(this) : null;
    }

    /**
     * The callbacks are declared raw, so the data arrives as Object and is cast to the credentials
     * type.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(Loader loader, Object data) {
        onAccountLoaded(loader, (AccountCredentials) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        setupToolbar();
        initViews();

        // Starts the credentials loader, or reattaches to an existing one; its result arrives
        // through onLoadFinished.
        getSupportLoaderManager().initLoader(48059, null, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_contact_us, menu);
        return true;
    }

    private void initViews() {
        logFile = Logger.getLogFile();
        attachmentsLayout = (LinearLayout) findViewById(R.id.layout_attachments);

        subjectLayout = (TextInputLayout) findViewById(R.id.textinput_contactus_subject);
        messageLayout = (TextInputLayout) findViewById(R.id.textinput_contactus_message);
        // One listener serves both fields and picks the layout and validator by view id; other
        // views are ignored.
        View.OnFocusChangeListener focusChangeListener = (view, hasFocus) -> {
            switch (view.getId()) {
                case R.id.edit_text_subject:
                    ViewUtils.setErrorOrRun(hasFocus, subjectLayout, this::validateSubject);
                    break;
                case R.id.edit_text_message:
                    ViewUtils.setErrorOrRun(hasFocus, messageLayout, this::validateMessage);
                    break;
                default:
                    break;
            }
        };

        subjectEdit = (EditText) findViewById(R.id.edit_text_subject);
        messageEdit = (EditText) findViewById(R.id.edit_text_message);
        subjectEdit.setOnFocusChangeListener(focusChangeListener);
        messageEdit.setOnFocusChangeListener(focusChangeListener);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.array_category_contact_us, R.layout.spinner_dropdown_light);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        categorySpinner = (Spinner) findViewById(R.id.spinner_category);
        categorySpinner.setAdapter(adapter);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Reads the same array resource the adapter was built from, so position indexes
                // the entry the user sees.
                String[] stringArray = getResources().getStringArray(R.array.array_category_contact_us);
                category = stringArray[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        boolean showLogFile = logFile != null && logFile.exists();
        attachLogSwitch = (SwitchCompat) findViewById(R.id.switch_attach_log);
        attachLogSwitch.setEnabled(showLogFile);
        attachLogSwitch.setOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked) {
                addAttachment(logFile.getAbsolutePath());
            } else {
                removeAttachmentByPath(logFile.getAbsolutePath());
            }
        });
        // The listener is set first, so this initial check adds the log as an attachment. With no
        // log the switch stays off and nothing is added.
        attachLogSwitch.setChecked(showLogFile);
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        // Runs after onCreate, where the switch may already have attached the log. A non-empty
        // saved list replaces all rows and the list; an empty or missing one keeps what onCreate
        // built.
        ArrayList<String> attachmentsSaved = inState.getStringArrayList("ContactUsActivity.BUNDLE_ATTACHMENTS");
        if (attachmentsSaved != null && attachmentsSaved.size() > 0) {
            attachmentsLayout.removeAllViews();
            attachments.clear();
            for (String path : attachmentsSaved) {
                addAttachment(path);
            }
        }

        // The superclass restores view state after the rows are rebuilt; if that checks the log
        // switch again, addAttachment skips the path that is already present.
        super.onRestoreInstanceState(inState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the attachment paths are saved here, under the same key that onRestoreInstanceState
        // reads.
        outState.putStringArrayList("ContactUsActivity.BUNDLE_ATTACHMENTS", attachments);

        super.onSaveInstanceState(outState);
    }


    private void openFileBrowser() {
        // The request code matches the one checked in onActivityResult, which reads the picked
        // path from the result extra.
        Intent selectFileIntent = new Intent("FileBrowserActivity.SELECT_FILE_ACTION", null, this, FileBrowserActivity.class);
        startActivityForResult(selectFileIntent, 1230);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1230 && resultCode == RESULT_OK && data != null) {
            String filePathRet = data.getStringExtra("FileBrowserActivity.filePathRet");
            // A null or empty path is dropped, so a result without a path adds nothing.
            if (!TextUtils.isEmpty(filePathRet)) {
                addAttachment(filePathRet);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    final boolean validateSubject() {
        boolean valid;
        // The text is trimmed first, so a subject of only spaces counts as blank and gets the
        // error.
        String value = subjectEdit.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            subjectLayout.setError(getString(R.string.this_field_cannot_be_blank));
            valid = false;
        } else {
            subjectLayout.setError(null);
            valid = true;
        }
        return valid;
    }

    final boolean validateMessage() {
        boolean valid;
        // Same rule as validateSubject, applied to the message field and its layout.
        String value = messageEdit.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            messageLayout.setError(getString(R.string.this_field_cannot_be_blank));
            valid = false;
        } else {
            messageLayout.setError(null);
            valid = true;
        }
        return valid;
    }

    private void sendEmail() {
        // both fields are validated so that each one shows its error
        boolean valid = !validateMessage() | !validateSubject();
        // The expression is true when at least one field is blank, and then nothing is sent.
        if (valid) return;

        // The untrimmed text is sent; trimming was only for the blank check.
        String subject = subjectEdit.getText().toString();
        String message = messageEdit.getText().toString();
        // toUri uses this prefix to tell private app files from other paths.
        final String filesDir = getFilesDir().getAbsolutePath();


        final Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
        i.setType("text/plain");
        // Every app that accepts a multi-file text send is listed. Their package names go to
        // FileShareHelper for each private file, because the app the user will pick is not yet
        // known.
        final List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
        final String[] mailPackages = StreamSupport.stream(resolveInfos)
                .map(resolveInfo -> resolveInfo.activityInfo.packageName)
                .collect(Collectors.toList()).toArray(new String[resolveInfos.size()]);


        // Built on the io scheduler and delivered on the main thread, where startEmailIntent runs.
        // With no attachments the URI list is empty and the mail is still offered. Errors are
        // printed and shown in a toast, and the screen stays open. With category "Bug" and subject "Crash", the subject
        // line is "Bug: Crash".
        Observable.from(attachments)
                .map(this::prepareAttachment)
                .map(path -> toUri(path, filesDir, mailPackages))
                .collect(() -> new ArrayList<Uri>(), (list, uri) -> list.add(uri))
                .map(uris -> {
                    Intent intent = IntentUtils.createEmailIntent(supportEmail, category + ": " + subject, message, uris);
                    // setFlags replaces any flags the intent already had with just the read grant
                    // for the attachment URIs.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    return intent;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::startEmailIntent, this::onEmailError);
    }

    /**
     * Prints the stack trace and shows the exception text in a long toast; the form is left as it
     * was.
     */
    private void onEmailError(Throwable e) {
        e.printStackTrace();
        Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
    }




    /**
     * Passes true to the base toolbar setup; the returned toolbar is not kept here.
     */
    private void setupToolbar() {
        setupToolbar(true);
    }

}
