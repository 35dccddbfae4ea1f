/*
 * Custom header bar that inflates a fixed layout with a left control, a centre text with a spinner
 * arrow and a right button, and configures each from custom XML attributes in initView. The
 * textBtn attribute decides the left control: an image inside leftButtonLayout by default, or
 * leftTextButton when true. setClickListeners then switches clicks on per area, routing every
 * enabled area to the single clickHandler; the other setters adjust text, colours and the right
 * button after inflation.
 */
package com.obrara.mhm.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrara.mhm.LocationTracker;
import com.obrara.mhm.R;
import com.obrara.mhm.log.Logger;

public class SpinnerHeaderView extends RelativeLayout {
	
    CustomTypefaceButton rightButton;
	private ImageView spinnerButton;
	private TextView centerText;	
	private RelativeLayout headerLayout;
	SpinnerHeaderListener headerClickListener = null;
	
	ViewGroup textLayout;
	ViewGroup leftButtonLayout;
	CustomTypefaceButton leftTextButton;
	/**
	 * Kept so that initView, which runs after super() returns, can read every header setting from
	 * the XML.
	 */
	private Context context;
	/**
	 * Source of all header attributes; initView looks each one up by name in the custom namespace.
	 */
	private AttributeSet attributes;
	/**
	 * False unless the textBtn attribute is present and true; fixed after initView and consulted
	 * again by setClickListeners to choose which left view gets the listener.
	 */
	private boolean textButtonMode = false;
	
	

