/*
 * Touch overlay for a tilt-shift effect that owns two shape tools, a circle and a line grid, and
 * draws and drives whichever one the tilt type selects. Each touch is logged, passed to a
 * GestureDetector, where a double tap toggles the current tool on or off, and then to the tool,
 * which reports whether a redraw is needed. Both tools are laid out on every layout pass with the
 * settings from setLayoutInfo, so switching type needs no new layout. The invalidate listener is
 * notified when a touch ends.
 */
package com.obrara.mhm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.obrara.mhm.tiltshift.CircleTiltSettings;
import com.obrara.mhm.tiltshift.CircleTool;
import com.obrara.mhm.tiltshift.LineGridTool;
import com.obrara.mhm.tiltshift.LineTiltSettings;
import com.obrara.mhm.tiltshift.TouchTool;

public class TiltShiftView extends View implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

	public TouchTool						circleShape		= null;

	public TouchTool                     		lineShape     = null;

	private TouchTool						currentShape	= null;

	/**
	 * 1 selects the circle tool and 2 the line tool; any other value stored by setTiltType leaves
	 * no current tool.
	 */
	private int								tiltType;

	private GestureDetector				gestureDetector;

	private InvalidateListener				invalidateListener;
	
	private CircleTiltSettings circleSettings = null;
	private LineTiltSettings lineSettings = null;

	public TiltShiftView(final Context context) {

		super(context);

		init();
	}

	public TiltShiftView(final Context context, final AttributeSet attrs) {

		super(context, attrs);

		init();
	}

	/**
	 * Not focusable, so the view never takes key focus from other controls and reacts only to
	 * touch.
	 */
	private void init() {

		setFocusable(false);
		setFocusableInTouchMode(false);

		circleShape = new CircleTool(); // 원으로 만들어진 경우 둥근원 터치 개체 사용
		circleShape.init(getContext());

		lineShape = new LineGridTool(); // 직선으로 만들어진 경우 일반 직선 터치 개체 사용
		lineShape.init(getContext());

		currentShape = circleShape;
		// Starts as type 1, matching currentShape being circleShape.
		tiltType = 0x01;

		gestureDetector = new GestureDetector(getContext(), this);
	}

	/**
	 * Writes one debug line per event; a single finger down at (120, 340) gives event
	 * ACTION_DOWN[#0(pid 0)=120,340]. The masked action code indexes constants directly.
	 */
	private void logTouchEvent(final MotionEvent event) {

		final String[] constants = { "DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?" };

		StringBuilder builder = new StringBuilder();

		final int action = event.getAction();
		final int actionCode = action & MotionEvent.ACTION_MASK;

		builder.append("event ACTION_").append(constants[actionCode]);

		if (actionCode == MotionEvent.ACTION_POINTER_DOWN || actionCode == MotionEvent.ACTION_POINTER_UP) {

			builder.append("(pid ").append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
			builder.append(")");
		}

		builder.append("[");

		for (int i = 0; i < event.getPointerCount(); i++) {

			builder.append("#").append(i);
			builder.append("(pid ").append(event.getPointerId(i));
			builder.append(")=").append((int) event.getX(i));
			builder.append(",").append((int) event.getY(i));

			if (i + 1 < event.getPointerCount()) {

				builder.append(";");
			}
		}

		builder.append("]");

		Log.d("Touch evnet", builder.toString());
	}
	
	/**
	 * Must be called before the first layout pass, because onLayout hands these objects to the
	 * tools and they are null until set here.
	 */
	public void setLayoutInfo(CircleTiltSettings circleSettings, LineTiltSettings lineSettings){
		this.circleSettings = circleSettings;
		this.lineSettings = lineSettings;
	}
	
	public TouchTool getTiltShape() {

		return currentShape;
	}

	public int getTiltType() {

		return tiltType;
	}

	@Override
	public boolean onDoubleTap(final MotionEvent e) {

		// Reached only through gestureDetector inside the null check in onTouchEvent, so
		// currentShape is non-null here.
		currentShape.setEnabled(!currentShape.isEnabled());

		return true;
	}

	@Override
	public boolean onDoubleTapEvent(final MotionEvent e) {

		return false;
	}

	@Override
	public boolean onDown(final MotionEvent e) {

		return false;
	}

	@Override
	protected void onDraw(final Canvas canvas) {

		if (currentShape != null) {

			currentShape.draw(canvas);
		}
	}

	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {

		return false;
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {

		// Both tools are laid out, not just the current one, so either is ready as soon as
		// setTiltType switches to it.
		circleShape.layout(changed, left, top, right, bottom, this.circleSettings);
		lineShape.layout(changed, left, top, right, bottom, this.lineSettings);

		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public void onLongPress(final MotionEvent e) {

	}

	@Override
	public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {

		return false;
	}

	@Override
	public void onShowPress(final MotionEvent e) {

	}

	@Override
	public boolean onSingleTapConfirmed(final MotionEvent e) {

		return false;
	}

	@Override
	public boolean onSingleTapUp(final MotionEvent e) {

		return false;
	}

	/**
	 * Returning true for every event, ACTION_DOWN included, keeps the rest of each gesture coming
	 * to this view; with no current tool the events are only logged and consumed.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {

		logTouchEvent(event);

		if (currentShape != null) {

			// 제스처 이벤트 처리
			gestureDetector.onTouchEvent(event);

			// 사용자 터치 이벤트 처리
			if (currentShape.onTouchEvent(event)) {

				invalidate();
			}
			
			// ACTION_UP comes when the last finger lifts, after the tool has processed the event,
			// so the listener sees the tool's final state once per gesture.
			if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
				if(invalidateListener != null)
					invalidateListener.onInvalidate();
			}
		}

		return true;
	}

	public void setOnInvalidateListener(final InvalidateListener invalidateListener) {

		this.invalidateListener = invalidateListener;
	}

	/**
	 * Moves the current tool by space through scroll and redraws only when the tool reports a
	 * change; nothing happens when there is no current tool.
	 */
	public void setSpace(final int space) {

		if (currentShape != null) {

			if (currentShape.scroll(space)) {

				invalidate();
			}
		}
	}

	/**
	 * Redraws even when the type is unchanged; with an unknown type nothing is drawn and touches
	 * are ignored until a valid type is set.
	 */
	public void setTiltType(final int tiltType) {

		this.tiltType = tiltType;

		// 1: 원형, 2: 직선
		currentShape	= (this.tiltType == 1) ? circleShape : (this.tiltType == 2) ? lineShape : null;

		invalidate();
	}
}
