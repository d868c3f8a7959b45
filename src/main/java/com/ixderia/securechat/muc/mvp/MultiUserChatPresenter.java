/*
 * Drives one group chat screen through the MultiUserChatView interface. The fragment feeds it
 * cursors and user actions. loadFromCursor rebuilds the shared messages list off the main thread
 * and returns it through showMessages, while refreshHeader fetches room name and occupant count on
 * an io thread and delivers them through RoomInfoAction. Search stores matching positions in
 * searchResults, and navigateSearch steps through them.
 */
package com.ixderia.securechat.muc.mvp;

import android.database.Cursor;

import biz.calnovan.RxSubscriptions;

import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.crypto.JidUtils;
import com.ixderia.securechat.connection.ChatService;
import com.ixderia.securechat.connection.MucRoomManager;
import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.message.Message2;
import com.ixderia.securechat.muc.JidCallback;
import com.ixderia.securechat.state.ViewState;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MultiUserChatPresenter {
    String jid;
    MucRoomManager messageService;

    MultiUserChatView view;
    private ViewState viewState;
    List<Message2> messages = new ArrayList<>();
    List<Integer> searchResults = new ArrayList<>();
    private int searchIndex;
    String searchQuery;
    private final JidCallback roomListener = RoomRefreshListener.create(this);
    private Contact chat;

    public MultiUserChatPresenter(MultiUserChatView view, String jid) {
        this.jid = jid;
        this.chat = SecureChat.getModel().getContactById(jid);
        this.messageService = SecureChat.getListener();
        this.view = view;
        SecureChat.getListener().setRoomListener(roomListener);
        // The view state starts null, so this first call always switches to IDLE and disables send
        // before anything is typed.
        setViewState(0);
    }

    // direction: 0 = previous match, otherwise next match; wraps around
    private void moveSearchIndex(int direction) {
        int length = searchResults.size();
        searchIndex = direction == 0 ? --searchIndex
                : ++searchIndex;
        // Adding length before the modulo keeps a backward step from 0 in range: with 3 results, 0
        // moves to -1 and then 2, and a forward step from 2 gives 3 and then 0; navigateSearch
        // calls this only when results exist, so length is never zero.
        searchIndex = (searchIndex + length) % length;
    }

    private ChatService getModel() {
        return SecureChat.getModel();
    }

    final void clearSearch() {
        searchResults.clear();
        searchIndex = 0;
    }

    public void search(String query, List<Message2> messages) {
        searchQuery = query;
        // ResetSearchAction clears earlier matches when the chain is subscribed, before any index
        // is collected; the scan runs on io, maps hits to positions in the same list the view
        // passed, and delivers them on the main thread.
        Observable.from(messages)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(ResetSearchAction.create(this))
                .filter(BodyContainsFilter.create(query))
                .map(IndexOfMapper.create(messages))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(IntegerCollector.create(searchResults),
                        ErrorLogAction.instance(), () -> {
                            // The last match is selected first, so positions 2, 5 and 9 select 9,
                            // reported as direction 0; no match reports direction 2 so the view
                            // drops highlights.
                            if (!searchResults.isEmpty()) {
                                searchIndex = searchResults.size() - 1;
                                view.onSearchNavigate(0, searchResults.get(searchIndex), searchQuery);
                            } else {
                                view.onSearchNavigate(2, 0, "");
                            }
                        });
    }

    public void setViewState(int length) {
        ViewState viewState = ViewState.IDLE;
        if (length != 0) {
            viewState = ViewState.MESSAGING;
        }
        // Only a change between IDLE and MESSAGING reaches the view: the first typed character
        // enables send once, and later characters call nothing until the text is empty again.
        if (this.viewState != viewState) {
            this.viewState = viewState;
            switch (viewState) {
                case IDLE:
                    view.disableSend();
                    break;
                case MESSAGING:
                    view.enableSend();
                    break;
            }
        }
    }

    public void markRead(int cursorCount) {
        if (chat != null) {
            if (cursorCount > 0) {
                getModel().removeContact(jid);
            }
            chat.setUnreadCount(0);
            getModel().setContactState(chat, false, true);
            getModel().reconnect();
        }
    }

    // direction: 0 = previous match, 1 = next match, 2 = search closed
    public void navigateSearch(int direction) {
        // With no results every direction is ignored, including 2, so the view is not told that
        // search closed.
        if (!searchResults.isEmpty()) {
            switch (direction) {
                case 0:
                case 1:
                    moveSearchIndex(direction);
                    view.onSearchNavigate(direction,
                            searchResults.get(searchIndex), searchQuery);
                    break;
                case 2:
                    view.onSearchNavigate(direction, 0, "");
                    break;

            }
        }
    }

    public void leaveRoom() {
        messageService.leaveRoom(jid);
        SecureChat.getModel().createRoom(jid);
        view.closeScreen();
    }

    public void loadInitialData() {
        refreshHeader();
        view.showMessages(messages);
    }

    public void refreshData() {
        refreshHeader();
    }

    public void initialize() {
    }

    public void resetUnread() {
        if (chat != null) {
            getModel().removeContact(jid);
            chat.setUnreadCount(0);
            getModel().setContactTyping(chat, false);
            getModel().reconnect();
        }
    }

    public void refreshHeader() {
        view.setTitle(chat != null ? chat.getDisplayName() : "");
        view.setSubtitleCount(1);

        // Name and occupant count come from two callables zipped into one value by
        // StringIntPairFunc; the lookups run on io and errors are only logged.
        Observable.zip(
                Observable.fromCallable(() -> messageService.resolveRoomName(jid)),
                Observable.fromCallable(() -> messageService.getOccupantCount(jid)),
                StringIntPairFunc.instance())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(RoomInfoAction.create(this),
                        ErrorLogAction.instance());

    }

    public void registerRoomListener() {
        SecureChat.getListener().setRoomListener(roomListener);
    }

    public void sendMessage(String input) {
        // Blank or whitespace-only input is dropped and leaves the field untouched; otherwise the
        // text goes to the room manager and the input is cleared.
        if (JidUtils.isNotBlank(input.trim())) {
            messageService.requestSubjectRefreshPublic(jid, input);
            view.clearInput();
        }
    }

    public void loadFromCursor(Cursor cursor) {
        // The list is emptied before reading starts; it is the same object passed to the view by
        // loadInitialData and again by the completion callback.
        messages.clear();
        RxSubscriptions.CursorObservable.fromCursor(cursor, false)
                .subscribeOn(Schedulers.io())
                .map(CursorMapper.instance())
                // room join notices are not shown as messages
                .filter(message -> !"<ns:action=room_join/>".equals(((Message2) message).getBody()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MessageCollector.create(messages),
                        ErrorReportAction.instance(), () -> view.showMessages(messages));
    }
}
