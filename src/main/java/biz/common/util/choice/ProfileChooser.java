package biz.common.util.choice;

import java.util.ArrayList;
import java.util.List;

import java8.util.function.Predicate;

/**
 * Picks the first candidate that passes the filter, in the order given, else the fallback.
 */
public class ProfileChooser {

    private Predicate<Integer> filter;
    private final List<Integer> candidates = new ArrayList<>();

    public ProfileChooser filter(Predicate<Integer> filter) {
        this.filter = filter;
        return this;
    }

    public ProfileChooser candidate(int candidate) {
        candidates.add(candidate);
        return this;
    }

    public Integer orElse(int fallback) {
        for (Integer candidate : candidates) {
            if (filter == null || filter.test(candidate)) {
                return candidate;
            }
        }
        return fallback;
    }
}
