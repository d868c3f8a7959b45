package com.ixderia.securechat.state;

/** State of a chat input: nothing typed (send disabled) or a message being typed (send enabled). */
public enum ViewState {
    IDLE, MESSAGING
}
