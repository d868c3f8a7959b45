package com.ixderia.securechat.constants;

import com.ixderia.securechat.AppConstants.Timeouts;

/**
 * The FYEO, TTL and idle-lock tables that accounts and contacts store as indices.
 */
public final class AppConstants {

    /** FYEO display times in seconds; index 0 means no limit. */
    public static final int[] FYEO_TIMES = Timeouts.SECOND_INTERVALS;
    /** Message TTLs in hours; index 0 (-1) means none. */
    public static final int[] FYEO_TTLS = Timeouts.HOUR_INTERVALS;
    /** Idle-lock timeouts in milliseconds. */
    public static final long[] IDLE_VALUES = Timeouts.MINUTE_TIMEOUTS;

    public static final int DEFAULT_IDLE_INDEX = Timeouts.LAST_MINUTE_INDEX;
    /** The users.idletime column holds the index into IDLE_VALUES. */
    public static final int DEFAULT_IDLE_TIME = DEFAULT_IDLE_INDEX;
    /** Default of the messages' FYEO tick/setting columns, in seconds. */
    public static final int DEFAULT_FYEO_SETTING = Timeouts.SHORT_INTERVAL_SECONDS;
    /** Default of the messages.fyeo_ttl column, in hours. */
    public static final int DEFAULT_FYEO_TTL = Timeouts.HOUR_INTERVAL_DEFAULT;

    private AppConstants() {
    }
}
