/*
 * String helpers for jids and related text. They escape and unescape the node part with
 * backslash-hex sequences, split and trim jids, and turn names and SIP URIs into jids. They also
 * build and parse the @MUC_OCCUPANTS: list and provide small string utilities. Several methods
 * read the service name from SecureChat.getModel() on every call to build the "@service" or
 * "@conference.service" suffix, so they need a live model. splitJid unescapes first, so an escaped
 * node adds an extra @-part that trimResource, getUsername and getDomain work on.
 */
package com.ixderia.securechat.crypto;

import com.ixderia.securechat.R;
import com.ixderia.securechat.SecureChat;
import com.ixderia.securechat.contact.Contact;
import com.ixderia.securechat.message.Message2;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Random;

import biz.calnovan.DateUtil;

import java8.util.StringJoiner;
import java8.util.stream.RefStreams;

import biz.calnovan.Logger;

@SuppressWarnings("WeakerAccess")
public class JidUtils {

    /**
     * Each id gets the service suffix and single quotes, joined by ", ": with service svc,
     * ["a","b"] gives 'a@svc', 'b@svc'.
     */
    public static String joinQuoted(List<String> items) {
        StringJoiner sj = new StringJoiner(", ");
        String suffix = JidUtils.getServiceSuffix();

        for (String id : items) {
            sj.add("'" + id + suffix + "'");
        }

        return sj.toString();
    }

    public static String valueOrDefault(String value, String defaultValue) {
        return value != null ? value : defaultValue;
    }

    public static String toJid(String name, String domain) {
        return escapeNode(name) + "@" + domain;
    }

    /**
     * The comparison is case-insensitive and uses the part getDomain returns; for "x@d" and "D"
     * the result is "x".
     */
    public static String unqualifyIfDomain(String jid, String domain) {
        String jidDomain = getDomain(jid);
        String jidUsername = getUsername(jid);
        return domain.equalsIgnoreCase(jidDomain) ? jidUsername : jid;
    }

    public static String removeNamePrefix(String prefix, String jid) {
        // Removes every occurrence of the prefix followed by a slash, not only a leading one.
        return jid.replace(prefix + "/", "");
    }

    public static String resolveDisplayName(String originalJid, String from) {
        // First strips "from/", then prefers the contact's display name. Otherwise it cuts at the
        // first @, or failing that at the first \40. With from "r@c", "r@c/bob\40x" and no
        // contact, the result is "bob".
        String jid = removeNamePrefix(from, originalJid);
        Contact contact = SecureChat.getModel().getContactById(jid);
        String displayName;
        if (contact != null) {
            displayName = contact.getDisplayName();
        } else {
            int stopIndex = jid.indexOf("@");
            if (stopIndex == -1) {
                stopIndex = jid.indexOf("\\40");
            }
            displayName = stopIndex == -1 ? jid : jid.substring(0, stopIndex);
        }
        return displayName;
    }

    public static String formatTimestamp(Date date) {
        if (date == null) {
            throw new IllegalArgumentException("date can not be null");
        }

        return DateUtil.format(date);
    }

    public static String joinDisplayNames(List<String> jids, String from) {
        StringJoiner sj = new StringJoiner(", ");
        for (String jid : jids) {
            sj.add(resolveDisplayName(jid, from));
        }
        return sj.toString();
    }

    public static <T> String collectionToString(Collection<? extends T> collection) {
        // A null collection gives "" rather than "[]"; [1, 2] gives "[1,2]".
        if (collection == null) {
            return "";
        }
        StringJoiner joiner = new StringJoiner(",", "[", "]");

        for (T item : collection) {
            joiner.add(item.toString());
        }

        return joiner.toString();
    }

    public static String formatOccupants(List<String> jids, String from) {
        StringJoiner sj = new StringJoiner(", ");

        // The sender comes first, then each jid, after the @MUC_OCCUPANTS: marker that
        // isOccupantsList and parseOccupants look for.
        sj.add(from);

        for (String jid : jids) {
            sj.add(jid);
        }

        return "@MUC_OCCUPANTS:" + sj.toString();
    }

