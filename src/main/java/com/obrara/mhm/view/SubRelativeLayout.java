/*
 * RelativeLayout that passes selection changes to one optional listener instead of to its
 * children, and ignores pressed-state propagation. A caller registers the listener with
 * setListener. When the layout's selected state changes, dispatchSetSelected calls onSelected or
 * onDeselected with this layout.
 */
package com.obrara.mhm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SubRelativeLayout extends RelativeLayout {

    public SubRelativeLayout(Context context) {
        super(context);
    }

    public SubRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Left empty so children never receive this layout's pressed state.
     */
    @Override
    protected void dispatchSetPressed(boolean pressed) {
    }

    @Override
    public void dispatchSetSelected(boolean selected) {
        // With no listener set, selection changes are dropped silently.
        if (selected) {
            if (mListener != null) {
                mListener.onSelected(this);
            }
        } else {
            if (mListener != null) {
                mListener.onDeselected(this);
            }
        }

    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
    }

    public interface SubRelativeLayoutButtonListener {
            void onSelected(View selectedView);

            void onDeselected(View prevSelectedView);

    }

    private SubRelativeLayoutButtonListener mListener;

    public void setListener(SubRelativeLayoutButtonListener listener) {
        mListener = listener;
    }
}
