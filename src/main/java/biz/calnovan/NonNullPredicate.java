/*
 * Singleton filter that drops null entries, so later stream steps can call methods on each
 * Subscription.
 */
package biz.calnovan;

import java8.util.function.Predicate;

import rx.Subscription;

final class NonNullPredicate implements Predicate {

    private NonNullPredicate() {}

    private static final NonNullPredicate INSTANCE = new NonNullPredicate();

    public static Predicate getInstance(){
        return INSTANCE;
    }

    public boolean test(Object obj) { return ((Subscription) obj) != null; }
}
