/*
 * A help bubble inflated from the help_balloon_view layout and configured entirely from XML
 * attributes at construction. The attributes set an optional translucent background, the arrow
 * direction, the arrow alignment and the text. The down arrow shows by default and is swapped for
 * the up arrow when arrowDirection is up. arrowGravity left or right aligns the balloon content to
 * that side and moves the visible arrow 30 px in from it. Text is taken only from a string
 * resource reference, and the setBalloonText methods replace it later.
 */
package com.obrara.mhm.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrara.mhm.LocationTracker;
import com.obrara.mhm.R;

public class HelpBalloonView extends RelativeLayout {
    private Context context;
    /**
     * Kept so setupBalloon can read the custom attributes; the only constructor requires them.
     */
    private AttributeSet attrs;
    private RelativeLayout container;
    private LinearLayout balloonLayout;
    private TextView balloonText;
    private ImageView arrowView;
    
    public HelpBalloonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;
        
        setupBalloon();
    }
    
    private void setupBalloon() {
        container = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.help_balloon_view, this, false);
        balloonLayout = (LinearLayout) container.findViewById(R.id.BalloonLayout);
        balloonText = (TextView) container.findViewById(R.id.BalloonText);
        // bgAlpha defaults to false, which keeps the text background defined in the layout.
        if(attrs.getAttributeBooleanValue("http://schemas.mhm.com/mhm", "bgAlpha", false)) {
            balloonText.setBackgroundResource(R.drawable.bg_roundrect_orange_alpha);    
        }
        
        // 설정한 arrow방향에 따라 표시화살표 처리
        arrowView = (ImageView) container.findViewById(R.id.ArrowDown);
        // The down arrow is made visible first. The up case hides it again, and arrowView then
        // refers to whichever arrow is shown, so the gravity step below moves the correct one.
        arrowView.setVisibility(View.VISIBLE);
        
        String arrowDir = attrs.getAttributeValue("http://schemas.mhm.com/mhm", "arrowDirection");
        if(arrowDir != null) {
            if("up".equals(arrowDir)) {
                arrowView.setVisibility(View.INVISIBLE);
                arrowView = (ImageView) container.findViewById(R.id.ArrowUp);
                arrowView.setVisibility(View.VISIBLE);
            }
        }
        
        // 설정한 gravity에 따라 표시화살표 위치 적용
        balloonLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        String arrowGravity = attrs.getAttributeValue("http://schemas.mhm.com/mhm", "arrowGravity");
        if(arrowGravity != null) {
            // The arrow's existing layout params are copied so only one margin changes. Wrapping
            // them as LinearLayout params keeps width, height and the new 30 px margin. Any other
            // gravity value leaves centred alignment.
            MarginLayoutParams lp = new MarginLayoutParams(arrowView.getLayoutParams());
            if("left".equals(arrowGravity)) {
                balloonLayout.setGravity(Gravity.LEFT);
                lp.leftMargin = 30;
                arrowView.setLayoutParams(new LinearLayout.LayoutParams(lp));
            } else if("right".equals(arrowGravity)) {
                balloonLayout.setGravity(Gravity.RIGHT);
                lp.rightMargin = 30;
                arrowView.setLayoutParams(new LinearLayout.LayoutParams(lp));
            }
        }
        
        // 텍스트 입력
        String textValue = attrs.getAttributeValue("http://schemas.mhm.com/mhm", "text");
        if(textValue != null) {
            // The text attribute must be a resource reference. A literal string makes this return
            // the default 0, so neither the text nor the FONT1 typeface is applied.
            int stringResource = attrs.getAttributeResourceValue("http://schemas.mhm.com/mhm", "text", 0); 
            if(stringResource != 0) {
                balloonText.setText(stringResource);
                
                balloonText.setTypeface(LocationTracker.getInstance(getContext()).getTypeface("FONT1"));
            }
        }
        
        // On extra-large screens the size is doubled. getTextSize gives pixels, and setTextSize
        // is told the value is in pixels.
        if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
            balloonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, balloonText.getTextSize()*2);
        
        // The container was inflated against this view without attaching, so its XML layout params
        // are generated for a RelativeLayout and apply when it is added here.
        addView(container);
    }
    
    /**
     * These replace the text only; the typeface and the extra-large size doubling set during setup
     * stay as they were.
     */
    public void setBalloonText(int textRes) {
        balloonText.setText(textRes);
    }
    
    public void setBalloonText(String text) {
        balloonText.setText(text);
    }
}