    public static String joinNonEmpty(String... params) {
        StringBuilder sb = new StringBuilder();
        // isNotBlank only drops null and empty strings, so ("a", null, "", " ", "b") gives "a   b"
        // after the final trim.
        RefStreams.of(params)
                .filter(JidUtils::isNotBlank)
                .forEach(p -> sb.append(" ").append(p));
        return sb.toString().trim();
    }

    public static String quoteIfPresent(String val) {
        // Null and the literal text "null" are returned without quotes.
        return val != null && !val.equals("null") ? "'" + val + "'" : val;
    }

    public static String unescapeJid(String escapedJid) {
        if (JidUtils.isBlank(escapedJid)) {
            return "";
        }

        char curChar;
        StringBuffer output = new StringBuffer();
        int i = 0;

        while (i < escapedJid.length()) {
            curChar = escapedJid.charAt(i);
            switch (curChar) {
                case '\\':
                    // Each backslash consumes three characters, even when fewer remain.
                    // decodeEscape turns unknown or truncated sequences into nothing, so "a\41b"
                    // becomes "ab" and a trailing backslash is dropped.
                    output.append(decodeEscape(escapedJid.substring(i, Math.min(i + 3, escapedJid.length()))));
                    i += 3;
                    break;
                default:
                    output.append(curChar);
                    i++;
            }
        }

        return output.toString();
    }

    private static String decodeEscape(String symbol) {
        // Only these lowercase forms are recognised; an uppercase variant such as \3A decodes to
        // an empty string.
        return isBlank(symbol) ? "" :
                (symbol.equals("\\40") ? "@"
                        : (symbol.equals("\\26") ? "&"
                        : (symbol.equals("\\3a") ? ":"
                        : (symbol.equals("\\22") ? "\""
                        : (symbol.equals("\\27") ? "'"
                        : (symbol.equals("\\2f") ? "/"
                        : (symbol.equals("\\5c") ? "\\"
                        : (symbol.equals("\\3c") ? "<"
                        : (symbol.equals("\\3e") ? ">"
                        : "")))))))));
    }

    public static String escapeNode(String node) {
        // The node is lowercased before escaping, so toJid("Bob@X", "d") gives "bob\40x@d".
        // Characters other than the nine handled, spaces included, pass through unchanged.
        String s = node.toLowerCase();
        int n = s.length();
        StringBuffer nodeBuf = new StringBuffer();

        for (int i = 0; i < n; i++) {
            char c = s.charAt(i);

            switch (c) {
                case '&':
                    nodeBuf.append("\\26");
                    break;
                case '\\':
                    nodeBuf.append("\\5c");
                    break;
                case ':':
                    nodeBuf.append("\\3a");
                    break;
                case '\'':
                    nodeBuf.append("\\27");
                    break;
                case '/':
                    nodeBuf.append("\\2f");
                    break;
                case '<':
                    nodeBuf.append("\\3c");
                    break;
                case '>':
                    nodeBuf.append("\\3e");
                    break;
                case '"':
                    nodeBuf.append("\\22");
                    break;
                case '@':
                    nodeBuf.append("\\40");
                    break;
                default:
                    nodeBuf.append(c);
            }
        }
        return (nodeBuf.toString());
    }

    public static String normalizeJid(String jid) {
        String[] parts = jid.split("@");
        // Only a jid with three or more @-parts is rewritten. The first @ moves into the escaped,
        // lowercased node, so "A@b@d" becomes "a\40b@d". Parts after the third are dropped.
        if (parts.length >= 3) {
            return toJid(parts[0] + "@" + parts[1], parts[2]);
        } else {
            return jid;
        }
    }

    public static String[] splitJid(String jid) {
        return unescapeJid(jid).split("@");
    }

    public static String escapeUsername(String jid) {
        int lastIndex = jid.lastIndexOf("@");
        // The last @ is the boundary; with no @, or one at position 0, the whole string is
        // escaped.
        String name = lastIndex > 0 ? jid.substring(0, lastIndex) : jid;
        return escapeNode(name);
    }

