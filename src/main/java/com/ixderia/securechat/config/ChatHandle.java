package com.ixderia.securechat.config;

import com.ixderia.securechat.constants.AppConstants;

/**
 * Defaults a new message starts with: the FYEO display time (seconds) and the TTL (hours), the same values the
 * messages table gives those columns.
 */
public final class ChatHandle {

    public static final int HOUR_FOR_YOUR_EYES_ONLY = AppConstants.DEFAULT_FYEO_SETTING;
    public static final int HOUR_TTL_NOT_EXCEED = AppConstants.DEFAULT_FYEO_TTL;

    private ChatHandle() {
    }
}
