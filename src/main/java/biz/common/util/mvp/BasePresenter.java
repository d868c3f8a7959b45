package biz.common.util.mvp;

/**
 * A presenter that a screen attaches itself to and disposes of when it goes.
 */
public interface BasePresenter<V> {

    void attachView(V view);

    void dispose();
}
