/*
 * A TextView that draws its text rotated about its centre by a degree count read from a custom
 * rotate attribute, and can take a named typeface from a custom typeface attribute through
 * LocationTracker.
 */
package com.obrara.mhm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obrara.mhm.LocationTracker;

public class RotateTextView extends TextView {
    private int rotateDegrees;
    private TextPaint textPaint;

    private String typefaceName;

    public RotateTextView (Context context) {
        super(context);

        this.applyAttributes(null);
    }

    public RotateTextView (Context context, AttributeSet attrs) {
        super(context, attrs);

        this.applyAttributes(attrs);
    }

    public RotateTextView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.applyAttributes(attrs);
    }

    /**
     * Without attributes, as from the context-only constructor, the text keeps its default
     * typeface and zero rotation.
     */
    private void applyAttributes (AttributeSet attrs) {
        this.textPaint = this.getPaint();

        if (attrs != null) {
            this.typefaceName = attrs.getAttributeValue("http://schemas.mhm.com/mhm", "typeface");

            if (this.typefaceName != null) {
                this.textPaint.setTypeface(LocationTracker.getInstance(getContext()).getTypeface(this.typefaceName));
            }

            // A missing rotate attribute means 0 degrees.
            this.rotateDegrees = attrs.getAttributeIntValue("http://schemas.mhm.com/mhm", "rotate", 0);
        }
    }

    @Override
    protected void onDraw (Canvas canvas) {
        int centerX = this.getWidth() / 2;
        int centerY = this.getHeight() / 2;

        canvas.save();
        canvas.rotate(this.rotateDegrees, centerX, centerY);
        super.onDraw(canvas);
        canvas.restore();
    }

    /**
     * Stores the degrees only; the new angle shows on the next draw.
     */
    public void setRotate (int rotateDegrees) {
        this.rotateDegrees = rotateDegrees;
    }
}
