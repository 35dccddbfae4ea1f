/*
 * An ImageView that flips its own selected state when a touch is released inside its bounds,
 * keeping the value in a field that isSelected returns.
 */
package com.obrara.mhm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class OnOffToggleButton extends ImageView {
	private boolean selected = false;

	public OnOffToggleButton(Context context) {
		super(context);
	}
	
	public OnOffToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private boolean isTouchInside(MotionEvent event) {
		if (event.getX() < 0)
			return false;
		if (event.getX() > getWidth())
			return false;
		if (event.getY() < 0)
			return false;
		if (event.getY() > getHeight())
			return false;
		
		return true;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result;
		
		if (isEnabled()) {
			// The flag flips before super handles the event, so what super triggers on release
			// sees the new value through isSelected; the view's selected state is pushed after. A
			// disabled view never flips.
			if (event.getAction() == MotionEvent.ACTION_UP &&
				isTouchInside(event)) {
				selected = !selected;
			}
			
			result = super.onTouchEvent(event);
			
			if (event.getAction() == MotionEvent.ACTION_UP &&
				isTouchInside(event)) {
				super.setSelected(selected);
			}
		} else {
			result = super.onTouchEvent(event);
		}
		
		return result;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
		super.setSelected(this.selected);
	}
}
