package com.ixderia.reporting;

import biz.calnovan.Logger;

/**
 * Crash and error reporting context: the user the reports that follow belong to. Reports go to the app's log
 * (biz.calnovan.Logger), which the bug-report screen attaches.
 */
public final class Reporter {

    private static final Reporter INSTANCE = new Reporter();

    private volatile String userId;

    private Reporter() {
    }

    public static Reporter getInstance() {
        return INSTANCE;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        Logger.log("Reporter", "user " + userId);
    }

    public String getUserId() {
        return userId;
    }
}
