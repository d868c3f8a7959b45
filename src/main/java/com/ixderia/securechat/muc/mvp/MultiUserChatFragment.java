/*
 * Shows one group chat room and forwards user actions to a MultiUserChatPresenter, which calls
 * back through MultiUserChatView. Messages for the room come from a CursorLoader filtered by the
 * room jid and ordered by date; each finished cursor goes to the presenter, which rebuilds the
 * list and returns it through showMessages. A toolbar menu switches to a search mode whose matches
 * the presenter turns into highlight and scroll requests, and pulling the list down raises
 * messageLimit and restarts the loader. Results from the contact picker, close and PIN screens are
 * handled in onActivityResult, which always ends with a header refresh.
 */
package com.ixderia.securechat.muc.mvp;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.activity.ClearHistoryActivity;
import com.ixderia.securechat.activity.NavigationActivity;
import com.ixderia.securechat.activity.PickContactsForMucActivity;
import com.ixderia.securechat.activity.PinActivity;
import com.ixderia.securechat.adapter.MessageAdapter;
import com.ixderia.securechat.database.SecureChatProvider;
import com.ixderia.securechat.dialog.LeaveGroupChatDialog;
import com.ixderia.securechat.dialog.MuteNotificationSheetDialog;
import com.ixderia.securechat.fragment.BaseChatFragment;
import com.ixderia.securechat.fragment.HostCallback;
import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.message.Message2;
import com.ixderia.securechat.muc.mvc.RoomSettingsActivity;
import com.ixderia.securechat.util.SendCheck;
import com.ixderia.widget.text.TextWatcherAdapter;

import java.util.ArrayList;
import java.util.List;

