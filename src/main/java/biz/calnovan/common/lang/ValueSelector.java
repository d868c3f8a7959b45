package biz.calnovan.common.lang;

/**
 * Picks the value of the first condition that holds, in order, else the fallback.
 */
public class ValueSelector<T> {

    private boolean chosen;
    private T value;

    public ValueSelector<T> when(T candidate, boolean condition) {
        if (!chosen && condition) {
            chosen = true;
            value = candidate;
        }
        return this;
    }

    public T orElse(T fallback) {
        return chosen ? value : fallback;
    }
}
