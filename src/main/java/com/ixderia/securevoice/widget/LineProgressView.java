/*
 * Draws a horizontal progress bar in one of two modes chosen by setIndeterminate. Determinate mode
 * fills from the left edge to the progress percentage of the width; indeterminate mode fills the
 * whole view and animates two bars that start at the center and move apart, posting a new redraw
 * after every frame. Positions, cycle count and progress live in fields between draws, so both
 * modes rely on onDraw running repeatedly.
 */
package com.ixderia.securevoice.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LineProgressView extends View {
	private static final int ANIMATION_LINE_LENGTH = 120;
	private Paint mPaint;
	private Paint backgroundPaint;

	private int progress;
	private int mProgress;
	private int pixelsPerPercent;
	private int backgroundColor;
	
	private int center;
	private float leftBarStart;
	private float rightBarStart;
	private float leftBarEnd;
	private float rightBarEnd;
	private int cycleCount;	
	
	private boolean indeterminate;

	public LineProgressView(Context context) {
		super(context);
		init();
	}

	public LineProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LineProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Drawing for progress fill widget with two wplitting line
	 * @param canvas for draw
	 */
	private void drawIndeterminate(Canvas canvas) {

		// Width is unknown in the constructors, so the center is set on the first draw; with width
		// 600 both bars start at 240..360.
		if (center == 0) {
			center = getWidth() /2;
			rightBarStart = leftBarStart = center - ANIMATION_LINE_LENGTH / 2;
			rightBarEnd = leftBarEnd = center + ANIMATION_LINE_LENGTH / 2;
		}

		canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);

		// Bars are drawn only for the first nine sweeps; later frames paint just the background.
		if (cycleCount < 9) {
			canvas.drawRect(leftBarStart, 0, leftBarEnd, getHeight(), mPaint);
			canvas.drawRect(rightBarStart, 0, rightBarEnd, getHeight(), mPaint);
		}

		// Each frame moves the bars 120 / 20 = 6 px apart, so with width 600 the left bar's end
		// reaches 0 after 60 frames.
		leftBarStart -= ANIMATION_LINE_LENGTH / 20;
		leftBarEnd -= ANIMATION_LINE_LENGTH / 20;
		rightBarStart += ANIMATION_LINE_LENGTH / 20;
		rightBarEnd += ANIMATION_LINE_LENGTH / 20;

		// Only the left bar is tested because both bars start at the same place and move by the
		// same amount.
		if (leftBarEnd <= 0) {
			cycleCount ++;
			rightBarStart = leftBarStart = center - ANIMATION_LINE_LENGTH / 2;
			rightBarEnd = leftBarEnd = center + ANIMATION_LINE_LENGTH / 2;
		}
	}

	/**
	 * Drawing for progress fill widget
	 * @param canvas for draw
	 */
	private void drawDeterminate(Canvas canvas) {
		if (mProgress == 0) {
			// Integer division: a width of 350 gives 3 px per percent. This
			// is recomputed only while mProgress is 0.
			pixelsPerPercent = getWidth() / 100;
		}

		// A value of 99 is raised to 100 during the draw, so the fill then reaches the full width.
		if (progress == 99) {
			incrementProgress();
		}

		// Uses the exact width rather than pixelsPerPercent: 37 percent of 350 gives 129.
		mProgress = progress * getWidth() / 100;
		canvas.drawRect(0, 0, mProgress, getHeight(), backgroundPaint);
	}

	private void init() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(0xff000000);

		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundColor = 0xffff0000;
		backgroundPaint.setColor(backgroundColor);
	}

	public int getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (indeterminate) {
			drawIndeterminate(canvas);
		} else {
			drawDeterminate(canvas);
		}

		super.onDraw(canvas);

		if (indeterminate) {
			// Posting another redraw from onDraw keeps the animation going while indeterminate is
			// true.
			postInvalidate();
		}
	}

	public void setBackground(int color) {
		backgroundColor = color;
		backgroundPaint.setColor(this.backgroundColor);
	}

	public void setIndeterminate(boolean value) {
		indeterminate = value;
		postInvalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		mProgress = this.progress * pixelsPerPercent;
		postInvalidate();
	}

	public void incrementProgress() {
		setProgress(progress + 1);
	}
}
