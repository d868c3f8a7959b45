package com.ixderia.securechat.camera;

import rx.functions.Action1;

/**
 * Holds the fragment given at creation and passes it, with each Long item, to
 * CustomCameraFragment.onTimerTick.
 */
final class FragmentLongAction implements Action1
{
    private final CustomCameraFragment fragment;

    private FragmentLongAction(CustomCameraFragment fragment)
    {
        this.fragment = fragment;
    }

    public static Action1 create(CustomCameraFragment fragment)
    {
        return new FragmentLongAction(fragment);
    }

    public void call(Object param1)
    {
        CustomCameraFragment.onTimerTick(fragment, (Long)param1);
    }


}
