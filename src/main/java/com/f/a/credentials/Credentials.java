/*
 * Contract for a token, its secret, and a verifier that can be set.
 */
package com.f.a.credentials;

public interface Credentials {
    String getToken();

    String getTokenSecret();

    String getVerifier() throws UnsupportedOperationException;

    void setVerifier(String str);
}
