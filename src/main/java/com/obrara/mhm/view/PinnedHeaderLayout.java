/*
 * Hosts an ExpandableListView as child 0 and a pinned header supplied by a
 * StickyGroupScrollListener as child 1. Measuring and layout are driven by the list: it alone is
 * laid out here, after which onLayout asks the helper to update the header, and the helper reports
 * header changes back through onHeaderViewUpdated. After the children are drawn, a group indicator
 * is painted over the visible header, expanded or not according to the header's tag.
 */
package com.obrara.mhm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.obrara.mhm.R;

public class PinnedHeaderLayout extends ViewGroup implements OnHeaderViewUpdateListener {
	private StickyGroupScrollListener headerHelper;

	private Drawable groupIndicator;
	private int indicatorLeft;
	
	private static final int[] EMPTY_STATE = new int[] { };
	private static final int[] EXPANDED_STATE = new int[] { android.R.attr.state_expanded };

	public PinnedHeaderLayout(Context context) {
		super(context);
		
		indicatorLeft = 0;
	}
	
	public PinnedHeaderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		indicatorLeft = 0;

		// Only this constructor loads the indicator drawable and its left offset, and the helper
		// is created in onFinishInflate, so drawing and layout rely on inflation from XML.
		TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.PinnedHeaderLayout);
		
		groupIndicator = getContext().getResources().getDrawable(R.drawable.expander_group);

		// The left offset comes from the theme's preferred indicator position, 0 if unset.
		indicatorLeft = getContext().getTheme().obtainStyledAttributes(new int[] {
                android.R.attr.expandableListPreferredItemIndicatorLeft }).getDimensionPixelSize(0, 0);

		array.recycle();
	}
	
	private void createHeaderHelper() {
		headerHelper = new StickyGroupScrollListener((ExpandableListView) getChildAt(0), this, this);
    }

	private void addHeader(View header) {
		addView(header, 1);
		header.requestLayout();
	}

	private View getHeaderView() {
		return headerHelper == null ? null : headerHelper.getHeaderView();
	}

	@Override
	public void onHeaderViewUpdated(View header) {
		View headerView = getChildAt(1);

		// A header is added only when none sits at index 1, and replaced only when a different
		// instance arrives.
		if (headerView == null) {
			addHeader(header);
		} else if (!headerView.equals(header)) {
			removeViewAt(1);
			addHeader(header);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		View headerView = getHeaderView();
		if(headerView != null && headerView.getVisibility() == View.VISIBLE){
			// The header's tag must hold a Boolean; true selects the expanded state.
			if((Boolean)headerView.getTag() == true){
				groupIndicator.setState(EXPANDED_STATE);
			} else  {
				groupIndicator.setState(EMPTY_STATE);
			}

			// Centres the indicator vertically on the header: a 60 px header and a 20 px indicator
			// put its top at header top + 20 and its bottom at + 40.
			groupIndicator.setBounds(indicatorLeft,
					headerView.getTop() + ((headerView.getHeight() - groupIndicator.getIntrinsicHeight()) >> 1), 
					indicatorLeft + groupIndicator.getIntrinsicWidth(), 
					headerView.getTop() + ((headerView.getHeight() + groupIndicator.getIntrinsicHeight()) >> 1));
			groupIndicator.draw(canvas);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		createHeaderHelper();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View expandableList = getChildAt(0);
		expandableList.layout(0, 0, expandableList.getMeasuredWidth(), expandableList.getMeasuredHeight());

		headerHelper.updateHeader();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View expandableList = getChildAt(0);
		
		measureChild(expandableList, widthMeasureSpec, heightMeasureSpec);
		
		int width = resolveSize(expandableList.getMeasuredWidth(), widthMeasureSpec);
		int height = resolveSize(expandableList.getMeasuredHeight(), heightMeasureSpec);
		
		setMeasuredDimension(width, height);
		
    	View header = getHeaderView();
    	if (header != null) {
			measureChild(header, widthMeasureSpec, heightMeasureSpec);
		}
	}
}
