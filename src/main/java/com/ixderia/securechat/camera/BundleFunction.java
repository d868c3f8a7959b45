package com.ixderia.securechat.camera;

import android.os.Bundle;

import java8.util.function.Function;

/**
 * Stateless, shared instance. Each input must be a Bundle; the result comes from
 * CustomCameraFragment.readVideoMode.
 */
final class BundleFunction implements Function
{
    private static final BundleFunction INSTANCE = new BundleFunction();

    private BundleFunction()
    {}

    public static Function getInstance()
    {
        return INSTANCE;
    }

    public Object apply(Object param1)
    {
        return CustomCameraFragment.readVideoMode((Bundle)param1);
    }


}
