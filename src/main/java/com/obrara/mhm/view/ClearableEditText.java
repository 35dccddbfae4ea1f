/*
 * A text field that draws a clear icon at its right edge while it holds text, and empties itself
 * when a touch lands over that icon's area. The background is chosen once, at construction, from a
 * custom type attribute. Layout then decodes the icon, places its bounds and widens the right
 * padding so typed text stops short of it. Drawing and touch handling both read the bounds set
 * during layout, so before the first layout pass the icon is null and neither shows nor clears
 * anything.
 */
package com.obrara.mhm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.obrara.mhm.R;

/**
 * 텍스트가 입력된 경우 x 표시가 나타나며 클릭시 전체 삭제
 */
public class ClearableEditText extends EditText {
    /**
     * Created in onLayout and replaced on every layout pass; while null, onDraw and onTouchEvent
     * skip the icon.
     */
    private BitmapDrawable clearIcon;
    /**
     * Raw value of the type attribute, kept because onLayout also reads it: none pins the icon
     * near the top instead of centring it vertically.
     */
    private String styleType;

    public ClearableEditText(Context context) {
        super(context);
        applyBackground(null);
    }
    
    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackground(attrs);
    }

    /**
     * The values red, round and none each pick their own drawable; any other value, a missing
     * attribute or null attrs from the one-argument constructor falls back to textedit_bg.
     */
    private void applyBackground(AttributeSet attrs) {
		if (attrs != null) {
			styleType = attrs.getAttributeValue(
					"http://schemas.ovjet.com/ovjet", "type"); 
			if (styleType != null) {
				if ("red".equals(styleType)) {
					setBackgroundResource(R.drawable.textedit_bg_red); 
				} else if ("round".equals(styleType)) {
					setBackgroundResource(R.drawable.bg_roundrect_white);
				} else if ("none".equals(styleType)) {
					setBackgroundResource(R.drawable.bg_rect_transparent);
				} else {
					setBackgroundResource(R.drawable.textedit_bg); 
				}
			} else {
				setBackgroundResource(R.drawable.textedit_bg); 
			}
		} else {
			setBackgroundResource(R.drawable.textedit_bg); 
		}
	}
    
	/**
	 * 키보드 숨김
	 */
	public void hideKeyboard() {
	    // Hides the soft keyboard for the window this view belongs to, with no extra hide flags.
	    InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getText().length() > 0 && clearIcon != null) {
            canvas.save();
            // The canvas handed to onDraw is already shifted by the text scroll, so translating
            // back by the scroll offset keeps the icon fixed at the visible right edge while long
            // text scrolls.
            canvas.translate(getScrollX(), getScrollY());
            clearIcon.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The margin m comes from a dimension resource in pixels; the icon is inset 2m from the
		// right edge.
		int clearIconSideMargin = getResources().getDimensionPixelSize(R.dimen.six_dp);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.textedit_clear);
        clearIcon = new BitmapDrawable(getResources(), bitmap);
		if(styleType != null && "none".equals(styleType)) {
			clearIcon.setBounds(right - left - bitmap.getWidth() - (clearIconSideMargin * 2), clearIconSideMargin, 
					right - left - (clearIconSideMargin * 2), bitmap.getHeight() + clearIconSideMargin);
		} else {
			// Bounds are in view-local coordinates: left = width - iconWidth - 2m, right = width -
			// 2m, and the icon is centred vertically. Example: width 300, height 48, a 24x24
			// bitmap and m = 12 give left 252, right 276, top 12, bottom 36.
			clearIcon.setBounds(right - left - bitmap.getWidth() - (clearIconSideMargin * 2), ((bottom - top) - bitmap.getHeight()) >> 1, 
					right - left - (clearIconSideMargin * 2), (bitmap.getHeight() + (bottom - top)) >> 1);
		}
		// Right padding = 2m + iconWidth, so the text area ends exactly at the icon's left edge;
		// in the example above that is 48 px.
		setPadding(getPaddingLeft(), getPaddingTop(), clearIconSideMargin * 2 + (clearIcon.getBounds().right - clearIcon.getBounds().left), getPaddingBottom());
	}
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch counts as on the icon when it is right of the icon's left edge and above its
        // bottom edge. The check runs for every action, not only release, and the event is still
        // passed to EditText afterwards.
        if (clearIcon != null && event.getX() > clearIcon.getBounds().left && event.getY() < clearIcon.getBounds().bottom) {
            // Disabled or non-clickable fields keep their text.
            if (isEnabled() && isClickable()) {
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }
}
