package com.ixderia.securechat.camera;

import rx.functions.Action1;

/**
 * Holds the fragment given at creation and passes it, with each Float item, to
 * CustomCameraFragment.onZoom.
 */
final class FragmentFloatAction implements Action1
{
    private final CustomCameraFragment fragment;

    private FragmentFloatAction(CustomCameraFragment fragment)
    {
        this.fragment = fragment;
    }

    public static Action1 create(CustomCameraFragment fragment)
    {
        return new FragmentFloatAction(fragment);
    }

    public void call(Object param1)
    {
        CustomCameraFragment.onZoom(fragment, (Float)param1);
    }


}
