package com.ixderia.securechat.camera;

import rx.functions.Action1;

/**
 * Stateless, shared instance. Each item must be a Throwable, passed to
 * CustomCameraFragment.onGestureError.
 */
final class ThrowableAction implements Action1
{
    private static final ThrowableAction INSTANCE = new ThrowableAction();

    private ThrowableAction()
    {}

    public static Action1 getInstance()
    {
        return INSTANCE;
    }

    public void call(Object param1)
    {
        CustomCameraFragment.onGestureError((Throwable)param1);
    }


}
