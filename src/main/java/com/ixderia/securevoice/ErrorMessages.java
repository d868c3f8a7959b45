/*
 * Turns SIP protocol status codes into user-facing text. getErrorStringRes maps the listed codes
 * to string resources, and the two message methods read those strings through a Context. Codes
 * without a mapping fall back to the raw code and phrase.
 */
package com.ixderia.securevoice;

import com.ixderia.securechat.R;

import android.content.Context;
import android.support.annotation.StringRes;

import org.linphone.core.ErrorInfo;

public final class ErrorMessages {
    public static String formatCallerError(final Context context, final String caller) {
        // Always uses the string for code 402 as a format pattern, with the caller filled in
        // through String.format.
        return String.format(context.getString(getErrorStringRes(402)), caller);
    }

    public static String getErrorMessage(final Context context, final ErrorInfo errorInfo) {
        // Stays empty when errorInfo is null.
        String message = "";
        if (errorInfo != null) {
            final int messageId = getErrorStringRes(errorInfo.getProtocolCode());
            // A result of 0 means the code has no mapping. The raw code and phrase are then
            // joined, so code 499 with the phrase "Foo" gives "499 Foo".
            if (messageId > 0) {
                message = context.getString(messageId);
            } else {
                message = String.format("%d %s", errorInfo.getProtocolCode(), errorInfo.getPhrase());
            }
        }
        return message;
    }

    @StringRes
    public static int getErrorStringRes(int protocolCode) {
        // Stays 0 for any code that is not listed, so 500 returns 0 while 486 returns the busy
        // string. Callers treat 0 as having no resource.
        int errorStringRes = 0;
        switch (protocolCode) {
            case 401:
                errorStringRes = R.string.error_401_unauthorized;
                break;
            case 402:
                errorStringRes = R.string.error_402_payment_required;
                break;
            case 404:
                errorStringRes = R.string.error_404_user_not_found;
                break;
            case 408:
                errorStringRes = R.string.error_408_request_timeout;
                break;
            case 410:
                errorStringRes = R.string.error_410_gone;
                break;
            case 415:
                errorStringRes = R.string.error_415_incompatible_media;
                break;
            case 477:
                errorStringRes = R.string.error_477_sending_next_hop_error;
                break;
            case 478:
                errorStringRes = R.string.error_478_unreachable_destination;
                break;
            case 480:
                errorStringRes = R.string.error_480_temporarily_unavailable;
                break;
            case 486:
                errorStringRes = R.string.error_486_busy;
                break;
            case 488:
                errorStringRes = R.string.error_488_not_acceptable;
                break;
            case 503:
                errorStringRes = R.string.error_503_no_internet;
                break;
            case 603:
                errorStringRes = R.string.error_603_call_declined;
                break;
        }
        return errorStringRes;
    }
}
