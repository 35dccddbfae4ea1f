/*
 * A row of equal-width buttons, one per addSegment call, each tagged with its integer id and
 * sharing one click listener. The first button added starts selected, and setSelectedId selects
 * the button whose tag matches. Backgrounds, text colour and size are read as each segment is
 * added, so they take effect only for segments added after they are set.
 */
package com.obrara.mhm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class OvjetSegmentedButtonView extends LinearLayout {
    private List<Button> buttons = new ArrayList<Button>();
    OnSegmentSelectedListener onSegmentedClickListener;
    private OnClickListener itemClickListener;

    private int firstBackgroundResId = -1;
    private int middleBackgroundResId = -1;
    private int lastBackgroundResId = -1;
    private int fontColorId = -1;
    private int fontSize = 18;

    public OvjetSegmentedButtonView(Context context) {
        super(context);

        this.itemClickListener = new SegmentedButtonClickListener(this);

        this.setOrientation(HORIZONTAL);
    }

    public OvjetSegmentedButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.itemClickListener = new SegmentedButtonClickListener(this);

        this.setOrientation(HORIZONTAL);
    }

    /**
     * Runs only once setBackgrounds has given a first background. It repeats after every add, so
     * the button that was last becomes a middle one; a single button gets only the first
     * background, two get first and last.
     */
    private void applyBackgrounds() {
        if (this.firstBackgroundResId != -1) {
            int i = 0;

            for (Button button : buttons) {
                if (i == 0)
                    button.setBackgroundResource(this.firstBackgroundResId);
                else if (i == (buttons.size() - 1))
                    button.setBackgroundResource(this.lastBackgroundResId);
                else
                    button.setBackgroundResource(this.middleBackgroundResId);

                ++i;
            }
        }
    }

    public void setBackgrounds(int firstBackgroundResId, int middleBackgroundResId, int lastBackgroundResId) {
        this.firstBackgroundResId = firstBackgroundResId;
        this.middleBackgroundResId = middleBackgroundResId;
        this.lastBackgroundResId = lastBackgroundResId;
    }

    public void addSegment(String string, int id) {
    	Button button = new Button(getContext());

    	// Width 1 with weight 1 splits the row's width equally between all buttons.
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, LayoutParams.FILL_PARENT);
    	params.weight = 1;
        button.setLayoutParams(params);
    	
        button.setText(string);
        // The tag carries the id back to setSelectedId, which unboxes it as an Integer.
        button.setTag(Integer.valueOf(id));
        button.setOnClickListener(this.itemClickListener);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

        if (this.fontColorId != -1)
            button.setTextColor(getContext().getResources().getColorStateList(this.fontColorId));

        this.buttons.add(button);

        this.addView(button);

        // Only the first segment is selected automatically; later ones start unselected.
        if (this.buttons.size() == 1)
            button.setSelected(true);

        this.applyBackgrounds();
    }

    public void setFontColorId(int fontColorId) {
        this.fontColorId = fontColorId;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setOnSegmentedClickListener(OnSegmentSelectedListener onSegmentedClickListener) {
        this.onSegmentedClickListener = onSegmentedClickListener;
    }

    /**
     * An id matching no tag leaves every button unselected.
     */
    public void setSelectedId(int id) {
        for (Button button : buttons) {
            if (((Integer)button.getTag()).intValue() == id)
                button.setSelected(true);
            else
                button.setSelected(false);
        }
    }
}
