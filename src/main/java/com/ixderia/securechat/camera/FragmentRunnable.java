package com.ixderia.securechat.camera;

/**
 * Runnable that keeps a strong reference to the fragment and runs CustomCameraFragment.onZoomFinished
 * on it.
 */
final class FragmentRunnable implements Runnable
{
    private final CustomCameraFragment fragment;

    private FragmentRunnable(CustomCameraFragment fragment)
    {
        this.fragment = fragment;
    }

    public static Runnable create(CustomCameraFragment fragment)
    {
        return new FragmentRunnable(fragment);
    }

    public void run()
    {
        CustomCameraFragment.onZoomFinished(fragment);
    }
}
