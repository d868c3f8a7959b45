/*
 * Checked exception for failures in the OAuth client's flow, built from a message or a cause;
 * getMessage returns a fixed default text when the message is null or empty.
 */
package com.auth.oauth;

/**
 * An exception thrown to signal failures during the OAuth flow.
 */
public class OAuthException extends Exception {

    protected OAuthException() {
        super();
    }

    public OAuthException(final String message) {
        super(message);
    }

    public OAuthException(final Throwable cause) {
        super(cause);
    }

    @Override
    public String getMessage() {
        return (super.getMessage() == null || super.getMessage().length() == 0) ? "Error while getting key"
                : super.getMessage();
    }
}
