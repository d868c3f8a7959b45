package com.auth.oauth;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Static helpers for building OAuth 1.0 signature base strings and headers.
 * All encode/decode methods operate on UTF-8.
 */
public class OAuthUtils {

    /**
     * Write form-encoded parameters.
     *
     * @param parameters
     *          parameters to write
     * @param out
     *          where to write
     * @throws IOException
     */
    public static void writeFormEncoded(final Iterable<? extends Map.Entry> parameters,
                                        final OutputStream out) throws IOException {

        // A null input writes nothing. Pairs are joined with '&' in iteration order, and a null
        // key or value becomes empty.
        if (parameters != null) {
            boolean first = true;
            for (final Map.Entry entry : parameters) {

                if (first) {
                    first = false;
                } else {
                    out.write('&');
                }
                out.write(encodeUtf8(percentEncode(toString(entry.getKey()))));
                out.write('=');
                out.write(encodeUtf8(percentEncode(toString(entry.getValue()))));
            }
        }
    }

    /**
     * Returns the form-encoded input value as a String.
     *
     * @param parameters {@link Iterable}
     * @return
     * @throws IOException
     */
    public static String toFormEncoded(final Iterable<? extends Map.Entry> parameters) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        OAuthUtils.writeFormEncoded(parameters, out);
        // The percent-encoded output is ASCII, so decoding it as UTF-8 returns it unchanged.
        return decodeUtf8(out.toByteArray());
    }

    /**
     * Method for building text to sign.
     *
     * @param method
     *          http method
     * @param url
     *          valid url
     * @param parameters
     *          valid http parameters
     * @return string to sign; required for signature calculation.
     * @throws IOException
     * @throws URISyntaxException
     */
    public static String buildSignatureBase(final String method, final String url, final Map parameters) throws IOException, URISyntaxException {
        return percentEncode(method.toUpperCase()) + '&' + percentEncode(normalizeUrl(url)) + '&' + percentEncode(normalizeParameters(parameters));
    }

    // Unwraps the original entries of the encoded parameters; null stays null.
    private static List<Map.Entry> toParameterList(final Collection<EncodedParameter> map) {
        if (map == null) {
            return null;
        }
        final List<Map.Entry> parameters = new ArrayList<Map.Entry>(map.size());
        for (final EncodedParameter encodedParam : map) {
            parameters.add(encodedParam.entry);
        }
        return parameters;
    }

    /**
     * A null map gives "". oauth_signature is skipped so the base string matches whether or not
     * the map already holds a signature.
     */
    protected static String normalizeParameters(final Map<String, String> parameters) throws IOException {

        if (parameters == null) {
            return "";
        }
        // Entries sort by the encoded "key value" string. A space sorts below every encoded
        // character, so "a" comes before "ab" whatever the values are.
        final List<EncodedParameter> encodedParameters = new ArrayList<EncodedParameter>(parameters.size());
        for (final Map.Entry<String, String> parameter : parameters.entrySet()) {
            // all parameter keys but "oauth_signature"
            if (!"oauth_signature".equals(parameter.getKey())) {
                encodedParameters.add(new EncodedParameter(parameter));
            }
        }

        // all encoded parameters
        Collections.sort(encodedParameters);

        // all encoded parameters in url escaped form-encoded
        return toFormEncoded(toParameterList(encodedParameters));
    }

    /**
     * Returns the content for the OAuth Authorization HTTP header. Header value is always prefixed with "OAuth ".
     *
     * @param params
     * @return
     * @throws IOException
     */
    public static String buildHeader(final Map<String, String> params) throws IOException {
        boolean first = true;
        final StringBuilder header = new StringBuilder();
        // A null or empty map gives an empty string without the "OAuth " prefix.
        if (params == null) {
            return header.toString();
        }
        // Entries follow the map's iteration order. Values are written unencoded and unescaped
        // inside the quotes.
        for (final Map.Entry<String, String> entry : params.entrySet()) {
            if (first) {
                header.append("OAuth ");
                first = false;
            } else {
                header.append(',');
            }
            header.append(entry.getKey()).append('=').append('"').append(entry.getValue()).append('"');
        }
        return header.toString();
    }

    /**
     * Returns String.getBytes("UTF-8")
     *
     * @param str
     * @return
     * @throws UnsupportedEncodingException
     */
    public static byte[] getBytesUtf8(final String str) throws UnsupportedEncodingException {
        return str.getBytes("UTF-8");
    }

    /**
     * Percent encode a string. Note that this method do escape spaces and plus signs with %20 (and not with '+') as specified by the
     * OAuth standard.
     *
     * @param str to encode
     * @return encoded string
     */
    public static String percentEncode(final String str) {
        try {

            if (str == null) {
                return "";
            }
            // Example: "a b*~" becomes "a%20b%2A~", where URLEncoder alone gives "a+b*%7E". A
            // literal '+' is already %2B before the replacements run. A null input gives "".
            return URLEncoder.encode(str, "UTF-8").replace("+", "%20")
                    .replace("*", "%2A")
                    .replace("%7E", "~");
        } catch (final UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    protected static String normalizeUrl(final String url) throws URISyntaxException {
        final URI uri = new URI(url);
        final String scheme = uri.getScheme().toLowerCase();
        String authority = uri.getAuthority().toLowerCase();
        final boolean dropPort = (scheme.equals("http") && uri.getPort() == 80)
                || (scheme.equals("https") && uri.getPort() == 443);
        if (dropPort) {
            // find the last : in the authority
            final int index = authority.lastIndexOf(":");
            if (index >= 0) {
                authority = authority.substring(0, index);
            }
        }
        String path = uri.getRawPath();
        if (path == null || path.length() <= 0) {
            path = "/";
        }
        // query and fragment are left out
        return scheme + "://" + authority + path;
    }

    public static byte[] encodeUtf8(final String val) {
        String encoding = "UTF-8";
        if (encoding != null) {
            try {
                return val.getBytes(encoding);
            } catch (final UnsupportedEncodingException e) {
                System.err.println("" + e);
            }
        }
        return val.getBytes();
    }

    public static String decodeUtf8(final byte[] bytes) {
        String encoding = "UTF-8";

        if (encoding != null) {
            try {
                return new String(bytes, encoding);
            } catch (final UnsupportedEncodingException e) {
                System.err.println("" + e);
            }
        }
        return new String(bytes);
    }

    /**
     * Uppercase hex, two characters per byte, e.g. {0x0F, (byte) 0xA0} gives "0FA0". The & 0xFF
     * keeps negative bytes from sign-extending.
     */
    public static String toHex(final byte[] bytes) {
        final char[] hexdigits = {
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        final char[] resultCharArray = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            final int b = bytes[i] & 0xFF;
            resultCharArray[i * 2] = hexdigits[b >>> 4];
            resultCharArray[i * 2 + 1] = hexdigits[b & 0x0F];
        }
        return new String(resultCharArray);
    }

    private static final String toString(final Object o) {
        return (o == null) ? null : o.toString();
    }

    /**
     * Ordering uses only the encoded form, so it matches the strings that are signed.
     */
    private static class EncodedParameter implements Comparable {

        // original, unencoded entry
        final Map.Entry entry;

        private final String key;

        EncodedParameter(final Map.Entry entry) {
            this.entry = entry;
            final String k = toString(entry.getKey());
            final String v = toString(entry.getValue());
            // Example: ("b", "x y") gives "b x%20y"; a null key or value becomes empty.
            key = percentEncode(k) + ' ' + percentEncode(v);
        }

        private static String toString(final Object o) {
            return (o == null) ? null : o.toString();
        }

        public int compareParameters(final EncodedParameter encodedParameter) {
            return key.compareTo(encodedParameter.key);
        }

        @Override
        public int compareTo(final Object o) {
            return compareParameters((EncodedParameter) o);
        }

        @Override
        public String toString() {
            return key;
        }
    }
}
