/*
 * Computes HMAC-SHA1 signatures over a base string, keyed by the consumer and token secrets. The
 * setters only store values, and sign reads them on each call. So secrets must be set before
 * signing, and changing them changes later signatures.
 */
package com.f.a.signing;

import com.oauth.core.Base64Encoder;
import com.auth.oauth.OAuthUtils;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class HmacSigner implements Signer {
    private String consumerSecret;
    private String tokenSecret;

    @Override // com.f.a.signing.Signer
    public String getAlgorithm() {
        return "HMAC-SHA1";
    }

    @Override // com.f.a.signing.Signer
    public String sign(String signatureBaseString) throws GeneralSecurityException, UnsupportedEncodingException {
        StringBuilder keyBuilder = new StringBuilder();
        // The key is consumerSecret&tokenSecret, with null parts left empty; for example, consumer
        // "abc" and no token secret gives the key "abc&".
        if (this.consumerSecret != null) {
            keyBuilder.append(this.consumerSecret);
        }
        keyBuilder.append('&');
        if (this.tokenSecret != null) {
            keyBuilder.append(this.tokenSecret);
        }
        byte[] keyBytes = OAuthUtils.getBytesUtf8(keyBuilder.toString());
        SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");
        // A new Mac is obtained on each call, so calls share no MAC state; an unavailable
        // algorithm surfaces as a GeneralSecurityException.
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(signingKey);
        byte[] rawHmac = mac.doFinal(OAuthUtils.getBytesUtf8(signatureBaseString));
        // The raw MAC is hex-encoded first, then the hex text is Base64-encoded
        String hexHmac = OAuthUtils.toHex(rawHmac);
        byte[] encoded = Base64Encoder.encodeBase64(hexHmac.getBytes("UTF-8"));
        // Turns the Base64 bytes into text using the platform default charset.
        return new String(encoded);
    }

    @Override // com.f.a.signing.Signer
    public void setConsumerSecret(String consumerSecret) {
        this.consumerSecret = consumerSecret;
    }

    @Override // com.f.a.signing.Signer
    public void setTokenSecret(String secret) {
        this.tokenSecret = secret;
    }
}
