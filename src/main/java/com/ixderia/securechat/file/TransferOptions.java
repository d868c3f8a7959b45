package com.ixderia.securechat.file;

import org.jivesoftware.smackx.filetransfer.FileTransferRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * The message options that travel with a file offer (XEP-0096): the message id, "for your eyes only", its display
 * time in seconds and the time to live in hours. They are written into the offer's description as
 * {@code options;id=..;fyeo=true;time=..;ttl=..} and read back from the incoming request.
 */
final class TransferOptions {

    private static final String PREFIX = "options;";

    private TransferOptions() {
    }

    static String describe(String messageId, boolean forYourEyesOnly, int time, int ttl) {
        return PREFIX + "id=" + (messageId != null ? messageId : "") + ";fyeo=" + forYourEyesOnly
                + ";time=" + time + ";ttl=" + ttl;
    }

    static String messageId(FileTransferRequest request) {
        String id = parse(request).get("id");
        return id != null && !id.isEmpty() ? id : null;
    }

    static boolean isForYourEyesOnly(FileTransferRequest request) {
        return Boolean.parseBoolean(parse(request).get("fyeo"));
    }

    static int time(FileTransferRequest request) {
        return parseInt(parse(request).get("time"));
    }

    static int ttl(FileTransferRequest request) {
        return parseInt(parse(request).get("ttl"));
    }

    private static Map<String, String> parse(FileTransferRequest request) {
        Map<String, String> values = new HashMap<>();
        String description = request.getDescription();
        if (description != null && description.startsWith(PREFIX)) {
            for (String part : description.substring(PREFIX.length()).split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    values.put(part.substring(0, eq), part.substring(eq + 1));
                }
            }
        }
        return values;
    }

    private static int parseInt(String value) {
        try {
            return value != null ? Integer.parseInt(value) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
