/*
 * Shows one filter at a time from a category list in a sliding gallery, with its name,
 * description, side arrows and a download button. readIntent loads the lists passed in, then
 * initViews wires the views and calls refreshList, which points currentList at the list for
 * selectedKey or requests that list over the network when it is empty. Network results arrive in
 * onError, which appends the parser's items to the category list and hands it to the adapter.
 * Picking a gallery item updates the text, arrows and button state. Downloading queues two image
 * requests, and the filter is installed when the second one completes.
 */
package com.obrara.mhm.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obrara.mhm.LocationTracker;
import com.obrara.mhm.Global;
import com.obrara.mhm.R;
import com.obrara.mhm.filter.FilterData;
import com.obrara.mhm.filter.FilterManager;
import com.obrara.mhm.filter.market.FilterListAdapter;
import com.obrara.mhm.imagedownloader.ImageDownloadManager;
import com.obrara.mhm.imagedownloader.ImageDownloadManager.ImageDownloadManagerListener;
import com.obrara.mhm.imagedownloader.ImageDownloadManager.ImageInfo;
import com.obrara.mhm.http.ErrorListener;
import com.obrara.mhm.network.api.FilterApi;
import com.obrara.mhm.parser.FilterListParser;
import com.obrara.mhm.storage.ImageFileManager;
import com.obrara.mhm.utilities.ListUtil;
import com.obrara.mhm.view.CustomTypefaceButton;
import com.obrara.mhm.view.SpinnerHeaderListener;
import com.obrara.mhm.view.SpinnerHeaderView;
import com.obrara.mhm.view.ToastManager;
import com.obrara.mhm.view.ViewSliderPlain;

import java.util.ArrayList;
import java.util.List;

public class FilterMarketDetailViewActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, ImageDownloadManagerListener, ErrorListener {

	SpinnerHeaderView headerView;
	private TextView nameText;
	private TextView descriptionText;
	ViewSliderPlain imageGallery;
	CustomTypefaceButton downloadButton;
	View arrowLeft;
	View arrowRight;
	private FilterListAdapter adapter;
	/**
	 * The list the gallery currently shows. It is one of the four lists below, never a copy.
	 */
	private List<FilterData> currentList;
	private List<FilterData> featuredList;
	private List<FilterData> popularList;
	private List<FilterData> newList;
	private List<FilterData> searchResultList;
	PopupWindow popupWindow;
	/**
	 * Created in initViews and used by onClick to post a delayed task.
	 */
	private Handler handler;
	FilterData selectedFilter;
	private FilterData currentFilter;
	private int selectedIndex;
	private String selectedKey;
	/**
	 * Set in startDownload and cleared by the first completed image, so the second completion can
	 * tell it is last.
	 */
	private boolean downloading;
	private View progressView;
	private int callType = 0;

	// NETWORK
	private FilterListParser featuredParser;
	/**
	 * Each parser is replaced on every request and read back in onError, so a second request for
	 * the same category before the first returns overwrites the first parser.
	 */
	private FilterListParser popularParser;
	private FilterListParser newParser;

	private SpinnerHeaderListener headerListener = new DetailTitleListener(this);

	private View.OnClickListener installListener = new DetailInstallClickListener(this);

