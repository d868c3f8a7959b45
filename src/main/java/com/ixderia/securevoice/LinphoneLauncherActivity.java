package com.ixderia.securevoice;

import android.app.Activity;

/**
 * The voice part's own launcher. Only the screen tags (crash/ActivityTags) name it; the app starts from
 * its chat launcher.
 */
public class LinphoneLauncherActivity extends Activity {
}
