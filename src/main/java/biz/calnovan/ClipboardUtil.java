/*
 * Copies text to the system clipboard, using the clip-based clipboard service on API 11 and later
 * and the older text-only service before that; copyText is a shortcut that supplies a fixed label.
 */
package biz.calnovan;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

public class ClipboardUtil {

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static void copyToClipboard(Context context, CharSequence label, CharSequence text) {
        // The label reaches the clipboard only on this branch, because the legacy service stores
        // just the text.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipData clip = ClipData.newPlainText(label, text);
            ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(clip);
        } else {
            ((android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
        }
    }

    public static void copyText(Context context, String text) {
        copyToClipboard(context, "chat message text", text);
    }
}
