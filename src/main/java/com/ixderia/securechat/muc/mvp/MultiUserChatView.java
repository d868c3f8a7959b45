/*
 * Callbacks the presenter uses to drive the chat screen: title, occupant subtitle, send button
 * state, input clearing, search highlighting, message display and closing.
 */
package com.ixderia.securechat.muc.mvp;

import java.util.List;

import com.ixderia.securechat.message.Message2;

interface MultiUserChatView {
    // direction: 0 = previous match, 1 = next match, 2 = search closed
    void onSearchNavigate(int direction, int index, String term);

    void setSubtitleCount(int numberOfOccupants);

    void setTitle(String conferenceName);

    void disableSend();

    void clearInput();

    void closeScreen();

    void enableSend();

    void showMessages(List<Message2> messages);
}
