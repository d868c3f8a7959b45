package com.ixderia.widget.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Draws the initials of a name on a coloured background (a circle when oval, else the whole view).
 * The colour is picked from the name, so one name always gets the same colour.
 */
public class LetterImageView extends ImageView {

    private static final int[] COLORS = {
            0xFFE57373, 0xFFF06292, 0xFFBA68C8, 0xFF9575CD, 0xFF7986CB, 0xFF64B5F6, 0xFF4FC3F7,
            0xFF4DD0E1, 0xFF4DB6AC, 0xFF81C784, 0xFFAED581, 0xFFFF8A65, 0xFFA1887F, 0xFF90A4AE};

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private String text = "";
    private String letters = "";
    private boolean oval;
    private float textPositionY = 2f;
    private float textSizeFactor = 0.4f;

    public LetterImageView(Context context) {
        this(context, null);
    }

    public LetterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        backPaint.setStyle(Paint.Style.FILL);
        backPaint.setColor(getColorForText(text));
    }

    /** The background colour for a name: the same name always gives the same colour. */
    public static int getColorForText(String text) {
        if (text == null) {
            text = "";
        }
        return COLORS[(text.hashCode() & 0x7fffffff) % COLORS.length];
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        letters = initials(this.text);
        updateBackColor();
    }

    public String getText() {
        return text;
    }

    /** Sets the background colour from the current text. */
    public void updateBackColor() {
        setBackColor(getColorForText(text));
    }

    public void setBackColor(int color) {
        backPaint.setColor(color);
        invalidate();
    }

    public void setOval(boolean oval) {
        this.oval = oval;
        invalidate();
    }

    /** The text baseline sits at height / textPositionY plus half the text size (2 = centred). */
    public void setTextPositionY(float textPositionY) {
        this.textPositionY = textPositionY;
        invalidate();
    }

    /** The letters are drawn at this fraction of the view's smaller side. */
    public void setTextSizeFactor(float textSizeFactor) {
        this.textSizeFactor = textSizeFactor;
        invalidate();
    }

    private static String initials(String name) {
        StringBuilder sb = new StringBuilder();
        for (String part : name.trim().split("\\s+")) {
            if (!TextUtils.isEmpty(part) && sb.length() < 2) {
                sb.appendCodePoint(Character.toUpperCase(part.codePointAt(0)));
            }
        }
        return sb.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        bounds.set(0, 0, w, h);
        if (oval) {
            canvas.drawOval(bounds, backPaint);
        } else {
            canvas.drawRect(bounds, backPaint);
        }
        if (!letters.isEmpty()) {
            textPaint.setTextSize(Math.min(w, h) * textSizeFactor);
            float y = h / textPositionY - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(letters, w / 2f, y, textPaint);
        }
        super.onDraw(canvas);
    }
}
