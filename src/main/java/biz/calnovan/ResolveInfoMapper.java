/*
 * A single shared function that casts each element to ResolveInfo and delegates the mapping to
 * IntentUtils.mapResolveInfo; the cast throws for any other type.
 */
package biz.calnovan;

import android.content.pm.ResolveInfo;

import java8.util.function.Function;

final class ResolveInfoMapper implements Function {

    private static final ResolveInfoMapper INSTANCE = new ResolveInfoMapper();

    public static Function getInstance() {
        return INSTANCE;
    }

    private ResolveInfoMapper() {
    }

    @Override
    public Object apply(Object ri) {
        return IntentUtils.mapResolveInfo((ResolveInfo) ri);
    }
}
