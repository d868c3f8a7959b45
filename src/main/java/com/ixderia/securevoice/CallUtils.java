/*
 * Static helpers for the voice-call layer. They filter the LinphoneCore's calls by state and sort
 * calls into active or paused, turn back and volume key presses into app actions, and check
 * whether the current network is suitable. They also load images from local or http URIs and
 * rewrite legacy SIP addresses. Several helpers read shared state from SipManager's context,
 * AccountManager2 and SettingsCache, so SipManager.init must run before this class is first
 * touched.
 */
package com.ixderia.securevoice;

import com.ixderia.securechat.R;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.ixderia.securevoice.service.LinphoneService;
import com.ixderia.securevoice.contact.ContactMatch;
import com.ixderia.securevoice.policy.SettingsCache;
import com.ixderia.securevoice.sip.SipAddress;
import biz.calnovan.LockUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.mediastream.Log;
import org.linphone.mediastream.video.capture.hwconf.Hacks;

public final class CallUtils {

    /**
     * Read once, when the class loads, through SipManager.getContext(). That context is set only
     * by SipManager.init and is null before it, so init must come first.
     */
    private static final String defaultDomain = SipManager.getContext().getString(R.string.default_domain);

    /**
     * Builds a ContactMatch from the address and lets it fill in the display name from the
     * contacts resolver. It then returns whatever contact URI the match holds.
     */
    public static Uri getAddressUri(LinphoneAddress address, ContentResolver resolver) {
        ContactMatch contactMatch = new ContactMatch(address);
        contactMatch.applyDisplayName(resolver);
        return contactMatch.getUri();
    }

    /**
     * Copies the core's call array into a new mutable list, so callers can filter or change it
     * without touching the core's array.
     */
    public static List<LinphoneCall> getCallList(LinphoneCore core) {
        return new ArrayList<>(Arrays.asList(core.getCalls()));
    }

    /**
     * Keeps the core's call order. An empty states collection yields an empty list.
     */
    public static List<LinphoneCall> getCallsInStates(LinphoneCore core, Collection<LinphoneCall.State> states) {
        List<LinphoneCall> result = new ArrayList<>();
        for (LinphoneCall call : getCallList(core)) {
            if (states.contains(call.getState())) {
                result.add(call);
            }
        }
        return result;
    }

