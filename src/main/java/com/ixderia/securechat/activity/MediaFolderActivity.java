/*
 * Shows media messages in a list, loaded from the messages content provider through a single
 * restartable cursor loader. The query is narrowed by the type spinner, the search text, the
 * account and an optional jid extra. Single rows can be opened, forwarded, deleted or handed to
 * the presenter with a chosen directory. Multi-select runs in a support action mode, and loader
 * results are dropped while that mode is active. Deletes and directory actions run on the io
 * scheduler with a progress view shown, and finish on the main thread by hiding it and reloading
 * the list.
 */
package com.ixderia.securechat.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.database.ChatSqlBuilder;
import com.ixderia.securechat.database.SecureChatProvider;
import com.ixderia.securechat.file.FileActionHandler;
import com.ixderia.securechat.file.FileActionListener;
import com.ixderia.securechat.file.MediaFileListener;
import com.ixderia.securechat.fragment.AudioPlayerFragment;
import com.ixderia.securechat.fragment.VideoPlayerFragment;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.securechat.message.Message2;
import com.ixderia.securechat.message.MessageType;
import com.ixderia.securechat.model.files.FileItem;
import com.ixderia.securechat.model.files.ListItem;
import com.ixderia.securechat.sharedmedia.SelectionListener;
import com.ixderia.securechat.sharedmedia.adapter.SharedMediaAdapter;
import com.ixderia.widget.EmptyContactView;
import biz.calnovan.FileSizeUtil;
import biz.calnovan.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import java8.util.Optional;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements the raw LoaderCallbacks type, so onLoadFinished receives an Object and casts it to a
 * Cursor.
 */
public class MediaFolderActivity extends BaseMaterialActivity implements LoaderManager.LoaderCallbacks {
    /**
     * The only loader id; onCreateLoader returns null for any other id, and the result callbacks
     * ignore other ids.
     */
    private static final int CONTENT_LOADER_ID = 1710842;
    private static final String BUNDLE_JID = "BUNDLE_JID";
    private static final String BUNDLE_FILENAME = "BUNDLE_FILENAME";
    /**
     * The two request codes tell onActivityResult which directory-picker launch a result belongs
     * to.
     */
    private static final int REQUEST_BROWSE_DIR = 49583;
    private static final int REQUEST_EXTRACT_DIR = 61868;

    private EmptyContactView emptyView;

    FileActionListener presenter;
    SharedMediaAdapter adapter;

    View mViewProgress;

    private SearchView mSearchView;

    /**
     * Filled by the type spinner and read by onCreateLoader when the where clause is built; it
     * stays empty until the spinner first reports a selection.
     */
    private Set<MessageType> selectedMediaTypes = new HashSet<>();

    /**
     * Non-null only while multi-select action mode is running; isActionModeActive tests this
     * field.
     */
    private ActionMode mActionMode;

    /**
     * -1 means no pending row; browseDirectory sets it, onDirectoryPicked reads it when the picker
     * returns, and onExtractDone resets it.
     */
    private int pendingItemIndex = -1;

    /**
     * Given to the FileActionHandler: video and voice items open as dialog fragments, and the
     * loading callbacks toggle the shared progress view.
     */
    private MediaFileListener mediaCallback = new MediaFileListener() {
        @Override
        public void onVideoSelected(String filename, Message2 message) {
            VideoPlayerFragment.newInstance(filename, message).show(
                    getSupportFragmentManager().beginTransaction(), "VideoPlayerFragment.tag");
        }

        @Override
        public void onVoiceSelected(String filename, Message2 message) {
            AudioPlayerFragment.newInstance(filename, message).show(
                    getSupportFragmentManager().beginTransaction(), "AudioPlayerFragment.tag");
        }

        @Override
        public void onLoadingStarted() {
            showProgress();
        }

        @Override
        public void onLoadingFinished() {
            hideProgress();
        }
    };

