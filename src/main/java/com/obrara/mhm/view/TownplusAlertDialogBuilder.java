/*
 * AlertDialog builder whose setMessage overloads replace the standard message with a custom view:
 * a black TextView, padded equally on every side and sized from a dimension resource. The button
 * setters record whether a positive or negative button was added, then delegate to the base
 * builder.
 */
package com.obrara.mhm.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.widget.TextView;

import com.obrara.mhm.R;

/**
 * AlertDialog Builder<br>
 * - 메시지를 고정된 글자 크기와 여백을 가진 TextView로 표시한다.
 */
public class TownplusAlertDialogBuilder extends AlertDialog.Builder {
    /**
     * Kept so setMessage can create TextViews and read resources after construction.
     */
    private Context mContext;
    /**
     * Set true by either setPositiveButton overload and never reset.
     */
    private boolean mHasPositiveBtn = false;
    /**
     * Set true by either setNegativeButton overload and never reset.
     */
    private boolean mHasNegativeBtn = false;

    public TownplusAlertDialogBuilder(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public AlertDialog.Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        mHasPositiveBtn = true;
        return super.setPositiveButton(textId, listener);
    }

    @Override
    public AlertDialog.Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        mHasNegativeBtn = true;
        return super.setNegativeButton(textId, listener);
    }

    @Override
    public AlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mHasPositiveBtn = true;
        return super.setPositiveButton(text, listener);
    }

    @Override
    public AlertDialog.Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        mHasNegativeBtn = true;
        return super.setNegativeButton(text, listener);
    }

    /**
     * The message is installed through setView, so a later setView or setMessage call replaces it
     * and the last call wins.
     */
    @Override
    public AlertDialog.Builder setMessage(CharSequence message) {
        TextView v = new TextView(mContext);
        // 임시. 디버깅 해애함
        int size = mContext.getResources().getDimensionPixelSize(
                R.dimen.popup_message_text_size);
        // The pixel size is passed to setTextSize in pixel units, so the text matches the
        // dimension on every screen.
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        v.setText(message);
        v.setTextColor(mContext.getResources().getColor(R.color.black));
        // The same pixel padding goes on all four sides.
        int padding = mContext.getResources().getDimensionPixelSize(R.dimen.ten_dp);
        v.setPadding(padding, padding, padding, padding);
        setView(v);
        return this;
    }

    /**
     * Builds the same view as the CharSequence overload, from a string resource id.
     */
    @Override
    public AlertDialog.Builder setMessage(int messageId) {
        TextView v = new TextView(mContext);
        v.setText(messageId);
        // 임시. 디버깅 해애함
        int size = mContext.getResources().getDimensionPixelSize(
                R.dimen.popup_message_text_size);
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        v.setTextColor(mContext.getResources().getColor(R.color.black));
        int padding = mContext.getResources().getDimensionPixelSize(R.dimen.ten_dp);
        v.setPadding(padding, padding, padding, padding);
        setView(v);
        return this;
    }

    @Override
    public AlertDialog create() {
        return super.create();
    }
}
