package com.ixderia.widget.text;

import android.content.ActivityNotFoundException;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

/**
 * A URLSpan that does not crash when no app can open its link.
 */
public class DefensiveURLSpan extends URLSpan {

    public DefensiveURLSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        try {
            super.onClick(widget);
        } catch (ActivityNotFoundException ignored) {
            // nothing can open this link
        }
    }

    /** Replaces each URLSpan of the text view's text (after Linkify) with a DefensiveURLSpan. */
    public static void fixUrlSpans(TextView textView) {
        CharSequence text = textView.getText();
        if (!(text instanceof Spannable)) {
            return;
        }
        Spannable spannable = (Spannable) text;
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for (URLSpan span : spans) {
            if (span instanceof DefensiveURLSpan) {
                continue;
            }
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            int flags = spannable.getSpanFlags(span);
            spannable.removeSpan(span);
            spannable.setSpan(new DefensiveURLSpan(span.getURL()), start, end, flags);
        }
    }
}
