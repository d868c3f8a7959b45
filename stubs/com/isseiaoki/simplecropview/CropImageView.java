/*
 * Stand-in for simplecropview's CropImageView (com.isseiaoki.simplecropview, not on Maven Central):
 * shows a bitmap with a square crop frame, which a drag moves, and crops the bitmap to that frame.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    private Bitmap source;
    /** The crop frame in bitmap coordinates. */
    private final RectF frame = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(4f);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        source = bitmap;
        if (bitmap != null) {
            float side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            float left = (bitmap.getWidth() - side) / 2f;
            float top = (bitmap.getHeight() - side) / 2f;
            frame.set(left, top, left + side, top + side);
        } else {
            frame.setEmpty();
        }
        super.setImageBitmap(bitmap);
    }

    public Bitmap getImageBitmap() {
        return source;
    }

    /** The part of the bitmap inside the crop frame, or null without a bitmap. */
    public Bitmap getCroppedBitmap() {
        if (source == null) {
            return null;
        }
        int x = Math.max(0, Math.round(frame.left));
        int y = Math.max(0, Math.round(frame.top));
        int w = Math.min(source.getWidth() - x, Math.round(frame.width()));
        int h = Math.min(source.getHeight() - y, Math.round(frame.height()));
        return Bitmap.createBitmap(source, x, y, Math.max(1, w), Math.max(1, h));
    }

    public RectF getActualCropRect() {
        return new RectF(frame);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (source == null) {
            return super.onTouchEvent(event);
        }
        float scale = viewScale();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = (event.getX() - lastX) / scale;
                float dy = (event.getY() - lastY) / scale;
                lastX = event.getX();
                lastY = event.getY();
                dx = Math.max(-frame.left, Math.min(source.getWidth() - frame.right, dx));
                dy = Math.max(-frame.top, Math.min(source.getHeight() - frame.bottom, dy));
                frame.offset(dx, dy);
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private float viewScale() {
        float[] values = new float[9];
        getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X] == 0 ? 1f : values[Matrix.MSCALE_X];
    }

    /**
     * Draws only a 4-pixel white outline around the frame. The library also shades the area
     * outside the frame and draws handles and guide lines.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (source != null) {
            RectF onScreen = new RectF(frame);
            getImageMatrix().mapRect(onScreen);
            onScreen.offset(getPaddingLeft(), getPaddingTop());
            canvas.drawRect(onScreen, framePaint);
        }
    }
}
