/*
 * Shows the user's filters in four tabs: bookmarks, presets, own filters and downloads. Each tab
 * is a list whose FilterListAdapter wraps a list from the FilterManager singleton. The activity is
 * the item listener of every adapter and also the header listener. Item taps open
 * FilterManagerDetailViewActivity, bookmark and delete taps change FilterManager's lists, and the
 * header's function button toggles an edit mode. On the bookmark tab, edit mode also attaches drag
 * and drop listeners. The refresh methods create each adapter the first time its tab is shown and
 * reuse it afterwards. The title popup switches to FilterMarketActivity, and onPause saves the
 * whole filter list through ImageFileManager.
 */
package com.obrara.mhm.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obrara.mhm.LocationTracker;
import com.obrara.mhm.R;
import com.obrara.mhm.filter.FilterData;
import com.obrara.mhm.filter.FilterManager;
import com.obrara.mhm.storage.ImageFileManager;
import com.obrara.mhm.utilities.BillingUtil;
import com.obrara.mhm.view.CustomTypefaceButton;
import com.obrara.mhm.view.DragListener;
import com.obrara.mhm.view.DropListener;
import com.obrara.mhm.view.MoveAbleListView;
import com.obrara.mhm.view.SpinnerHeaderListener;
import com.obrara.mhm.view.SpinnerHeaderView;
import com.obrara.mhm.view.ToastManager;

/**
 * Covers the deprecated TabActivity-style tab host, setBackgroundDrawable, getDrawable and
 * FILL_PARENT calls used below.
 */
