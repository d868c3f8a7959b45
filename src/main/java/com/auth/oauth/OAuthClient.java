/*
 * Runs a three-step OAuth 1.0 exchange against one server and signs each request with HMAC-SHA1.
 * authorize() first fetches a request token. It then confirms that token by posting the user's
 * Base64-encoded name and password, which stores a verifier on the token, and finally trades the
 * token for an access token. The token field is shared state that every header build reads for
 * oauth_token, the verifier and the token secret, so these steps only work in that order. Each
 * POST signs its Authorization header before connecting, reads the whole body, fails on any status
 * other than 200 and then parses JSON.
 */
package com.auth.oauth;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.f.a.credentials.Credentials;
import com.f.a.credentials.MutableCredentials;
import com.f.a.credentials.StaticCredentials;
import com.f.a.signing.HmacSigner;
import com.f.a.signing.Signer;
import com.oauth.core.Base64Encoder;

/**
 * Basic OAuth 1.0 client.
 * Request parameters are signed with HMAC-SHA1.
 */
public final class OAuthClient {

    /**
     * rand engine
     */
    private final SecureRandom random;
    /**
     * buildUrl joins these with no separator of its own: the constructor gives protocol its "://",
     * buildUrl adds the ":" before the port, and the port string is inserted as given.
     */
    private final String protocol, host, port;
    private final String consumerKey, consumerSecret;
    /**
     * responsible for signing request parameters
     */
    private Signer signer;

    /**
     * Null until authorize runs. It then holds the request token, later the same object with its
     * verifier set, and finally the access token; getParameters and buildAuthorization read it on
     * every header build.
     */
    private Credentials token;
    /**
     * Set only after all three steps of authorize return; it makes later authorize calls no-ops
     * and lets getSigner keep its signer.
     */
    private boolean authorized;

    public OAuthClient(String protocol, String host, String port, String consumerKey, String consumerSecret) {
        this.port = port;
        this.random = new SecureRandom();
        this.protocol = protocol + "://";
        this.host = host;
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.authorized = false;
    }

    /**
     * authorize clears token before calling this, so the header carries only the consumer key and
     * is signed with the consumer secret alone. A MutableCredentials is returned so the confirm
     * step can attach a verifier. On a JSON, security or URI error the trace is printed and null
     * is returned, which authorize turns into an OAuthException.
     */
    private MutableCredentials fetchRequestToken() throws OAuthException {

        final URL url;
        try {
            url = buildUrl("/secure/oauth/requestToken");
        } catch (MalformedURLException e) {
            throw new OAuthException(e);
        }

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            // Must run after setRequestMethod and before connect: the signature covers the method
            // and URL already set on the connection.
            addAuthorizationHeader(connection);

            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);

            connection.connect();

