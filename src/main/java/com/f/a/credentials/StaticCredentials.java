/*
 * Holds a fixed token and secret with no verifier: reading the verifier always gives null, and
 * writes are dropped.
 */
package com.f.a.credentials;

public class StaticCredentials implements Credentials {
    private String token;
    private String tokenSecret;

    public StaticCredentials(String token, String tokenSecret) {
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    @Override // com.f.a.credentials.Credentials
    public String getToken() {
        return this.token;
    }

    @Override // com.f.a.credentials.Credentials
    public String getTokenSecret() {
        return this.tokenSecret;
    }

    @Override // com.f.a.credentials.Credentials
    public String getVerifier() throws UnsupportedOperationException {
        return null;
    }

    /**
     * Does nothing, so a verifier passed here is lost and getVerifier still returns null.
     */
    @Override // com.f.a.credentials.Credentials
    public void setVerifier(String verifier) {
    }
}
