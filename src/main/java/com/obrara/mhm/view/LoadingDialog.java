/*
 * Progress dialog whose two shorter constructors delegate to the full one with indeterminate mode
 * on; the one-argument form passes a null message.
 */
package com.obrara.mhm.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinner dialog shown while a picture is loaded or saved.
 */
public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context) {
		this(context, null, true);
	}

	public LoadingDialog(Context context, CharSequence message) {
		this(context, message, true);
	}

	public LoadingDialog(Context context, CharSequence message, boolean indeterminate) {
		super(context);
		setMessage(message);
		setIndeterminate(indeterminate);
	}
}