	private View.OnClickListener arrowListener = new DetailArrowClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_market_detail_view_layout);

		readIntent();
		initViews();
	}

	public void readIntent() {
		Intent intent = getIntent();
		// Without the extra, the gallery starts at index 1, not 0.
		selectedIndex = intent.getIntExtra("SELECTED_FILTERED_IDX", 1);
		// refreshList and onClick call equals on this key, so the intent must supply it.
		selectedKey = intent.getStringExtra("SELECTED_FILTER");
		callType = intent.getIntExtra("call_by_activity", 0);
		// ACTIVITY_MARKET brings all three category lists, and ACTIVITY_SEARCH brings search
		// results. Any other value closes the activity, though initViews still runs after this in
		// onCreate.
		if (callType == Global.ACTIVITY_MARKET) {
			featuredList = (ArrayList<FilterData>) intent.getSerializableExtra("featured");
			popularList = (ArrayList<FilterData>) intent.getSerializableExtra("popular");
			newList = (ArrayList<FilterData>) intent.getSerializableExtra("new");
		} else if (callType == Global.ACTIVITY_SEARCH) {
			searchResultList = (ArrayList<FilterData>) intent.getSerializableExtra("search_result");
		} else {
			finish();
		}
	}

	public void initViews() {
		progressView = findViewById(R.id.camera_progress);
		handler = new Handler();
		// Only market mode builds the popup with the three category choices. Its header is the
		// only one whose first click flag is true.
		if (callType == Global.ACTIVITY_MARKET) {
			headerView = (SpinnerHeaderView) findViewById(R.id.TitleLayout);
			headerView.setClickListeners(true, true, false);
			headerView.setOnClickHeaderListener(headerListener);

			View view = View.inflate(this, R.layout.header_market_title_spinner, null);
			popupWindow = new PopupWindow(this);
			popupWindow.setContentView(view);
			// The popup spans the full width and wraps its height.
			popupWindow.setWindowLayoutMode(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_rect_transparent));

			TextView featuredText = (TextView) view.findViewById(R.id.FeaturedText);
			TextView popularText = (TextView) view.findViewById(R.id.PopularText);
			TextView newFilterText = (TextView) view.findViewById(R.id.NewFilterText);

			featuredText.setTypeface(LocationTracker.getInstance(this).getTypeface("FONT1"));
			popularText.setTypeface(LocationTracker.getInstance(this).getTypeface("FONT1"));
			newFilterText.setTypeface(LocationTracker.getInstance(this).getTypeface("FONT1"));

			featuredText.setOnClickListener(this);
			popularText.setOnClickListener(this);
			newFilterText.setOnClickListener(this);
		} else {
			headerView = (SpinnerHeaderView) findViewById(R.id.TitleLayout);
			headerView.setClickListeners(false, true, false);
			headerView.setOnClickHeaderListener(headerListener);
		}

		nameText = (TextView) findViewById(R.id.FilterNameText_Bottom);
		descriptionText = (TextView) findViewById(R.id.FilterDescription_Bottom);

		nameText.setTypeface(LocationTracker.getInstance(this).getTypeface("HELVETICA_BOLD"));
		descriptionText.setTypeface(LocationTracker.getInstance(this).getTypeface("HELVETICA"));

		imageGallery = (ViewSliderPlain) findViewById(R.id.ImageGallery);

		downloadButton = (CustomTypefaceButton) findViewById(R.id.DownloadBtn);
		downloadButton.setOnClickListener(installListener);

		arrowLeft = findViewById(R.id.ArrowLeft);
		arrowRight = findViewById(R.id.ArrowRight);

		arrowLeft.setOnClickListener(arrowListener);
		arrowRight.setOnClickListener(arrowListener);

		// The adapter is attached before refreshList, so setItems has a gallery to fill. The
		// starting selection is applied after the list is in place.
		adapter = new FilterListAdapter(getApplicationContext());

		imageGallery.setAdapter(adapter);
		refreshList();
		imageGallery.setSelection(selectedIndex);
		imageGallery.setOnItemSelectedListener(this);
	}

	@Override
	public void onClick(View v) {
		// The task runs 30 ms after the click, so the key switch below happens before it.
		handler.postDelayed(new DetailPopupDismissTask(this), 30);

		String oldKey = selectedKey;
		if (v.getId() == R.id.FeaturedText) {
			selectedKey = "featured";
		} else if (v.getId() == R.id.PopularText) {
			selectedKey = "popular";
		} else if (v.getId() == R.id.NewFilterText) {
			selectedKey = "new";
		}

		// Clicking the category already shown reloads nothing.
		if (!selectedKey.equals(oldKey)) {
			refreshList();
			// The check guards showFilter, which reads index 0 and would fail on an empty list.
			if (currentList != null && !currentList.isEmpty()) {
				imageGallery.setSelection(0);
				showFilter(0);
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		showFilter(position);

		// A filter whose server id FilterManager already holds gets a disabled gray installed
		// button. Any other filter gets an enabled download button with a pressed-state text
		// color.
		if (FilterManager.getInstance(this).containsServerId(selectedFilter.mServerId)) {
			downloadButton.setText(getResources().getString(R.string.btn_installed));
			downloadButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_installed));
			downloadButton.setTextColor(getResources().getColor(R.color.gray2));
			downloadButton.setEnabled(false);
		} else {
			downloadButton.setText(getResources().getString(R.string.btn_download));
			downloadButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_drawable_download));
			ColorStateList colorList = getResources().getColorStateList(R.drawable.text_drawable_text_press_darkbase);
			downloadButton.setTextColor(colorList);
			
			downloadButton.setEnabled(true);
		}

		// The adapter is told the position so it can mark the selected item.
		adapter.setSelectedPosition(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// With nothing selected, the arrows and button are hidden and the texts are blanked,
		// rather than showing stale data.
		arrowLeft.setVisibility(View.INVISIBLE);
		arrowRight.setVisibility(View.INVISIBLE);
		nameText.setText("");
		descriptionText.setText("");
		downloadButton.setVisibility(View.INVISIBLE);
	}

	void startDownload(FilterData filter) {
		// Kept so onImageDownloadComplete knows which filter to install after the images arrive.
		currentFilter = filter;

		ArrayList<ImageInfo> list = new ArrayList<ImageInfo>();
		// Two requests: i = 0 fetches the original image and i = 1 the filtered one. For server id
		// 42 the files are server_42_before.jpg and server_42_after.jpg in the filter image
		// folder.
		for (int i = 0; i < 2; i++) {
			ImageInfo downloadRequest = new ImageInfo();
			downloadRequest.targetDir = ImageFileManager.getInstance(this).getFilterImageFolderPath();
			if (i == 0) {
				// origin
				downloadRequest.imageURL = filter.mOriginImageURL;
				downloadRequest.targetName = "server_" + filter.mServerId + "_before.jpg";
			} else {
				// after
				downloadRequest.imageURL = filter.mFilterImageURL;
				downloadRequest.targetName = "server_" + filter.mServerId + "_after.jpg";
			}
			// Caching is off so a reinstall always fetches fresh files over any existing ones.
			downloadRequest.caching = false;
			downloadRequest.listener = this;
			list.add(downloadRequest);
		}

		progressView.setVisibility(View.VISIBLE);
		// The flag is set before any request goes out, so even a fast first completion finds it
		// true.
		downloading = true;
		for (ImageInfo request : list) {
			ImageDownloadManager.getInstance(getApplicationContext()).ReqDownload(request);
		}
	}

	private void requestList(String type) {
		// Each category gets a fresh parser that onError reads later. Any type other than the
		// three names only shows the progress view.
		progressView.setVisibility(View.VISIBLE);
		if (type.equals("featured")) {
			featuredParser = new FilterListParser();
			FilterApi.requestFilterList(this, featuredParser, type, 10, 0);
		} else if (type.equals("popular")) {
			popularParser = new FilterListParser();
			FilterApi.requestFilterList(this, popularParser, type, 10, 0);
		} else if (type.equals("new")) {
			newParser = new FilterListParser();
			FilterApi.requestFilterList(this, newParser, type, 10, 0);
		}
	}

	private void showFilter(int index) {
		// The index must be within currentList.
		selectedFilter = currentList.get(index);
		nameText.setText(selectedFilter.mTitle);
		descriptionText.setText(selectedFilter.mDescription);
		downloadButton.setVisibility(View.VISIBLE);
		// The arrows mark which way more items lie. With three items, index 0 hides only the left
		// arrow, index 2 only the right, and index 1 shows both. A single item hides both.
		if (index == 0 && index == currentList.size() - 1) {
			arrowLeft.setVisibility(View.INVISIBLE);
			arrowRight.setVisibility(View.INVISIBLE);
		} else if (index == 0) {
			arrowLeft.setVisibility(View.INVISIBLE);
			arrowRight.setVisibility(View.VISIBLE);
		} else if (index == currentList.size() - 1) {
			arrowLeft.setVisibility(View.VISIBLE);
			arrowRight.setVisibility(View.INVISIBLE);
		} else {
			arrowLeft.setVisibility(View.VISIBLE);
			arrowRight.setVisibility(View.VISIBLE);
		}
	}

	private void showInstalledState() {
		// The same look that onItemSelected gives an already installed filter, applied once a
		// download finishes.
		this.downloadButton.setText(getResources().getString(R.string.btn_installed));
		this.downloadButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_installed));
		this.downloadButton.setTextColor(getResources().getColor(R.color.gray2));
		this.downloadButton.setEnabled(false);
	}

	private void refreshList() {
		// For each key the header text is set first. An empty or null cached list is replaced with
		// a new empty list before the request, because onError calls addAll on it.
		if (selectedKey.equals("featured")) {
			headerView.setCenterText(getResources().getString(R.string.header_featured));
			if (ListUtil.isEmpty(featuredList)) {
				featuredList = new ArrayList<FilterData>();
				requestList("featured");
			} else {
				currentList = featuredList;
			}
		} else if (selectedKey.equals("popular")) {
			headerView.setCenterText(getResources().getString(R.string.header_popular));
			if (ListUtil.isEmpty(popularList)) {
				popularList = new ArrayList<FilterData>();
				requestList("popular");
			} else {
				currentList = popularList;
			}
		} else if (selectedKey.equals("new")) {
			headerView.setCenterText(getResources().getString(R.string.header_new));
			if (ListUtil.isEmpty(newList)) {
				newList = new ArrayList<FilterData>();
				requestList("new");
			} else {
				currentList = newList;
			}
		} else if (selectedKey.equals("search_result")) {
			headerView.setCenterText(getResources().getString(R.string.header_search_result));
			if (ListUtil.isEmpty(searchResultList)) {
				searchResultList = new ArrayList<FilterData>();
				requestList("search_result");
			} else {
				currentList = searchResultList;
			}
		}

		// When a request was started, currentList is left unchanged, so the adapter keeps the
		// previous list (null on the first load) until onError fills it.
		adapter.setItems(currentList);
	}

	/**
	 * Download progress is not shown. The progress view's visibility is the only sign of work.
	 */
	public void onProgress(int progress) {

	}

	@Override
	public void onError(String key, int result) {
		// The progress view is hidden for every key, including keys that match no branch.
		progressView.setVisibility(View.GONE);
		if (key.equals("NETWORK_S_FEATURED_LIST_REQUSET_COMPLETE")) {
			// The parser's items are appended, then cleared from the parser so a later callback
			// cannot append them twice.
			featuredList.addAll(featuredParser.filterList);
			currentList = featuredList;
			featuredParser.filterList.clear();
		} else if (key.equals("NETWORK_S_POPULAR_LIST_REQUSET_COMPLETE")) {
			popularList.addAll(popularParser.filterList);
			currentList = popularList;
			popularParser.filterList.clear();
		} else if (key.equals("NETWORK_S_NEW_LIST_REQUSET_COMPLETE")) {
			newList.addAll(newParser.filterList);
			currentList = newList;
			newParser.filterList.clear();
		}
		// Runs for unmatched keys too, resetting the adapter with whatever currentList holds.
		adapter.setItems(currentList);
	}

	@Override
	public void onImageDownloadComplete(String action, ImageInfo request) {		
		if (action.equals("IMAGE_MANAGER_IMAGE_DOWNLOAD_COMPLETE")) {
			// the filter is installed only after both images have arrived
			if (downloading) {
				// First image done: the flag flips to false and nothing else happens yet.
				downloading = false;
			} else {
				// Second image done: currentFilter, saved by startDownload, is registered, then
				// the progress view, toast and button show completion.
				FilterManager.getInstance(this).addFilter(currentFilter, "download");
				progressView.setVisibility(View.GONE);
				ToastManager.show(getApplicationContext(), R.string.download_complete, Toast.LENGTH_LONG);
				showInstalledState();
			}
		} else if (action.equals("IMAGE_MANAGER_IMAGE_DOWNLOAD_ERROR")) {
			// On failure the toast ends with the file name that failed, for example
			// server_42_after.jpg.
			progressView.setVisibility(View.GONE);
			ToastManager.show(getApplicationContext(), getResources().getString(R.string.download_fail) + request.targetName, Toast.LENGTH_LONG);
		}
	}
}
