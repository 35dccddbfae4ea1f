package com.obrara.mhm.view;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.obrara.mhm.R;

/**
 * Static helpers that show toasts built from the shared toast layout, reusing one Toast instance
 * for the show methods.
 */
public class ToastManager {
    private static final String TAG = ToastManager.class.getSimpleName();

    /**
     * Shared by every show call so a new message replaces the current one; it keeps the Context of
     * the first call.
     */
    private static Toast _mToast = null;

    /**
     * Show Toast with text of id
     * @param ctx
     * @param resId - R.string.xxxx
     * @param duration - Toast.LENGTH_SHORT / Toast.LENGTH_LONG
     */
    public static void show(Context ctx, int resId, int duration) {
        // A fresh view is inflated on each call, because the shared Toast gets its view replaced.
        TextView text = (TextView) LayoutInflater.from(ctx).inflate(R.layout.ovjet_toast_layout,
                null);
        text.setText(resId);

        if(_mToast == null) {
        	_mToast = new Toast(ctx);
        }
        
        // Before Honeycomb the current toast is cancelled first, so the new text does not wait
        // behind it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            _mToast.cancel();
        }
        _mToast.setView(text);
        _mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        _mToast.setDuration(duration);
        _mToast.show();
    }

    /**
     * Show Toast with text of String
     * @param ctx
     * @param resText - text to Toast
     * @param duration - Toast.LENGTH_SHORT / Toast.LENGTH_LONG
     */
    public static void show(Context ctx, CharSequence resText, int duration) {
        TextView text = (TextView) LayoutInflater.from(ctx).inflate(R.layout.ovjet_toast_layout,
                null);
        text.setText(resText);

        if(_mToast == null) {
        	_mToast = new Toast(ctx);
        }
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            _mToast.cancel();
        }
        _mToast.setView(text);
        _mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        _mToast.setDuration(duration);
        _mToast.show();
    }

    /**
     * Show Toast with text of id
     * @param ctx
     * @param resId - R.string.xxxx
     * @param duration - Toast.LENGTH_SHORT / Toast.LENGTH_LONG
     */
    public static void showCustomGravity(Context ctx, int resId, int duration) {
        TextView text = (TextView) LayoutInflater.from(ctx).inflate(R.layout.ovjet_toast_layout,
                null);
        text.setText(resId);

        if(_mToast == null) {
        	_mToast = new Toast(ctx);
        }
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            _mToast.cancel();
        }
        _mToast.setView(text);
        _mToast.setDuration(duration);
        _mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        _mToast.show();
    }

    /**
     * Show Toast with text of String
     * @param ctx
     * @param resText - text to Toast
     * @param duration - Toast.LENGTH_SHORT / Toast.LENGTH_LONG
     */
    public static void showCustomGravity(Context ctx, CharSequence resText, int duration) {
        // Unlike the other show methods, no gravity is set here, so the Toast's current or default
        // gravity applies.
        TextView text = (TextView) LayoutInflater.from(ctx).inflate(R.layout.ovjet_toast_layout,
                null);
        text.setText(resText);

        if(_mToast == null) {
        	_mToast = new Toast(ctx);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            _mToast.cancel();
        }
        _mToast.setView(text);
        _mToast.setDuration(duration);
        _mToast.show();
    }
    
    /**
     * Build a Toast with text of id (the Toast is not shown)
     * @param ctx
     * @param resId - R.string.xxxx
     * @param duration - Toast.LENGTH_SHORT / Toast.LENGTH_LONG
     */
    public static void queuing(Context ctx, int resId, int duration) {
        TextView text = (TextView) LayoutInflater.from(ctx).inflate(R.layout.ovjet_toast_layout,
                null);
        text.setText(resId);

        Toast toast = new Toast(ctx);
        toast.setView(text);
        toast.setDuration(duration);
    }

    /**
     * Show a new Toast with text of String
     * @param ctx
     * @param resText - text to Toast
     * @param duration - Toast.LENGTH_SHORT / Toast.LENGTH_LONG
     */
    public static void queuing(Context ctx, String resText, int duration) {
        TextView text = (TextView) LayoutInflater.from(ctx).inflate(R.layout.ovjet_toast_layout,
                null);
        text.setText(resText);

        Toast toast = new Toast(ctx);
        toast.setView(text);
        toast.setDuration(duration);
        toast.show();
    }

    /**
     * Toast for Admin User (does nothing)
     * @param ctx
     * @param resId
     * @param duration
     */
    public static void showAdminToast(Context ctx, int resId, int duration) {
    }

    /**
     * Toast for Admin User (does nothing)
     * @param ctx
     * @param resText
     * @param duration
     */
    public static void showAdminToast(Context ctx, CharSequence resText, int duration) {
    }
    /**
     * Show Toast with text of id (same as show)
     */
    public static void showToast(Context ctx, int resId, int duration) {
        show(ctx, resId, duration);
    }

    /**
     * Show Toast with text of String (same as show)
     */
    public static void showToast(Context ctx, CharSequence resText, int duration) {
        show(ctx, resText, duration);
    }

    /**
     * Show Toast with text of id, turned a quarter for a screen held upright while the layout is landscape
     */
    public static void showRotated(Context ctx, int resId, int duration) {
        TextView text = (TextView) LayoutInflater.from(ctx).inflate(R.layout.ovjet_toast_layout,
                null);
        text.setText(resId);
        text.setRotation(-90);

        if(_mToast == null) {
        	_mToast = new Toast(ctx);
        }
        _mToast.setView(text);
        _mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        _mToast.setDuration(duration);
        _mToast.show();
    }
}
