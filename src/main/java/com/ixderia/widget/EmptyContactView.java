/*
 * Compound view for an empty contact list with two modes: one shows an image, a summary and a
 * clickable action text, and the other shows only a not-found message. init inflates the layout
 * into this view and caches the four children. The XML constructors then apply styled attributes
 * through the same public setters that code can call later. showContactsMode and showNotFoundMode
 * switch which children are visible.
 */
package com.ixderia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class EmptyContactView extends FrameLayout {
    private ImageView imageView;
    private TextView mTextViewSummary;
    private TextView actionView;
    private TextView notFoundView;


    /**
     * Code-only constructor: nothing from XML is applied, so content has to come from the setters.
     */
    public EmptyContactView(Context context) {
        super(context);
        init();
    }

    public EmptyContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init must run before applyAttributes, because the setters write to the child views that
        // init looks up.
        init();
        applyAttributes(context, attrs);
    }

    public EmptyContactView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.EmptyContactView);

        // getIndexCount covers only attributes that are actually set, so unset ones leave the
        // layout's defaults untouched.
        for (int i = 0; i < arr.getIndexCount(); i++) {
            int index = arr.getIndex(i);
            if (index == R.styleable.EmptyContactView_imageAction) {
                setImage(arr.getDrawable(index));
            } else if (index == R.styleable.EmptyContactView_textSummary) {
                setTextSummary(arr.getString(index));
            } else if (index == R.styleable.EmptyContactView_textAction) {
                setTextAction(arr.getString(index));
            } else if (index == R.styleable.EmptyContactView_textNotFound) {
                setTextNotFound(arr.getString(index));
            }
        }

        // recycle returns the TypedArray for reuse, so it must not be read after this.
        arr.recycle();
    }

    private void setMode(int mode) {
        // Mode 0 shows the image, summary and action and hides the not-found text; mode 1 does the
        // reverse.
        imageView.setVisibility(mode == 0 ? VISIBLE : GONE);
        mTextViewSummary.setVisibility(mode == 0 ? VISIBLE : GONE);
        actionView.setVisibility(mode == 0 ? VISIBLE : GONE);
        notFoundView.setVisibility(mode == 1 ? VISIBLE : GONE);
    }

    protected void init() {
        // Passing this as the root attaches the inflated layout to this view, so the lookups below
        // search its children.
        View v = inflate(getContext(), R.layout.view_contacts_empty, this);
        imageView = (ImageView) v.findViewById(R.id.imageview);
        mTextViewSummary = (TextView) v.findViewById(R.id.textview_summary);
        actionView = (TextView) v.findViewById(R.id.textview_action);
        notFoundView = (TextView) v.findViewById(R.id.textview_not_found);
    }

    public void setActionListener(View.OnClickListener listener) {
        actionView.setOnClickListener(listener);
    }

    public void setImage(@DrawableRes int drawRes) {
        imageView.setImageResource(drawRes);
    }

    public void setImage(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    public void setTextAction(CharSequence text) {
        actionView.setText(text);
    }

    public void setTextNotFound(CharSequence text) {
        notFoundView.setText(text);
    }

    public void setTextSummary(CharSequence text) {
        mTextViewSummary.setText(text);
    }

    public void showContactsMode() {
        setMode(0);
    }

    public void showNotFoundMode() {
        setMode(1);
    }
}
