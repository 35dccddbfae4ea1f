/*
 * Drives the filter market screen. It has three tabs, featured, popular and new, and each one
 * builds its row list and adapter lazily, fetches pages of filters through FilterApi, and receives
 * every reply through onError. That callback appends the page, records the paging cursor and
 * refreshes the list. Tapping a row opens the detail screen with all three lists. Selecting a
 * filter runs downloadFilter, which registers the filter, may load an interstitial ad, logs the
 * download and queues two images. The search box opens a result screen or runs debug phrases, the
 * title popup can switch to the filter manager, pending downloads and requests are cancelled on
 * back and on finish, and the filter list is saved on pause.
 */
package com.obrara.mhm.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.obrara.mhm.AppFlags;
import com.obrara.mhm.LocationTracker;
import com.obrara.mhm.Global;
import com.obrara.mhm.R;
import com.obrara.mhm.filter.FilterData;
import com.obrara.mhm.filter.FilterManager;
import com.obrara.mhm.filter.LocalizedFilterName;
import com.obrara.mhm.imagedownloader.ImageDownloadManager;
import com.obrara.mhm.imagedownloader.ImageDownloadManager.ImageInfo;
import com.obrara.mhm.http.ErrorListener;
import com.obrara.mhm.http.RequestManager;
import com.obrara.mhm.network.api.FilterApi;
import com.obrara.mhm.parser.FilterListParser;
import com.obrara.mhm.settings.AppSettings;
import com.obrara.mhm.storage.ImageFileManager;
import com.obrara.mhm.utilities.BillingUtil;
import com.obrara.mhm.view.ClearableEditText;
import com.obrara.mhm.view.LoadingDialog;
import com.obrara.mhm.view.SpinnerHeaderListener;
import com.obrara.mhm.view.SpinnerHeaderView;
import com.obrara.mhm.view.ToastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity behind the market tabs; it is itself the text watcher, click listener, list callback,
 * request listener and header listener, so the adapters, FilterApi and the title view all call
 * back into this one instance.
 */