            // On a non-200 status this reads the error stream, so the server's error text ends up
            // in the exception message below.
            final BufferedReader rd = new BufferedReader(new InputStreamReader(getResponseStream(connection)));
            final StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = rd.readLine()) != null) {
                sb.append(line + '\n');
            }
            rd.close();

            // Checked only after the body is read, so the message can include it.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new OAuthException("response code: " + connection.getResponseCode() + ", error message: " + sb.toString());
            }

            final JSONObject jsonObject = new JSONObject(sb.toString());

            // Expects a body shaped like
            // {"requestToken":{"oauth_token":...,"oauth_token_secret":...}}.
            final JSONObject requestToken = jsonObject.getJSONObject("requestToken");

            return new MutableCredentials(requestToken.getString("oauth_token"), requestToken
                    .getString("oauth_token_secret"));

        } catch (final ProtocolException e) {
            e.printStackTrace();
            throw new OAuthException(e);
        } catch (final IOException e) {
            e.printStackTrace();
            throw new OAuthException(e);
        } catch (final JSONException e) {
            // a malformed response yields no request token
            e.printStackTrace();
        } catch (final GeneralSecurityException e) {
            e.printStackTrace();
        } catch (final URISyntaxException e) {
            e.printStackTrace();
        } finally {
            connection.disconnect();
        }

        return null;
    }

    /**
     * Signs with the token field, which authorize has set to the confirmed request token. The
     * header therefore carries oauth_token and oauth_verifier and is signed with both the consumer
     * secret and the token secret. Every failure, including malformed JSON, is rethrown as
     * OAuthException.
     */
    private Credentials fetchAccessToken(final Credentials requestToken) throws OAuthException {

        final URL url;
        try {
            url = buildUrl("/secure/oauth/accessToken");
        } catch (final MalformedURLException e) {
            throw new OAuthException(e);
        }

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            addAuthorizationHeader(connection);

            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);

            connection.connect();

            final BufferedReader rd = new BufferedReader(new InputStreamReader(getResponseStream(connection)));
            final StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = rd.readLine()) != null) {
                sb.append(line + '\n');
            }
            rd.close();

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new OAuthException("response code: " + connection.getResponseCode() + ", error message: " + sb.toString());
            }

            final JSONObject jsonObject = new JSONObject(sb.toString());

            // Same response shape as the request-token call, but under the key "accessToken".
            final JSONObject accessToken = jsonObject.getJSONObject("accessToken");

            return new StaticCredentials(accessToken.getString("oauth_token"), accessToken
                    .getString("oauth_token_secret"));

        } catch (final ProtocolException e) {
            e.printStackTrace();
            throw new OAuthException(e);
        } catch (final IOException e) {
            e.printStackTrace();
            throw new OAuthException(e);
        } catch (final JSONException e) {
            // a malformed response yields no access token
            e.printStackTrace();
            throw new OAuthException(e);
        } catch (final GeneralSecurityException e) {
            e.printStackTrace();
            throw new OAuthException(e);
        } catch (final URISyntaxException e) {
            e.printStackTrace();
            throw new OAuthException(e);
        } finally {
            connection.disconnect();
        }

    }

    /**
     * Posts the user's credentials inside the signed OAuth header to approve the request token. It
     * requires the server to echo that same token back, then stores the returned verifier on the
     * given object.
     */
    private Credentials authorizeRequestToken(final Credentials requestToken, final String userName, final String password)
            throws OAuthException {

        final URL url;
        try {
            url = buildUrl("/secure/oauth/authorization/authtoken");
        } catch (final MalformedURLException e) {
            throw new OAuthException(e);
        }

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            final Map<String, String> additionalParams = new HashMap<String, String>();
            // Extra parameters join the signature base string and the header just like the
            // standard oauth_ ones.
            additionalParams.put("xoauth_end_user_decision", "yes");

            // Base64 over the UTF-8 bytes of "name:password"; for example, "a:b" becomes "YTpi".
            final String credentials = userName + ":" + password;
            additionalParams.put("xoauth_credentials", new String(Base64Encoder.encodeBase64(credentials
                    .getBytes("UTF-8"))));

            // The header is built here rather than through addAuthorizationHeader because that
            // helper passes no extra parameters.
            connection.setRequestProperty("Authorization", getAuthorizationHeader("POST", url.toString(),
                    additionalParams));

            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);

            connection.connect();

            final BufferedReader rd = new BufferedReader(new InputStreamReader(getResponseStream(connection)));
            final StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = rd.readLine()) != null) {
                sb.append(line + '\n');
            }
            rd.close();

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new OAuthException("confirm response code: " + connection.getResponseCode() + ", error message: "
                        + sb.toString());
            }

            final JSONObject jsonObject = new JSONObject(sb.toString());

            final JSONObject reqToken = jsonObject.getJSONObject("requestToken");

            // Rejects the confirm step if the server returns a token other than the one being
            // authorized.
            if (!requestToken.getToken().equals(reqToken.getString("oauth_token"))) {
                throw new OAuthException(
                        "request token returned on confirm doesn't mach request token");
            }

            // requestToken is the same object that token refers to, so from here on getParameters
            // adds oauth_verifier to every header.
            requestToken.setVerifier(reqToken.getString("oauth_verifier"));

            return requestToken;

        } catch (final ProtocolException ex) {
            ex.printStackTrace();
            throw new OAuthException(ex);
        } catch (final IOException ex) {
            ex.printStackTrace();
            throw new OAuthException(ex);

        } catch (final JSONException ex) {
            ex.printStackTrace();
            throw new OAuthException(ex);
        } catch (final GeneralSecurityException ex) {
            ex.printStackTrace();
            throw new OAuthException(ex);
        } catch (final URISyntaxException ex) {
            ex.printStackTrace();
            throw new OAuthException(ex);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Build authorization header value
     *
     * @param method
     *          HTTP method type of the "method" parameter of the base string
     * @param url
     *          Request URL of the "url" parameter of the base string
     * @param additionalParams
     *          Additional parameters
     * @param signMethod
     *          Sign method, to be used when generating "oauth_signature" paremeter
     * @return the "OAuth ..." header value
     * @throws OAuthException
     *           Thrown if parameter "signMethod" is not supported at the moment
     */
    private String buildAuthorization(final String method, final String url, final Map additionalParams, final String signMethod)
            throws URISyntaxException, GeneralSecurityException, OAuthException, IOException {

        // Only HMAC-SHA1 gets past here; getAuthorizationHeader always passes it.
        if (!signMethod.equals("HMAC-SHA1")) {
            throw new OAuthException(signMethod + "is not supported");
        }

        // Both secrets are set on every build; the token secret is set only once a token exists.
        final Signer signer = getSigner(signMethod);
        signer.setConsumerSecret(consumerSecret);
        if (token != null) {
            signer.setTokenSecret(token.getTokenSecret());
        }

        // base string parameters must not contain oauth_signature yet
        final Map parameters = getParameters();
        if (additionalParams != null) {
            parameters.putAll(additionalParams);
        }

        // prepare base string
        final String base = OAuthUtils.buildSignatureBase(method, url, parameters);

        // sign base string with signer in hand
        final String signature = signer.sign(base);

        // add signature parameters to payload -just before header
        parameters.put("oauth_signature", OAuthUtils.percentEncode(signature));

        // The pairs come out in HashMap iteration order, each written as key="value" and joined by
        // commas after the "OAuth " prefix.
        return OAuthUtils.buildHeader(parameters);
    }

    public String getAuthorizationHeader(final String method, final String url, final Map additionalParams)
            throws URISyntaxException, GeneralSecurityException, OAuthException, IOException {
        return buildAuthorization(method, url, additionalParams, "HMAC-SHA1");
    }

    private HttpURLConnection addAuthorizationHeader(final HttpURLConnection connection)
            throws GeneralSecurityException, IOException, URISyntaxException, OAuthException {

        // Uses the method and URL already set on the connection, so those must be set before this
        // is called.
        final String auth = getAuthorizationHeader(connection.getRequestMethod(), connection.getURL().toString(),
                null);
        connection.setRequestProperty("Authorization", auth);
        return connection;
    }

    private InputStream getResponseStream(final HttpURLConnection connection) throws IOException {
        final InputStream stream = connection.getResponseCode() == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection
                .getErrorStream();
        // An empty stream stands in when the connection returns none, so the read loop ends at
        // once with an empty body.
        return stream != null ? stream : new ByteArrayInputStream(new byte[0]);
    }

    /**
     * initializes signer components
     *
     * @param algorithm
     * @return the signer in hand or a brand new one if non-exists
     */
    private Signer getSigner(final String algorithm) {

        // Until authorize has finished, every call makes a new HmacSigner. After that, the stored
        // signer is reused while its algorithm matches.
        if (!authorized || signer == null || !signer.getAlgorithm().equals(algorithm)) {
            /**
             * new signer is needed if either this is signing for the first time; no signer prior to
             * this invocation, or current signer in hand does not match the algorithm to sign input
             */
            signer = new HmacSigner();
        }

        return signer;
    }

    /**
     * nonce: A value intended to be used once, usually holding a random or pseudo-random value that can be used to
     * detect replay attacks.
     *
     * @return 130 random bits as a base-32 string
     */
    private String getNonce() {
        // A uniform value in [0, 2^130), written in radix 32, which is at most 26 characters since
        // 130 / 5 = 26.
        return new BigInteger(130, random).toString(32);
    }

    /**
     * Returns OAuth standard parameters for content payload
     *
     * @return
     */
    private Map getParameters() {

        final Map map = new HashMap();
        map.put("oauth_consumer_key", consumerKey);
        if (token != null) {
            map.put("oauth_token", token.getToken());
        }
        map.put("oauth_signature_method", "HMAC-SHA1");
        // Seconds since the epoch, truncated from milliseconds.
        map.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        map.put("oauth_nonce", getNonce());
        if (token != null && token.getVerifier() != null) {
            map.put("oauth_verifier", token.getVerifier());
        }
        map.put("oauth_version", "1.0");
        return map;
    }

    private URL buildUrl(final String path) throws MalformedURLException {

        return new URL(protocol + host + ":" + port + (path == null ? "" : path));
    }

    /**
     * No-op once authorized. If any step throws, authorized stays false and token may still hold
     * the request token; the next call resets it.
     */
    public void authorize(final String username, final String pass) throws OAuthException {
        if (authorized) {
            return;
        }

        // Clears any token left by an earlier failed attempt, so the request-token call is signed
        // with the consumer secret only.
        token = null;
        token = fetchRequestToken();
        if (token == null) {
            throw new OAuthException("error initiating oauth");
        }
        authorizeRequestToken(token, username, pass);

        // Replaces the request token; every later getAuthorizationHeader call is signed with the
        // access token and its secret.
        token = fetchAccessToken(token);

        authorized = true;

    }

}
