/*
 * Mutable single-value box; it holds null when built with no argument.
 */
package biz.calnovan;

public class ValueHolder<T> {

    private T value;

    public ValueHolder(){
    }

    public ValueHolder(T value) {
        set(value);
    }

    public T get() {
        return value;
    }

    public void set(T cp) {
        this.value = cp;
    }
}
