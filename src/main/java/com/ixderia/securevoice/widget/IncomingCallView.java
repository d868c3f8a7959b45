/*
 * Slide control for answering or declining an incoming call. Each touch on the inner touch area is
 * mapped to a region, and the touch listener combines that region, the event action and the
 * current TouchState into the next state. setTouchState swaps icons and visibilities for that
 * state; reaching ACCEPT or DECLINE locks the view in COMPLETE and reports the result once to the
 * CallActionListener. A gesture has to start in the middle, drag into an end strip and lift there
 * to count.
 */
package com.ixderia.securevoice.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import biz.calnovan.ViewAnimator;

import com.ixderia.securechat.R;

public class IncomingCallView extends FrameLayout {

	private static final int ANSWER_ICON = R.drawable.ic_answer;
	private static final int ANSWER_SELECTED_ICON = R.drawable.ic_answer_selected;
	private static final int REJECT_ICON = R.drawable.ic_reject;
	private static final int REJECT_SELECTED_ICON = R.drawable.ic_reject_selected;

	private View touchArea;

	private ImageView acceptImage;
	private ImageView declineImage;
	private ImageView actionImage;
	private ImageView arrowLeftImage;
	private ImageView arrowRightImage;
	private ImageView cursorImage;

	/**
	 * State of incoming call control
	 */
	private enum TouchState {
		NO_TOUCH,
		DRAG,

		TOUCH_ACCEPT,
		TOUCH_DECLINE,

		ACCEPT,
		DECLINE,
		COMPLETE
	}

	/**
	 * Region of incoming call control
	 */
	private enum TouchRegion {
		ACCEPT,
		DECLINE,

		BETWEEN,
		OUTSIDE
	}

	/**
	 * Current gesture state, read by the listener to pick the next one; null until initViews sets
	 * NO_TOUCH.
	 */
	private TouchState touchState;

	/**
	 * May be null; then a finished gesture only changes the icons.
	 */
	private CallActionListener callListener;

	public IncomingCallView(Context context) {
		super(context);
		initViews();
	}

	public IncomingCallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public IncomingCallView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	/**
	 * Process touch of view
	 */
	private OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			TouchRegion region = getTouchRegion(event);

			int action = event.getActionMasked();
			// Every combination not matched below resets to idle, e.g. lifting in the answer strip
			// straight from DRAG, or a DOWN on a strip while idle.
			TouchState state = TouchState.NO_TOUCH;

