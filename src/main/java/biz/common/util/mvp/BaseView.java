package biz.common.util.mvp;

/**
 * The screen side of a presenter pair.
 */
public interface BaseView {
}
