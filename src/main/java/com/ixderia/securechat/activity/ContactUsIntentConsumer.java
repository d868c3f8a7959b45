/*
 * RxJava action bound to one ContactUsActivity that casts each emitted object to an Intent and
 * hands it to the activity's handleIntent; a value of any other type throws ClassCastException.
 */
package com.ixderia.securechat.activity;

import android.content.Intent;

import rx.functions.Action1;

final class ContactUsIntentConsumer implements Action1
{
    private final ContactUsActivity activity;

    private ContactUsIntentConsumer (ContactUsActivity activity)
    {
        this.activity = activity;
    }

    public static Action1 create (ContactUsActivity activity)
    {
        return new ContactUsIntentConsumer(activity);
    }

    @Override
    public void call (Object o)
    {
        this.activity.handleIntent((Intent)o);
    }
}
