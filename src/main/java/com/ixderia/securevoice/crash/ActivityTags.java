package com.ixderia.securevoice.crash;

import com.ixderia.securevoice.InCallActivity;
import com.ixderia.securevoice.IncomingCallActivity;
import com.ixderia.securevoice.LinphoneLauncherActivity;
import com.ixderia.securevoice.StatusInCallFragment;
import com.ixderia.securevoice.VideoCallFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Simple wrapper class for fast lookup of short tags for activity and fragment classes.
 */

public class ActivityTags {

    /**
     * Filled once when the class loads. Classes without an entry get null from get().
     */
    private static final Map<Class<?>, String> tagsByClass = new HashMap<>();

    static {
        // Short tags instead of fully qualified class names
        tagsByClass.put(LinphoneLauncherActivity.class, "LLA");
        tagsByClass.put(InCallActivity.class,           "ICA");
        tagsByClass.put(IncomingCallActivity.class,     "INCA");
        tagsByClass.put(StatusInCallFragment.class,     "SICF");
        tagsByClass.put(VideoCallFragment.class,        "VCF");
    }

    public static Map<Class<?>, String> getActivityTags() {
        // Returns the live shared map, so changes made by a caller affect every later lookup.
        return tagsByClass;
    }
}
