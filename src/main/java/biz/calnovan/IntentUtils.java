package biz.calnovan;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

/**
 * Builds the intents the screens start and checks whether anything on the device handles them.
 */
public final class IntentUtils {

    private IntentUtils() {
    }

    public static Intent createViewIntent(Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * True when at least one activity can take the intent.
     */
    public static boolean isIntentResolvable(Context context, Intent intent) {
        return !queryActivities(context, intent).isEmpty();
    }

    public static boolean canHandle(Context context, Intent intent) {
        return isIntentResolvable(context, intent);
    }

    public static boolean canResolve(Context context, Intent intent) {
        return isIntentResolvable(context, intent);
    }

    public static boolean canResolveIntent(Activity activity, Intent intent) {
        return isIntentResolvable(activity, intent);
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        return isIntentResolvable(context, intent);
    }

    /**
     * Package names of the activities that handle the intent, for granting them URI access.
     */
    @SuppressWarnings("unchecked")
    public static String[] queryHandlers(Context context, Intent intent) {
        List<Object> names = (List<Object>) StreamSupport.stream(queryActivities(context, intent))
                .filter(ResolveInfoFilter.getInstance())
                .map(ResolveInfoMapper.getInstance())
                .collect(Collectors.toList());
        return names.toArray(new String[names.size()]);
    }

    static boolean filterResolveInfo(ResolveInfo ri) {
        return ri != null && ri.activityInfo != null && ri.activityInfo.packageName != null;
    }

    static Object mapResolveInfo(ResolveInfo ri) {
        return ri.activityInfo.packageName;
    }

    private static List<ResolveInfo> queryActivities(Context context, Intent intent) {
        if (context == null || intent == null) return new ArrayList<>();
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list != null ? list : new ArrayList<ResolveInfo>();
    }

    public static Intent createMediaScanIntent(Uri uri) {
        return new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
    }

    /**
     * A mail to one address; with attachments it is a SEND_MULTIPLE carrying them as streams.
     */
    public static Intent createEmailIntent(String to, String subject, String body, List<Uri> attachments) {
        Intent intent;
        if (attachments == null || attachments.isEmpty()) {
            intent = new Intent(Intent.ACTION_SEND);
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(attachments));
        }
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return intent;
    }

    /**
     * Still camera writing its picture to output (none when output is null).
     */
    public static Intent createCameraIntent(Context context, Uri output) {
        return createPhotoIntent(output);
    }

    public static Intent createCaptureIntent(Activity activity, Uri output) {
        return createPhotoIntent(output);
    }

    public static Intent createPhotoIntent(Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (output != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        return intent;
    }

    public static Intent createPickPhotoIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    public static Intent createUrlIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    public static Intent getNetworkSettingsIntent() {
        return new Intent(Settings.ACTION_WIRELESS_SETTINGS);
    }

    public static Intent createRingtonePickerIntent(Uri current, String title) {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, title);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, current);
        return intent;
    }

    /**
     * The Bluetooth settings screen, where the user turns the adapter on.
     */
    public static Intent createEnableBluetoothIntent() {
        return new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
    }

    /**
     * The system dialog asking to turn Bluetooth on; its answer comes back as the activity result.
     */
    public static Intent createRequestIntent() {
        return new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
    }

    /**
     * With forThisApp, the request to exempt this package; otherwise the list of exempted apps.
     */
    public static Intent getBatteryOptimizationIntent(Context context, boolean forThisApp) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new Intent(Settings.ACTION_SETTINGS);
        }
        if (forThisApp) {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            return intent;
        }
        return new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
    }
}
