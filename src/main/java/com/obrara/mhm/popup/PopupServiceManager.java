/*
 * Fetches a popup description as JSON by POSTing to the app server path, parses it into a
 * PopupObject, and keeps it both in memory and as a per-uid JSON file, while the uid of the latest
 * popup is stored in default shared preferences. checkJsonFromServer runs the request, parsing,
 * validation, image download and file save on a background thread, holding the instance lock while
 * it updates this state, then tells the listener whether a valid popup exists and whether its uid
 * had no saved file yet. getPopupObject and getCachedPopup read the in-memory popup first and
 * otherwise rebuild it from the file named by the stored uid. The singleton, the image manager and
 * a weak context reference are static and are set up by getInstance.
 */
package com.obrara.mhm.popup;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.obrara.mhm.http.HttpRequester;
import com.obrara.mhm.http.RequestThread;
import com.obrara.mhm.network.util.IoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PopupServiceManager {
	private static final String TAG = PopupServiceManager.class.getSimpleName();
	// 앱 서버 주소(RequestThread.baseUrl) 아래의 공지 경로
	private static final String POPUP_SERVER_URI = "/popup";
	private static final String POPUP_DEV_SERVER_URI = "https://staging.service.example/popup";
	/**
	 * Key for the uid of the latest saved popup; -1 is used throughout to mean no uid is stored.
	 */
	private static final String SHARED_PREFERENCE_POPUP_UID = "popup_uid";
	
	private static PopupServiceManager sPopupServiceManager;
	/**
	 * Replaced on every getInstance call, so the preference helpers use the most recently passed
	 * context; weak so that context is not kept alive.
	 */
	private static WeakReference<Context> mContext;
	private static PopupImageDownloadManager mPopupImageDownloadManager;
	/**
	 * Path prefix rather than a directory: uid and ".json" are appended, so uid 7 gives a file
	 * named popup_json_7.json in the directory from getDir(POPUP_IMAGE_PATH).
	 */
	private String mJsonDir;
	/**
	 * Last valid popup from the server, guarded by the instance lock; set to null when a reply
	 * parses but fails checkValidPopup.
	 */
	private PopupObject mPopupObject = null;
	/**
	 * True from checkJsonFromServer until its thread has called the listener; volatile because
	 * release reads it from other threads.
	 */
	private volatile boolean isRunning = false;
	
	private PopupServiceManager(Context context) {
		// The context is used only to build the path and is not kept by this constructor.
		mJsonDir = context.getDir(PopupUtils.POPUP_IMAGE_PATH, Context.MODE_PRIVATE).getAbsolutePath() + "/" + "popup_json_";
	}
	
	/**
	 * The image manager and the singleton are created only once, so the JSON path stays the one
	 * built from the first context; later calls only replace the context reference.
	 */
	public static PopupServiceManager getInstance(Context context) {
		if (mPopupImageDownloadManager == null) {
			mPopupImageDownloadManager = PopupImageDownloadManager.getInstance(context);
		}
		if (sPopupServiceManager == null) {
			sPopupServiceManager = new PopupServiceManager(context);
		}
		mContext = new WeakReference<Context>(context);
		return sPopupServiceManager;
	}
	
	public void release() {
		// A running download still uses the image manager and the context, so they are released
		// only when no check is in progress.
		if (!isRunning && mPopupImageDownloadManager != null) {
			mPopupImageDownloadManager.release();
			mPopupImageDownloadManager = null;
		}
		// The singleton is dropped even while a check runs, and the next getInstance builds a new
		// instance.
		sPopupServiceManager = null;
		if (!isRunning && mContext != null) {
			mContext.clear();
			mContext = null;
		}
	}
	
	/**
	 * Returns the response body only for HTTP 200 with a non-null stream; any other status or any
	 * exception gives null, which the caller treats as no data.
	 */
	private String requestPopupData() {
		String result = null;
		HttpRequester requester = null;
		InputStream in = null;
		try {
			requester = HttpRequester.create("POST", RequestThread.baseUrl + POPUP_SERVER_URI);
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			// The only form field sent is os=android, URL-encoded as UTF-8.
			postParameters.add(new BasicNameValuePair("os", "android"));
			requester.setEntity(new UrlEncodedFormEntity(postParameters, "UTF-8"));
			
			if (requester.executeRequest() == 200) {
				in = requester.getResponseStream();
				if (in != null) {
					result = IoUtils.readStreamToString(in);
				}
			}
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "URL error", e);
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "Encoding error", e);
		} catch (IOException e) {
			Log.e(TAG, "Stream error", e);
		} catch (Exception e) {
			Log.e(TAG, "Could not download json", e);
		} finally {
			PopupUtils.closeStream(in);
			try { 
				// Throws if create failed and requester is still null; that case is caught
				// and logged here.
				requester.shutdown();
			} catch(Exception ex) {
				Log.e(TAG, "Http disconnect errror", ex);
			}
		}
		return result;
	}
	
	/**
	 * Overwrites the file (append false) with the string's bytes in the platform default charset;
	 * failures are only logged, so the caller cannot tell that a save failed.
	 */
	private void saveJson(String path, String str) {
		FileOutputStream fos = null;
		try {
			File file = new File(path);
			fos = new FileOutputStream(file, false);
			fos.write(str.getBytes());
			fos.flush();
		} catch (FileNotFoundException e) {
			Log.e(TAG, "Could not save json", e);
		} catch (IOException e) {
			Log.e(TAG, "Could not save json", e);
		} finally {
			PopupUtils.closeStream(fos);
		}
	}
	
	/**
	 * Returns at once. The listener is called exactly once on the new thread, not the caller's,
	 * even when the request or the parsing fails.
	 */
	public synchronized void checkJsonFromServer(final PopupJsonDownloadListener listener) {
		isRunning = true;
		new Thread() {
			@Override
			public void run() {
				boolean existPopup = false;
				boolean isNew = false;
				try {
					String jsonString = requestPopupData();
					// Holding the lock keeps getPopupObject from seeing mPopupObject, the
					// preference and the JSON file partly updated.
					synchronized (PopupServiceManager.this) {
						if (!TextUtils.isEmpty(jsonString)) {
							JSONObject jObj = new JSONObject(jsonString);
							PopupObject popupObject = PopupJsonParser.parseJsonObject(jObj);
							if (checkValidPopup(popupObject)) {
								mPopupObject = popupObject;
								existPopup = true;
								mPopupImageDownloadManager.getImageFromURL(mPopupObject);
								String jsonPath = mJsonDir + mPopupObject.uid + ".json";
								// A missing or empty file marks the popup as new. Example: stored
								// uid 3, server uid 4, no file for 4: the images and JSON of 3 are
								// removed, 4 is stored, and isNew is true. A stored -1 removes
								// nothing.
								if (!PopupUtils.checkExistFile(jsonPath)) {
									isNew = true;
									int uid = getSharedPreferenceUid();
									if (uid != -1 && uid != mPopupObject.uid) {
										mPopupImageDownloadManager.removeImage(uid);
										removeJson(uid);
									}
									setSharedPreference(mPopupObject.uid);
								}
								// Written on every valid reply, new or not, so the file holds the
								// latest server text.
								saveJson(jsonPath, jsonString);
							} else {
								mPopupObject = null;
								Log.e(TAG, "Invalid json");
							}
						}
					}
				} catch (JSONException e) {
					Log.e(TAG, "Json error", e);
				} 
				// Also applies isValid of PopupObject; when it fails, or no popup is held, both
				// flags are reported false even though the file and preference may already have
				// been written.
				if (mPopupObject == null || !mPopupObject.isValid()) {
					existPopup = false;
					isNew = false;
				} 
				listener.onDownloadComplete(existPopup, isNew);
				// Cleared only after the listener returns, so a release made during the callback
				// keeps the image manager and the context.
				isRunning = false;
			}
		}.start();
	}
	
	/**
	 * Checks only that uid is not -1 and that both dates are present; the dates themselves are not
	 * compared.
	 */
	private boolean checkValidPopup(PopupObject obj) {
		boolean isValid = false;
		if (obj.uid != -1 && obj.beginDate != null && obj.endDate != null) {
			isValid = true;
		}
		return isValid;
	}
	
	/**
	 * Falls back to the file of the stored uid when nothing is held in memory. The rebuilt object
	 * is not kept, so each such call reads the file again. Returns null when no uid is stored, the
	 * file cannot be read, or the content fails checkValidPopup.
	 */
	public PopupObject getPopupObject() {
		synchronized (PopupServiceManager.this) {
			if (mPopupObject != null) {
				return mPopupObject;
			}
			int uid = getSharedPreferenceUid();
			if (uid == -1) {
				return null;
			}
			String jsonPath = mJsonDir + uid + ".json";
			try {
				FileInputStream fis = new FileInputStream(jsonPath);
				Writer writer = new StringWriter();
				char[] buffer = new char[1024];
				// Decodes with the default charset, matching the getBytes call in saveJson.
				Reader reader = new BufferedReader(new InputStreamReader(fis));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
				String json = writer.toString();
				fis.close();
				writer.close();
				reader.close();
				if (!TextUtils.isEmpty(json)) {
					JSONObject jObj = new JSONObject(json);
					PopupObject obj = PopupJsonParser.parseJsonObject(jObj);
					if (checkValidPopup(obj)) {
						return obj;
					}
				}
			} catch (FileNotFoundException e) {
				Log.e(TAG, "Could not get popup obj", e);
			} catch (IOException e) {
				Log.e(TAG, "Could not get popup obj", e);
			} catch (JSONException e) {
				Log.e(TAG, "Could not get popup obj", e);
			}
			return null;
		}
	}
	
	/**
	 * The popup of getPopupObject in the form PopupActivity shows: the image of the current
	 * language and the four links; null when there is none.
	 */
	public PopupInfo getCachedPopup() {
		PopupObject obj = getPopupObject();
		if (obj == null) {
			return null;
		}
		PopupInfo info = new PopupInfo();
		info.uid = obj.uid;
		info.beginDate = obj.beginDate;
		info.endDate = obj.endDate;
		// The language index, 0 to 2, selects which image set of the popup is used.
		info.imageUrls = obj.images[PopupUtils.getCurrentLanguageIndex()];
		// Copies exactly info.urls.length links, so obj.links must hold at least that many.
		System.arraycopy(obj.links, 0, info.urls, 0, info.urls.length);
		return info;
	}

	private void setSharedPreference(int uid) {
		Context context = mContext.get();
		if (context != null) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt(SHARED_PREFERENCE_POPUP_UID, uid);
			// commit writes synchronously; this runs on the check thread.
			editor.commit();
		}
	}
	
	private int getSharedPreferenceUid() {
		Context context = mContext.get();
		// Stays -1 when the context has been collected as well as when nothing is stored.
		int uid = -1;
		if (context != null) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			uid = pref.getInt(SHARED_PREFERENCE_POPUP_UID, -1);
		}
		return uid;
	}
	
	/**
	 * Deletes only the JSON file; images are removed separately through the image manager.
	 */
	public void removeJson(int uid) {
		String path = mJsonDir + uid + ".json";
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}
	
	public interface PopupJsonDownloadListener {
		public void onDownloadComplete(boolean existPopup, boolean isNew);
	}
}
