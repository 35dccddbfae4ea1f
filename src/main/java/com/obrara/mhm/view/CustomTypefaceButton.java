/*
 * A button whose typeface is looked up by the name in its custom_typeface XML attribute through
 * LocationTracker.getInstance(...).getTypeface, with Typeface.DEFAULT used when that lookup
 * returns null. Only the constructors that receive an AttributeSet apply it; the context-only
 * constructor keeps the platform typeface.
 */
package com.obrara.mhm.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.obrara.mhm.LocationTracker;

/**
 * 모듈 전체적으로 사용하는 typeface 설정을 위한 버튼
 */
public class CustomTypefaceButton extends Button {
    private Typeface typeface;
    
    public CustomTypefaceButton(Context context) {
        super(context);
    }
    
    public CustomTypefaceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomTypeface(attrs);
    }

    public CustomTypefaceButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomTypeface(attrs);
    }
    
    /**
     * attrs is dereferenced directly, so it must be non-null; a missing attribute passes a null
     * name to getTypeface.
     */
    private void applyCustomTypeface(AttributeSet attrs) {
        String typefaceType = attrs.getAttributeValue("http://schemas.mhm.com/mhm", "custom_typeface"); // 폰트 종류 지정
        
        typeface = LocationTracker.getInstance(getContext()).getTypeface(typefaceType);
        typeface = typeface == null ? Typeface.DEFAULT : typeface;
        
        setTypeface(typeface);
    }
}
