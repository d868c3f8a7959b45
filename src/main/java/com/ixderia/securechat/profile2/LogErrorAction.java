/*
 * Handles errors from the camera upload in onCameraResult. It is a shared stateless instance that
 * casts the value to Throwable and prints its stack trace, with no view feedback.
 */
package com.ixderia.securechat.profile2;

import rx.functions.Action1;

final class LogErrorAction implements Action1 {
    private static final LogErrorAction INSTANCE = new LogErrorAction();

    private LogErrorAction() {
    }

    public static Action1 instance() {
        return INSTANCE;
    }

    @Override
    public void call(Object throwable) {
        ((Throwable) throwable).printStackTrace();
    }
}
