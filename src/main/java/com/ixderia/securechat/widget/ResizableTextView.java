/*
 * Text view that, when constructed, reads its current text size in pixels and passes it through
 * DensityUtil.pxToDp. It then applies the result with setTextSize(float), which reads its argument
 * in scaled-pixel units.
 */
package com.ixderia.securechat.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import biz.calnovan.DensityUtil;

public class ResizableTextView extends AppCompatTextView {

    public ResizableTextView(Context context) {
        this(context, null);
    }

    public ResizableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSize(DensityUtil.pxToDp(this.getTextSize(), context));
    }

    public ResizableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTextSize(DensityUtil.pxToDp(this.getTextSize(), context));
    }
}