    public static String getUsername(String jid) {
        String result = "";
        String[] parts = splitJid(jid);
        if (parts.length > 0) {
            result = parts[0];
        }
        return result;
    }

    public static String getDomain(String jid) {
        String result = "";
        String[] parts = splitJid(jid);
        if (parts.length > 1) {
            result = parts[1];
        }
        return result;
    }

    /**
     * Splits at the first and last space of the trimmed name. "Ann Marie Lee" gives Ann, Marie,
     * Lee, and "Ann Lee" gives Ann, empty, Lee. A single word is the first name only, and null or
     * empty gives three empty strings.
     */
    public static String[] splitNameParts(String displayName) {
        String firstName = "", middleName = "", lastName = "";

        if (!isBlank(displayName)) {
            displayName = displayName.trim();
            int firstIndex = displayName.indexOf(' ');
            int lastIndex = displayName.lastIndexOf(' ');
            firstName = (firstIndex > 0) ? displayName.substring(0, firstIndex) : displayName;
            if (lastIndex > 0) {
                lastName = displayName.substring(lastIndex + 1, displayName.length());
            }
            if (lastIndex > 0 && lastIndex != firstIndex) {
                middleName = displayName.substring(firstIndex + 1, lastIndex);
            }
        }

        return new String[]{firstName, middleName, lastName};
    }

