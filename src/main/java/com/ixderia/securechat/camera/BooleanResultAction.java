/*
 * Shared, stateless Rx action that casts each emitted item to Boolean and hands it to
 * CustomCameraActivity.onCapturedFileRemoved; getInstance returns the same object every time.
 */
package com.ixderia.securechat.camera;

import rx.functions.Action1;

final class BooleanResultAction implements Action1
{
    private static final BooleanResultAction INSTANCE = new BooleanResultAction();

    private BooleanResultAction()
    {}

    public static Action1 getInstance()
    {
        return INSTANCE;
    }

    public void call(Object param1)
    {
        com.ixderia.securechat.camera.CustomCameraActivity.onCapturedFileRemoved((Boolean)param1);
    }


}
