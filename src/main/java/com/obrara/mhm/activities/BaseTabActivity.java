/*
 * Base tab screen that sets up shared services and filter data when it is created. onCreate
 * registers a receiver for the package's finish broadcast, builds two loading dialogs, creates the
 * manager singletons, and loads or rebuilds the filters only when none are loaded yet. Filters are
 * rebuilt when the version code stored under START_CASE differs from the installed one; otherwise
 * they are loaded from storage. Filter and storage failures set errorMessage and show dialog 6,
 * whose OK button finishes the activity. Starting other screens and finishing this one use fade
 * animations.
 */
package com.obrara.mhm.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obrara.mhm.LocationTracker;
import com.obrara.mhm.MainEntryActivity;
import com.obrara.mhm.R;
import com.obrara.mhm.log.Logger;
import com.obrara.mhm.filter.FilterManager;
import com.obrara.mhm.settings.AppSettings;
import com.obrara.mhm.share.ShareManager;
import com.obrara.mhm.storage.ImageFileManager;
import com.obrara.mhm.view.LoadingDialog;

import java.io.IOException;

public class BaseTabActivity extends android.app.TabActivity {

	private final String tag = BaseActivity.class.getSimpleName();

	protected LoadingDialog progressDialog;
	protected LoadingDialog blockingDialog;
	
	/**
	 * Message shown by dialog 6; it must be set before showDialog(6) is called.
	 */
	private String errorMessage;
	
	/**
	 * Set by initSdk when the image file manager reports an error; while it is true, onStart shows
	 * dialog 6 on every start.
	 */
	private boolean showErrorOnStart = false;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only receives the finish
	 * broadcast while the activity exists.
	 */
	private BroadcastReceiver finishReceiver = new FinishReceiver(this);
	
	/**
	 * Creates each manager singleton with this context before anything queries them; only the
	 * image file manager's error message decides whether an error is shown at start.
	 */
	private void initSdk() {
		AppSettings.getInstance(this);
		ImageFileManager.getInstance(this);
		if(ImageFileManager.getInstance(this).getErrorMessage() != null) {
			errorMessage = ImageFileManager.getInstance(this).getErrorMessage();
			showErrorOnStart = true;
		} else {
			showErrorOnStart = false;
		}
		LocationTracker.getInstance(this);
		FilterManager.getInstance(this);
		ShareManager.getInstance(this);
	}
	
	/**
	 * Stored 0 on a first run against an installed 12 triggers a rebuild and stores 12; stored 12
	 * against installed 12 loads the saved list. If the package lookup fails, versionNum stays 0.
	 */
	private void checkVersionUpgrade()
    {
		SharedPreferences prefs = getSharedPreferences("MHM", MODE_PRIVATE);
    	int prevVersion = prefs.getInt("START_CASE", 0);
    	
    	int versionNum = 0;
    	try{
    		PackageManager manager = this.getPackageManager();
    		PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
    		versionNum = info.versionCode;
    	}
    	catch(PackageManager.NameNotFoundException e){
    		Logger.warn(this.tag, "Package name not found");
    	}
    	
    	// 버전이 바뀌었으면 필터 데이터를 다시 생성
    	if(prevVersion != versionNum){
    		
    		// A rebuild clears temporary images, loads the default filters and saves them, so
    		// storage matches the installed version.
    		rebuildFilterData();
    		
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putInt("START_CASE", versionNum);
    		editor.commit();
    	}else{
    		try {
				// Any exception while loading the saved list, including an unreadable one, falls
				// back to a full rebuild.
				FilterManager.getInstance(BaseTabActivity.this).setFilters(ImageFileManager.getInstance(this).loadFilterList());
			} catch (Exception e) {
				rebuildFilterData();
				Logger.error(this.tag, "setFilterData failed", e);
			} finally {
				// The version code is stored whether loading succeeded or a rebuild was needed.
				SharedPreferences.Editor editor = prefs.edit();
	    		editor.putInt("START_CASE", versionNum);
	    		editor.commit();
			}
    		
    		// Only the equal-version path sets iab_service_useable to true; the rebuild path
    		// leaves it unchanged.
    		setIabServiceUsable(true);
    	}
    } 
	