public class FilterMarketActivity extends BaseTabActivity
		implements TextWatcher, View.OnClickListener, FilterListCallback, ErrorListener, SpinnerHeaderListener {
	/**
	 * Simple class name; onResume passes it to takeOneTimeFlag to decide whether the first-visit
	 * dialog is shown.
	 */
	private final String TAG = FilterMarketActivity.class.getSimpleName();

	/**
	 * Created with the activity, so the delayed popup dismissal posted by onClick runs on the main
	 * thread.
	 */
	private Handler handler = new Handler();

	ClearableEditText searchInputText;

	private View.OnClickListener searchClickListener = new SearchButtonClickListener(this);

	/**
	 * Tag of the tab that onResume restores and that onItemClick sends as SELECTED_FILTER; it
	 * starts as featured and uses the same strings as the tab tags added in setupTabs.
	 */
	String currentTab = "featured";

	private AdView adView;
	InterstitialAd interstitialAd;

	protected LoadingDialog loadingDialog;

	/**
	 * Parsers that FilterApi fills for each tab; loadFirstPage makes a fresh one, later pages
	 * reuse it, and onError clears its filterList after copying the rows out.
	 */
	private FilterListParser featuredResult;
	private FilterListParser popularResult;
	private FilterListParser newResult;

	/**
	 * Accumulated rows of each tab, created the first time that tab is shown; a tab never opened
	 * keeps null here, and onItemClick passes that null along.
	 */
	private List<FilterData> featuredData;
	private List<FilterData> popularData;
	private List<FilterData> newData;

	private FilterListAdapter2 featuredAdapter;
	private FilterListAdapter2 popularAdapter;
	private FilterListAdapter2 newAdapter;

	/**
	 * Adapter of the visible tab, set by onSelectionCommitted, so downloadFilter can refresh
	 * whichever list is on screen.
	 */
	private BaseAdapter currentAdapter;

	/**
	 * Paging cursors: the server id of the last row of a full page, sent as the start value of the
	 * next request; each stays 0 until a page of 50 rows arrives.
	 */
	private int featuredLastId;
	private int popularLastId;

	private int newLastId;

	private ListView featuredListView;
	private ListView popularListView;
	private ListView newListView;

	private Button searchButton;

	/**
	 * Notice carried by the featured list response and the localized text picked for it;
	 * onCreateDialog reads noticeMessage when it builds dialog 3.
	 */
	LocalizedFilterName filterNotice;
	private String noticeMessage;

	private TabHost.OnTabChangeListener tabChangeListener = new FilterTabChangeListener(this);
	private SpinnerHeaderView titleLayout;
	PopupWindow titlePopup;

	/**
	 * Makes the featured list visible; only on the first call does it build the list, the adapter
	 * and the first page request, so later calls such as the one from onResume just refresh the
	 * adapter and mark it current.
	 */
	public void showFeaturedTab() {
		featuredListView.setVisibility(View.VISIBLE);
		if (featuredData == null) {
			featuredData = new ArrayList<FilterData>();
		}

		if (featuredAdapter == null) {
			featuredAdapter = new FilterListAdapter2(getApplicationContext(), R.layout.filter_market_list_item_layout, featuredData, "featured");
			featuredAdapter.setListener(this);
			// The adapter already exists here, which setLoadingState inside loadFirstPage needs.
			loadFirstPage("featured");
			featuredListView.setAdapter(featuredAdapter);
		}
		featuredAdapter.notifyDataSetChanged();

		onSelectionCommitted("featured");
	}

	/**
	 * Hides or shows the load-more footer of a tab; only the featured and new types reach an
	 * adapter, and other types are ignored.
	 */
	public void setFooterHidden(String type, boolean flag) {
		if (type.equals("featured")) {
			featuredAdapter.setFooterHidden(flag);
		} else if (type.equals("new")) {
			newAdapter.setFooterHidden(flag);
		}
	}

	/**
	 * Marks a tab's adapter as loading or idle; the adapter for that type must already exist, so
	 * this runs only after the matching show method has built it.
	 */
	public void setLoadingState(String type, boolean flag) {
		if (type.equals("featured")) {
			featuredAdapter.setLoading(flag);
		} else if (type.equals("popular")) {
			popularAdapter.setLoading(flag);
		} else if (type.equals("new")) {
			newAdapter.setLoading(flag);
		}
	}

	/**
	 * Restarts a tab at offset 0 with a page size of 50 and a new parser; the reply arrives later
	 * in onError under that tab's event name.
	 */
	public void loadFirstPage(String type) {
		setLoadingState(type, true);

		if (type.equals("featured")) {
			featuredResult = new FilterListParser();
			FilterApi.requestFilterList(this, featuredResult, type, 50, 0);
		} else if (type.equals("popular")) {
			popularResult = new FilterListParser();
			FilterApi.requestFilterList(this, popularResult, type, 50, 0);
		} else if (type.equals("new")) {
			newResult = new FilterListParser();
			FilterApi.requestFilterList(this, newResult, type, 50, 0);
		}
	}

	/**
	 * Same lazy setup as showFeaturedTab, for the popular list.
	 */
	public void showPopularTab() {
		popularListView.setVisibility(View.VISIBLE);
		if (popularData == null) {
			popularData = new ArrayList<FilterData>();
		}
		if (popularAdapter == null) {
			popularAdapter = new FilterListAdapter2(getApplicationContext(), R.layout.filter_market_list_item_layout, popularData, "popular");
			popularAdapter.setListener(this);
			loadFirstPage("popular");
			popularListView.setAdapter(popularAdapter);
		}
		popularAdapter.notifyDataSetChanged();

		onSelectionCommitted("popular");
	}

	/**
	 * Same lazy setup as showFeaturedTab, for the new list.
	 */
	public void showNewTab() {
		newListView.setVisibility(View.VISIBLE);
		if (newData == null) {
			newData = new ArrayList<FilterData>();
		}
		if (newAdapter == null) {
			newAdapter = new FilterListAdapter2(getApplicationContext(), R.layout.filter_market_list_item_layout, newData, "new");
			newAdapter.setListener(this);
			loadFirstPage("new");
			newListView.setAdapter(newAdapter);
		}
		newAdapter.notifyDataSetChanged();

		onSelectionCommitted("new");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_market_layout);

		// The tabs must exist before initViews looks up the list views, and showFeaturedTab
		// needs those views. That is why these three calls run in this order.
		setupTabs();
		initViews();
		showFeaturedTab();
	}

	/**
	 * Adds the tabs in the order featured, popular, new; each tag equals the type string the rest
	 * of the class branches on, and each tab shows one of the view1 to view3 containers.
	 */
	private void setupTabs() {
		LayoutInflater layoutInflater;
		TabHost tabHost;
		layoutInflater = LayoutInflater.from(this.getApplicationContext());
		tabHost = this.getTabHost();

		View featuredTabView = layoutInflater.inflate(R.layout.filter_manager_tab_item_layout, null);
		Button featuredButton = (Button) featuredTabView.findViewById(R.id.ItemTitle);
		featuredButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_drawable_market_tab_featured));
		featuredButton.setText(R.string.header_featured);

		tabHost.addTab(tabHost.newTabSpec("featured")
				.setIndicator(featuredTabView)
				.setContent(R.id.view1));

		View popularTabView = layoutInflater.inflate(R.layout.filter_manager_tab_item_layout, null);
		Button popularButton = (Button) popularTabView.findViewById(R.id.ItemTitle);
		popularButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_drawable_market_tab_popular));
		popularButton.setText(R.string.header_popular);

		tabHost.addTab(tabHost.newTabSpec("popular")
				.setIndicator(popularTabView)
				.setContent(R.id.view2));

		View newTabView = layoutInflater.inflate(R.layout.filter_manager_tab_item_layout, null);
		Button newButton = (Button) newTabView.findViewById(R.id.ItemTitle);
		newButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_drawable_market_tab_new));
		newButton.setText(R.string.header_new);

		tabHost.addTab(tabHost.newTabSpec("new")
				.setIndicator(newTabView)
				.setContent(R.id.view3));

		// Tab switches are handled by FilterTabChangeListener, which was constructed with this
		// activity.
		tabHost.setOnTabChangedListener(tabChangeListener);
	}

	@Override
	public void onSelectionCommitted(String type) {
		if (type.equals("featured")) {
			currentAdapter = featuredAdapter;
		} else if (type.equals("popular")) {
			currentAdapter = popularAdapter;
		} else if (type.equals("new")) {
			currentAdapter = newAdapter;
		}
	}

	public void initViews() {
		titleLayout = (SpinnerHeaderView) findViewById(R.id.TitleLayout);
		titleLayout.setClickListeners(true, true, false);
		titleLayout.setOnClickHeaderListener(this);

		// The popup holds the filter manager and filter market entries; clicks on both go to
		// onClick.
		View popupView = View.inflate(this, R.layout.header_manager_title_spinner, null);
		titlePopup = new PopupWindow(this);
		titlePopup.setContentView(popupView);
		titlePopup.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titlePopup.setOutsideTouchable(true);
		titlePopup.setFocusable(true);
		titlePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_rect_transparent));

		TextView filterManagerButton = (TextView) popupView.findViewById(R.id.FilterManagerText);
		TextView filterMarketButton = (TextView) popupView.findViewById(R.id.FilterMarketText);

		filterManagerButton.setTypeface(LocationTracker.getInstance(this).getTypeface("FONT1"));
		filterMarketButton.setTypeface(LocationTracker.getInstance(this).getTypeface("FONT1"));

		filterManagerButton.setOnClickListener(this);
		filterMarketButton.setOnClickListener(this);

		featuredListView = (ListView) findViewById(R.id.FeaturedListView);
		popularListView = (ListView) findViewById(R.id.PopularListView);
		newListView = (ListView) findViewById(R.id.NewListView);

		searchButton = (Button) findViewById(R.id.SearchButton);
		searchButton.setOnClickListener(searchClickListener);

		searchInputText = (ClearableEditText) findViewById(R.id.SearchInputText);
		searchInputText.setOnEditorActionListener(new SearchEditorActionListener(this));
		searchInputText.addTextChangedListener(this);

		adView = (AdView) findViewById(R.id.adView);

		// The banner loads only when both billing checks return false; otherwise it is set to GONE
		// so it takes no space.
		if (!BillingUtil.isBillingAvailable(this, false) && !BillingUtil.isPurchaseAllowed(this, false)) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} else {
			adView.setVisibility(View.GONE);
		}

		// The loading dialog is created here, so downloadFilter depends on initViews having run
		// first.
		loadingDialog = new LoadingDialog(this, null, true);
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (searchInputText.getText().length() > 0) {
			searchButton.setVisibility(View.VISIBLE);
			searchButton.setClickable(true);
		} else {
			searchButton.setVisibility(View.GONE);
			searchButton.setClickable(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	/**
	 * An empty query shows a hint toast, three exact phrases change debug state, and any other
	 * text opens FilterSearchResultActivity with the query under SEARCH_WORD.
	 */
	public void onSearch(String query) {
		if (TextUtils.isEmpty(query)) {
			ToastManager.showToast(getApplicationContext(), R.string.input_search_word, Toast.LENGTH_LONG);
		} else if ("show me the magichour".equals(query)) {
			// hidden debug commands typed into the search box
			resetDebugSettings();
			ToastManager.showToast(getApplicationContext(), "[Setting Reset!!]", Toast.LENGTH_LONG);
		} else {
			if ("show me the magichour devserver".equals(query)) {
				// Both server phrases set AppFlags.enabled and then call finish, which also
				// cancels pending downloads and requests.
				AppFlags.enabled = true;
				ToastManager.showToast(getApplicationContext(), "changed to test server", Toast.LENGTH_LONG);
				finish();
			} else if ("show me the magichour realserver".equals(query)) {
				AppFlags.enabled = false;
				ToastManager.showToast(getApplicationContext(), "changed to real server", Toast.LENGTH_LONG);
				finish();
			} else {
				// hide keyboard
				searchInputText.hideKeyboard();

				Intent intent = new Intent(getApplicationContext(), FilterSearchResultActivity.class);
				intent.putExtra("SEARCH_WORD", query);
				startActivity(intent);
			}
		}
	}

	/**
	 * Writes true under the simple names of six activities and sets NOTICE_ID back to 0, so
	 * showNoticeIfNeeded will again show any notice whose id is not 0; commit writes
	 * synchronously.
	 */
	public void resetDebugSettings() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(CameraActivity.class.getSimpleName(), true);
		editor.putBoolean(FilterThumbnailActivity.class.getSimpleName(), true);
		editor.putBoolean(FilterEditorActivity.class.getSimpleName(), true);
		editor.putBoolean(FilterSavePreviewActivity.class.getSimpleName(), true);
		editor.putBoolean(FilterPreviewActivity.class.getSimpleName(), true);
		editor.putBoolean(FilterMarketActivity.class.getSimpleName(), true);
		editor.putInt("NOTICE_ID", 0);
		editor.commit();

	}

	@Override
	public void onPreviousButtonClick(View v) {
		finish();
	}

	@Override
	public void onFunctionButtonClick(View v) {

	}

	@Override
	public void onItemClick(View v, int position) {
		Intent intent = new Intent(this, FilterMarketDetailViewActivity.class);
		intent.putExtra("SELECTED_FILTER", currentTab);
		intent.putExtra("SELECTED_FILTERED_IDX", position);

		intent.putExtra("featured", ((ArrayList<FilterData>) featuredData));
		intent.putExtra("popular", ((ArrayList<FilterData>) popularData));
		intent.putExtra("new", ((ArrayList<FilterData>) newData));
		intent.putExtra("call_by_activity", Global.ACTIVITY_MARKET);

		startActivity(intent);

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back key press cancels all image downloads and this activity's requests before the
		// default key handling runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			ImageDownloadManager.getInstance().cancelAllDownload();
			RequestManager.getInstance().cancelRequests(this);
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onMoreClicked(String type) {
		setLoadingState(type, true);

		if (type.equals("featured")) {
			FilterApi.requestFilterList(this, featuredResult, type, 50, featuredLastId);
			((FilterListAdapter2) featuredListView.getAdapter()).notifyDataSetChanged();
		} else if (type.equals("popular")) {
			FilterApi.requestFilterList(this, popularResult, type, 10, popularLastId);
			((FilterListAdapter2) popularListView.getAdapter()).notifyDataSetChanged();
		} else if (type.equals("new")) {
			FilterApi.requestFilterList(this, newResult, type, 50, newLastId);
			((FilterListAdapter2) newListView.getAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * Registers the filter with FilterManager under "download", then either loads an interstitial
	 * ad or shows a completion toast. It then logs the download, refreshes the visible list and
	 * queues the before and after images; null data does nothing.
	 */
	private void downloadFilter(FilterData data) {
		if (data != null) {

			FilterManager.getInstance(this).addFilter(data, "download");

			// The ad path runs only when the location flag is on and both billing checks return
			// false; the flag is cleared at once, so later downloads take the toast path unless
			// something sets it again.
			if (LocationTracker.getInstance(this).isLocationEnabled()
					&& !BillingUtil.isPurchaseAllowed(this, false) && !BillingUtil.isBillingAvailable(this, false)) {
				LocationTracker.getInstance(this).setLocationEnabled(false);

				// The loading dialog is shown before the ad request starts; FilterMarketAdListener
				// receives the ad's events.
				loadingDialog.show();

				interstitialAd = new InterstitialAd(this);
				interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

				interstitialAd.setAdListener(new FilterMarketAdListener(this));

				AdRequest adRequest = new AdRequest.Builder().build();

				interstitialAd.loadAd(adRequest);
			} else {
				ToastManager.showToast(getApplicationContext(), R.string.download_complete, Toast.LENGTH_LONG);
			}

			// Logs the download by server id on both the ad path and the toast path.
			FilterApi.requestMarketDownloadLog(this, data.mServerId);

			if (currentAdapter != null) {
				currentAdapter.notifyDataSetChanged();
			}

			ArrayList<ImageInfo> requests = new ArrayList<ImageInfo>();
			// Two requests: index 0 takes the origin image and index 1 the filtered one; for
			// mServerId 42 the files are server_42_before.jpg and server_42_after.jpg.
			for (int i = 0; i < 2; i++) {
				ImageInfo downloadRequest = new ImageInfo();
				downloadRequest.targetDir = ImageFileManager.getInstance(this).getFilterImageFolderPath();

				if (i == 0) {
					downloadRequest.imageURL = data.mOriginImageURL;
					downloadRequest.targetName = "server_" + data.mServerId + "_before.jpg";
				} else {
					downloadRequest.imageURL = data.mFilterImageURL;
					downloadRequest.targetName = "server_" + data.mServerId + "_after.jpg";
				}
				// Caching and decoding stay off so the files are written as they are into the
				// filter image folder.
				downloadRequest.caching = false;
				requests.add(downloadRequest);
			}

			for (ImageInfo request : requests) {
				ImageDownloadManager.getInstance(getApplicationContext()).ReqDownload(request);
			}
		}
	}

	@Override
	public void onFilterSelected(FilterData data) {
		downloadFilter(data);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (currentTab.equals("featured")) {
			showFeaturedTab();
		} else if (currentTab.equals("popular")) {
			showPopularTab();
		} else if (currentTab.equals("new")) {
			showNewTab();
		}

		if (AppSettings.getInstance(this).takeOneTimeFlag(TAG)) {
			showDialog(1);
		}
	}

	@Override
	protected void onPause() {
		// Saves FilterManager's current filters each time the screen pauses, before the superclass
		// handling.
		ImageFileManager.getInstance(this).saveFilterList(FilterManager.getInstance(this).getFilters());
		super.onPause();
	}

	@Override
	public void onError(String apiName, int status) {
		// Each list request reports back through this one callback under an event name, for
		// success as well as failure. The matching branch stops the loading state and then
		// notifies that tab's adapter.
		// A failed request (nonzero code) also shows the network error dialog.
		if (status != 0) {
			showDialog(2);
		}
		// A page shorter than 50 rows is taken as the last, so the footer is hidden; a full page
		// stores its last server id as the next cursor. Example: 50 rows ending at id 1234 set
		// featuredLastId to 1234, while 30 rows hide the footer and keep the old cursor.
		if (apiName == "NETWORK_S_FEATURED_LIST_REQUSET_COMPLETE") {
			setLoadingState("featured", false);
			featuredData.addAll(featuredResult.filterList);
			if (featuredResult.filterList.size() < 50) {
				setFooterHidden("featured", true);
			} else {
				featuredLastId = featuredData.get(featuredData.size() - 1).mServerId;
			}

			// Only the featured response is checked for a notice.
			if (featuredResult.noticeInfo != null) {
				this.filterNotice = featuredResult.noticeInfo;
				showNoticeIfNeeded();
			}

			// Emptied after copying, so the reused parser starts the next page with no old rows.
			featuredResult.filterList.clear();

			((FilterListAdapter2) featuredListView.getAdapter()).notifyDataSetChanged();
		} else if (apiName == "NETWORK_S_FEATURED_LIST_REQUSET_FAIL") {
			setLoadingState("featured", false);

			((FilterListAdapter2) featuredListView.getAdapter()).notifyDataSetChanged();
		} else if (apiName == "NETWORK_S_POPULAR_LIST_REQUSET_COMPLETE") {

			setLoadingState("popular", false);
			// Same paging rule as the featured branch, applied to the popular rows and
			// popularLastId.
			popularData.addAll(popularResult.filterList);
			if (popularResult.filterList.size() < 50) {
				setFooterHidden("popular", true);
			} else {
				popularLastId = popularData.get(popularData.size() - 1).mServerId;
			}

			popularResult.filterList.clear();

			((FilterListAdapter2) popularListView.getAdapter()).notifyDataSetChanged();
		} else if (apiName == "NETWORK_S_POPULAR_LIST_REQUSET_FAIL") {
			setLoadingState("popular", false);
			((FilterListAdapter2) popularListView.getAdapter()).notifyDataSetChanged();
		} else if (apiName == "NETWORK_S_NEW_LIST_REQUSET_COMPLETE") {
			setLoadingState("new", false);
			// Same paging rule as the featured branch, applied to the new rows and newLastId.
			newData.addAll(newResult.filterList);
			if (newResult.filterList.size() < 50) {
				setFooterHidden("new", true);
			} else {
				newLastId = newData.get(newData.size() - 1).mServerId;
			}

			newResult.filterList.clear();

			((FilterListAdapter2) newListView.getAdapter()).notifyDataSetChanged();
		} else if (apiName == "NETWORK_S_NEW_LIST_REQUSET_FAIL") {
			setLoadingState("new", false);
			((FilterListAdapter2) newListView.getAdapter()).notifyDataSetChanged();
		}
	}

	private void showNoticeIfNeeded() {
		// Shows dialog 3 when the notice id differs from the one stored under NOTICE_ID, which
		// reads as 0 when nothing is stored. The text is Korean, Japanese or Chinese by the
		// locale's language, and English otherwise.
		if (filterNotice != null) {

			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			int lastNotice = sharedPreferences.getInt("NOTICE_ID", 0);

			if (filterNotice.filterId != lastNotice) {
				// show notice
				String language = getResources().getConfiguration().locale.getLanguage();
				if ("ko".equals(language)) {
					noticeMessage = filterNotice.nameKo;
				} else if ("ja".equals(language)) {
					noticeMessage = filterNotice.nameJa;
				} else if ("zh".equals(language)) {
					noticeMessage = filterNotice.nameZh;
				} else {
					noticeMessage = filterNotice.nameEn;
				}
				this.showDialog(3);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 3:
				dialog = new AlertDialog.Builder(this).setTitle(R.string.notice)
						.setMessage(noticeMessage)
						.setPositiveButton(android.R.string.ok, new CancelDialogClickListener(this))
						.setNegativeButton(R.string.dont_show_again, new FilterMarketNoticeClickListener(this))
						.setOnCancelListener(new FilterMarketNoticeCancelListener(this))
						.create();
				break;

			case 2:
				dialog = new AlertDialog.Builder(this).setMessage(R.string.network_error)
						.setPositiveButton(android.R.string.ok, null)
						.create();
				break;

			case 1:
				dialog = new AlertDialog.Builder(this).setMessage(R.string.first_visit_at_market)
						.setPositiveButton(android.R.string.ok, new FilterMarketDialogClickListener(this))
						.setOnCancelListener(new FilterMarketCancelListener(this))
						.create();
				break;
		}
		return dialog;
	}

	@Override
	public void finish() {
		ImageDownloadManager.getInstance().cancelAllDownload();
		RequestManager.getInstance().cancelRequests(this);
		super.finish();
	}

	@Override
	public void onClick(View v) {
		handler.postDelayed(new FilterMarketDismissTask(this), 30);

		if (v.getId() == R.id.FilterManagerText) {
			titleLayout.setCenterText(R.string.my_filter);

			Intent intent = new Intent(FilterMarketActivity.this, FilterManagerActivity.class);
			startActivity(intent);

			finish();
		}
	}

	@Override
	public void onTitleTextClick(View titleTextView) {
		View centerPopup = ((ViewGroup) titleLayout.getChildAt(0)).getChildAt(2);

		int xPos = (centerPopup.getRight() - centerPopup.getLeft()) / 2 - (titlePopup.getWidth() / 2);
		int yPos = -centerPopup.getTop();

		titlePopup.showAsDropDown(titleLayout, xPos, yPos);
	}
}