	public SpinnerHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		this.attributes = attrs;
		// In the layout editor preview nothing is inflated and every child field stays null; the
		// null checks in the function-button setters below cover that case.
		if(!this.isInEditMode()){
            initView();
		}

	}
	
	private void initView(){
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with this view as parent for layout params but not attached, then added by
		// addView at the end of initView once configuration is complete.
		headerLayout = (RelativeLayout) inflater.inflate(R.layout.spinner_header_view, this, false);
		
		textLayout          = (ViewGroup) headerLayout.findViewById(R.id.TextLayout);
		ImageView leftButton             =  (ImageView)headerLayout.findViewById(R.id.LeftButton);
		leftButtonLayout    = (ViewGroup) headerLayout.findViewById(R.id.LeftButtonLayout);
		leftTextButton      = (CustomTypefaceButton) headerLayout.findViewById(R.id.LeftTextButton);
		centerText          = (TextView) headerLayout.findViewById(R.id.CenterText);
        rightButton         = (CustomTypefaceButton) headerLayout.findViewById(R.id.RigthButton);
		spinnerButton       = (ImageView) headerLayout.findViewById(R.id.SpinnerBtn);
		
		int resId;
		// Centre text is hidden unless set_center_text is present; the resource lookups default to
		// 0, so a value that is not a resource reference leaves the layout's own text and colour
		// in place.
		centerText.setVisibility(View.INVISIBLE);
		if(attributes.getAttributeValue("http://schemas.mhm.com/mhm", "set_center_text")!=null){
		    centerText.setVisibility(View.VISIBLE);
    		resId  = attributes.getAttributeResourceValue("http://schemas.mhm.com/mhm", "set_center_text", 0);
    		
    		if(resId!=0){
    			centerText.setText(resId);
    		}
    		resId  = attributes.getAttributeResourceValue("http://schemas.mhm.com/mhm", "set_center_textColor", 0);
    		
    		Logger.debug("SpinnerHeaderView", "resourceId : "+resId);
    		if(resId!=0)
    			setCenterTextColor(resId);
    		centerText.setTypeface(LocationTracker.getInstance(context).getTypeface("FONT1"));
    		// Shrinks the text to size 24 (scaled pixels, the default unit of setTextSize) when
    		// its measured width exceeds 58% of the screen width; on a 1080-pixel-wide screen the
    		// limit is 626.4 pixels. Measuring after setTypeface means the new font's width is
    		// what gets compared.
    		if(centerText.getPaint().measureText(centerText.getText().toString())>(getResources().getDisplayMetrics().widthPixels*0.58f)){
    		    centerText.setTextSize(24);
    		}
		}
		
		if(attributes.getAttributeValue("http://schemas.mhm.com/mhm", "textBtn")!=null){
		    textButtonMode = attributes.getAttributeBooleanValue("http://schemas.mhm.com/mhm", "textBtn", false);
		}
		// Image mode: both left controls start invisible and the image is shown only when
		// btn_left_src is set, falling back to the back drawable when the value is not a resource
		// reference.
		if(!textButtonMode){
            leftTextButton.setVisibility(View.INVISIBLE);
            
            leftButton.setVisibility(View.INVISIBLE);
            if(attributes.getAttributeValue("http://schemas.mhm.com/mhm", "btn_left_src")!=null){
                leftButton.setVisibility(View.VISIBLE);
                resId  = attributes.getAttributeResourceValue("http://schemas.mhm.com/mhm", "btn_left_src", R.drawable.btn_drawable_header_back);
                
                leftButton.setBackgroundResource(resId);
                
            }
		}else{
            // Text mode hides leftButtonLayout and shows leftTextButton only with btn_left_src,
            // whose fallback here is the done drawable; its text, colour and typeface come from
            // the set_left_* attributes.
            leftButtonLayout.setVisibility(View.INVISIBLE);
            leftTextButton.setVisibility(View.INVISIBLE);
            
                if(attributes.getAttributeValue("http://schemas.mhm.com/mhm", "btn_left_src")!=null){
                    leftTextButton.setVisibility(View.VISIBLE);
                    
                    resId  = attributes.getAttributeResourceValue("http://schemas.mhm.com/mhm", "btn_left_src", R.drawable.btn_drawable_header_done);
                    leftTextButton.setBackgroundResource(resId);
                    
                    resId  = attributes.getAttributeResourceValue("http://schemas.mhm.com/mhm", "set_left_text", 0);
                    
                    if(resId!=0)
                        leftTextButton.setText(resId);
                    
                    resId  = attributes.getAttributeResourceValue("http://schemas.mhm.com/mhm", "set_left_textColor", 0);
                    Logger.debug("SpinnerHeaderView", "resourceId : "+resId);
                    if(resId!=0)
                        setLeftTextColor(resId);
                    
                    leftTextButton.setTypeface(LocationTracker.getInstance(context).getTypeface("FONT1"));
                }
		}
		// GONE rather than INVISIBLE, so a header without btn_right_src gives the right button no
		// space.
		rightButton.setVisibility(GONE);
		if(attributes.getAttributeValue("http://schemas.mhm.com/mhm", "btn_right_src")!=null){
			rightButton.setVisibility(View.VISIBLE);
			resId  = attributes.getAttributeResourceValue("http://schemas.mhm.com/mhm", "btn_right_src", R.drawable.btn_drawable_header_done);
			
			rightButton.setBackgroundResource(resId);
			
			resId  = attributes.getAttributeResourceValue("http://schemas.mhm.com/mhm", "set_right_text", 0);
			
			if(resId!=0)
				rightButton.setText(resId);
			
			resId  = attributes.getAttributeResourceValue("http://schemas.mhm.com/mhm", "set_right_textColor", 0);
			Logger.debug("SpinnerHeaderView", "resourceId : "+resId);
			if(resId!=0)
				setRightTextColor(resId);
			
			rightButton.setTypeface(LocationTracker.getInstance(context).getTypeface("FONT1"));
		}
		
		addView(headerLayout);
	}
	
	/**
	 * Each flag either attaches clickHandler or clears the listener. Disabling the centre area
	 * also hides the spinner arrow and forces white text, overriding any set_center_textColor;
	 * enabling it later restores neither.
	 */
	public void setClickListeners(boolean centerTextButton, boolean leftButton, boolean rightButton){
		if(centerTextButton){
			textLayout.setOnClickListener(clickHandler);
		} else {
			textLayout.setOnClickListener(null);
			spinnerButton.setVisibility(GONE);
			centerText.setTextColor(Color.WHITE);
		}
		// The listener goes only to the control textButtonMode selected; clearing removes it from
		// both so neither left control stays tappable.
		if(leftButton)
	            if(textButtonMode){
	                leftTextButton.setOnClickListener(clickHandler);
	            }else{
	                leftButtonLayout.setOnClickListener(clickHandler);
	            }
		else{
		        leftButtonLayout.setOnClickListener(null);
                leftTextButton.setOnClickListener(null);
		}
		if(rightButton)
			this.rightButton.setOnClickListener(clickHandler);
		else
			this.rightButton.setOnClickListener(null);
	}
	
	/***
	 * centerText 에 해당하는 textView text setting
	 * @param resId
	 */
	public final void setCenterText(int resId) {
		this.centerText.setVisibility(View.VISIBLE);
	    this.centerText.setText(resId);
	}
	
	public final void setCenterText(String text) {
        this.centerText.setVisibility(View.VISIBLE);
        this.centerText.setText(text);
    }
	
	
	/***
	 * centerText 에 해당하는 textView 의 textColor setting
	 * @param centerTextResId
	 */
	public final void setCenterTextColor(int centerTextResId){
		// getColorStateList accepts a colour-state-list resource and also a plain colour resource,
		// which it wraps as a single-state list.
		this.centerText.setTextColor(getResources().getColorStateList(centerTextResId));
	}
	
	/***
     * centerText 에 해당하는 textView 의 ColorStateList setting
     * @param centerTextColorStateList
     */
    public final void setCenterTextColor(ColorStateList centerTextColorStateList){
        this.centerText.setTextColor(centerTextColorStateList);
    }
	
	/***
	 * leftTextButton 의 textColor setting
	 * @param leftTextResId
	 */
	public final void setLeftTextColor(int leftTextResId){
		this.leftTextButton.setTextColor(getResources().getColorStateList(leftTextResId));
	}
	
	public void setOnClickHeaderListener(SpinnerHeaderListener headerClickListener){
		this.headerClickListener=headerClickListener;
	}

	public final void setRightButtonText(int resId) {
	    this.rightButton.setText(resId);
	}
	
	public final void setRightButtonText(String resString) {
	     this.rightButton.setText(resString);
    }
	
	public final void setRightTextColor(int rightTextResId){
		this.rightButton.setTextColor(getResources().getColorStateList(rightTextResId));
	}
	
	/***
     * rightButton 의 ColorStateList setting
     * @param rightTextColorStateList
     */
    public final void setRightTextColor(ColorStateList rightTextColorStateList){
        this.rightButton.setTextColor(rightTextColorStateList);
    }
	
	/**
	 * Only toggles clickability; the listener attached by setClickListeners stays in place.
	 */
	public void setFunctionButtonClickable(boolean isClickable) {
	    this.rightButton.setClickable(isClickable);
	}
	
	/**
	 * This and the following function-button setters do nothing when rightButton is null, which is
	 * the case when initView was skipped in edit mode.
	 */
	public void setVisibilityFunctionButton(int visibilityState) {
	    if (this.rightButton != null) {
	        rightButton.setVisibility(visibilityState);
	    }
	}
	
	public void setTextFuctionButton(int textResId) {
	    if (this.rightButton !=null) {
	        this.rightButton.setText(textResId);
	    }
	}
	
	
	public void setColorFunctionButton(ColorStateList colorRes) {
        if (this.rightButton !=null) {
            this.rightButton.setTextColor(colorRes);
        }
    }
	
	public void setImageFunctionButton(int resId) {
        if (this.rightButton !=null) {
            this.rightButton.setBackgroundResource(resId);
        }
    }
    
    /**
     * Field initializers run right after super() and before the constructor body, so clickHandler
     * exists before any setClickListeners call even though it is declared last.
     */
    private View.OnClickListener clickHandler = new SpinnerHeaderClickListener(this);

}
