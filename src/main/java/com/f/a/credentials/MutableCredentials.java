/*
 * Keeps a token and secret fixed at construction, plus a verifier that can be set and read back
 * later.
 */
package com.f.a.credentials;

public class MutableCredentials implements Credentials {
    private String token;
    private String tokenSecret;
    /**
     * Null until setVerifier is called; setting null clears it again.
     */
    private String verifier;

    public MutableCredentials(String token, String tokenSecret) {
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
        // Never throws here despite the declared exception; it returns whatever was last set.
        return this.verifier;
    }

    @Override // com.f.a.credentials.Credentials
    public void setVerifier(String verifier) {
        this.verifier = verifier;
    }
}