    public static String escapeLikePattern(String pattern) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            // "50%_a" becomes "50\%\_a".
            if (c == '%' || c == '_' || c == '\\') {
                buf.append("\\");
            }
            buf.append(c);
        }
        return buf.toString();
    }

    public static String toBareJid(String jid) {
        // Delegates to jxmpp, which drops any /resource part.
        return org.jxmpp.util.XmppStringUtils.parseBareJid(jid);
    }

    public static String trimResource(String jid) {
        String unescaped = unescapeJid(jid);
        String[] parts = splitJid(jid);
        // Works on the unescaped form: "a\40b@d" has three parts and becomes "a@b". A jid with two
        // or fewer parts is returned unescaped but otherwise whole.
        return parts.length > 2 ? parts[0] + "@" + parts[1] : unescaped;
    }

    public static String stripActionTag(String muc) {
        // The string must contain "<ns:action=" with no '>' before it; "<ns:action=kick/>x"
        // becomes "x".
        String actionTag = muc.substring(muc.indexOf("<ns:action="), muc.indexOf(">") + 1);
        return muc.replace(actionTag, "");
    }

    public static String[] splitResource(String jid) {
        return jid.split("/");
    }

    public static Contact findContact(String userName) {
        // Spaces become \40 before the service suffix is added, so "a b" is looked up as
        // "a\40b@svc".
        return SecureChat.getModel()
                .getContactById(userName
                        .replace(" ", "\\40") + getServiceSuffix());
    }

    public static String removeDomainSuffix(String jid) {
        return jid.replace(getServiceSuffix(), "");
    }

    public static String appendServiceSuffix(String jid) {
        return jid + getServiceSuffix();
    }

    public static boolean isConferenceJid(String jid) {
        // Matches the conference suffix anywhere in the jid, not only at the end; null gives
        // false.
        return jid != null && jid.contains(getConferenceSuffix());
    }

    public static String removeServiceSuffix(String jid) {
        return jid.replace(getServiceSuffix(), "");
    }

    public static String removeSmackResource(String jid) {
        return jid.replace("/Smack", "");
    }

    public static String extractUsername(String jid) {
        // "a\40b@d" gives "a".
        return jid.replace("\\40", "@").split("@")[0];
    }

    /**
     * Accepts sip:user@host, sips:user@host or user@host, and drops any :port from the host:
     * "sip:al@h:5060" becomes "al\40h@svc". It throws IllegalArgumentException unless there is
     * exactly one @, at most three colon-separated parts before it, and a user after a sip or sips
     * scheme.
     */
    public static String sipUriToJid(String uri) {
        String[] parts = uri.split("@");
        if (parts.length != 2) {
            throw new IllegalArgumentException(uri + " is not an SIP URI");
        }
        String[] userPart = parts[0].split(":");
        if (userPart.length > 3) {
            throw new IllegalArgumentException(uri + " is not an SIP URI");
        }
        String jidUsername;
        if (userPart[0].equals("sip") || userPart[0].equals("sips")) {
            if (userPart.length < 2) {
                throw new IllegalArgumentException(uri + " is not an SIP URI");
            }
            jidUsername = userPart[1];
        } else {
            jidUsername = userPart[0];
        }

        String hostPart = parts[1];
        parts = hostPart.split(":");
        String jid = jidUsername + "\\40" + parts[0];

        return jid + JidUtils.getServiceSuffix();
    }

    public static boolean isOccupantsList(String jid) {
        return JidUtils.isNotBlank(jid) && jid.startsWith("@MUC_OCCUPANTS:");
    }

    public static String[] parseOccupants(String muc) {
        // replaceAll treats the suffix as a regular expression, so a dot in the service name
        // matches any character. "@MUC_OCCUPANTS:a@svc, b@svc" gives ["a","b"].
        return muc
                .replaceFirst("@MUC_OCCUPANTS:", "")
                .replaceAll(getServiceSuffix(), "")
                .split(", ");
    }

    public static String parseOccupantNames(String muc) {
        String[] jids = parseOccupants(muc);

        StringJoiner sj = new StringJoiner(", ");
        for (String jid : jids) {
            sj.add(stripDomainEscape(jid));
        }

        return sj.toString();
    }

    /** The UPN of a contact jid: the unescaped address without the chat domain (as Contact.getUpn). */
    public static String extractUpn(String jid) {
        return trimResource(jid);
    }

    /** The name of the Android account kept for a user: the unescaped jid (as UserAccount.getEncodedJid). */
    public static String toAccountName(String name) {
        return unescapeJid(name);
    }

    public static boolean isBlank(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    private static String stripDomainEscape(String jid) {
        // Keeps the text before the first \40; a jid without one is returned unchanged and logged.
        int atEscapeIndex = jid.indexOf("\\40");
        if (atEscapeIndex >= 0) {
            jid = jid.substring(0, atEscapeIndex);
        } else {
            Logger.debug("Unknown jid. unable to transform: " + jid);
        }
        return jid;
    }

    public static String nullToEmpty(String s) {
        return valueOrDefault(s, "");
    }

    public static Message2 createMucActionMessage(String oldAction, String from, String sender) {
        // from must contain a slash. The text between the first and second slash is the resource,
        // shown with \40 turned back into @, and the text before the first slash is the room:
        // "r@c/bob\40x" gives room "r@c" and "bob@x".
        String resource = JidUtils.splitResource(from)[1];
        String room = JidUtils.splitResource(from)[0];
        String roomName = resource.replace("\\40", "@");

        String message = "";
        // Only the kick and sub_change tags produce text; any other action yields a message with
        // an empty body.
        if (oldAction.equals("<ns:action=kick/>")) {
            message = SecureChat.getInstance().getString(R.string.muc_action_kick_message, oldAction, roomName, sender);
        } else if ("<ns:action=sub_change/>".equals(oldAction)) {
            message = SecureChat.getInstance().getString(R.string.muc_action_sub_change_message, oldAction, sender);
        }

        Message2 m = Message2.create(message, from, room, new Date());
        m.setMessageId(RandomStringGenerator.generateUuid());
        return m;
    }

    public static synchronized String generateUniqueId() {
        Random random = new Random();

        // A random number below 100000 followed by the current millisecond time in base 36: random
        // 42 at time 1000 gives "42rs".
        return String.valueOf(random.nextInt(100000)) + Long.toString(System.currentTimeMillis(), 36);
    }

    private static String getServiceSuffix() {
        // Read from the model on each call, so the suffix follows the current service name.
        return "@" + SecureChat.getModel().getServiceName();
    }

    public static String getConferenceSuffix() {
        return "@conference." + SecureChat.getModel().getServiceName();
    }
}
