package com.ixderia.securechat.camera;

import rx.functions.Action1;

/**
 * Holds the fragment given at creation and passes it, with each Void item, to
 * CustomCameraFragment.onTap.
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
        CustomCameraFragment.onTap(fragment, (Void)param1);
    }


}
