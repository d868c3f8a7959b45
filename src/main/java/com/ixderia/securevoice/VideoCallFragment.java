package com.ixderia.securevoice;

import android.support.v4.app.Fragment;

/**
 * The video view of a call. Only the screen tags (crash/ActivityTags) name it: no screen shows it, and
 * the voice core stand-in has no camera or video output.
 */
public class VideoCallFragment extends Fragment {
}