			// OUTSIDE happens when a drag leaves the touch area, since MOVE events keep arriving
			// after the finger crosses the view's edge.
			if (region == TouchRegion.OUTSIDE) {
				state = TouchState.NO_TOUCH;
			} else if (region == TouchRegion.BETWEEN && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE)){
				state = TouchState.NO_TOUCH;
			} else if (region == TouchRegion.ACCEPT && (touchState == TouchState.DRAG || touchState == TouchState.TOUCH_ACCEPT) && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)) {
				state = TouchState.TOUCH_ACCEPT;
			} else if (region == TouchRegion.ACCEPT && touchState == TouchState.TOUCH_ACCEPT && action == MotionEvent.ACTION_UP) {
				state = TouchState.ACCEPT;
			} else if (region == TouchRegion.DECLINE && (touchState == TouchState.DRAG || touchState == TouchState.TOUCH_DECLINE) && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)) {
				state = TouchState.TOUCH_DECLINE;
			} else if (region == TouchRegion.DECLINE && touchState == TouchState.TOUCH_DECLINE && action == MotionEvent.ACTION_UP) {
				state = TouchState.DECLINE;
			} else if (region == TouchRegion.BETWEEN) {
				state = TouchState.DRAG;
				// Runs on every such event, before setTouchState, so the cursor follows the finger
				// even though a repeated DRAG state is skipped there.
				moveCursor(event);
			}

			setTouchState(state);
			// Returning true on DOWN is what keeps MOVE and UP events coming to this listener.
			return true;
		}
	};

	/**
	 * Moves cursor to position corresponding to touch event
	 * @param event which choord use
	 */
	private void moveCursor(MotionEvent event) {
		// The cast requires the cursor's parent in the layout to be a RelativeLayout.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cursorImage.getLayoutParams();
		// Centers the cursor on the finger: x 200 with a 40 px wide cursor gives a margin of 180.
		layoutParams.leftMargin = (int) event.getX() - cursorImage.getWidth() / 2;
		cursorImage.setLayoutParams(layoutParams);
	}

	/**
	 * Set new State for this view
	 * @param state new State for view
	 */
	private void setTouchState(TouchState state) {		
		// COMPLETE is final, so no later touch redraws or notifies again; repeating the current
		// state is skipped so each MOVE does not redo the icon updates.
		if (touchState == TouchState.COMPLETE || touchState == state) return;
				
		touchState = state;
		
		switch (touchState) {
		case NO_TOUCH:
			showIdle();
			break;
		case DRAG:
			showDrag();
			break;
		case TOUCH_ACCEPT:
			showTouchAccept();
			break;
		case TOUCH_DECLINE:
			showTouchDecline();
			break;
		case ACCEPT:
			showAccepted();
			break;
		case DECLINE:
			showDeclined();
			break;
		default:
			break;
		}
	}

	/**
	 * Get region of touch event
	 * @param event with choord of touch
	 * @return region associated with event
	 */
	private TouchRegion getTouchRegion(MotionEvent event) {
		int topmargin = touchArea.getTop();
		int leftMargin = touchArea.getLeft();
		int movableWidth = touchArea.getWidth();
		int actionHeight = touchArea.getHeight();

		// Event coordinates are relative to the touch area that owns the listener; adding its
		// offset here and subtracting it below makes the bounds check 0..width and 0..height in
		// local terms.
		int x = (int) event.getX() + leftMargin;
		int y = (int) event.getY() + topmargin;

		boolean insideX = x >= leftMargin && x <= leftMargin + movableWidth;
		boolean insideY = y >= topmargin && y <= topmargin + actionHeight;

		boolean isOutside =! (insideX  && insideY);

		if (isOutside) {
			return TouchRegion.OUTSIDE;
		}

		// Example: left 20 and width 400 give x from 20 to 420. DECLINE applies when x is at most
		// 100, ACCEPT when x is at least 340, and BETWEEN applies otherwise.
		if (x - leftMargin <= movableWidth / 5) {
			return TouchRegion.DECLINE;
		}

		if (x - leftMargin >= movableWidth * 4 / 5) {
			return TouchRegion.ACCEPT;
		}

		return TouchRegion.BETWEEN;
	}

	private void initViews() {
		View view = inflate(getContext(), R.layout.view_incoming_call_buttons, this);

		touchArea = view.findViewById(R.id.layout_incoming_call);
		touchArea.setOnTouchListener(touchListener);

		acceptImage = (ImageView) view.findViewById(R.id.imageview_incoming_call_accept);
		declineImage = (ImageView) view.findViewById(R.id.imageview_incoming_call_decline);
		actionImage = (ImageView) view.findViewById(R.id.imageview_incoming_call_action);

		arrowLeftImage = (ImageView) view.findViewById(R.id.imageview_incoming_call_arrow_left);
		arrowRightImage = (ImageView) view.findViewById(R.id.imageview_incoming_call_arrow_right);
		cursorImage = (ImageView) view.findViewById(R.id.imageview_incoming_call_cursor);

		ViewAnimator.playBackgroundAnimation(arrowLeftImage, R.drawable.animation_call_arrow_left);
		ViewAnimator.playBackgroundAnimation(arrowRightImage, R.drawable.animation_call_arrow_right);
		ViewAnimator.playBackgroundAnimation(actionImage, R.drawable.animation_call_action);

		// touchState is still null here, so the equality check in setTouchState does not skip this
		// first idle display.
		setTouchState(TouchState.NO_TOUCH);
	}

	/**
	 * Show control in idle state
	 */
	private void showIdle() {
		acceptImage.setImageResource(ANSWER_ICON);
		declineImage.setImageResource(REJECT_ICON);

		actionImage.setVisibility(View.VISIBLE);
		cursorImage.setVisibility(View.INVISIBLE);
	}

	/**
	 * Show control on DRAG state
	 */
	private void showDrag() {
		acceptImage.setImageResource(ANSWER_ICON);
		declineImage.setImageResource(REJECT_ICON);
		
		actionImage.setVisibility(View.INVISIBLE);
		cursorImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Show control on TOUCH_ACCEPT state
	 */
	private void showTouchAccept() {
		acceptImage.setImageResource(ANSWER_SELECTED_ICON);
		declineImage.setImageResource(REJECT_ICON);

		actionImage.setVisibility(View.INVISIBLE);
		cursorImage.setVisibility(View.GONE);
	}

	/**
	 * Show control on TOUCH_DECLINE state
	 */
	private void showTouchDecline() {
		acceptImage.setImageResource(ANSWER_ICON);
		declineImage.setImageResource(REJECT_SELECTED_ICON);

		actionImage.setVisibility(View.INVISIBLE);
		cursorImage.setVisibility(View.GONE);
	}	

	/**
	 * Show control on ACCEPT state.
	 * Notify callListener about it.
	 */
	private void showAccepted() {
		// Entering COMPLETE first means every later touch is ignored, so the listener is called at
		// most once.
		setTouchState(TouchState.COMPLETE);
		
		acceptImage.setImageResource(ANSWER_SELECTED_ICON);
		
		actionImage.setVisibility(View.INVISIBLE);
		arrowLeftImage.setVisibility(View.INVISIBLE);
		arrowRightImage.setVisibility(View.INVISIBLE);
		cursorImage.setVisibility(View.GONE);
		
		if (callListener != null) {
			callListener.onAccept();
		}
	}

	/**
	 * Show control on DECLINE State
	 * Notify callListener about it
	 */
	private void showDeclined() {
		setTouchState(TouchState.COMPLETE);
		
		declineImage.setImageResource(REJECT_SELECTED_ICON);

		actionImage.setVisibility(View.INVISIBLE);
		arrowLeftImage.setVisibility(View.INVISIBLE);
		arrowRightImage.setVisibility(View.INVISIBLE);
		cursorImage.setVisibility(View.GONE);
		
		if (callListener != null) {
			callListener.onDecline();
		}
	}	

	public void setCallListener(CallActionListener callListener) {
		this.callListener = callListener;
	}

	/**
	 * Called from within touch handling, so on the UI thread; at most one of the two methods runs
	 * per view.
	 */
	public interface CallActionListener {
		void onAccept();
		void onDecline();
	}
}
