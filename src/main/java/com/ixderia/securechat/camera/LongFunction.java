package com.ixderia.securechat.camera;

import rx.functions.Func1;

/**
 * Stateless, shared instance. Each Long goes to CustomCameraFragment.toRemainingSeconds, and its result
 * is returned.
 */
final class LongFunction implements Func1
{
    private static final LongFunction INSTANCE = new LongFunction();

    private LongFunction()
    {}

    public static Func1 instance()
    {
        return INSTANCE;
    }

    public Object call(Object param1)
    {
        return CustomCameraFragment.toRemainingSeconds((Long)param1);
    }


}
