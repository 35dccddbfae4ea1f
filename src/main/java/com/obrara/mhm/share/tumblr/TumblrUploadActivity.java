/*
 * Screen that shows the picture and uploads it with a caption and tags. onCreate stops at once
 * when no path was passed; otherwise it wires the upload button and a TumblrApi whose listener
 * finishes the screen on success or re-enables the button on failure. onClick reads the saved
 * credentials and starts the upload.
 */
package com.obrara.mhm.share.tumblr;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obrara.mhm.R;
import com.obrara.mhm.view.ToastManager;

import org.dom4j.Document;

/**
 * Posts the picture in extra "IMAGE_FILE_PATH" with a caption and tags, using the e-mail and password
 * TumblrUploader saved.
 */
public class TumblrUploadActivity extends Activity implements View.OnClickListener {
	private String mImageFile;
	private EditText mMessage;
	private EditText mTag;
	private TumblrApi mApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tumblr_upload_layout);
		mImageFile = getIntent().getStringExtra("IMAGE_FILE_PATH");
		// Without a path the screen closes before any view is looked up, so the other fields stay
		// null.
		if (mImageFile == null) {
			ToastManager.show(getApplicationContext(), R.string.popup_share_image_not_find, Toast.LENGTH_SHORT);
			finish();
			return;
		}
		((ImageView) findViewById(R.id.ThumbImg)).setImageBitmap(BitmapFactory.decodeFile(mImageFile));
		mMessage = (EditText) findViewById(R.id.Message);
		mTag = (EditText) findViewById(R.id.Tag);
		findViewById(R.id.UploadBtn).setOnClickListener(this);
		mApi = new TumblrApi(new TumblrApi.TumblrAPIListener() {
			@Override
			public void reqComplete(String code, Document doc) {
				if (code.equalsIgnoreCase(TumblrApi.TUMBLR_UPLOAD_SUCCESS)) {
					ToastManager.show(getApplicationContext(), R.string.popup_share_upload_success, Toast.LENGTH_LONG);
					finish();
				} else if (code.equalsIgnoreCase(TumblrApi.TUMBLR_UPLOAD_FAIL)) {
					// The button was disabled in onClick; enabling it again lets the user retry.
					// Codes other than these two leave it disabled.
					findViewById(R.id.UploadBtn).setEnabled(true);
					ToastManager.show(getApplicationContext(), R.string.popup_share_upload_fail, Toast.LENGTH_LONG);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		String caption = mMessage.getText().toString().trim();
		// The caption is trimmed first, so text of only spaces counts as empty and no request is
		// sent.
		if (caption.length() == 0) {
			ToastManager.show(getApplicationContext(), R.string.facebook_message_hint, Toast.LENGTH_SHORT);
			return;
		}
		SharedPreferences pref = getSharedPreferences("MHM", Context.MODE_PRIVATE);
		// Disabled before the request so a second tap cannot start a second upload while one runs.
		v.setEnabled(false);
		// Missing saved credentials are sent as empty strings; the tag text is passed untrimmed.
		mApi.uploadImage(pref.getString(TumblrUploader.TUMBLR_EMAIL_KEY, ""), pref.getString(TumblrUploader.TUMBLR_PASS_KEY, ""),
				caption, 0, mTag.getText().toString(), mImageFile);
	}
}
