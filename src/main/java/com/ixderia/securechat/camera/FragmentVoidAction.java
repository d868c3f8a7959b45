package com.ixderia.securechat.camera;

import rx.functions.Action1;

/**
 * Holds the fragment given at creation and passes it, with each Void item, to
 * CustomCameraFragment.access$5900.
 */
final class FragmentVoidAction implements Action1
{
    private final CustomCameraFragment fragment;

    private FragmentVoidAction(CustomCameraFragment fragment)
    {
        this.fragment = fragment;
    }

    public static Action1 create(CustomCameraFragment fragment)
    {
        return new FragmentVoidAction(fragment);
    }

    public void call(Object param1)
    {
        CustomCameraFragment.access$5900(fragment, (Void)param1);
    }


}