@SuppressWarnings("deprecation")
public class FilterManagerActivity extends BaseTabActivity implements View.OnClickListener, TabHost.OnTabChangeListener, FilterItemListener,
		SpinnerHeaderListener {

	private SpinnerHeaderView headerView;

	private PopupWindow titlePopup;

	MoveAbleListView bookmarkList;
	private ListView presetList;
	private ListView myFilterList;
	private ListView downloadList;

	private FilterListAdapter bookmarkAdapter;
	private FilterListAdapter presetAdapter;
	private FilterListAdapter myFilterAdapter;
	private FilterListAdapter downloadAdapter;

	private ViewGroup noneBookmarkLayout;
	private ViewGroup noneMyFilterLayout;
	private ViewGroup noneDownloadLayout;

	/**
	 * deleteMode is the header's edit toggle for the current tab. dragMode follows it only on the
	 * bookmark tab, index 0.
	 */
	private boolean deleteMode;
	private boolean dragMode;

	private AdView adView;

	/**
	 * Holds the tag of the visible tab. onResume uses it to pick which list to refresh, and
	 * onItemClick passes it to the detail screen.
	 */
	private String selectedTab = "bookmark";

	/**
	 * Attached to the bookmark list only while dragMode is on, and removed again when edit mode
	 * ends or the tab changes.
	 */
	private DragListener dragListener = new FilterManagerNoOpListener(this); 
	
	private DropListener dropListener = new FilterChangeListener(this);

	/**
	 * Adds four tabs from the same item layout, which differ only in background and label. Their
	 * tags ("bookmark", "preset", "myFilter", "download") are the same strings used as type keys
	 * in the callbacks and in FilterManager calls. Their order fixes the indexes 0 to 3 that
	 * onFunctionButtonClick tests.
	 */
	private void setupTabs() {
		final TabHost tabHost = getTabHost();

		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		View tab = null;
		Button title = null;

		// Add the first tab
		tab = inflater.inflate(R.layout.filter_manager_tab_item_layout, null);
		title = (Button) tab.findViewById(R.id.ItemTitle);
		title.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_drawable_filter_tab_bookmark));
		title.setText(R.string.header_bookmark);

		tabHost.addTab(tabHost.newTabSpec("bookmark").setIndicator(tab).setContent(R.id.view1));

		// preset
		tab = inflater.inflate(R.layout.filter_manager_tab_item_layout, null);
		title = (Button) tab.findViewById(R.id.ItemTitle);
		title.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_drawable_filter_tab_preset));
		title.setText(R.string.header_preset);

		tabHost.addTab(tabHost.newTabSpec("preset").setIndicator(tab).setContent(R.id.view2));

		// MyFilter
		tab = inflater.inflate(R.layout.filter_manager_tab_item_layout, null);
		title = (Button) tab.findViewById(R.id.ItemTitle);
		title.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_drawable_filter_tab_myfilter));
		title.setText(R.string.header_myfilter);

		tabHost.addTab(tabHost.newTabSpec("myFilter").setIndicator(tab).setContent(R.id.view3));

		// download
		tab = inflater.inflate(R.layout.filter_manager_tab_item_layout, null);
		title = (Button) tab.findViewById(R.id.ItemTitle);
		title.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_drawable_filter_tab_download));
		title.setText(R.string.header_download);

		tabHost.addTab(tabHost.newTabSpec("download").setIndicator(tab).setContent(R.id.view4));

		tabHost.setOnTabChangedListener(this);
	}

	@Override
	public void onItemClick(View view, FilterItemViewHolder holder) {
		// holder.position indexes the list of the selected tab, so the detail screen needs both
		// extras to find the filter.
		Intent detailIntent = new Intent(FilterManagerActivity.this, FilterManagerDetailViewActivity.class);
		detailIntent.putExtra("SELECTED_FILTER", selectedTab);
		detailIntent.putExtra("SELECTED_FILTERED_IDX", holder.position);
		startActivity(detailIntent);
	}

	@Override
	public void onDeleteClick(FilterItemViewHolder holder, String type) {
		// Only own and downloaded filters are deleted. Other types fall through with no effect.
		if (type.equals("myFilter")) {
			FilterData filterData = FilterManager.getInstance(this).getMyFilters().get(holder.position);

			// A bookmarked filter is first removed from the bookmark list, so the bookmarks tab
			// stops listing it.
			if (filterData.mBookmark) {
				FilterManager.getInstance(this).removeFilter(filterData, "bookmark");
			}

			// The tab's header name is formatted into the filter_delete string.
			String msg = String.format(getString(R.string.filter_delete), getString(R.string.header_myfilter));
			ToastManager.showToast(getApplicationContext(), msg, Toast.LENGTH_LONG);

			FilterManager.getInstance(this).removeFilter(filterData, type);
			// Own filters' images are named by local id: mLocalId 7 gives "local_7_before.jpg" and
			// "local_7_after.jpg". Downloads use "server_" and mServerId instead.
			ImageFileManager.getInstance(this).deleteFilterImage("local_" + filterData.mLocalId + "_before.jpg");
			ImageFileManager.getInstance(this).deleteFilterImage("local_" + filterData.mLocalId + "_after.jpg");
			myFilterAdapter.notifyDataSetChanged();

			// Once the list is empty, the placeholder appears and the function button is hidden.
			if (myFilterList.getCount() == 0) {
				noneMyFilterLayout.setVisibility(View.VISIBLE);
				headerView.setVisibilityFunctionButton(View.INVISIBLE);
			}
		} else if (type.equals("download")) {
			FilterData filterData = FilterManager.getInstance(this).getDownloadedFilters().get(holder.position);
			if (filterData.mBookmark) {
				FilterManager.getInstance(this).removeFilter(filterData, "bookmark");
			}

			String msg = String.format(getString(R.string.filter_delete), getString(R.string.header_download));
			ToastManager.showToast(getApplicationContext(), msg, Toast.LENGTH_LONG);

			FilterManager.getInstance(this).removeFilter(filterData, type);
			ImageFileManager.getInstance(this).deleteFilterImage("server_" + filterData.mServerId + "_before.jpg");
			ImageFileManager.getInstance(this).deleteFilterImage("server_" + filterData.mServerId + "_after.jpg");
			downloadAdapter.notifyDataSetChanged();

			if (downloadList.getCount() == 0) {
				noneDownloadLayout.setVisibility(View.VISIBLE);
				headerView.setVisibilityFunctionButton(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onBookmarkClick(FilterItemViewHolder holder, String type, boolean bookmark) {
		if (type.equals("bookmark")) {
			// Only this branch checks bounds. A position at or past the current bookmark count is
			// ignored.
			if (FilterManager.getInstance(this).getBookmarks().size() > holder.position) {
				FilterData filterData = FilterManager.getInstance(this).getBookmarks().get(holder.position);
				// The flag is cleared on the object itself before it leaves the bookmark list.
				filterData.mBookmark = false;
				ToastManager.showToast(getApplicationContext(), R.string.filter_remove_bookmark, Toast.LENGTH_LONG);
				FilterManager.getInstance(this).removeFilter(filterData, "bookmark");
				bookmarkAdapter.notifyDataSetChanged();

				if (bookmarkList.getCount() == 0) {
					noneBookmarkLayout.setVisibility(View.VISIBLE);
					headerView.setVisibilityFunctionButton(View.INVISIBLE);
				}
			}
		} else if (type.equals("preset")) {
			FilterData filterData = FilterManager.getInstance(this).getServerFilters().get(holder.position);
			// In the other tabs the flag is set to the requested state, and the filter is added to
			// or removed from "bookmark" to match.
			filterData.mBookmark = bookmark;
			if (bookmark) {
				ToastManager.showToast(getApplicationContext(), R.string.filter_add_bookmark, Toast.LENGTH_LONG);
				FilterManager.getInstance(this).addFilter(filterData, "bookmark");
			} else {
				ToastManager.showToast(getApplicationContext(), R.string.filter_remove_bookmark, Toast.LENGTH_LONG);
				FilterManager.getInstance(this).removeFilter(filterData, "bookmark");
			}
			presetAdapter.notifyDataSetChanged();
		} else if (type.equals("myFilter")) {
			FilterData filterData = FilterManager.getInstance(this).getMyFilters().get(holder.position);
			filterData.mBookmark = bookmark;
			if (bookmark) {
				ToastManager.showToast(getApplicationContext(), R.string.filter_add_bookmark, Toast.LENGTH_LONG);
				FilterManager.getInstance(this).addFilter(filterData, "bookmark");
			} else {
				ToastManager.showToast(getApplicationContext(), R.string.filter_remove_bookmark, Toast.LENGTH_LONG);
				FilterManager.getInstance(this).removeFilter(filterData, "bookmark");
			}
			myFilterAdapter.notifyDataSetChanged();
		} else if (type.equals("download")) {
			FilterData filterData = FilterManager.getInstance(this).getDownloadedFilters().get(holder.position);
			filterData.mBookmark = bookmark;
			if (bookmark) {
				ToastManager.showToast(getApplicationContext(), R.string.filter_add_bookmark, Toast.LENGTH_LONG);
				FilterManager.getInstance(this).addFilter(filterData, "bookmark");
			} else {
				ToastManager.showToast(getApplicationContext(), R.string.filter_remove_bookmark, Toast.LENGTH_LONG);
				FilterManager.getInstance(this).removeFilter(filterData, "bookmark");
			}
			downloadAdapter.notifyDataSetChanged();
		}
	}

	public void initViews() {
		// Header
		headerView = (SpinnerHeaderView) findViewById(R.id.TitleLayout);
		headerView.setClickListeners(true, true, true);
		headerView.setOnClickHeaderListener(this);

		View spinnerView = View.inflate(this, R.layout.header_manager_title_spinner, null);

		// The popup fills the width, closes on an outside touch, and takes focus. Its transparent
		// background comes from a drawable resource.
		titlePopup = new PopupWindow(this);
		titlePopup.setContentView(spinnerView);
		titlePopup.setWindowLayoutMode(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titlePopup.setOutsideTouchable(true);
		titlePopup.setFocusable(true);
		titlePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_rect_transparent));

		TextView titleFilterManager = (TextView) spinnerView.findViewById(R.id.FilterManagerText);
		TextView titleFilterMarket = (TextView) spinnerView.findViewById(R.id.FilterMarketText);
		// Both popup labels use the typeface LocationTracker returns for "FONT1".
		titleFilterManager.setTypeface(LocationTracker.getInstance(this).getTypeface("FONT1"));
		titleFilterMarket.setTypeface(LocationTracker.getInstance(this).getTypeface("FONT1"));

		titleFilterManager.setOnClickListener(this);
		titleFilterMarket.setOnClickListener(this);

		bookmarkList = (MoveAbleListView) findViewById(R.id.BookmarkListView);
		presetList = (ListView) findViewById(R.id.PresetListView);
		myFilterList = (ListView) findViewById(R.id.MyFilterListView);
		downloadList = (ListView) findViewById(R.id.DownloadListView);

		noneBookmarkLayout = (ViewGroup) findViewById(R.id.NoneBookmarkLayout);
		noneMyFilterLayout = (ViewGroup) findViewById(R.id.NoneMyfilterLayout);
		noneDownloadLayout = (ViewGroup) findViewById(R.id.NoneDownloadLayout);

		deleteMode = false;

		adView = (AdView) findViewById(R.id.adView);
		// The ad loads only when both billing checks return false. Otherwise the ad view is set
		// GONE so it takes no space.
		if (!BillingUtil.isBillingAvailable(FilterManagerActivity.this, false) && !BillingUtil.isPurchaseAllowed(FilterManagerActivity.this, false)) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} else {
			adView.setVisibility(View.GONE);
		}
	}

	/**
	 * The first call builds the adapter over FilterManager's bookmark list. Later calls only push
	 * the current modes and notify. Either way, the item count then decides between showing the
	 * placeholder and showing the function button.
	 */
	public void refreshBookmarks() {
		if (bookmarkAdapter == null) {
			bookmarkAdapter = new FilterListAdapter(getApplicationContext(), R.layout.filter_manager_list_item_layout, FilterManager.getInstance(this)
					.getBookmarks(), "bookmark");
			bookmarkAdapter.setItemListener(this);
			bookmarkAdapter.setDeleteMode(deleteMode);
			bookmarkAdapter.setDragMode(dragMode);
			bookmarkList.setAdapter(bookmarkAdapter);
		} else {
			bookmarkAdapter.setDeleteMode(deleteMode);
			bookmarkAdapter.setDragMode(dragMode);
			bookmarkAdapter.notifyDataSetChanged();
		}

		if (bookmarkList.getCount() != 0) {
			noneBookmarkLayout.setVisibility(View.INVISIBLE);
			headerView.setVisibilityFunctionButton(View.VISIBLE);
		} else {
			noneBookmarkLayout.setVisibility(View.VISIBLE);
			headerView.setVisibilityFunctionButton(View.INVISIBLE);
		}
	}

	/**
	 * Unlike the other refresh methods, this one leaves the placeholder and the function button
	 * alone; onTabChanged hides the button for presets.
	 */
	public void refreshPresets() {
		if (presetAdapter == null) {
			presetAdapter = new FilterListAdapter(getApplicationContext(), R.layout.filter_manager_list_item_layout, FilterManager.getInstance(this)
					.getServerFilters(), "preset");
			presetAdapter.setItemListener(this);
			presetAdapter.setDeleteMode(deleteMode);
			presetAdapter.setDragMode(dragMode);
			presetList.setAdapter(presetAdapter);
		} else {
			presetAdapter.setDeleteMode(deleteMode);
			presetAdapter.setDragMode(dragMode);
			presetAdapter.notifyDataSetChanged();
		}
	}

	public void refreshMyFilters() {
		if (myFilterAdapter == null) {
			myFilterAdapter = new FilterListAdapter(getApplicationContext(), R.layout.filter_manager_list_item_layout, FilterManager.getInstance(this)
					.getMyFilters(), "myFilter");
			myFilterAdapter.setItemListener(this);
			myFilterAdapter.setDeleteMode(deleteMode);
			myFilterAdapter.setDragMode(dragMode);
			myFilterList.setAdapter(myFilterAdapter);
		} else {
			myFilterAdapter.setDeleteMode(deleteMode);
			myFilterAdapter.setDragMode(dragMode);
			myFilterAdapter.notifyDataSetChanged();
		}

		if (myFilterList.getCount() != 0) {
			noneMyFilterLayout.setVisibility(View.INVISIBLE);
			headerView.setVisibilityFunctionButton(View.VISIBLE);
		} else {
			noneMyFilterLayout.setVisibility(View.VISIBLE);
			headerView.setVisibilityFunctionButton(View.INVISIBLE);
		}
	}

	public void refreshDownloads() {
		if (downloadAdapter == null) {
			downloadAdapter = new FilterListAdapter(getApplicationContext(), R.layout.filter_manager_list_item_layout, FilterManager.getInstance(this)
					.getDownloadedFilters(), "download");
			downloadAdapter.setItemListener(this);
			downloadAdapter.setDeleteMode(deleteMode);
			downloadAdapter.setDragMode(dragMode);
			downloadList.setAdapter(downloadAdapter);
		} else {
			downloadAdapter.setDeleteMode(deleteMode);
			downloadAdapter.setDragMode(dragMode);
			downloadAdapter.notifyDataSetChanged();
		}

		if (downloadList.getCount() != 0) {
			noneDownloadLayout.setVisibility(View.INVISIBLE);
			headerView.setVisibilityFunctionButton(View.VISIBLE);
		} else {
			noneDownloadLayout.setVisibility(View.VISIBLE);
			headerView.setVisibilityFunctionButton(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		// Either popup label closes the popup. Only the market label goes further, switching
		// activity and finishing this one.
		titlePopup.dismiss();

		if (view.getId() == R.id.FilterMarketText) {
			headerView.setCenterText(R.string.header_filter_market);
			Intent marketIntent = new Intent(this, FilterMarketActivity.class);
			startActivity(marketIntent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_manager_layout);

		setupTabs();
		initViews();
		refreshBookmarks();
	}

	/**
	 * Flips deleteMode and restyles the button as "edit" or "done" to match. The tab index from
	 * setupTabs then picks the list to refresh. On tab 0 dragMode copies deleteMode and the drag
	 * listeners are attached or cleared. On tab 1 deleteMode is forced back to false before
	 * refreshing, so the preset adapter always gets false.
	 */
	@Override
	public void onFunctionButtonClick(View view) {
		int current = getTabHost().getCurrentTab();
		if (deleteMode) {
			deleteMode = false;
			((CustomTypefaceButton) view).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_drawable_header_edit));
			ColorStateList text = getResources().getColorStateList(R.drawable.text_drawable_text_press_darkbase);
			((CustomTypefaceButton) view).setTextColor(text);
			((CustomTypefaceButton) view).setText(R.string.header_edit);
		} else {
			deleteMode = true;
			((CustomTypefaceButton) view).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_drawable_header_done));
			ColorStateList text = getResources().getColorStateList(R.drawable.text_drawable_text_press);
			((CustomTypefaceButton) view).setTextColor(text);
			((CustomTypefaceButton) view).setText(R.string.header_done_close);
		}

		if (current == 0) {
			dragMode = deleteMode;
			bookmarkList.setDropListener(dragMode ? dropListener : null);
			bookmarkList.setDragListener(dragMode ? dragListener : null);
			refreshBookmarks();
		} else if (current == 1) {
			deleteMode = false;
			refreshPresets();
		} else if (current == 2) {
			refreshMyFilters();
		} else if (current == 3) {
			refreshDownloads();
		}
	}

	@Override
	protected void onPause() {
		// The full filter list is saved on every pause, before super.onPause.
		ImageFileManager.getInstance(this).saveFilterList(FilterManager.getInstance(this).getFilters());
		super.onPause();
	}

	@Override
	public void onPreviousButtonClick(View view) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only the visible tab is refreshed, which picks up changes made while the activity was
		// paused.
		if (selectedTab.equals("bookmark")) {
			refreshBookmarks();
		} else if (selectedTab.equals("preset")) {
			refreshPresets();
		} else if (selectedTab.equals("myFilter")) {
			refreshMyFilters();
		} else if (selectedTab.equals("download")) {
			refreshDownloads();
		}
	}

	@Override
	public void onTabChanged(String type) {
		// Changing tab ends edit and drag mode. The button is restored to its edit look through
		// the header setters, and the bookmark list's listeners are cleared.
		if (deleteMode) {
			deleteMode = false;
			headerView.setImageFunctionButton(R.drawable.btn_drawable_header_edit);
			ColorStateList text = getResources().getColorStateList(R.drawable.text_drawable_text_press_darkbase);
			headerView.setColorFunctionButton(text);
			headerView.setTextFuctionButton(R.string.header_edit);
		}

		if (dragMode) {
			dragMode = false;
			bookmarkList.setDragListener(null);
			bookmarkList.setDropListener(null);
		}

		if (type.equals("bookmark")) {
			selectedTab = "bookmark";
			refreshBookmarks();
		} else if (type.equals("preset")) {
			selectedTab = "preset";
			refreshPresets();
			// Hidden after the refresh, so presets never show the edit button.
			headerView.setVisibilityFunctionButton(View.INVISIBLE);
		} else if (type.equals("myFilter")) {
			selectedTab = "myFilter";
			refreshMyFilters();
		} else if (type.equals("download")) {
			selectedTab = "download";
			refreshDownloads();
		}
	}

	@Override
	public void onTitleTextClick(View view) {
		ViewGroup subView = (ViewGroup) headerView.getChildAt(0);
		ViewGroup titleText = (ViewGroup) subView.getChildAt(2);
		// Centres the popup under the title view. A title 300 wide and a popup 200 wide give x =
		// 150 - 100 = 50. The negative y lifts the popup by the title's top offset inside the
		// header.
		int x = (titleText.getRight() - titleText.getLeft()) / 2 - titlePopup.getWidth() / 2;
		int y = -titleText.getTop();
		titlePopup.showAsDropDown(headerView, x, y);
	}

}
