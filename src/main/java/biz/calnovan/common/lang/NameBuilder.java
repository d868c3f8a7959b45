package biz.calnovan.common.lang;

import android.text.TextUtils;

/**
 * Picks the first non-empty name among the ones offered, in order.
 */
public class NameBuilder {

    private String name;

    public NameBuilder or(String candidate) {
        if (name == null && !TextUtils.isEmpty(candidate)) {
            name = candidate;
        }
        return this;
    }

    public String orElse(String fallback) {
        return name != null ? name : fallback;
    }
}
