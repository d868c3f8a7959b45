/*
 * Runs CustomCameraActivity on Robolectric's shadow camera. Each test first declares lenses,
 * parameters or camcorder profiles, then starts the activity through its createIntent and drives
 * it with clicks, synthetic touch events and shadow callbacks. RxJava's computation and IO
 * schedulers are swapped through RxJavaHooks: a TestScheduler makes recording time move only when
 * a test ticks it, and an immediate scheduler runs file work inline. Those hooks and the single
 * activity controller are shared state, which tearDown resets and destroys after each test.
 * Results are read the way the chat reads them, from the "ChatFragment.BUNDLE_FILE_PATH" extra of
 * the result Intent.
 */
package com.ixderia.securechat.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.ExifInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixderia.securechat.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;

/**
 * The custom camera as the chat's attach action starts it (CustomCameraActivity.createIntent, the result read from
 * "ChatFragment.BUNDLE_FILE_PATH"), on Robolectric's camera device: ShadowCamera reports the lenses and parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomCameraTest {
    /**
     * Holds the one activity under test so that tearDown can destroy it, which also releases its
     * camera; start() overwrites it.
     */
    private ActivityController<CustomCameraActivity> controller;

    @After
    public void tearDown() {
        // The scheduler hooks are global to RxJava, so a TestScheduler left installed would freeze
        // timers in later tests.
        RxJavaHooks.reset();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Registers a lens id and its facing with ShadowCamera; the activity sees as many lenses as
     * have been added.
     */
    private static void addLens(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** What the device reports for lens 0, set before the app opens it. */
    private static void deviceReports(String key, String value) {
        // Lens 0 must already be registered by addLens, and the camera is released so the activity
        // can open it later.
        Camera camera = Camera.open(0);
        Camera.Parameters params = camera.getParameters();
        params.set(key, value);
        camera.setParameters(params);
        camera.release();
    }

    /**
     * The controller is kept in the field, so tearDown destroys whichever activity was started
     * last.
     */
    private CustomCameraActivity start(boolean videoMode) {
        controller = Robolectric.buildActivity(CustomCameraActivity.class,
                CustomCameraActivity.createIntent(RuntimeEnvironment.getApplication(), videoMode)).setup();
        return controller.get();
    }

    private static CustomCameraFragment fragment(Activity activity) {
        return (CustomCameraFragment) activity.getFragmentManager().findFragmentById(R.id.container);
    }

    private static Camera camera(CustomCameraFragment fragment) {
        // The fragment's camera is private, so it is read by reflection to fire its autofocus
        // callback and to read its zoom.
        return ReflectionHelpers.getField(fragment, "camera");
    }

    /**
     * Builds one MotionEvent from x,y pairs, one pointer per pair with ids 0, 1 and so on; an odd
     * trailing value is ignored.
     */
    private static void touch(View view, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down and event time are both now; the remaining arguments set zero meta, button, device,
        // edge, source and flags, and a precision of 1.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One second at a time, as the ticks come on a device: the main thread takes each before the next. */
    private static void tick(TestScheduler clock, int seconds) {
        for (int i = 0; i < seconds; i++) {
            // Idling after each second lets the main thread handle that tick before the next one
            // is emitted.
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            idle();
        }
    }

    @Test
    public void photoIsTakenAfterFocusProcessedAndHandedBack() throws Exception {
        addLens(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        // Two of these sizes are candidates for the comparison below: 1280×960 is 1,228,800
        // pixels, 345,600 from the target, and 640×480 is 307,200, 576,000 from it.
        deviceReports("picture-size-values", "320x240,640x480,1280x960");
        CustomCameraActivity activity = start(false);
        CustomCameraFragment fragment = fragment(activity);
        View shutter = activity.findViewById(R.id.view_camera_take_picture);
        assertEquals(View.VISIBLE, shutter.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.view_camera_record).getVisibility());

        // a tap on the preview focuses; the shutter waits for the focus to complete
        View preview = activity.findViewById(R.id.camera);
        touch(preview, MotionEvent.ACTION_DOWN, 100, 100);
        touch(preview, MotionEvent.ACTION_UP, 100, 100);
        // Until the focus callback arrives the shutter stays disabled, so a click now would not
        // take a picture.
        assertFalse(shutter.isEnabled());
        Camera camera = camera(fragment);
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertTrue(shutter.isEnabled());

        shutter.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("ChatFragment.BUNDLE_FILE_PATH");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the dimensions are read into bounds and no pixels are
        // decoded.
        BitmapFactory.decodeFile(path, bounds);
        // the picture size closest to PhotoProcessor's 883,200-pixel target
        assertEquals(1280, bounds.outWidth);
        assertEquals(960, bounds.outHeight);

        // a device that held the phone upright tags the file; the chat's photo path processes it
        ExifInterface exif = new ExifInterface(path);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // An immediate computation scheduler makes the compression run inline; idle() then
        // delivers its result on the main thread.
        RxJavaHooks.setOnComputationScheduler(scheduler -> Schedulers.immediate());
        String[] processed = new String[1];
        PhotoProcessor.compressPhotoAsync(path, true, true).subscribe(out -> processed[0] = out);
        idle();
        BitmapFactory.decodeFile(processed[0], bounds);
        // With the 90° tag the 1280×960 picture becomes 960×1280, and scaling it by about 0.848
        // gives 813×1085, about 882,000 pixels, close to the same target.
        assertEquals(813, bounds.outWidth);
        assertEquals(1085, bounds.outHeight);
        // The processed copy replaces the camera's file, which no longer exists once processing is
        // done.
        assertFalse(new File(path).exists());
    }

    @Test
    public void videoStopsAtThirtySecondsOrOnStopAndIsHandedBack() {
        addLens(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_CIF,
                ShadowCamcorderProfile.createProfile(10, 1, 2, 2, 300000, 15, 352, 288, 3, 12200, 1, 8000));
        TestScheduler clock = new TestScheduler();
        // With the TestScheduler as the computation scheduler, the recording timer advances only
        // through tick().
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        CustomCameraActivity activity = start(true);
        View record = activity.findViewById(R.id.view_camera_record);
        View stop = activity.findViewById(R.id.view_camera_stop);
        assertEquals(View.GONE, activity.findViewById(R.id.view_camera_take_picture).getVisibility());

        record.performClick();
        assertEquals(View.VISIBLE, stop.getVisibility());
        // Thirty one-second ticks bring the timer to 00:00, yet the stop button is still visible;
        // the recording ends only on the 31st tick.
        tick(clock, 30);
        // 30 s recorded: the timer reads 00:00 and the recording still runs
        assertEquals("00:00", ((TextView) activity.findViewById(R.id.textview_camera_timer)).getText().toString());
        assertEquals(View.VISIBLE, stop.getVisibility());
        tick(clock, 1);
        assertEquals(View.GONE, stop.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_camera_done).getVisibility());

        // the user plays it back, discards it and records again, stopping early
        File first = new File(activity.filePath);
        assertTrue(first.length() > 0);
        activity.findViewById(R.id.view_camera_play).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_view).getVisibility());
        idle(); // ButterKnife takes the next click once the main thread has run
        // An immediate IO scheduler makes the cancel's file deletion finish before the assertion
        // that follows.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        activity.findViewById(R.id.view_camera_cancel).performClick();
        assertFalse(first.exists());
        record.performClick();
        tick(clock, 5);
        // Stop clicks are ignored during the recording's first second, so the main looper's clock
        // is moved past that second first.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS); // stop is held off for a second
        stop.performClick();
        assertEquals(View.GONE, stop.getVisibility());
        // OK hands back the second recording; the first was deleted by cancel.
        activity.findViewById(R.id.view_camera_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("ChatFragment.BUNDLE_FILE_PATH");
        assertTrue(new File(path).length() > 0);
    }

    @Test
    public void zoomAndFlashFollowWhatTheDeviceReports() {
        addLens(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        deviceReports("max-zoom", "40");
        // Of these modes the fragment picks red-eye, and with only "off" reported it picks none.
        deviceReports("flash-mode-values", "off,on,red-eye");
        CustomCameraActivity activity = start(false);
        CustomCameraFragment fragment = fragment(activity);
        assertEquals(Camera.Parameters.FLASH_MODE_RED_EYE, fragment.flashMode);

        // a pinch-out moves the zoom a quarter of its range
        View preview = activity.findViewById(R.id.camera);
        touch(preview, MotionEvent.ACTION_DOWN, 300, 500);
        // The pointer index shifted into the action marks pointer 1 as the one going down or up.
        touch(preview, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 500, 400, 500);
        touch(preview, MotionEvent.ACTION_MOVE, 250, 500, 450, 500);
        // The finger spread grows from 100 px to 300 px; with max-zoom 40 the asserted zoom of 10
        // is a quarter of the range.
        touch(preview, MotionEvent.ACTION_MOVE, 200, 500, 500, 500);
        touch(preview, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 500, 500, 500);
        touch(preview, MotionEvent.ACTION_UP, 200, 500);
        assertEquals(10, camera(fragment).getParameters().getZoom());
    }

    @Test
    public void deviceWithoutZoomOrFlashOffersNeither() {
        addLens(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        deviceReports("flash-mode-values", "off");
        CustomCameraFragment fragment = fragment(start(false));
        // A device that reports only "off" gets a null flashMode, and without max-zoom zoom stays
        // unsupported.
        assertNull(fragment.flashMode);
        assertFalse(fragment.zoomSupported);
    }

    @Test
    public void switchGoesToTheFrontLensAndBackWhenTheDeviceHasTwo() {
        addLens(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addLens(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        CustomCameraActivity activity = start(false);
        CustomCameraFragment rear = fragment(activity);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        View switchView = activity.findViewById(R.id.view_camera_switch);
        assertEquals(View.VISIBLE, switchView.getVisibility());

        switchView.performClick();
        // The switch commits a fragment transaction, which is run right away so that the new
        // fragment can be looked up.
        activity.getFragmentManager().executePendingTransactions();
        assertNotSame(rear, fragment(activity));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        switchView.performClick();
        activity.getFragmentManager().executePendingTransactions();
        // Switching back restores the same rear fragment instance rather than building a new one,
        // while lens 0 is reopened.
        assertSame(rear, fragment(activity));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // a turned device keeps the chosen lens
        switchView.performClick();
        // recreate() goes through the configuration-change path, and selectedCamera survives it,
        // so lens 1 is opened again.
        controller.recreate();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(1, controller.get().selectedCamera);
    }

    @Test
    public void oneLensShowsNoSwitchAndNoLensTellsTheUser() {
        addLens(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        assertEquals(View.GONE, start(false).findViewById(R.id.view_camera_switch).getVisibility());
        controller.pause().stop().destroy();
        // After all lens info is cleared, a newly started activity finds no camera and says so in
        // a toast.
        ShadowCamera.clearCameraInfo();
        start(false);
        assertEquals("Sorry, but you cannot use the camera now!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backDiscardsTheRecording() {
        addLens(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW,
                ShadowCamcorderProfile.createProfile(10, 0, 2, 2, 300000, 15, 176, 144, 3, 12200, 1, 8000));
        // A TestScheduler that is never advanced keeps the timer from ending the recording, so
        // only the stop click ends it.
        RxJavaHooks.setOnComputationScheduler(scheduler -> new TestScheduler());
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        CustomCameraActivity activity = start(true);
        activity.findViewById(R.id.view_camera_record).performClick();
        // Moving the main looper's clock forward one second passes the delay before stop is
        // accepted.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        activity.findViewById(R.id.view_camera_stop).performClick();
        File video = new File(activity.filePath);
        assertTrue(video.exists());
        // Back cancels the activity and deletes the file that was just recorded.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(video.exists());
    }
}
