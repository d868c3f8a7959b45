/*
 * Names the connection states a chat can be in, including missing internet.
 */
package com.ixderia.securechat.receiver;

public enum ConnectionStatus {
    NONE,
    NO_INTERNET_CONNECTION,
    OTR_ESTABLISHING,
    OTR_AUTHORIZATION,
}
