/*
 * Tracks whether the user is logged in to Tumblr. It keeps a flag, the email and the password in
 * the "MHM" SharedPreferences, and a copy of the flag in mIsAuthorized. The constructor loads the
 * saved flag. reqAuthorization opens TumblrAuthorizationActivity and registers an
 * AuthorizationReceiver, which saves the credentials when that activity broadcasts success and
 * reports the outcome to the TumblrAuthListener. isAuthorized re-checks the saved credentials
 * through TumblrApi, uploadImage hands a file path to TumblrUploadActivity, and logout clears the
 * saved keys.
 */
package com.obrara.mhm.share.tumblr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import org.dom4j.Document;

public class TumblrUploader {

	/**
	 * These int codes go to TumblrAuthListener and are separate from the same-named string codes
	 * in TumblrApi.
	 */
	public static final int TUMBLR_AUTHRIZE_SUCCESS = 1;
	public static final int TUMBLR_AUTHRIZE_FAIL = 2;

	static final String TUMBLR_IS_AUTH_KEY = "TUMBLR_IS_AUTH";
	static final String TUMBLR_EMAIL_KEY = "TUMBLR_EMAIL";
	static final String TUMBLR_PASS_KEY = "TUMBLR_PASS";

	private Context mContext;

	private TumblrAuthListener mListener;

	private SharedPreferences mPreference;

	private boolean mIsAuthorized;

	/**
	 * Sends an authenticate request with the saved email and password, using empty strings when
	 * none are saved. It returns mIsAuthorized as it stands once reqAuthenticate returns. The
	 * anonymous listener sets the field and notifies mListener whenever the engine reports back.
	 * It needs mContext, so it must not be called after release().
	 */
	public boolean isAuthorized() {
		mPreference = mContext.getSharedPreferences("MHM", Context.MODE_PRIVATE);
		String email = mPreference.getString(TUMBLR_EMAIL_KEY, "");
		String pass = mPreference.getString(TUMBLR_PASS_KEY, "");
		TumblrApi tumblrApi = new TumblrApi(new TumblrApi.TumblrAPIListener() {

			@Override
			public void reqComplete(String code, Document doc) {
				if (code.equalsIgnoreCase(TumblrApi.TUMBLR_AUTHRIZE_SUCCESS)) {
					mIsAuthorized = true;
					if (mListener != null) {
						mListener.authorizationComplete(TUMBLR_AUTHRIZE_SUCCESS);
					}
				} else if (code.equalsIgnoreCase(TumblrApi.TUMBLR_AUTHRIZE_FAIL)) {
					// A failed check changes only the in-memory flag; TUMBLR_IS_AUTH stays as
					// saved.
					mIsAuthorized = false;
					if (mListener != null) {
						mListener.authorizationComplete(TUMBLR_AUTHRIZE_FAIL);
					}
				}
			}
		});
		tumblrApi.reqAuthenticate(email, pass);
		return mIsAuthorized;
	}

	public TumblrUploader(final Context context) {
		this.mContext = context;
		mPreference = mContext.getSharedPreferences("MHM", Context.MODE_PRIVATE);
		// When nothing has been saved yet, the flag starts as false.
		mIsAuthorized = mPreference.getBoolean(TUMBLR_IS_AUTH_KEY, Boolean.FALSE);
	}

	/**
	 * Does nothing when already authorized. Otherwise each call starts the activity and registers
	 * a fresh receiver.
	 */
	public void reqAuthorization() {
		if (!mIsAuthorized) {
			Intent authorizationIntent = new Intent(mContext, TumblrAuthorizationActivity.class);
			mContext.startActivity(authorizationIntent);

			IntentFilter filter = new IntentFilter();
			filter.addAction(TumblrAuthorizationActivity.ACTION_AUTHORIZATION_COMPLETE);
			filter.addAction(TumblrAuthorizationActivity.ACTION_AUTHORIZATION_FAIL);
			BroadcastReceiver receiver = new AuthorizationReceiver();
			// From API 33 the receiver is registered as not exported, so it only hears broadcasts
			// sent from inside this app.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				mContext.registerReceiver(receiver, filter);
			}
		}
	}

	/**
	 * Writes all three keys and commits them synchronously, so later reads in isAuthorized see the
	 * new credentials.
	 */
	private void saveAccessToken(String accessEmail, String accessPassword) {
		SharedPreferences.Editor editor = mPreference.edit();
		editor.putBoolean(TUMBLR_IS_AUTH_KEY, Boolean.TRUE);
		editor.putString(TUMBLR_EMAIL_KEY, accessEmail);
		editor.putString(TUMBLR_PASS_KEY, accessPassword);
		editor.commit();
	}

	/**
	 * Only forwards the path under the "IMAGE_FILE_PATH" extra. It does not check mIsAuthorized
	 * first.
	 */
	public void uploadImage(String imageFile) {
		Intent i = new Intent(mContext, TumblrUploadActivity.class);
		i.putExtra("IMAGE_FILE_PATH", imageFile);
		mContext.startActivity(i);
	}

	/**
	 * Clears the saved keys and the in-memory flag, but does not notify mListener.
	 */
	public void logout() {
		SharedPreferences.Editor editor = mPreference.edit();
		editor.remove(TUMBLR_IS_AUTH_KEY);
		editor.remove(TUMBLR_EMAIL_KEY);
		editor.remove(TUMBLR_PASS_KEY);
		editor.commit();
		mIsAuthorized = false;
	}

	public void release() {
		mContext = null;
	}

	public void setTumblrAuthListener(TumblrAuthListener listener) {
		mListener = listener;
	}

	/**
	 * Changes only the in-memory flag; the saved TUMBLR_IS_AUTH value is left as it is.
	 */
	public void setAuthorized(boolean isAuthorized) {
		this.mIsAuthorized = isAuthorized;
	}

	/**
	 * Handles both broadcast actions. A complete action whose extra is true saves the credentials,
	 * unregisters this receiver and reports success. A complete action with false, or the fail
	 * action, reports failure and leaves the receiver registered.
	 */
	private class AuthorizationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(TumblrAuthorizationActivity.ACTION_AUTHORIZATION_COMPLETE)) {
				// If the extra is missing, it counts as false and takes the failure branch.
				mIsAuthorized = intent.getBooleanExtra(TumblrAuthorizationActivity.EXTRA_IS_AUTHORIZED, false);

				if (mIsAuthorized) {
					String accessEmail = intent.getStringExtra(TumblrAuthorizationActivity.EXTRA_ACCESS_EMAIL);
					String accessPassword = intent.getStringExtra(TumblrAuthorizationActivity.EXTRA_ACCESS_PASSWORD);

					saveAccessToken(accessEmail, accessPassword);
					mContext.unregisterReceiver(this);
					if (mListener != null) {
						mListener.authorizationComplete(TUMBLR_AUTHRIZE_SUCCESS);
					}
				} else {
					if (mListener != null) {
						mListener.authorizationComplete(TUMBLR_AUTHRIZE_FAIL);
					}
				}
			} else if (intent.getAction().equals(TumblrAuthorizationActivity.ACTION_AUTHORIZATION_FAIL)) {
				if (mListener != null) {
					mListener.authorizationComplete(TUMBLR_AUTHRIZE_FAIL);
				}
			}
		}
	}

	/**
	 * Receives TUMBLR_AUTHRIZE_SUCCESS or TUMBLR_AUTHRIZE_FAIL, either from the broadcast receiver
	 * or from the TumblrApi check in isAuthorized.
	 */
	public interface TumblrAuthListener {
		public void authorizationComplete(int result);
	}
}
