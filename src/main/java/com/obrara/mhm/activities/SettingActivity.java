/*
 * Builds the settings screen. Toggles and the image-size segment read their state from the "MHM"
 * preferences and write changes back through one shared editor. The share list shows and changes
 * the login state of four services, and the save folder is picked in a file explorer started for a
 * result. Choosing 800 or 1024 px may first load an interstitial ad, depending on per-size flags
 * and the two billing checks. A share item that is already connected asks for confirmation through
 * managed dialog 1 before disconnecting.
 */
package com.obrara.mhm.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.obrara.mhm.Global;
import com.obrara.mhm.R;
import com.obrara.mhm.oauth.OAuthCallback;
import com.obrara.mhm.settings.AppSettings;
import com.obrara.mhm.share.ShareManager;
import com.obrara.mhm.share.facebook.FacebookSession2;
import com.obrara.mhm.share.flickr.AuthCallback;
import com.obrara.mhm.storage.ImageFileManager;
import com.obrara.mhm.utilities.BillingUtil;
import com.obrara.mhm.view.LoadingDialog;
import com.obrara.mhm.view.OnOffToggleButton;
import com.obrara.mhm.view.OnSegmentSelectedListener;
import com.obrara.mhm.view.OvjetSegmentedButtonView;
import com.obrara.mhm.view.SpinnerHeaderListener;
import com.obrara.mhm.view.SpinnerHeaderView;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity implements View.OnClickListener, ShareItemListener, OnSegmentSelectedListener {
	private SpinnerHeaderListener headerClickListener = new SettingTitleBarListener(this);
	private SpinnerHeaderView titleHeader;
	private OnOffToggleButton startToggle;
	private OnOffToggleButton saveOriginalToggle;
	private OnOffToggleButton locationToggle;
	private OnOffToggleButton showGuidesToggle;
	private OnOffToggleButton imagePickerToggle;
	private Button removeAdsButton;
	private Button buyFullButton;
	private ListView shareListView;
	private List<ShareItem> shareItems;
	private ShareListAdapter shareAdapter;
	private ScrollView settingsScroll;
	private OvjetSegmentedButtonView imageSizeView;
	private SharedPreferences defaultPrefs;
	private SharedPreferences appPrefs;
	/**
	 * Created once in initViews and reused by the handlers; each write through it is followed by
	 * commit, so the change is stored at once.
	 */
	SharedPreferences.Editor prefsEditor;
	protected LoadingDialog loadingDialog;
	
	InterstitialAd interstitial800;
	InterstitialAd interstitial1024;
	
	/**
	 * String resource id of the share service the user last tapped; 0 means none yet, and
	 * onCreateDialog then falls back to the base dialog.
	 */
	int pendingShareId = 0;

	@Override
	public void onItemClick(int shareId, boolean connected) {
		FacebookSession2.init(this);
		
		// Recorded before any dialog is shown, because onCreateDialog reads it for the title.
		pendingShareId = shareId;
		
		if (shareId == R.string.share_facebook) {
			if (connected) {
				showDialog(1);
			} else {
				ShareManager.getInstance(this).loginFacebook();
			}
		} else if (shareId == R.string.share_flickr) {
			if (connected) {
				showDialog(1);
			} else {
				// No callback is passed to the Flickr, Tumblr and Twitter logins; the list's
				// connected flags are refreshed by onResume instead.
				ShareManager.getInstance(this).loginFlickr((AuthCallback) null);
			}
		} else if (shareId == R.string.share_tumblr) {
			if (connected) {
				showDialog(1);
			} else {
				ShareManager.getInstance(this).loginTumblr((OAuthCallback) null);
			}
		} else if (shareId == R.string.share_twitter) {
			if (connected) {
				showDialog(1);
			} else {
				ShareManager.getInstance(this).loginTwitter((OAuthCallback) null);
			}
		}
	}
	
	@Override
	public void onSegmentSelected(View v, int nSegmentId) {
		switch (nSegmentId) {
			case 1: // 640 pixel
				prefsEditor.putInt("IMAGE_SIZE", 640);
				break;
			case 2: // 800 pixel
				// The ad is requested only while the AD_800 flag holds (true when unset) and both
				// billing checks return false. The loading dialog is shown before the request.
				if (appPrefs.getBoolean("AD_800", true)) {
					if (!BillingUtil.isPurchaseAllowed(this, false) && !BillingUtil.isBillingAvailable(this, false)) {
						loadingDialog.show();
						
						interstitial800 = new InterstitialAd(this);
						interstitial800.setAdUnitId("YOUR_AD_UNIT_ID_800");
						interstitial800.setAdListener(new SettingAd800Listener(this));
						
						AdRequest adRequest = new AdRequest.Builder().build();
						interstitial800.loadAd(adRequest);
					}
				}
				prefsEditor.putInt("IMAGE_SIZE", 800);
				break;
			case 3: // 1024 pixel
				if (appPrefs.getBoolean("AD_1024", true)) {
					if (!BillingUtil.isPurchaseAllowed(this, false) && !BillingUtil.isBillingAvailable(this, false)) {
						loadingDialog.show();
						
						interstitial1024 = new InterstitialAd(this);
						interstitial1024.setAdUnitId("YOUR_AD_UNIT_ID_1024");
						interstitial1024.setAdListener(new SettingAd1024Listener(this));
						
						AdRequest adRequest = new AdRequest.Builder().build();
						interstitial1024.loadAd(adRequest);
					}
				}
				prefsEditor.putInt("IMAGE_SIZE", 1024);
				break;
			default:
				prefsEditor.putInt("IMAGE_SIZE", 800);
				break;
		}
		// One commit covers every branch, so the new size is saved before any ad request
		// completes.
		prefsEditor.commit();
	}
	
	/**
	 * Facebook counts as connected when a non-empty string is stored under its key in the default
	 * preferences. The other three services ask ShareManager, and an unknown id gives false.
	 */
	public boolean isShareConnected(int shareId) {
		boolean bRet = false;
		
		if (shareId == R.string.share_facebook) {
			if (!TextUtils.isEmpty(defaultPrefs.getString("YOUR_FACEBOOK_APP_ID", ""))) {
				bRet = true;
			}
		} else if (shareId == R.string.share_flickr) {
			bRet = ShareManager.getInstance(this).isFlickrAuthorized();
		} else if (shareId == R.string.share_tumblr) {
			bRet = ShareManager.getInstance(this).isTumblrAuthorized();
		} else if (shareId == R.string.share_twitter) {
			bRet = ShareManager.getInstance(this).isTwitterAuthorized();
		}
		
		return bRet;
	}

	public void initViews() {
		// Two stores are used: the default preferences hold the Facebook state, and the "MHM" file
		// holds the settings this screen writes.
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		appPrefs = getSharedPreferences("MHM", MODE_PRIVATE);
		prefsEditor = appPrefs.edit();
		
		titleHeader = (SpinnerHeaderView)findViewById(R.id.TitleLayout);
		titleHeader.setClickListeners(false, true, true);
		titleHeader.setOnClickHeaderListener(headerClickListener);
		
		startToggle = (OnOffToggleButton)findViewById(R.id.StartToggleBtn);
		saveOriginalToggle = (OnOffToggleButton)findViewById(R.id.SaveOriginalToggleBtn);
		locationToggle = (OnOffToggleButton)findViewById(R.id.LocationToggleBtn);
		showGuidesToggle = (OnOffToggleButton)findViewById(R.id.ShowGuidesToggleBtn);
		imagePickerToggle = (OnOffToggleButton)findViewById(R.id.ImagePickerBtn);
		removeAdsButton = (Button)findViewById(R.id.RemoveAdsBtn);
		buyFullButton = (Button)findViewById(R.id.BuyFullBtn);
		
		startToggle.setOnClickListener(this);
		saveOriginalToggle.setOnClickListener(this);
		locationToggle.setOnClickListener(this);
		showGuidesToggle.setOnClickListener(this);
		imagePickerToggle.setOnClickListener(this);
		removeAdsButton.setOnClickListener(this);
		buyFullButton.setOnClickListener(this);
		
		// START_ACTIVITY stores MAIN_ACTIVITY or CAMERA_ACTIVITY; the toggle shows on for any
		// value other than MAIN_ACTIVITY.
		int nStart = appPrefs.getInt("START_ACTIVITY", Global.MAIN_ACTIVITY);
		if (nStart == Global.MAIN_ACTIVITY) {
			startToggle.setSelected(false);
		} else {
			startToggle.setSelected(true);
		}
		
		saveOriginalToggle.setSelected(appPrefs.getBoolean("SAVE_ORIGINAL_IMAGE", false));
		locationToggle.setSelected(appPrefs.getBoolean("SAVE_LOCATION_INFO", true));
		showGuidesToggle.setSelected(appPrefs.getBoolean("SHOW_GUIDES", false));
		// The image-picker state lives in AppSettings, not in the MHM preferences read above.
		imagePickerToggle.setSelected(AppSettings.getInstance(this).isImagePicker());
		
		settingsScroll = (ScrollView)findViewById(R.id.ScrollView);
		
		initShareList();
		
		settingsScroll.smoothScrollTo(0, 0);
		
		imageSizeView = (OvjetSegmentedButtonView)findViewById(R.id.ImageSize);
		imageSizeView.setBackgrounds(R.drawable.segmented_button_left, R.drawable.segmented_button_center, R.drawable.segmented_button_right);
		imageSizeView.setFontSize(10);
		imageSizeView.setFontColorId(R.color.segmented_btn_text_color);
		imageSizeView.addSegment("640 px", 1);
		imageSizeView.addSegment("800 px", 2);
		imageSizeView.addSegment("1024 px", 3);
		
		// A stored 640, which is also the value used when nothing is stored, selects segment 1,
		// and 800 and 1024 select 2 and 3. Any other stored value shows segment 2, matching the
		// 800 that onSegmentSelected writes for an unknown segment.
		switch (appPrefs.getInt("IMAGE_SIZE", 640)) {
			case 640: // 640 pixel
				imageSizeView.setSelectedId(1);
				break;
			case 800: // 800 pixel
				imageSizeView.setSelectedId(2);
				break;
			case 1024: // 1024 pixel
				imageSizeView.setSelectedId(3);
				break;
			default:
				imageSizeView.setSelectedId(2);
				break;
		}
		imageSizeView.setOnSegmentedClickListener(this);
		
		TextView folderName = (TextView)findViewById(R.id.FolderName);
		folderName.setText(AppSettings.getInstance(this).getImagePath());
		
		folderName.setOnClickListener(this);
		
		LinearLayout onlyFreeLayout = (LinearLayout)findViewById(R.id.only_free_layout);
		// The free-version section is always hidden on this screen.
		onlyFreeLayout.setVisibility(View.GONE);
		
		// onSegmentSelected shows this dialog while an ad request is made, so it must exist before
		// any segment click.
		loadingDialog = new LoadingDialog(this, null, true);
	}
	
	/**
	 * Logs out of the service, then clears the connected flag of the first list item with the same
	 * name resource. An id that matches no item leaves the list unchanged and only refreshes the
	 * adapter.
	 */
	public void disconnectShare(int nShareId) {
		if (nShareId == R.string.share_facebook) {
			ShareManager.getInstance(this).logoutFacebook();
		} else if (nShareId == R.string.share_flickr) {
			ShareManager.getInstance(this).logoutFlickr();
		} else if (nShareId == R.string.share_tumblr) {
			ShareManager.getInstance(this).logoutTumblr();
		} else if (nShareId == R.string.share_twitter) {
			ShareManager.getInstance(this).logoutTwitter();
		}
		
		int nSize = shareItems.size();
		
		for (int i = 0; i < nSize; i++) {
			if (shareItems.get(i).nameRes == nShareId) {
				shareItems.get(i).connected = false;
				break;
			}
		}
		
		shareAdapter.notifyDataSetChanged();
	}
	
	public void initShareList() {
		// Builds four rows in the order Twitter, Facebook, Flickr, Tumblr. Only Facebook's state
		// is checked here; the other three start as not connected until onResume recomputes all
		// four.
		shareListView = (ListView)findViewById(R.id.ShareListView);

		shareItems = new ArrayList<ShareItem>();
		
		ShareItem twitterItem = new ShareItem(this, R.string.share_twitter, R.drawable.icon_twitter, false);
		shareItems.add(twitterItem);
		
		ShareItem facebookItem = new ShareItem(this, R.string.share_facebook, R.drawable.icon_facebook, isShareConnected(R.string.share_facebook));
		shareItems.add(facebookItem);
		
		ShareItem flickrItem = new ShareItem(this, R.string.share_flickr, R.drawable.icon_flickr, false);
		shareItems.add(flickrItem);
		
		ShareItem tumblrItem = new ShareItem(this, R.string.share_tumblr, R.drawable.icon_tumblr, false);
		shareItems.add(tumblrItem);
		
		shareAdapter = new ShareListAdapter(shareItems, this);
		// The activity is registered as the item listener, so row taps come back to onItemClick.
		shareAdapter.setListener(this);
		
		shareListView.setAdapter(shareAdapter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 1 is the folder chooser started from the folder label in onClick. The
		// chosen path goes to AppSettings, to ImageFileManager as the save folder, and to the
		// label. A cancelled chooser changes nothing.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				String strFolderName = intent.getStringExtra("DirPath");
				AppSettings.getInstance(this).setImagePath(strFolderName);
				ImageFileManager.getInstance(SettingActivity.this).setSavedPictureFolder(strFolderName);
				TextView folderName = (TextView)findViewById(R.id.FolderName);
				folderName.setText(strFolderName);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Here the billing helpers are called with true, while the display and ad checks in this
		// class pass false.
		if (v.getId() == R.id.RemoveAdsBtn) {
			BillingUtil.isPurchaseAllowed(this, true);
		} else if (v.getId() == R.id.BuyFullBtn) {
			BillingUtil.isBillingAvailable(this, true);
		} else if (v.getId() == R.id.StartToggleBtn) {
			// Each toggle's stored value mirrors its selection state when the click arrives, and
			// the editor is committed at once.
			if (startToggle.isSelected()) {
				prefsEditor.putInt("START_ACTIVITY", Global.CAMERA_ACTIVITY);
			} else {
				prefsEditor.putInt("START_ACTIVITY", Global.MAIN_ACTIVITY);
			}
			prefsEditor.commit();
		} else if (v.getId() == R.id.SaveOriginalToggleBtn) {
			if (saveOriginalToggle.isSelected()) {
				prefsEditor.putBoolean("SAVE_ORIGINAL_IMAGE", true);
			} else {
				prefsEditor.putBoolean("SAVE_ORIGINAL_IMAGE", false);
			}
			prefsEditor.commit();
		} else if (v.getId() == R.id.LocationToggleBtn) {
			if (locationToggle.isSelected()) {
				prefsEditor.putBoolean("SAVE_LOCATION_INFO", true);
			} else {
				prefsEditor.putBoolean("SAVE_LOCATION_INFO", false);
			}
			prefsEditor.commit();
		} else if (v.getId() == R.id.ShowGuidesToggleBtn) {
			if (showGuidesToggle.isSelected()) {
				prefsEditor.putBoolean("SHOW_GUIDES", true);
			} else {
				prefsEditor.putBoolean("SHOW_GUIDES", false);
			}
			prefsEditor.commit();
		} else if (v.getId() == R.id.ImagePickerBtn) {
			// The image-picker setting is saved through AppSettings, so no editor commit follows.
			if (imagePickerToggle.isSelected()) {
				AppSettings.getInstance(this).setImagePicker(true);
			} else {
				AppSettings.getInstance(this).setImagePicker(false);
			}
		} else if (v.getId() == R.id.FolderName) {
			Intent fileExplorerIntent = new Intent(this, FileExplorerActivity.class);
			// Request code 1 must match the check in onActivityResult.
			startActivityForResult(fileExplorerIntent, 1);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.setting_layout);
		
		// initViews runs right after the layout is set: it looks up views in setting_layout and
		// creates the editor and dialog that the handlers need.
		initViews();
	}
	
	@Override
	protected Dialog onCreateDialog(int nId) {
		Dialog dialog;
    	
        switch (nId) {
	        case 1:
	        	if (pendingShareId == 0) {
	        		dialog = super.onCreateDialog(nId);
	        	} else {
	        		dialog = new AlertDialog.Builder(this).setTitle(pendingShareId).setMessage(R.string.do_you_disconnect).
					setPositiveButton(android.R.string.ok, new SettingConfirmClickListener(this)).setNegativeButton(android.R.string.cancel, new SettingDialogClickListener(this)).
					setOnCancelListener(new SettingCancelListener(this)).create();
	        	}
	        	break;
	        default:
	        	dialog = super.onCreateDialog(nId);
	        	break;
        }
        
        return dialog;
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// On each resume a purchase button is marked done once its billing check passes; nothing
		// here turns it back.
		if (BillingUtil.isPurchaseAllowed(this, false)) {
			removeAdsButton.setText(R.string.setting_done_btn);
			removeAdsButton.setSelected(true);
		}
		
		if (BillingUtil.isBillingAvailable(this, false)) {
			buyFullButton.setText(R.string.setting_done_btn);
			buyFullButton.setSelected(true);
		}
		
		// The null check covers a list that was never built. Otherwise every item's connected flag
		// is recomputed, so a login started from onItemClick shows once isShareConnected reports
		// it.
		if (shareAdapter != null && shareItems != null) {
			int nSize = shareItems.size();
			
			for (int i = 0; i < nSize; i++) {
				shareItems.get(i).connected = isShareConnected(shareItems.get(i).nameRes);
			}
			
			shareAdapter.notifyDataSetChanged();
		}
	}
}
