/*
 * A single shared predicate that casts each element to ResolveInfo and delegates the test to
 * IntentUtils.filterResolveInfo; the cast throws for any other type.
 */
package biz.calnovan;

import android.content.pm.ResolveInfo;

import java8.util.function.Predicate;

final class ResolveInfoFilter implements Predicate {

    private static final ResolveInfoFilter INSTANCE = new ResolveInfoFilter();

    public static Predicate getInstance() {
        return INSTANCE;
    }

    private ResolveInfoFilter() {
    }

    @Override
    public boolean test(Object ri) {
        return IntentUtils.filterResolveInfo((ResolveInfo) ri);
    }
}