    /**
     * Only the first press of a back key is consumed, not auto-repeats. Launching the home screen
     * sends the app to the background, and returning true lets the caller skip its default back
     * handling. Repeats and other keys return false.
     */
    public static boolean handleBackKey(Activity activity, int keyCode, KeyEvent event) {
        boolean bHandled = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            Intent intent = new Intent().setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            activity.startActivity(intent);
            bHandled = true;
        }
        return bHandled;
    }

    /**
     * A null uri gives false. Schemes that start with "http" (both http and https) are downloaded
     * on the calling thread through downloadBitmap; if that fails, the method returns false and
     * the view is left unchanged. Any other scheme goes to setImageURI and always counts as
     * success.
     */
    public static boolean loadImage(android.content.Context context, ImageView imageView, Uri uri) {
        if (uri == null)
            return false;

        if (uri.getScheme().startsWith("http")) {
            Bitmap bitmap = downloadBitmap(uri);
            if (bitmap == null)
                return false;
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageURI(uri);
        }

        return true;
    }

    /**
     * Stops at the first call whose state matches, instead of building a filtered list like
     * getCallsInStates.
     */
    public static boolean hasCallInState(LinphoneCore core, LinphoneCall.State state) {
        for (LinphoneCall call : getCallList(core)) {
            if (call.getState() == state)
                return true;
        }
        return false;
    }

    /**
     * Needs an active network that is connected and whose type passes isNetworkTypeAllowed. For
     * example, connected Wi-Fi gives true and connected EDGE gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetworkInfo != null)
                && (activeNetworkInfo.isConnected())
                && (isNetworkTypeAllowed(activeNetworkInfo.getType(), activeNetworkInfo.getSubtype()));
    }

    public static boolean changeVolume(int keyCode) {
        // Only the volume keys, when soft volume is needed or from API 15 on.
        if (((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN))
                && (Hacks.needSoftvolume() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
            // The key is still reported as handled, so the volume press is swallowed even though
            // no volume changes.
            if (!LinphoneService.isReady()) {
                org.linphone.mediastream.Log.i("Couldn't change softvolume has service is not running");
                return true;
            }

            // Steps the in-call volume by one unit through CoreManager. Returning true stops the
            // system from also changing its own stream volume; keys that fail the outer check
            // return false and reach the system.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                CoreManager.getInstance().adjustVolume(1);
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                CoreManager.getInstance().adjustVolume(-1);
            }
            return true;
        }
        return false;
    }

    /**
     * An address counts as valid only if the Linphone factory parses it without throwing
     * LinphoneCoreException. The parsed address is discarded.
     */
    public static boolean isValidAddress(String sipUri) {
        try {
            LinphoneCoreFactory.instance().createLinphoneAddress(sipUri);
        } catch (LinphoneCoreException e) {
            return false;
        }
        return true;
    }

    public static boolean isOldAddress(String sipUri) {
        return sipUri != null && sipUri.contains("..") && sipUri.endsWith("@" + defaultDomain);
    }

    /**
     * Old addresses encode the real address in the username, with ".." in place of "@".
     */
    public static String convertOldAddress(String sipUri) {
        if (isOldAddress(sipUri)) {
            String newUri = SipAddress.parseSipUri(sipUri).getUsername().replace("..", "@");
            org.linphone.mediastream.Log.w("converting old uri <" + sipUri + "> to <" + newUri + ">");
            return newUri;
        } else {
            return sipUri;
        }
    }

    public static boolean isCallActive(LinphoneCall call) {
        if (call != null) {
            LinphoneCall.State state = call.getState();
            // Connected, updating, updated by remote, streams running and resuming count as
            // active. Null, paused, incoming and every other state give false.
            if (state == LinphoneCall.State.Connected ||
                    state == LinphoneCall.State.CallUpdating ||
                    state == LinphoneCall.State.CallUpdatedByRemote ||
                    state == LinphoneCall.State.StreamsRunning ||
                    state == LinphoneCall.State.Resuming) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCallActiveOrPaused(LinphoneCall call) {
        if (call != null) {
            LinphoneCall.State state = call.getState();
            // Widens isCallActive with the three pause states; a null call is still false.
            if (isCallActive(call) ||
                    state == LinphoneCall.State.Paused ||
                    state == LinphoneCall.State.PausedByRemote ||
                    state == LinphoneCall.State.Pausing) {
                return true;
            }
        }
        return false;
    }

    public static void toggleKeepScreenOn(Activity activity) {

        // The window flag value comes from LockUtil.getLimitBytes(). It is cleared when manual
        // screen unlock is required and added otherwise.
        int FLAG_KEEP_SCREEN_ON_WHILE_SCREEN_UNLOCK =
                LockUtil.getLimitBytes();
        boolean manual = CallUtils.isScreenUnlockManual();
        LockUtil.isDeviceSecure(activity);

        if (manual) {
            activity.getWindow().clearFlags(FLAG_KEEP_SCREEN_ON_WHILE_SCREEN_UNLOCK);
        } else {
            activity.getWindow().addFlags(FLAG_KEEP_SCREEN_ON_WHILE_SCREEN_UNLOCK);
        }
    }

    /**
     * Wi-Fi is always accepted. On mobile, only the subtypes listed as true pass: EVDO_A and
     * EVDO_B, the HSPA family, UMTS, EHRPD, IDEN and LTE. 1xRTT, CDMA, EDGE, EVDO_0, GPRS, unknown
     * and unlisted subtypes are refused, as is every other connection type.
     */
    private static boolean isNetworkTypeAllowed(int type, int subType) {
        switch (type) {
            case ConnectivityManager.TYPE_WIFI:
                return true;
            case ConnectivityManager.TYPE_MOBILE:
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        return false;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return true;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return true;
                    // Unknown
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    default:
                        return false;
                }
            default:
                return false;
        }
    }

    /**
     * A blocking network read that opens the URI as a java.net.URL and decodes the stream. It
     * returns null for a malformed URL, an IO failure, or data BitmapFactory cannot decode.
     */
    public static Bitmap downloadBitmap(Uri uri) {
        Bitmap bitmap = null;
        InputStream stream = null;

        try {
            URL url = new URL(uri.toString());
            stream = url.openStream();
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (MalformedURLException e) {
            org.linphone.mediastream.Log.e(e, e.getMessage());
        } catch (IOException e) {
            org.linphone.mediastream.Log.e(e, e.getMessage());
        } finally {
            // The stream is closed whether or not decoding succeeded, and an error while closing
            // is ignored so the decoded bitmap is still returned.
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
            }
        }

        return bitmap;
    }

    public static boolean isVideoAllowed() {
        AccountManager2 manager = AccountManager2.getInstance();
        // All three must hold: the account has video enabled, video is not restricted for the app
        // context, and the "video_allowed" setting is on (default true).
        return manager.isVideoEnabled()
                && !manager.isVideoRestricted(SipManager.getContext())
                && SettingsCache.getBoolean("video_allowed", true);
    }

    public static boolean isScreenUnlockManual() {
        // Either the account requires manual unlock or the "unlockScreenManually" setting is on
        // (default false).
        return AccountManager2.getInstance().isManualUnlockRequired()
                || SettingsCache.getBoolean("unlockScreenManually", false);
    }
}
