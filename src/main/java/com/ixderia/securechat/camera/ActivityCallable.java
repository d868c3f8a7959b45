package com.ixderia.securechat.camera;

import java.util.concurrent.Callable;

/**
 * Callable that passes the activity captured at creation to CustomCameraActivity.removeCapturedFile,
 * keeping a strong reference to it.
 */
final class ActivityCallable implements Callable
{
    private final CustomCameraActivity activity;

    private ActivityCallable(CustomCameraActivity activity)
    {
        this.activity = activity;
    }

    public static Callable create(CustomCameraActivity activity)
    {
        return new ActivityCallable(activity);
    }

    public Object call() throws Exception
    {
        return CustomCameraActivity.removeCapturedFile(activity);
    }
}