public class MultiUserChatFragment extends BaseChatFragment implements LoaderManager.LoaderCallbacks, MultiUserChatView {
    private static final String BUNDLE_JID = "MultiUserChatFragment.BUNDLE_JID";
    private static final String BUNDLE_LOAD_MESSAGE_LIMIT = "MultiUserChatFragment.BUNDLE_LOAD_MESSAGE_LIMIT";
    /**
     * Id used by onCreateLoader, onCursorLoaded and onLoaderReset to recognise the message loader;
     * each of them ignores other ids.
     */
    private static final int LOADER_MULTI_USER_MESSAGES = 731854;
    private static final int REQUEST_ADD_PEOPLE = 1001;
    private static final int REQUEST_CLOSE_CHAT = 1010;
    private static final int REQUEST_PIN_HIDE_CHAT = 1700;
    private RecyclerView messageRecycler;
    MessageAdapter messageAdapter;
    SwipeRefreshLayout mLayoutSwipe;
    EditText inputEditText;
    private ImageView sendButton;
    Toolbar mToolbar;
    private MenuItem searchItem, searchUpItem, searchDownItem;
    MultiUserChatPresenter presenter;
    /**
     * Created with the fragment, so it posts to the looper of the thread that constructs it; the
     * view updates below go through it.
     */
    private Handler mHandler = new Handler();
    /**
     * Row limit sent to the loader; it starts at 15 and grows by 15 on each pull to refresh, so
     * two pulls ask for 45.
     */
    int messageLimit = 15;
    /**
     * The last list handed to postMessages; scrollToLatest takes its size to find the newest row.
     */
    private List<Message2> messages = new ArrayList<>();
    private Contact chat;
    private String jid;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Views must exist before the presenter is built, because the presenter's constructor
        // already calls disableSend on the send button.
        initViews();
        jid = getArguments().getString(BUNDLE_JID);
        chat = SecureChat.getModel().getContactById(jid);
        presenter = new MultiUserChatPresenter(this, jid);
        // The first showMessages call, with the presenter's still empty list, finds no layout
        // manager yet and so creates the adapter.
        presenter.loadInitialData();
        presenter.initialize();
        SecureChat.getListener().setActiveRoom(jid);
        initSwipeRefresh();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ADD_PEOPLE:
                handleContactResult(resultCode, data);
                break;
            case REQUEST_CLOSE_CHAT:
                if (resultCode == Activity.RESULT_OK) {
                    getActivity().onBackPressed();
                }
                break;
            case REQUEST_PIN_HIDE_CHAT:
                if (resultCode == Activity.RESULT_OK) {
                    onHideChatResult();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);

        }

        // Runs after every request code, including unknown ones passed to super, and reloads only
        // the header.
        presenter.refreshData();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch (id) {
            case LOADER_MULTI_USER_MESSAGES:
                Uri messageUri = SecureChatProvider.messagesUri;
                // Args carry the limit as text and it is appended to the messages Uri as a path
                // segment, so a limit of 30 gives messagesUri/30; without args the bare Uri is
                // used.
                if (args != null) {
                    String limit = args.getString(BUNDLE_LOAD_MESSAGE_LIMIT);
                    messageUri = Uri.withAppendedPath(SecureChatProvider.messagesUri, limit);
                }
                // sqlEscapeString quotes the jid and doubles any single quote, so the whole jid
                // stays one string literal in the selection.
                String selection = "to_name = " + DatabaseUtils.sqlEscapeString(jid);
                // Oldest first, so the newest message is the last row, which is the one
                // scrollToLatest targets.
                loader = new CursorLoader(getContext(), messageUri, null, selection, null, "message_date ASC");
                break;
        }
        return loader;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_multi_user_chat, null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SecureChat.getListener().setActiveRoom(isVisible() ? jid : " ");
        // Coming back into view refreshes the header, clears unread state, registers this
        // presenter's room listener again and refreshes once more.
        if (isVisible()) {
            presenter.refreshHeader();
            SecureChat.getListener().setActiveRoom(isVisible() ? jid : "");
            presenter.resetUnread();
            presenter.registerRoomListener();
            presenter.refreshData();
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onCursorLoaded(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        switch (loader.getId()) {
            case LOADER_MULTI_USER_MESSAGES:
                hideRefreshing();
                break;
        }
    }

    @Override
    public void onStart() {
        Bundle bundle = new Bundle();
        // initLoader reuses an existing loader and ignores this bundle, so only a newly created
        // loader starts at 15 and a limit raised by pulling survives a restart.
        bundle.putString(BUNDLE_LOAD_MESSAGE_LIMIT, String.valueOf(15));
        getLoaderManager().initLoader(LOADER_MULTI_USER_MESSAGES, bundle, this);
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // After stopping, a hidden room sends the host back to tab 0, but only while the fragment
        // still reports itself visible.
        hideChatIfHidden();

    }

    private void createAdapter(final List<Message2> messages) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        messageRecycler.setLayoutManager(layoutManager);
        messageAdapter = new MessageAdapter(messages);
        messageRecycler.setAdapter(messageAdapter);
    }


    public static MultiUserChatFragment newInstance(String roomJid) {
        Bundle args = new Bundle();
        args.putString(BUNDLE_JID, roomJid);
        MultiUserChatFragment fragment = new MultiUserChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initToolbar() {
        if (isAdded() && getView() == null)
            return;

        mToolbar = (Toolbar) getView().findViewById(R.id.muc_toolbar);
        mToolbar.inflateMenu(R.menu.multi_user_chat);
        mToolbar.setNavigationIcon(R.drawable.navbar_ic_menu_light);

        // The host must be a NavigationActivity, or this cast throws when the navigation icon is
        // tapped.
        mToolbar.setNavigationOnClickListener(view -> ((NavigationActivity) getActivity()).postRefreshDelayed());
        mToolbar.setOnMenuItemClickListener(item -> {
            handleMenuItem(item);
            return false;
        });
        mToolbar.setOnClickListener(view -> openSettings());

    }

    final void handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.muc_search_up:
                presenter.navigateSearch(0);
                break;
            case R.id.muc_search_down:
                presenter.navigateSearch(1);
                break;
            case R.id.menu_muc_leave_chat:
                leaveChat();
                break;
            case R.id.muc_action_search_word:
                showSearchMode();
                break;
            case R.id.muc_action_add_people:
                ArrayList<String> participantsJids = SecureChat.getModel().getRoomNames(jid);
                PickContactsForMucActivity.start(this, true, jid, participantsJids);
                break;
            case R.id.menu_muc_clear_history:
                clearHistory();
                break;
            case R.id.menu_muc_hide_chat:
                startHideChat();
                break;
            case R.id.menu_muc_mute_notifications:
                showMuteDialog();
                break;
            case R.id.menu_muc_settings_item:
                openSettings();
                break;
        }
    }

    final void reloadMessages() {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_LOAD_MESSAGE_LIMIT, String.valueOf(messageLimit));
        // restartLoader drops the old loader, so the new limit takes effect, unlike the initLoader
        // call in onStart.
        getLoaderManager().restartLoader(LOADER_MULTI_USER_MESSAGES, bundle, this);
    }

    private void hideRefreshing() {
        if (mLayoutSwipe != null) {
            mLayoutSwipe.setRefreshing(false);
        }
    }

    private void updateHideMenuItem() {
        // A null toolbar, menu item or chat is caught here and handed to Logger.warn instead of
        // crashing the screen.
        try {
            MenuItem item = mToolbar.getMenu().findItem(R.id.action_hide_unhide);
            // The title switches between unhide and hide by isHiddenChat, while isHidden removes
            // the item altogether.
            item.setTitle(chat.isHiddenChat() ? R.string.action_unhide_chat : R.string.action_hide_chat);
            item.setVisible(!chat.isHidden());
            mToolbar.invalidate();
        } catch (NullPointerException e) {
            biz.calnovan.Logger.warn(e);
        }
    }

    private void showSearchMode() {
        // Search mode replaces the message input and send button with the toolbar search field and
        // the up and down arrows.
        inputEditText.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);

        searchUpItem = mToolbar.getMenu().findItem(R.id.muc_search_up);
        searchDownItem = mToolbar.getMenu().findItem(R.id.muc_search_down);
        searchUpItem.setVisible(true);
        searchDownItem.setVisible(true);

        mToolbar.setLogo(null);
        searchItem = mToolbar.getMenu().findItem(R.id.muc_search_edit);
        searchItem.setVisible(true);

        // Expands only when not already expanded, so a second call leaves the field as it is while
        // still setting fresh listeners.
        if (!MenuItemCompat.isActionViewExpanded(searchItem)) {
            MenuItemCompat.expandActionView(searchItem);
        }

        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
                // Clearing the query drops highlights and returns to the newest message; any other
                // text starts a new search over the adapter's current messages, so match indexes
                // are adapter positions.
                if (TextUtils.isEmpty(newText)) {
                    messageAdapter.clearHighlights();
                    scrollToLatest();
                } else {
                    presenter.search(newText, messageAdapter.getMessages());
                }
                return false;
            }

            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // The listener removes itself first, so the collapseActionView call inside
                // clearInput2 does not invoke it again; showSearchMode sets it anew on the next
                // search.
                MenuItemCompat.setOnActionExpandListener(searchItem, null);
                clearInput2();

                // Direction 2 closes the search through the presenter, which forwards it to
                // onSearchNavigate only when there were matches.
                presenter.navigateSearch(2);
                return true;  // Return true to collapse action view
            }

            public boolean onMenuItemActionExpand(MenuItem item) {
                return false;
            }
        });
        // Passing true hides the encryption status and dropdown items while searching; clearInput2
        // passes false to show them again.
        setOptionsVisible(true);

    }

    private Intent createPinIntent() {
        boolean hasPin = getModel().getCurrentRoom().hasPin();
        // A room with a PIN asks for verification, otherwise the user sets one up first; either
        // way an OK result runs onHideChatResult.
        return hasPin ? PinActivity.createVerifyIntent(getContext(), null) : PinActivity.createSetupIntent(getContext());
    }

    private void startHideChat() {
        startActivityForResult(createPinIntent(), REQUEST_PIN_HIDE_CHAT);
    }

    private void hideChatIfHidden() {
        // A room with no contact record never triggers the tab switch.
        boolean needsNavigateBack = chat != null
                && (chat.isHiddenChat() || chat.isHidden());
        if (isVisible() && needsNavigateBack) {
            notifyActivityTab(0);
        }
    }

    private void notifyActivityTab(int tab) {
        // Skips the tab switch when the host is gone or finishing; the host must implement
        // HostCallback for the cast to succeed.
        if (getActivity() != null && !getActivity().isFinishing()) {
            ((HostCallback) getActivity()).selectItem(tab);
        }
    }

    private void initViews() {
        initToolbar();
        sendButton = (ImageView) getView().findViewById(R.id.button_chat_send);
        inputEditText = (EditText) getView().findViewById(R.id.edittext_chat_input);
        messageRecycler = (RecyclerView) getView().findViewById(R.id.muc_chat_rv);
        mLayoutSwipe = (SwipeRefreshLayout) getView().findViewById(R.id.muc_layout_swipe);
        inputEditText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int count) {
                // The presenter enables send for non-empty text and disables it for none.
                presenter.setViewState(s.length());
            }
        });
        sendButton.setOnClickListener(view -> {
            // SendCheck can block sending outright; the presenter still drops trimmed text that is
            // blank.
            if (SendCheck.canSend()) {
                String input = inputEditText.getText().toString().trim();
                presenter.sendMessage(input);
            }
        });
    }

    private void showMuteDialog() {
        DialogFragment mnsd = MuteNotificationSheetDialog.newInstance(jid);
        mnsd.show(getFragmentManager(), "MNSD.TAG");
    }

    private void initSwipeRefresh() {
        mLayoutSwipe.setColorSchemeResources(R.color.primary, R.color.primary_dark,
                R.color.primary_dark_900);
        // Pulling down loads 15 more older messages
        mLayoutSwipe.setOnRefreshListener(() -> {
            // The spinner stays on until onCursorLoaded or onLoaderReset calls hideRefreshing.
            mLayoutSwipe.setRefreshing(true);
            messageLimit += 15;
            reloadMessages();
        });
    }

    final void scrollToLatest() {
        // The index comes from the messages field, so it reflects the list most recently stored by
        // postMessages.
        messageRecycler.scrollToPosition(messages.size() - 1);
    }

    final void openSettings() {
        RoomSettingsActivity.start(this, jid);
    }

    private void clearHistory() {
        ClearHistoryActivity.startWithJid(getContext(), jid);
    }

    private void leaveChat() {
        LeaveGroupChatDialog leaveGroupChatDialog = LeaveGroupChatDialog.newInstance();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        leaveGroupChatDialog.show(fragmentManager, "LeaveGroupChatDialog.TAG");
        // The presenter is attached after show, which only schedules the dialog's fragment
        // transaction.
        leaveGroupChatDialog.setMucRoomPresenter(presenter);
    }

    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        if (loader == null) {
            return;
        }
        switch (loader.getId()) {
            case LOADER_MULTI_USER_MESSAGES:
                // The presenter reads the cursor in the background and calls showMessages when
                // done; the row count drives read marking only while this screen is visible.
                presenter.loadFromCursor(cursor);
                if (isVisible()) {
                    presenter.markRead(cursor.getCount());
                }
                hideRefreshing();
                break;
        }
    }

    private void handleContactResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The picked jids come under the extra key selected_contacts_list; an address that
            // fails XMPP stringprep raises XmppStringprepException, which is logged and not shown
            // to the user.
            ArrayList<String> selected = data.getStringArrayListExtra("selected_contacts_list");
            try {
                SecureChat.getListener().inviteMembers(selected, jid);
            } catch (org.jxmpp.stringprep.XmppStringprepException e) {
                biz.calnovan.Logger.error(e);
            }
        }
    }

    private void onHideChatResult() {
        // Runs after the PIN screen returns OK and then rebuilds the hide menu item from the
        // contact's current flags.
        getModel().unblockContact(chat);
        updateHideMenuItem();
    }

    // direction: 0 = previous match, 1 = next match, 2 = search closed
    @Override
    public void onSearchNavigate(int direction, int index, String term) {
        // index is an adapter position from the presenter's search results; both stepping
        // directions highlight that row and scroll to it, while 2 clears highlights and returns to
        // the newest row.
        switch (direction) {
            case 0:
            case 1:
                messageAdapter.highlightMatch(index, term);
                messageRecycler.scrollToPosition(index);
                break;
            case 2:
                messageAdapter.clearHighlights();
                scrollToLatest();
                break;
        }
    }

    @Override
    public void setSubtitleCount(int numberOfOccupants) {
        if (isAdded()) {
            // isAdded is checked before posting and again inside, because the fragment can be
            // detached by the time the handler runs the update.
            mHandler.post(() -> {
                if (!isAdded()) {
                    return;
                }
                mToolbar.setSubtitle(getString(R.string.fragment_muc_subtitle, numberOfOccupants));
                mToolbar.setSubtitleTextColor(ContextCompat.getColor(getContext(), R.color.menuColor));
            });
        }
    }

    @Override
    public void setTitle(String conferenceName) {
        if (isAdded()) {
            // Same double isAdded check as in setSubtitleCount, for the same reason.
            mHandler.post(() -> {
                if (!isAdded()) {
                    return;
                }
                mToolbar.setTitle(conferenceName);
                mToolbar.setTitleTextColor(ContextCompat.getColor(getContext(), R.color.light_gray_de));
            });
        }
    }

    private void setOptionsVisible(boolean visible) {
        MenuItem encryption = mToolbar.getMenu().findItem(R.id.muc_encryption_status);
        MenuItem audioPlay = mToolbar.getMenu().findItem(R.id.action_dropdown);

        encryption.setVisible(!visible);
        audioPlay.setVisible(!visible);
    }

    @Override
    public boolean isInputEnabled() {
        // True while the search field is shown, that is between showSearchMode and clearInput2.
        return searchItem != null && searchItem.isVisible();
    }

    @Override
    public void clearInput2() {
        // Needs showSearchMode to have run first, because that is where searchUpItem,
        // searchDownItem and searchItem are looked up.
        searchUpItem.setVisible(false);
        searchDownItem.setVisible(false);

        mToolbar.setNavigationIcon(R.drawable.navbar_ic_menu_light);
        searchItem.collapseActionView();
        searchItem.setVisible(false);

        inputEditText.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.VISIBLE);
        setOptionsVisible(false);
    }

    @Override
    public void disableSend() {
        sendButton.setEnabled(false);
    }

    @Override
    public void clearInput() {
        inputEditText.getText().clear();
    }

    @Override
    public void closeScreen() {
        getActivity().onBackPressed();
    }

    @Override
    public void enableSend() {
        sendButton.setEnabled(true);
    }

    private void postMessages(List<Message2> messages) {
        // The field is set at once so scrollToLatest uses the new size; the adapter update and
        // scroll are posted to the handler, and an empty list is not scrolled.
        this.messages = messages;
        mHandler.post(() -> {
            messageAdapter.updateMessages(messages);
            if (messages.size() > 0) {
                scrollToLatest();
            }
        });
    }

    @Override
    public void showMessages(final List<Message2> messages) {
        // Only createAdapter sets the layout manager, so its absence marks the first call, which
        // builds the adapter around this list; later calls update it through postMessages.
        if (messageRecycler.getLayoutManager() != null) {
            postMessages(messages);
        } else {
            createAdapter(messages);
        }
    }



}
