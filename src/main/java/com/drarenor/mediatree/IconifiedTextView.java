/*
 * Builds one cell from either the grid layout, which has four extra image slots, or the list
 * layout, chosen by Common.getViewMode() when the view is created. Callers show either the single
 * icon or the four-slot mosaic; each setter hides the other and toggles the border views to match.
 * Views missing from the inflated layout stay null, so the helpers check for null before using
 * them.
 */
package com.drarenor.mediatree;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrara.mhm.R;

public class IconifiedTextView extends LinearLayout {
	
	private ImageView mIcon = null;
	/**
	 * Assigned only for the grid layout; in list mode, these four stay null.
	 */
	private ImageView mIcons0 = null;
	private ImageView mIcons1 = null;
	private ImageView mIcons2 = null;
	private ImageView mIcons3 = null;
	private ImageView mTicker = null;
	private TextView mText;
	private TextView mInfoPath;
	private TextView mInfoTime;
	private TextView mTopMargin = null;
	private TextView mHorizontalDevider = null;
	private TextView mBottomMargin = null;
	/**
	 * Copy of the path text last shown in mInfoPath.
	 */
	private String mTickerPath = null;
	
	public IconifiedTextView(Context context, IconifiedText aIconifiedText, Handler handler) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The mode is read once here, so a recycled view keeps its layout even if the mode changes
		// later.
		if (Common.getViewMode() == 501) {
			// MHM grid
			inflater.inflate(R.layout.grid_item, this, true);
			mIcons0 = (ImageView) findViewById(R.id.folder_icons_0);
			mIcons1 = (ImageView) findViewById(R.id.folder_icons_1);
			mIcons2 = (ImageView) findViewById(R.id.folder_icons_2);
			mIcons3 = (ImageView) findViewById(R.id.folder_icons_3);
		} else {
			// MHM list
			inflater.inflate(R.layout.filelist_item, this, true);
		}
		mInfoPath = (TextView) findViewById(R.id.info_path);
		mInfoTime = (TextView) findViewById(R.id.info_time);
		mText = (TextView) findViewById(R.id.text);
		mIcon = (ImageView) findViewById(R.id.icon);
		// CENTER_CROP fills the icon box, cropping images whose shape differs from it.
		mIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mTopMargin = (TextView) findViewById(R.id.magin_top_border);
		mHorizontalDevider = (TextView) findViewById(R.id.magin_horizontal_divider);
		mBottomMargin = (TextView) findViewById(R.id.magin_bottom_border);
		
	}
	
	private void setIconsVisibility(int visibility) {
		if (mIcons0 != null) {
			mIcons0.setVisibility(visibility);
		}
		if (mIcons1 != null) {
			mIcons1.setVisibility(visibility);
		}
		if (mIcons2 != null) {
			mIcons2.setVisibility(visibility);
		}
		if (mIcons3 != null) {
			mIcons3.setVisibility(visibility);
		}
	}
	
	public void setText(String words) {
		mText.setText(words);
	}
	
	public void setInfoVisibility(int visible) {
		if (mInfoPath != null) {
			mInfoPath.setVisibility(visible);
		}
	}
	
	public void setInfo(String aInfo) {
		// Mode 501 always hides the path; other modes hide it only when it is null or empty.
		if (Common.getViewMode() == 501 || aInfo == null || aInfo.length() == 0) {
			mInfoPath.setVisibility(View.GONE);
		} else {
			mInfoPath.setVisibility(View.VISIBLE);
		}
		mInfoPath.setText(aInfo);
		mTickerPath = (String) mInfoPath.getText();
	}
	
	/**
	 * The single icon and the mosaic are exclusive: showing the icon hides the four slots and the
	 * borders.
	 */
	public void setIcon(Drawable icon) {
		mIcon.setImageDrawable(icon);
		mIcon.setVisibility(View.VISIBLE);
		setIconsVisibility(View.GONE);
		setBoarderVisibility(View.GONE);
	}
	
	public void setIcons(Drawable[] icons) {
		// A null slot keeps its previous drawable, which on a recycled cell may belong to another
		// row; the array needs at least four entries.
		if (icons[0] != null && mIcons0 != null) {
			mIcons0.setImageDrawable(icons[0]);
		}
		if (icons[1] != null && mIcons1 != null) {
			mIcons1.setImageDrawable(icons[1]);
		}
		if (icons[2] != null && mIcons2 != null) {
			mIcons2.setImageDrawable(icons[2]);
		}
		if (icons[3] != null && mIcons3 != null) {
			mIcons3.setImageDrawable(icons[3]);
		}
		if (mIcon != null) {
			mIcon.setVisibility(View.GONE);
		}
		if (mIcons0 != null) {
			mIcons0.setVisibility(View.VISIBLE);
		}
		if (mIcons1 != null) {
			mIcons1.setVisibility(View.VISIBLE);
		}
		if (mIcons2 != null) {
			mIcons2.setVisibility(View.VISIBLE);
		}
		if (mIcons3 != null) {
			mIcons3.setVisibility(View.VISIBLE);
		}
		// Borders are shown only with the mosaic, matching the hide in setIcon.
		setBoarderVisibility(View.VISIBLE);
	}
	
	public void setTime(String time) {
		mInfoTime.setText(time);
	}
	
	/**
	 * Any border view may be absent from the inflated layout, hence the null checks.
	 */
	public void setBoarderVisibility(int visibility) {
		if (mTopMargin != null) {
			mTopMargin.setVisibility(visibility);
		}
		if (mHorizontalDevider != null) {
			mHorizontalDevider.setVisibility(visibility);
		}
		if (mBottomMargin != null) {
			mBottomMargin.setVisibility(visibility);
		}
	}
}
