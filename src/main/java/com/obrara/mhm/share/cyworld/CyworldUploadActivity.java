/*
 * Uploads one picture to an album on the service. onCreate logs in through OAuthSession, or skips
 * straight to onAuthorized when a token is saved. After that, every step is driven by reqComplete
 * replies in a fixed chain: the folder list fills mFolders, the upload reply carries the photoUrl,
 * and registering that photo in the chosen folder ends the screen. The album button and the upload
 * button both stay inert until the folder list has arrived.
 */
package com.obrara.mhm.share.cyworld;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obrara.mhm.R;
import com.obrara.mhm.http.RequestThread;
import com.obrara.mhm.oauth.OAuthCallback;
import com.obrara.mhm.oauth.OAuthSession;
import com.obrara.mhm.view.ToastManager;

import org.dom4j.Document;
import org.dom4j.Element;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Posts the picture in extra "IMAGE_FILE_PATH" to a Cyworld album: logs in through the OAuth screens when no token
 * is saved, lists the albums (CyworldAlbumListActivity picks one), uploads the photo, then registers it in the album.
 */
public class CyworldUploadActivity extends Activity implements View.OnClickListener, OAuthCallback, CyworldAPI.CyworldAPIListener {
	static final String CONSUMER_KEY = "CYWORLD_CONSUMER_KEY";
	static final String CONSUMER_SECRET = "CYWORLD_CONSUMER_SECRET";
	private static final int REQUEST_ALBUM = 1;

	/**
	 * Serializable because the whole mFolders list is put into the album picker's intent as an
	 * extra.
	 */
	public static class CyworldFolderData implements Serializable {
		private static final long serialVersionUID = 1L;
		String mFolderNo;
		String mFolderName;
		String mFolderOpenType;
	}

	private String mImageFile;
	private EditText mTitle;
	private EditText mContent;
	private Button mAlbumName;
	private OAuthSession mSession;
	private CyworldAPI mApi;
	private final ArrayList<CyworldFolderData> mFolders = new ArrayList<CyworldFolderData>();
	/**
	 * Index into mFolders of the chosen album. It resets to 0 on every folder list and is updated
	 * by the picker's result.
	 */
	private int mCurrentNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cyworld_upload_layout);
		mImageFile = getIntent().getStringExtra("IMAGE_FILE_PATH");
		if (mImageFile == null) {
			ToastManager.show(getApplicationContext(), R.string.popup_share_image_not_find, Toast.LENGTH_SHORT);
			finish();
			return;
		}
		((ImageView) findViewById(R.id.ThumbImg)).setImageBitmap(BitmapFactory.decodeFile(mImageFile));
		mTitle = (EditText) findViewById(R.id.Message);
		mContent = (EditText) findViewById(R.id.Tag);
		mAlbumName = (Button) findViewById(R.id.AlbumName);
		mAlbumName.setOnClickListener(this);
		findViewById(R.id.UploadBtn).setOnClickListener(this);

		mSession = new OAuthSession(this, CONSUMER_KEY, CONSUMER_SECRET, RequestThread.baseUrl + CyworldAPI.CYWORLD_REQUEST_TOKEN_URL,
				RequestThread.baseUrl + CyworldAPI.CYWORLD_ACCESS_TOKEN_URL, RequestThread.baseUrl + CyworldAPI.CYWORLD_AUTHORIZE_URL,
				CyworldAPI.CYWORLD_CALLBACK_URL);
		mSession.setCallback(this);
		// With a saved token the folder list is requested at once; otherwise the login flow calls
		// onAuthorized or onAuthFailed later.
		if (mSession.isAuthorized()) {
			onAuthorized(mSession, CONSUMER_KEY);
		} else {
			mSession.authorize("Cyworld");
		}
	}

	@Override
	protected void onDestroy() {
		if (mApi != null) {
			mApi.cancelRequest();
		}
		super.onDestroy();
	}

	/**
	 * Each authorization replaces mApi; fetching the folder list is always the first request.
	 */
	public void onAuthorized(OAuthSession session, String consumerKeyPref) {
		mApi = new CyworldAPI(session.getConsumer(), this);
		mApi.getRetrieveFolderList();
	}

	public void onAuthFailed(OAuthSession session, String consumerKeyPref) {
		ToastManager.show(getApplicationContext(), R.string.popup_share_upload_fail, Toast.LENGTH_LONG);
		finish();
	}

	@Override
	public void onClick(View v) {
		// The picker gets the folder list and the current index, and returns the new index under
		// "ALBUM_NO".
		if (v == mAlbumName) {
			if (!mFolders.isEmpty()) {
				Intent intent = new Intent(this, CyworldAlbumListActivity.class);
				intent.putExtra("ALBUM_NAME", mFolders);
				intent.putExtra("ALBUM_NO", mCurrentNo);
				startActivityForResult(intent, REQUEST_ALBUM);
			}
		} else if (mTitle.getText().toString().trim().length() == 0) {
			ToastManager.show(getApplicationContext(), R.string.facebook_message_hint, Toast.LENGTH_SHORT);
		} else if (mApi != null && !mFolders.isEmpty()) {
			v.setEnabled(false);
			mApi.uploadImage(mImageFile);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK && data != null) {
			// Falls back to the current index when no "ALBUM_NO" is returned.
			mCurrentNo = data.getIntExtra("ALBUM_NO", mCurrentNo);
			mAlbumName.setText(mFolders.get(mCurrentNo).mFolderName);
		}
	}

	@Override
	public void reqComplete(int result, Document doc) {
		switch (result) {
		case CyworldAPI.CYWORLD_FOLDER_LIST_DOWNLOAD_SUCCESS:
			mFolders.clear();
			// Each "folder" element under the root supplies folderNo, folderName and openType; if
			// the reply has none, mFolders stays empty and uploading stays blocked.
			for (Object o : doc.getRootElement().elements("folder")) {
				Element folder = (Element) o;
				CyworldFolderData data = new CyworldFolderData();
				data.mFolderNo = folder.elementText("folderNo");
				data.mFolderName = folder.elementText("folderName");
				data.mFolderOpenType = folder.elementText("openType");
				mFolders.add(data);
			}
			if (!mFolders.isEmpty()) {
				mCurrentNo = 0;
				mAlbumName.setText(mFolders.get(0).mFolderName);
			}
			break;
		case CyworldAPI.CYWORLD_PHOTO_UPLOAD_SUCCESS:
			// Registers the uploaded photo in the chosen folder with that folder's open type,
			// using the photoUrl from the upload reply.
			mApi.registPhotoItem(mFolders.get(mCurrentNo).mFolderNo, mTitle.getText().toString(), mContent.getText().toString(),
					mFolders.get(mCurrentNo).mFolderOpenType, doc.getRootElement().elementText("photoUrl"), true, true);
			break;
		case CyworldAPI.CYWORLD_REGISTER_PHOTO_ITEM_SUCCESS:
			ToastManager.show(getApplicationContext(), R.string.popup_share_upload_success, Toast.LENGTH_LONG);
			finish();
			break;
		// The tokens are cleared so the next launch logs in again, and the screen closes with a
		// failure message.
		case CyworldAPI.CYWORLD_BAD_OAUTH_KEY:
			mSession.clearTokens();
			onAuthFailed(mSession, CONSUMER_KEY);
			break;
		// Any other result counts as a failure and lets the user try the upload again.
		default:
			findViewById(R.id.UploadBtn).setEnabled(true);
			ToastManager.show(getApplicationContext(), R.string.popup_share_upload_fail, Toast.LENGTH_LONG);
			break;
		}
	}
}
