/*
 * Singleton filter that passes a Subscription only while it is still subscribed, so already
 * unsubscribed ones are skipped.
 */
package biz.calnovan;

import java8.util.function.Predicate;

import rx.Subscription;

final class ActivePredicate implements Predicate {

    private ActivePredicate() {}

    private static final ActivePredicate INSTANCE = new ActivePredicate();

    public static Predicate getInstance(){
        return INSTANCE;
    }

    public boolean test(Object obj) { return !((Subscription) obj).isUnsubscribed(); }
}