    private SelectionListener adapterListener = new SelectionListener() {
        // Ends action mode when the last item is deselected; onDestroyActionMode then clears the
        // selection and reloads the list.
        private void finishIfNone(int selectedCount) {
            if (selectedCount == 0) {
                finishActionMode();
            }
        }

        // Opens files only outside action mode; a row that is not a FileItem yields null and is
        // skipped.
        private void openItem(int position) {
            if (!isActionModeActive()) {
                Message2 entity = getFileAt(position);
                if (entity != null) {
                    presenter.openFile(entity);
                }
            }
        }

        // Shows the count in the title and the formatted byte total in the subtitle; it does
        // nothing once finishIfNone has ended the mode.
        private void updateActionModeTitle(int selectedCount, long selectedSize) {
            if (isActionModeActive()) {
                mActionMode.setTitle(getString(R.string.action_mode_media_folder_selected, selectedCount));
                mActionMode.setSubtitle(FileSizeUtil.formatSize(selectedSize));
            }
        }

        @Override
        public void onItemClick(int position) {
            // A plain click forwards the file at that position.
            forwardItem(position);
        }

        @Override
        public void onItemLongClick(int position) {
            // A long click opens the directory picker for this single row.
            browseDirectory(position);
        }

        @Override
        public void onItemTouch(int position) {
            // A touch asks for confirmation and then marks the file as deleted.
            deleteItem(position);
        }

        @Override
        public void onSelectionChanged(int position, int selectedCount, long selectedSize) {
            // openItem runs first, while action mode still decides whether the row opens; then an
            // empty selection ends the mode before the title update.
            openItem(position);
            finishIfNone(selectedCount);
            updateActionModeTitle(selectedCount, selectedSize);
        }

        @Override
        public boolean onSelectionRequested(int position, int selectedCount, long selectedSize) {
            // The first selection request starts action mode, and the returned mode is stored so
            // later checks see it as active.
            if (!isActionModeActive()) {
                mActionMode = startSupportActionMode(actionModeCallback);
            }
            finishIfNone(selectedCount);
            updateActionModeTitle(selectedCount, selectedSize);
            return false;
        }
    };

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Unknown item ids return false so the click counts as unhandled.
            boolean result = true;
            switch (item.getItemId()) {
                case R.id.action_delete:
                    confirmDeleteSelected();
                    break;
                case R.id.action_forward:
                    forwardSelected();
                    break;
                case R.id.action_extract:
                    startExtractBrowse();
                    break;
                default:
                    result = false;
                    break;
            }

