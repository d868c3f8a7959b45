/*
 * Contract for signers: set both secrets, then sign turns a base string into signature text.
 */
package com.f.a.signing;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

public interface Signer {
    String getAlgorithm();

    String sign(String str) throws GeneralSecurityException, UnsupportedEncodingException;

    void setConsumerSecret(String str);

    void setTokenSecret(String str);
}
