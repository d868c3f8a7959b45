package com.ixderia.securechat.camera;

import rx.functions.Action1;

/**
 * Stateless, shared instance. Each item must be a Throwable and goes to
 * CustomCameraFragment.onGestureError.
 */
final class StaticErrorAction implements Action1
{
    private static final StaticErrorAction INSTANCE = new StaticErrorAction();

    private StaticErrorAction()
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
