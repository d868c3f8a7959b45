/*
 * Holds a fixed table from screen classes (activities and fragments, including camera,
 * room-settings and walkthrough screens) to short string codes. A static initializer fills one
 * HashMap when the class is first loaded. getCodes hands out that same map, so every caller reads
 * the same table. Lookups are by exact Class object: a subclass of a listed screen, or any screen
 * not listed, finds no entry, and get returns null.
 */
package com.ixderia.securechat.analytics;

import com.ixderia.securechat.activity.AboutUsActivity;
import com.ixderia.securechat.activity.BackupExportActivity;
import com.ixderia.securechat.activity.ChangeSecurityLockActivity;
import com.ixderia.securechat.activity.ClearHistoryActivity;
import com.ixderia.securechat.activity.ContactAddActivity;
import com.ixderia.securechat.activity.ContactDetailsActivity;
import com.ixderia.securechat.activity.ContactEditActivity;
import com.ixderia.securechat.activity.ContactUsActivity;
import com.ixderia.securechat.activity.ContactsAlphabetActivity;
import com.ixderia.securechat.activity.CropImageActivity;
import com.ixderia.securechat.activity.EditMyAccountActivity;
import com.ixderia.securechat.activity.FileBrowserActivity;
import com.ixderia.securechat.activity.MediaFolderActivity;
import com.ixderia.securechat.activity.NavigationActivity;
import com.ixderia.securechat.activity.ResetPasswordActivity;
import com.ixderia.securechat.activity.SetSecurityLockActivity;
import com.ixderia.securechat.activity.SettingsActivity;
import com.ixderia.securechat.activity.SettingsHostActivity;
import com.ixderia.securechat.activity.SignUpActivity;
import com.ixderia.securechat.activity.SplashScreenActivity;
import com.ixderia.securechat.activity.TipsActivity;
import com.ixderia.securechat.activity.TipsSignupActivity;
import com.ixderia.securechat.camera.CustomCameraActivity;
import com.ixderia.securechat.fragment.AboutFragment;
import com.ixderia.securechat.fragment.LoginAutoFragment;
import com.ixderia.securechat.fragment.LoginCredentialsFragment;
import com.ixderia.securechat.fragment.ObserverFragment;
import com.ixderia.securechat.fragment.SettingsCallVideoFragment;
import com.ixderia.securechat.fragment.SettingsHistoryFragment;
import com.ixderia.securechat.fragment.SettingsMessageFragment;
import com.ixderia.securechat.fragment.SettingsNotificationFragment;
import com.ixderia.securechat.fragment.SettingsSecurityFragment;
import com.ixderia.securechat.fragment.TipsFragment;
import com.ixderia.securechat.muc.mvc.RoomSettingsActivity;
import com.ixderia.whatsnewcarousel.WhatsNewWalkTroughActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Short codes that analytics reports in place of the class names of the app's screens.
 */
public class ScreenCodes {

    /**
     * Keys are Class objects, which compare by identity, so each screen class has one slot. The 35
     * codes are all distinct, so no two listed screens report the same code.
     */
    private static final Map<Class<?>, String> codes = new HashMap<>();

    static {
        // The JVM runs this block once, during class initialisation, and finishes it before any
        // thread can call getCodes, so the map is complete on first read. A second put for the
        // same class would replace the earlier code.
        codes.put(AboutUsActivity.class, "ABU");
        codes.put(BackupExportActivity.class, "BEX");
        codes.put(ChangeSecurityLockActivity.class, "CSL");
        codes.put(ClearHistoryActivity.class, "CLH");
        codes.put(ContactAddActivity.class, "CAD");
        codes.put(ContactDetailsActivity.class, "CDT");
        codes.put(ContactEditActivity.class, "CED");
        codes.put(ContactUsActivity.class, "CUS");
        codes.put(ContactsAlphabetActivity.class, "CAL");
        codes.put(CropImageActivity.class, "CRI");
        codes.put(EditMyAccountActivity.class, "EMA");
        codes.put(FileBrowserActivity.class, "FBR");
        codes.put(MediaFolderActivity.class, "MFO");
        codes.put(NavigationActivity.class, "NAV");
        codes.put(ResetPasswordActivity.class, "RPW");
        codes.put(SetSecurityLockActivity.class, "SSL");
        codes.put(SettingsActivity.class, "SET");
        codes.put(SettingsHostActivity.class, "SEH");
        codes.put(SignUpActivity.class, "SUP");
        codes.put(SplashScreenActivity.class, "SPL");
        codes.put(TipsActivity.class, "TIP");
        codes.put(TipsSignupActivity.class, "TSU");
        codes.put(CustomCameraActivity.class, "CCA");
        codes.put(AboutFragment.class, "ABF");
        codes.put(LoginAutoFragment.class, "LAF");
        codes.put(LoginCredentialsFragment.class, "LCF");
        codes.put(ObserverFragment.class, "OBF");
        // This is the only four-letter code; every other code has three letters, so code that
        // reads them should not assume a fixed length.
        codes.put(SettingsCallVideoFragment.class, "SCVF");
        codes.put(SettingsHistoryFragment.class, "SHF");
        codes.put(SettingsMessageFragment.class, "SMF");
        codes.put(SettingsNotificationFragment.class, "SNF");
        codes.put(SettingsSecurityFragment.class, "SSF");
        codes.put(TipsFragment.class, "TIF");
        codes.put(RoomSettingsActivity.class, "RSA");
        codes.put(WhatsNewWalkTroughActivity.class, "WNW");
    }

    /**
     * Returns the map itself, not a copy, so a caller's put or remove changes the codes that every
     * other caller sees.
     */
    public static Map<Class<?>, String> getCodes() {
        return codes;
    }
}
