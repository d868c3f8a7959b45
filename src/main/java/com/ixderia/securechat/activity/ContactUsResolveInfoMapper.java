/*
 * Shared stateless java8 Function that casts each input to a ResolveInfo, the package manager's
 * description of a matching component, and converts it through
 * ContactUsActivity.resolveInfoToItem.
 */
package com.ixderia.securechat.activity;

import android.content.pm.ResolveInfo;

import java8.util.function.Function;

final class ContactUsResolveInfoMapper implements Function
{
    private final static ContactUsResolveInfoMapper INSTANCE = new ContactUsResolveInfoMapper();

    private ContactUsResolveInfoMapper () { }

    public static Function instance ()
    {
        return INSTANCE;
    }

    @Override
    public Object apply (Object t)
    {
        return ContactUsActivity.resolveInfoToItem((ResolveInfo)t);
    }
}
