/*
 * Groups app-wide constants: notification labels, the app package, timeout and interval tables,
 * the account type and the chat states.
 */
package com.ixderia.securechat;

import com.ixderia.securechat.securepack.SecurePackConstants;

import java.util.concurrent.TimeUnit;

public class AppConstants {

  public static final Object NOTIFICATION_CHANNEL = "SecureChat notification";
  public static String NOTIFICATION_TITLE = "SECURE CHAT";
  public static String APP_PACKAGE = "com.ixderia.secureemail";

  public interface Timeouts {
    long[] MINUTE_TIMEOUTS = {
        TimeUnit.MINUTES.toMillis(1),
        TimeUnit.MINUTES.toMillis(2),
        TimeUnit.MINUTES.toMillis(3),
        TimeUnit.MINUTES.toMillis(5),
        TimeUnit.MINUTES.toMillis(10),
        TimeUnit.MINUTES.toMillis(15),
        TimeUnit.MINUTES.toMillis(30),
        TimeUnit.MINUTES.toMillis(60),
        576460752303423487L
    };

    /**
     * MINUTE_TIMEOUTS has 9 entries, so index 8 selects its last and largest value.
     */
    int LAST_MINUTE_INDEX = MINUTE_TIMEOUTS.length - 1;
    long LAST_MINUTE_TIMEOUT = MINUTE_TIMEOUTS[LAST_MINUTE_INDEX];

    /**
     * Index 0 holds Integer.MAX_VALUE; SHORT_INTERVAL_SECONDS takes index 1 (10) and
     * LONG_INTERVAL_SECONDS the last entry (3600).
     */
    int[] SECOND_INTERVALS = { Integer.MAX_VALUE, 10, 30, 60, 600, 1800, 3600 };
    int SHORT_INTERVAL_SECONDS = SECOND_INTERVALS[1];
    long LONG_INTERVAL_SECONDS = SECOND_INTERVALS[SECOND_INTERVALS.length - 1];

    /**
     * HOUR_INTERVAL_DEFAULT takes index 4, which is 24.
     */
    int[] HOUR_INTERVALS = { -1, 1, 4, 8, 24, 120, 168 };
    int HOUR_INTERVAL_DEFAULT = HOUR_INTERVALS[4];

    /**
     * 3,600,000 ms, used by SecureChat.startPolling as the period for sending log rows;
     * RETENTION_PERIOD below is 30 days, or 2,592,000,000 ms.
     */
    long POLL_PERIOD = TimeUnit.HOURS.toMillis(1);
    long RETENTION_PERIOD = TimeUnit.DAYS.toMillis(30);
  }

  public interface AccountConstants {
    String ACCOUNT_TYPE = SecurePackConstants.SECURECHAT_ACCOUNT_TYPE;
  }

  public enum ChatState {
    IDLE, MESSAGING, PTT
  }
}