	/**
	 * Any failure while clearing, loading defaults or saving sets the filter error text and shows
	 * dialog 6.
	 */
	private void rebuildFilterData() {
		try
		{
			ImageFileManager.getInstance(this).clearTempImages();
		
			FilterManager.getInstance(BaseTabActivity.this).loadDefaultFilters();
			ImageFileManager.getInstance(this).saveFilterList(FilterManager.getInstance(BaseTabActivity.this).getFilters());
		}
		catch(NullPointerException e) {
			errorMessage = getString(R.string.failure_to_create_filter_info);
			showDialog(6);
		} catch (IOException e) {
			errorMessage = getString(R.string.failure_to_create_filter_info);
			showDialog(6);
		}
		catch(Exception e){
			errorMessage = getString(R.string.failure_to_create_filter_info);
			showDialog(6);
		}
		
	}
	
	protected void goToMainEntry(){
		Intent intent = new Intent(getApplicationContext(), MainEntryActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing main entry instance and removes the
		// activities above it, instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	
	protected void setIabServiceUsable(boolean isUsable) {
		SharedPreferences prefs = getSharedPreferences("MHM", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("iab_service_useable", isUsable);
        edit.commit();
	}

	@Override
	public void finish() {
		super.finish();
		// The fade-out replaces the default exit transition, and it must follow super.finish() to
		// take effect.
		overridePendingTransition(0, R.anim.fade_out_ani);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 화면에 윈도우 백그라운드 사용 안하도록
		getWindow().setBackgroundDrawable(null);
		
		// A non-null bundle means the system recreated this activity; the case is only logged.
		if (savedInstanceState != null) {
			Logger.info("Ovjet", "Kill Ovjet because restarted by system");
		}
		
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		//Register receiver
		IntentFilter filter = new IntentFilter(getPackageName() + ".finish");
		// The action is the package name plus ".finish", the same string FinishReceiver checks
		// for.
		registerReceiver(this.finishReceiver, filter);
		
		// dialog for progress
		progressDialog = new LoadingDialog(this, null);		
		progressDialog.setCancelable(false);
		
		blockingDialog = new LoadingDialog(this, null, true);
		
		// The singletons must exist before hasFilters is asked. The version check runs only when
		// no filters are loaded, so filters already in memory are kept.
		this.initSdk();
		if(!FilterManager.getInstance(this).hasFilters()){
			this.checkVersionUpgrade();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id){
		Dialog dialog = null;
		
		switch(id){
		case 6:
			dialog = new AlertDialog.Builder(this)
			.setTitle("Error")
			.setMessage(errorMessage)
			.setPositiveButton(android.R.string.ok, new BaseExitDialogListener(this))
			.setCancelable(false)
			.create();
			break;
		}
		return dialog;
	}
		
	@Override
	protected void onDestroy() {
		if (progressDialog != null) {
			progressDialog.hide();
		}
		
		if (blockingDialog != null) {
			blockingDialog.hide();
		}
		// Unregistering here pairs with the registration in onCreate.
		unregisterReceiver(this.finishReceiver);
		
		super.onDestroy();
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false ignores the search request, so no search interface opens.
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		Log.d("analytics2",  this.getClass().getName());
		// Sends a screen view hit named after the concrete subclass on every start.
		Tracker tracker = LocationTracker.getInstance(this).getTracker();
		tracker.setScreenName(this.getClass().getName());
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		if(showErrorOnStart) {
			showDialog(6);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Each launch through these overrides shows the fade-in animation for the new screen.
		overridePendingTransition(R.anim.fade_in_ani, R.anim.fade_fake_ani);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.fade_in_ani, R.anim.fade_fake_ani);
	}
}
