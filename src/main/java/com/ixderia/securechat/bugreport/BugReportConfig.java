package com.ixderia.securechat.bugreport;

/**
 * The settings bug reporting starts with. The reporter takes its defaults; the settings screen
 * starts and stops it with the user's switch.
 */
public class BugReportConfig {
}