            return result;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.activity_mediafolder, menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // The selection is cleared and the field is nulled before reloading, because
            // onMediaLoaded drops results while mActionMode is non-null; the reload keeps the
            // current search text, or "" before the menu exists.
            adapter.clearSelection();
            mActionMode = null;
            reloadList(mSearchView == null ? "" : mSearchView.getQuery().toString());
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false means the menu is never changed when the mode is prepared.
            return false;
        }
    };

    /**
     * The jid extra is added only when JidUtils does not report it as blank; otherwise
     * getJidFromIntent returns null, and that null is what the where builder receives.
     */
    public static void start(Context context, String jid) {
        Intent starter = new Intent(context, MediaFolderActivity.class);
        if (!JidUtils.isBlank(jid)) {
            starter.putExtra(BUNDLE_JID, jid);
        }
        context.startActivity(starter);
    }

    public static void startDefault(Context context) {
        start(context, null);
    }

    private void browseDirectory(int i) {
        pendingItemIndex = i;

        // The action string here must match the one FileBrowserActivity handles; the chosen path
        // comes back under "FileBrowserActivity.directoryPathRet".
        Intent intent = new Intent("FileBrowserActivity.SELECT_DIRECTORY_ACTION", null, this, FileBrowserActivity.class);
        startActivityForResult(intent, REQUEST_BROWSE_DIR);
    }

    /**
     * The file may be null for a non-file row; deleteMediaFile returns early on null after the
     * dialog is confirmed.
     */
    private void deleteItem(int i) {
        Message2 file = getFileAt(i);
        showDeleteConfirm((dialog, which) -> deleteMediaFile(file));
    }

    private void forwardItem(int i) {
        Message2 entity = getFileAt(i);
        if (entity != null) {
            ForwardMessageActivity.forwardMessage(this, entity);
        }
    }

    private String getJidFromIntent() {
        // The raw Optional type is why the cast is needed; a missing intent or extra gives null.
        return (String) Optional.ofNullable(getIntent())
                .map(intent -> intent.getStringExtra(BUNDLE_JID)).orElse(null);
    }

    private boolean isProgressVisible() {
        return mViewProgress.getVisibility() == View.VISIBLE;
    }

    private void startExtractBrowse() {
        Intent intent = new Intent("FileBrowserActivity.SELECT_DIRECTORY_ACTION", null, this, FileBrowserActivity.class);
        startActivityForResult(intent, REQUEST_EXTRACT_DIR);
    }

    private void confirmDeleteSelected() {
        showDeleteConfirm((dialog, which) -> performDelete());
    }

    private void forwardSelected() {
        // A set, so entities that compare equal are forwarded once; the selection is read before
        // finishActionMode, because ending the mode clears it.
        Set<Message2> entities = new HashSet<>();
        for (ListItem item : adapter.getSelectedItems()) {
            if (item instanceof FileItem) {
                FileItem fileItem = (FileItem) item;
                entities.add(fileItem.getFile());
            }
        }
        finishActionMode();
        ForwardMessageActivity.forwardMessages(this, entities);
    }

    @NonNull
    private List<Message2> getSelectedFiles() {
        // Keeps the adapter's selection order and skips non-file rows; the list is empty when
        // nothing is selected.
        List<Message2> entities = new ArrayList<>();
        for (ListItem item : adapter.getSelectedItems()) {
            if (item instanceof FileItem) {
                FileItem fileItem = (FileItem) item;
                entities.add(fileItem.getFile());
            }
        }
        return entities;
    }

    private void initViews() {
        setupToolbar(true);

        setDisplayShowTitleEnabled(false);

        emptyView = (EmptyContactView) findViewById(R.id.empty_view);
        emptyView.setImage(R.drawable.img_media_empty_state);
        emptyView.setTextAction(getString(R.string.textview_no_files));
        emptyView.setTextSummary(getString(R.string.textview_no_files_summary));
        // The empty view starts in not-found mode, and updateEmptyView switches it after each
        // load.
        emptyView.showNotFoundMode();

        mViewProgress = findViewById(R.id.include_progress);


        // The presenter and adapter exist only after this point, so handlers that use them rely on
        // onCreate having run.
        presenter = new FileActionHandler(this, mediaCallback);
        adapter = new SharedMediaAdapter(adapterListener);

        RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler_files);

        recycler.setAdapter(adapter);
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.setLayoutManager(new LinearLayoutManager(this));

        Spinner typeSpinner = (Spinner) findViewById(R.id.spinner_media_type);
        // Positions 0 to 4 map to all non-text types, photo, video, voice and file; any other
        // position leaves the set empty. Each change reloads with "", regardless of the search box
        // text.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedMediaTypes.clear();
                switch (i) {
                    case 0:
                        selectedMediaTypes.addAll(MessageType.getNonTextTypes());
                        break;
                    case 1:
                        selectedMediaTypes.add(MessageType.PHOTO);
                        break;
                    case 2:
                        selectedMediaTypes.add(MessageType.VIDEO);
                        break;
                    case 3:
                        selectedMediaTypes.add(MessageType.VOICE);
                        break;
                    case 4:
                        selectedMediaTypes.add(MessageType.FILE);
                        break;
                }
                reloadList("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Intentionally left blank
            }
        });
    }

    private void reloadList(String filename) {
        // restartLoader drops the previous loader and calls onCreateLoader again with the filename
        // in the args bundle.
        getSupportLoaderManager().restartLoader(CONTENT_LOADER_ID, buildLoaderArgs(filename), this);
    }

    public void onMediaLoaded(Loader<Cursor> loader, Cursor cursor) {
        // Results are ignored while a selection is in progress
        if (loader == null || isActionModeActive()) {
            return;
        }

        switch (loader.getId()) {
            case CONTENT_LOADER_ID:
                adapter.loadItems(cursor);
                updateEmptyView(adapter.getItemCount());
                break;
        }
    }

    /**
     * With no rows, a missing search view or an empty query gives the contacts-mode empty state; a
     * non-empty query shows not-found with the no-results text.
     */
    private void updateEmptyView(int count) {
        if (count > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);

            boolean isEmptyQuery =
                    (Boolean) Optional.ofNullable(mSearchView)
                            .map(SearchView::getQuery)
                            .map(TextUtils::isEmpty)
                            .orElse(true);
            if (isEmptyQuery) {
                emptyView.showContactsMode();
            } else {
                emptyView.showNotFoundMode();
                emptyView.setTextNotFound(getString(R.string.textview_no_results));
            }
        }
    }

    /**
     * Returns null when the row at index is not a FileItem.
     */
    final Message2 getFileAt(int index) {
        ListItem item = adapter.getItem(index);
        return item instanceof FileItem ? ((FileItem) item).getFile() : null;
    }

    /**
     * Only RESULT_OK proceeds; dirPath may be null if the extra is absent and is passed on
     * unchanged.
     */
    private void onDirectoryPicked(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            String dirPath = (String) Optional.ofNullable(data)
                    .map(intent -> intent.getStringExtra("FileBrowserActivity.directoryPathRet"))
                    .orElse(null);

            if (pendingItemIndex >= 0) {
                showProgress();
                // The row is resolved on the main thread before the background work starts; the
                // work then holds that file, not the index.
                Message2 file = getFileAt(pendingItemIndex);
                // actOnFile runs on the io scheduler; success and error both end in onExtractDone,
                // which hides the progress view, reloads and clears pendingItemIndex.
                Single.fromCallable(() -> {
                    presenter.actOnFile(dirPath, file);
                    return true;
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                result -> onExtractDone(),
                                error -> {
                                    Logger.logError(error);
                                    onExtractDone();
                                });
            }
        }
    }

    private void onExtractResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            String dirPath = (String) Optional.ofNullable(data)
                    .map(intent -> intent.getStringExtra("FileBrowserActivity.directoryPathRet"))
                    .orElse(null);

            showProgress();
            // The selected files are copied before finishActionMode, because ending the mode
            // clears the adapter selection that the background work would otherwise lose.
            List<Message2> entities = getSelectedFiles();
            finishActionMode();

            // actOnAll runs off the main thread, and both outcomes finish through onDeleteDone,
            // whose finishActionMode does nothing here because the mode has already ended.
            Single.fromCallable(() -> {
                presenter.actOnAll(dirPath, entities);
                return true;
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            result -> onDeleteDone(),
                            error -> {
                                Logger.logError(error);
                                onDeleteDone();
                            });
        }
    }

    final void deleteMediaFile(int position) {
        deleteMediaFile(getFileAt(position));
    }

    /**
     * A soft delete: the message is flagged as deleted and stored through the model on the io
     * scheduler, with no dialog at this level.
     */
    private void deleteMediaFile(Message2 file) {
        if (file == null) {
            return;
        }
        showProgress();
        Single.fromCallable(() -> {
            file.setDeleted(true);
            SecureChat.getInstance();
            SecureChat.getModel().updateMessage(file);
            return true;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onExtractDone(),
                        error -> {
                            Logger.logError(error);
                            onExtractDone();
                        });
    }

    private void showDeleteConfirm(DialogInterface.OnClickListener listener) {
        // Not cancelable, so only the buttons close the dialog; the negative button has no
        // listener and just dismisses it.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.dialog_delete_media_file)
                .setMessage(R.string.dialog_delete_media_file_text)
                .setPositiveButton(R.string.dialog_yes, listener)
                .setNegativeButton(R.string.dialog_no, null)
                .create()
                .show();
    }

    private void showProgress() {
        // Posting to the UI thread lets this be called from callbacks off the main thread.
        runOnUiThread(() -> mViewProgress.setVisibility(View.VISIBLE));
    }

    /**
     * The selected items are read inside the callable on the io thread; action mode stays active
     * until onDeleteDone runs after the loop, so the selection is still present then.
     */
    final void performDelete() {
        showProgress();

        Single.fromCallable(() -> {
            for (ListItem item : adapter.getSelectedItems()) {
                if (item instanceof FileItem) {
                    Message2 file = ((FileItem) item).getFile();
                    file.setDeleted(true);
                    SecureChat.getModel().updateMessage(file);
                }
            }
            return true;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onDeleteDone(),
                        error -> {
                            Logger.logError(error);
                            onDeleteDone();
                        });
    }

    /**
     * reloadList("") is issued first; finishActionMode then triggers onDestroyActionMode, which
     * restarts the loader again with the current query.
     */
    final void onDeleteDone() {
        hideProgress();
        reloadList("");
        finishActionMode();
    }

    private void hideProgress() {
        runOnUiThread(() -> mViewProgress.setVisibility(View.GONE));
    }

    /**
     * Also used after single deletes; resetting pendingItemIndex to -1 means a later picker result
     * with no row set does nothing.
     */
    final void onExtractDone() {
        hideProgress();
        reloadList("");
        pendingItemIndex = -1;
    }

    private void finishActionMode() {
        if (isActionModeActive()) {
            mActionMode.finish();
        }
    }

    private boolean isActionModeActive() {
        return mActionMode != null;
    }

    /**
     * The filename is stored even when it is "" or null; onCreateLoader reads it back through
     * getFilenameFromBundle.
     */
    private Bundle buildLoaderArgs(String filename) {
        Bundle args = new Bundle();
        args.putString(BUNDLE_FILENAME, filename);

        return args;
    }

    private String getFilenameFromBundle(Bundle bundle) {
        // A null bundle or a missing key gives null.
        return (String) Optional.ofNullable(bundle).map(args -> args.getString(BUNDLE_FILENAME)).orElse(null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onMediaLoaded(loader, (Cursor) data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_BROWSE_DIR:
                onDirectoryPicked(resultCode, data);
                break;
            case REQUEST_EXTRACT_DIR:
                onExtractResult(resultCode, data);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the progress view is visible, so the screen stays open until
        // background work reports back.
        if (!isProgressVisible()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_folder);
        initViews();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;

        switch (id) {
            case CONTENT_LOADER_ID:
                String where =
                        ChatSqlBuilder.buildFileSearchWhere(
                                getModel().getAccount().getRowId(),
                                selectedMediaTypes,
                                getJidFromIntent(),
                                getFilenameFromBundle(args));

                loader = new CursorLoader(
                        this,
                        SecureChatProvider.messagesUri,
                        null,
                        where,
                        null,
                        "message_date DESC");
                break;
        }

        return loader;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_search, menu);

        // This is the only place mSearchView is set, so it is null until the menu is created;
        // callers check for that.
        mSearchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String text) {
                // Each text change restarts the loader with that text; returning false on submit
                // leaves submission to the default handling.
                reloadList(text);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String text) {
                return false;
            }
        });

        return true;
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Like onMediaLoaded, this is skipped during action mode; otherwise the adapter gets a
        // null cursor and the empty view is updated for zero rows.
        if (loader == null || isActionModeActive()) {
            return;
        }

        switch (loader.getId()) {
            case CONTENT_LOADER_ID:
                adapter.loadItems(null);
                updateEmptyView(adapter.getItemCount());
                break;
        }
    }
}
