/*
 * Collects an email and password, enables the header's function button only while both fields hold
 * non-blank text, and on a tap hides the keyboards, shows an indicator and asks TumblrApi to
 * authenticate. The API listener reports the outcome by broadcasting ACTION_AUTHORIZATION_COMPLETE
 * to this app's package. On success the broadcast carries the credentials and the activity
 * finishes. On failure it carries false and a toast is shown. The indicator is hidden after every
 * result.
 */
package com.obrara.mhm.share.tumblr;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obrara.mhm.R;
import com.obrara.mhm.activities.BaseActivity;
import com.obrara.mhm.view.ClearableEditText;
import com.obrara.mhm.view.CustomTypefaceButton;
import com.obrara.mhm.view.SpinnerHeaderListener;
import com.obrara.mhm.view.SpinnerHeaderView;
import com.obrara.mhm.view.ToastManager;

import org.dom4j.Document;

public class TumblrAuthorizationActivity extends BaseActivity {
	
	public static final String TAG = TumblrAuthorizationActivity.class.getSimpleName();
	
	static final String ACTION_AUTHORIZATION_COMPLETE = "ACTION_AUTHORIZATION_COMPLETE";
	static final String EXTRA_IS_AUTHORIZED = "EXTRA_IS_AUTHORIZED";
	static final String EXTRA_ACCESS_EMAIL = "EXTRA_ACCESS_EMAIL";
	static final String EXTRA_ACCESS_PASSWORD = "EXTRA_ACCESS_PASSWORD";
	static final String ACTION_AUTHORIZATION_FAIL = "ACTION_AUTHORIZATION_FAIL";

	/**
	 * Set only when a request starts, so the success broadcast carries the values actually sent
	 * rather than later edits to the fields.
	 */
	private String mEmail;
	private String mPassword;

	private SpinnerHeaderView mHeaderView;
	private CustomTypefaceButton mHeaderFuncBtn;
	private TumblrApi mApi;
	private ClearableEditText mEmailInput;
	private ClearableEditText mPasswordInput;
	
	/**
	 * Read before any disabling changes the text colour, so re-enabling restores the button's
	 * original colours.
	 */
	private ColorStateList mHeaderFuncBtnColor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tumblr_authorization_layout);
		
		mHeaderView=(SpinnerHeaderView) this.findViewById(R.id.TitleLayout);
		mHeaderView.setClickListeners(false, true, true);
		mHeaderView.setOnClickHeaderListener(mHeaderListener);
		
		// The button is found by position, as the fourth child of the header's first child layout;
		// rearranging the header layout breaks this cast.
		mHeaderFuncBtn = (CustomTypefaceButton) ((RelativeLayout) mHeaderView.getChildAt(0)).getChildAt(3);
		
		mHeaderFuncBtnColor = mHeaderFuncBtn.getTextColors();
		
		mEmailInput = (ClearableEditText) findViewById(R.id.EmailInput);
		mPasswordInput = (ClearableEditText) findViewById(R.id.PasswordInput);
		
		// Trimming makes whitespace-only input count as empty, so an email of "  " keeps the
		// button disabled.
		if (mEmailInput.getText().toString().trim().length() > 0 && mPasswordInput.getText().toString().trim().length() > 0) {
			mHeaderFuncBtn.setEnabled(true);
			mHeaderFuncBtn.setTextColor(mHeaderFuncBtnColor);
		}else{
			mHeaderFuncBtn.setEnabled(false);
			mHeaderFuncBtn.setTextColor(getResources().getColor(R.color.text_header_disable));
		}
		
		mEmailInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Here s is the new email text, while the password is read from its field; this is
				// the same rule as the initial check.
				if (s.toString().trim().length() > 0 && mPasswordInput.getText().toString().trim().length() > 0) {
					mHeaderFuncBtn.setEnabled(true);
					mHeaderFuncBtn.setTextColor(mHeaderFuncBtnColor);
				} else {
					mHeaderFuncBtn.setEnabled(false);
					mHeaderFuncBtn.setTextColor(getResources().getColor(R.color.text_header_disable));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		mPasswordInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Mirrors the email watcher, with s as the new password text and the email read
				// from its field.
				if (s.toString().trim().length() > 0 && mEmailInput.getText().toString().trim().length() > 0) {
					mHeaderFuncBtn.setEnabled(true);
					mHeaderFuncBtn.setTextColor(mHeaderFuncBtnColor);
				} else {
					mHeaderFuncBtn.setEnabled(false);
					mHeaderFuncBtn.setTextColor(getResources().getColor(R.color.text_header_disable));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		mApi = new TumblrApi(new TumblrApi.TumblrAPIListener() {
			
			@Override
			public void reqComplete(String code, Document doc) {
				// Codes are compared ignoring case. Any other code sends no broadcast, but the
				// indicator is still hidden below.
				if (code.equalsIgnoreCase(TumblrApi.TUMBLR_AUTHRIZE_SUCCESS)) {
					Intent intent = new Intent(ACTION_AUTHORIZATION_COMPLETE);
					// Restricting the package keeps the broadcast, which may carry the
					// credentials, within this app's receivers.
					intent.setPackage(getPackageName());
					intent.putExtra(EXTRA_ACCESS_EMAIL, mEmail);
					intent.putExtra(EXTRA_ACCESS_PASSWORD, mPassword);
					intent.putExtra(EXTRA_IS_AUTHORIZED, true);
					sendBroadcast(intent);
					
					// Finishes only on success, so after a failure the form stays open for another
					// try.
					finish();
				} else if (code.equalsIgnoreCase(TumblrApi.TUMBLR_AUTHRIZE_FAIL)) {
					Intent intent = new Intent(ACTION_AUTHORIZATION_COMPLETE);
					intent.setPackage(getPackageName());
					intent.putExtra(EXTRA_IS_AUTHORIZED, false);
					sendBroadcast(intent);
					ToastManager.show(getApplicationContext(), R.string.share_login_fail, Toast.LENGTH_LONG);
				}
				hideIndicator();
			}
		});
	}
	
	private void requestAuthentication() {
		// The raw text is sent without trimming.
		mEmail = mEmailInput.getText().toString();
		mPassword = mPasswordInput.getText().toString();
		mApi.reqAuthenticate(mEmail, mPassword);
	}
	
	SpinnerHeaderListener mHeaderListener = new SpinnerHeaderListener() {
		
		@Override
		public void onTitleTextClick(View v) {
			
		}
		
		@Override
		public void onPreviousButtonClick(View v) {
			finish();
		}
		
		@Override
		public void onFunctionButtonClick(View v) {
			// The request runs only when checkSaveState passes.
			if (checkSaveState()) {
				mEmailInput.hideKeyboard();
				mPasswordInput.hideKeyboard();
				showCameraIconIndicator();
				requestAuthentication();
			}
		}
	};
	
	/**
	 * Returns true only when both fields exist and each has at least one character. Unlike the
	 * watchers, it does not trim, so spaces count.
	 */
	private boolean checkSaveState() {

		if(mEmailInput == null || mEmailInput.getText().length() == 0){
			return false;
		}
		
		if(mPasswordInput == null || mPasswordInput.getText().length() == 0){
			return false;
		}

		return true;
	}
	
}
