/*
 * Shows the filters of one category ("bookmark", "preset", "myFilter" or "download") in a sliding
 * gallery, with the selected filter's name, description, bookmark icon and delete and upload
 * buttons. onCreate reads the category and start index from the intent, then initViews binds the
 * views, fills the adapter through loadFilterList and selects the start position. Each gallery
 * move goes through onItemSelected to updateFilter, which caches currentFilter and the bookmarked,
 * deletable and uploadable flags that onClick acts on. Deleting or unbookmarking calls
 * FilterManager, notifies the adapter and then shows a neighbouring filter through
 * showFilterAfterRemoval.
 */
package com.obrara.mhm.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrara.mhm.LocationTracker;
import com.obrara.mhm.R;
import com.obrara.mhm.filter.FilterData;
import com.obrara.mhm.filter.FilterManager;
import com.obrara.mhm.filter.market.FilterListAdapter;
import com.obrara.mhm.storage.ImageFileManager;
import com.obrara.mhm.utilities.BillingUtil;
import com.obrara.mhm.utilities.ListUtil;
import com.obrara.mhm.view.CustomTypefaceButton;
import com.obrara.mhm.view.SpinnerHeaderListener;
import com.obrara.mhm.view.SpinnerHeaderView;
import com.obrara.mhm.view.ToastManager;
import com.obrara.mhm.view.ViewSliderPlain;

import java.util.List;

/**
 * This activity shows the filters of one filter category one by one,<br>
 * with bookmark, delete and upload actions.
 */
public class FilterManagerDetailViewActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    Handler handler;
    SpinnerHeaderView headerView;
    private SpinnerHeaderListener headerClickListener = new FilterDetailViewListener(this);

    private FilterListAdapter mAdapter;
    /**
     * Gallery position to open at, read from the intent (1 when the extra is absent) and applied
     * once in initViews after the list is loaded.
     */
    private int selectedIndex;
    /**
     * Decoded in initViews and recycled in onDestroy, so onDestroy relies on initViews having run.
     */
    private Bitmap thumbnail;
    /**
     * Category key; it picks the list in loadFilterList and decides which branches of onClick and
     * isDeletable apply.
     */
    String filterType;
    ViewSliderPlain imageGallery;
    /**
     * One listener is shared by all four tab labels of the popup spinner.
     */
    private View.OnClickListener spinnerItemClickListener = new FilterTabClickListener(this);
    private View.OnClickListener arrowClickListener = new ArrowKeyClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readIntentExtras must run before initViews, because loadFilterList reads filterType and
        // setSelection uses selectedIndex.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_manager_detail_view_layout);
        readIntentExtras();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the bitmap at most once to release its pixel memory, then drops the reference
        // and asks the VM for a collection.
        if(!thumbnail.isRecycled()) {
            thumbnail.recycle();
            thumbnail = null;
            System.gc();
        }
    }

    @Override
    protected void onStart() {
        // The views are refreshed from the gallery's current position every time the activity
        // comes back to the front, for example after returning from the save screen. This needs a
        // non-empty filter list, so it is skipped when the list is empty.
        if (!filterList.isEmpty()) {
            updateFilter(imageGallery.getSelectedItemPosition());
        }
        super.onStart();
    }

    /**
     * read intent extra from previous Activity
     */
    public void readIntentExtras() {
        Intent intent = getIntent();
        // Falls back to position 1, not 0, when the extra is missing.
        selectedIndex = intent.getIntExtra("SELECTED_FILTERED_IDX", 1);
        // Must be present: loadFilterList and onClick call equals on it without a null check.
        filterType = intent.getStringExtra("SELECTED_FILTER");
    }

    private TextView filterNameText;
    private TextView filterDescriptionText;
    /** bookmark icon on */
    private ImageView bookmarkOnView;
    /** bookmark icon off */
    private ImageView bookmarkOffView;
    private CustomTypefaceButton uploadButton;
    private CustomTypefaceButton deleteButton;
    private boolean bookmarked;
    /** filter without a server id, which can be uploaded */
    private boolean uploadable;
    /** deletable filter */
    private boolean deletable;

    public void initViews() {
        handler = new Handler();
        thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.thumbnail_grid);

        headerView = (SpinnerHeaderView) findViewById(R.id.TitleLayout);
        headerView.setClickListeners(true, true, false);
        headerView.setOnClickHeaderListener(headerClickListener);

        View layout = View.inflate(this, R.layout.header_title_spinner, null);
        // Focusable and outside-touchable with a background drawable, so a touch outside the popup
        // closes it.
        popupWindow = new PopupWindow(this);
        popupWindow.setContentView(layout);
        popupWindow.setWindowLayoutMode(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_rect_transparent));

        // initialize Spinner Header
        TextView bookmarkText = (TextView) layout.findViewById(R.id.BookmarkText);
        TextView presetText = (TextView) layout.findViewById(R.id.PresetText);
        TextView myFilterText = (TextView) layout.findViewById(R.id.MyFilterText);
        TextView downloadText = (TextView) layout.findViewById(R.id.DownloadText);
        bookmarkText.setTypeface(LocationTracker.getInstance(this).getTypeface("FONT1"));
        presetText.setTypeface(LocationTracker.getInstance(this).getTypeface("FONT1"));
        myFilterText.setTypeface(LocationTracker.getInstance(this).getTypeface("FONT1"));
        downloadText.setTypeface(LocationTracker.getInstance(this).getTypeface("FONT1"));
        // The four tabs share spinnerItemClickListener, which must tell them apart by the clicked
        // view.
        bookmarkText.setOnClickListener(spinnerItemClickListener);
        presetText.setOnClickListener(spinnerItemClickListener);
        myFilterText.setOnClickListener(spinnerItemClickListener);
        downloadText.setOnClickListener(spinnerItemClickListener);

        filterNameText = (TextView) findViewById(R.id.FilterNameText_Bottom);
        filterDescriptionText = (TextView) findViewById(R.id.FilterDescription_Bottom);
        filterNameText.setTypeface(LocationTracker.getInstance(this).getTypeface("HELVETICA_BOLD"));
        filterDescriptionText.setTypeface(LocationTracker.getInstance(this).getTypeface("HELVETICA"));

        imageGallery = (ViewSliderPlain) findViewById(R.id.ImageGallery);
        uploadButton = (CustomTypefaceButton) findViewById(R.id.UploadBtn);
        deleteButton = (CustomTypefaceButton) findViewById(R.id.DeleteButton);
        bookmarkOnView = (ImageView) findViewById(R.id.BookmarkOn);
        bookmarkOffView = (ImageView) findViewById(R.id.BookmarkOff);
        // The activity itself handles upload, delete and bookmark clicks; onClick tells them apart
        // by view id.
        uploadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.BookmarkLayout)).setOnClickListener(this);

        arrowLeft = findViewById(R.id.ArrowLeft);
        arrowRight = findViewById(R.id.ArrowRight);
        arrowLeft.setOnClickListener(arrowClickListener);
        arrowRight.setOnClickListener(arrowClickListener);

        // Order matters: the adapter is set, then filled, then the start position is selected, and
        // only then the selection listener is attached; onStart, which follows onCreate, fills the
        // text and buttons for that position.
        mAdapter = new FilterListAdapter(getApplicationContext());
        imageGallery.setAdapter(mAdapter);
        loadFilterList(); // load filter list
        imageGallery.setSelection(selectedIndex);
        imageGallery.setOnItemSelectedListener(this);
    }

    private FilterData currentFilter;
    View arrowLeft;
    View arrowRight;

    /**
     * After a filter left the shown list, shows the one now at the gallery's position, or the new
     * last one. The views are refreshed only while filters remain; an empty list has nothing to
     * select.
     */
    private void showFilterAfterRemoval() {
        if (!filterList.isEmpty()) {
            // Clamps to the new last index. Example: with 3 filters, removing the one at position
            // 2 leaves size 2, so min(2, 1) shows position 1; removing position 0 gives min(0, 1)
            // = 0, the filter now in the first slot.
            int position = Math.min(imageGallery.getSelectedItemPosition(), filterList.size() - 1);
            updateFilter(position);
            mAdapter.setSelectedPosition(position);
        }
    }

    /**
     * update filter data to the views
     */
    void updateFilter(int position) {
        // Precondition: position lies in 0 to size - 1, or get throws.
        currentFilter = filterList.get(position);
        filterNameText.setText(currentFilter.mTitle);
        filterDescriptionText.setText(currentFilter.mDescription);
        
        // Example with 3 filters: position 0 hides the left arrow, 2 hides the right one, 1 shows
        // both; with a single filter both are hidden.
        if (position == 0 && position == filterList.size() - 1) {  // if only one filter
            arrowLeft.setVisibility(View.INVISIBLE);
            arrowRight.setVisibility(View.INVISIBLE);
        } else if (position == 0) {  // if first filter
            arrowLeft.setVisibility(View.INVISIBLE);
            arrowRight.setVisibility(View.VISIBLE);
        } else if (position == filterList.size() - 1) {  // if final filter
            arrowLeft.setVisibility(View.VISIBLE);
            arrowRight.setVisibility(View.INVISIBLE);
        } else {    // other cases
            arrowLeft.setVisibility(View.VISIBLE);
            arrowRight.setVisibility(View.VISIBLE);
        }
        // These flags are cached so onClick can act without re-reading currentFilter; they stay
        // valid only until the next updateFilter call.
        bookmarked = currentFilter.mBookmark;
        deletable = isDeletable();
        uploadable = currentFilter.mServerId == 0;

        bookmarkOnView.setVisibility(bookmarked ? View.VISIBLE : View.INVISIBLE);
        bookmarkOffView.setVisibility(bookmarked ? View.INVISIBLE : View.VISIBLE);
        deleteButton.setVisibility(deletable ? View.VISIBLE : View.INVISIBLE);
        uploadButton.setVisibility(uploadable ? View.VISIBLE : View.INVISIBLE);
    }
    
    /**
     * checks that the filter list of the given tab is not empty, showing a toast if it is
     * @param filterType tab name of header
     * @return {@code false} if the list of the tab is empty
     */
    boolean validateFilterList(String filterType) {
        // Only the bookmark, myFilter and download tabs are checked; "preset" or any other string
        // returns true without looking at a list.
        boolean isAvailable = false;
        if (filterType.equals("bookmark")) {
            if (ListUtil.isEmpty(FilterManager.getInstance(this).getBookmarks())) {
                ToastManager.show(getApplicationContext(), R.string.no_filter_in_detail_favorites, Toast.LENGTH_SHORT);
                return isAvailable;
            }
        } else if (filterType.equals("myFilter")) {
            if (ListUtil.isEmpty(FilterManager.getInstance(this).getMyFilters())) {
                ToastManager.show(getApplicationContext(), R.string.no_filter_in_detail_myfilter, Toast.LENGTH_SHORT);
                return isAvailable;
            }
        } else if (filterType.equals("download")) {
            if (ListUtil.isEmpty(FilterManager.getInstance(this).getDownloadedFilters())) {
                ToastManager.show(getApplicationContext(), R.string.no_filter_in_detail_download, Toast.LENGTH_SHORT);
                return isAvailable;
            }
        }
        isAvailable = true;
        return isAvailable;
    }
    
    /**
     * validate deletable
     */
    private boolean isDeletable() {
        // Example: in the download tab, a filter with server id 0 or 1200 is deletable while one
        // with id 500 is not; in the bookmark and preset tabs nothing is deletable.
        return ("myFilter".equals(filterType) || "download".equals(filterType)) && (currentFilter.mServerId == 0 || currentFilter.mServerId >= 1000);
    }

    PopupWindow popupWindow;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.DeleteButton) {
            // onClick does not re-check deletable; it relies on the delete button being hidden
            // when deletion isn't allowed, and in the bookmark and preset tabs a delete click does
            // nothing.
            if (filterType.equals("myFilter")) {
                // The bookmark entry is removed first, so a deleted filter does not linger in the
                // bookmark list.
                if (currentFilter.mBookmark) {
                    FilterManager.getInstance(this).removeFilter(currentFilter, "bookmark");
                }
                FilterManager.getInstance(this).removeFilter(currentFilter, filterType);
                // My filters' images are keyed by local id, e.g. id 7 gives local_7_before.jpg and
                // local_7_after.jpg.
                ImageFileManager.getInstance(this).deleteFilterImage("local_" + currentFilter.mLocalId + "_before.jpg");
                ImageFileManager.getInstance(this).deleteFilterImage("local_" + currentFilter.mLocalId + "_after.jpg");
                // The adapter is notified before showFilterAfterRemoval reads the gallery position
                // and list size.
                mAdapter.notifyDataSetChanged();
                String msg = String.format(getString(R.string.filter_delete), getString(R.string.header_myfilter));
                ToastManager.show(getApplicationContext(), msg, Toast.LENGTH_LONG);
                showFilterAfterRemoval();
            } else if (filterType.equals("download")) {
                if (currentFilter.mBookmark) {
                    FilterManager.getInstance(this).removeFilter(currentFilter, "bookmark");
                }
                FilterManager.getInstance(this).removeFilter(currentFilter, filterType);
                // Downloaded filters' images are keyed by server id, e.g. id 1200 gives
                // server_1200_before.jpg and server_1200_after.jpg.
                ImageFileManager.getInstance(this).deleteFilterImage("server_" + currentFilter.mServerId + "_before.jpg");
                ImageFileManager.getInstance(this).deleteFilterImage("server_" + currentFilter.mServerId + "_after.jpg");
                mAdapter.notifyDataSetChanged();
                String msg = String.format(getString(R.string.filter_delete), getString(R.string.header_download));
                ToastManager.show(getApplicationContext(), msg, Toast.LENGTH_LONG);
                showFilterAfterRemoval();
            }
        } else if (v.getId() == R.id.UploadBtn) {
            // Upload proceeds only when the billing check passes.
            if (BillingUtil.isBillingAvailable(this, true)) {

                // The images come from the page the gallery currently shows; the casts assume that
                // page is a RelativeLayout holding BitmapDrawables.
                ImageView beforeView = (ImageView) ((RelativeLayout) imageGallery.getSelectedView()).findViewById(R.id.BeforeImage);
                ImageView afterView = (ImageView) ((RelativeLayout) imageGallery.getSelectedView()).findViewById(R.id.AfterImage);
                BitmapDrawable beforeDrawable = (BitmapDrawable) beforeView.getDrawable();
                BitmapDrawable afterDrawable = (BitmapDrawable) afterView.getDrawable();

                // If either image is missing or already recycled, the click does nothing.
                if (beforeDrawable != null && !beforeDrawable.getBitmap().isRecycled() && afterDrawable != null && !afterDrawable.getBitmap().isRecycled()) {
                    // New ARGB_8888 copies are handed on, separate from the bitmaps the gallery
                    // views keep.
                    Bitmap bmOrigin = beforeDrawable.getBitmap().copy(Config.ARGB_8888, false);
                    Bitmap bmFiltered = afterDrawable.getBitmap().copy(Config.ARGB_8888, false);
                    FilterData filter = (FilterData) imageGallery.getSelectedItem();
                    if (filter != null) {
                        Intent intent = new Intent(this, FilterSaveActivity.class);
                        intent.putExtra("FILTER_DATA", filter);
                        intent.putExtra("WHERE", "MANAGER");
                        // The save screen gets the bitmaps through the FilterManager singleton;
                        // only the FilterData and the "MANAGER" origin travel in the intent.
                        FilterManager.getInstance(this).setPreviewBitmap(bmOrigin);
                        FilterManager.getInstance(this).setThumbnailBitmap(bmFiltered);
                        startActivity(intent);
                    }
                }
            }
        } else if (v.getId() == R.id.BookmarkLayout) {
            // The icons and the bookmarked flag are toggled first; the branch below then applies
            // the change to the category's data.
            if (bookmarked) {
                bookmarkOnView.setVisibility(View.INVISIBLE);
                bookmarkOffView.setVisibility(View.VISIBLE);
                bookmarked = false;

                ToastManager.show(getApplicationContext(), R.string.filter_remove_bookmark, Toast.LENGTH_LONG);
            } else {
                bookmarkOnView.setVisibility(View.VISIBLE);
                bookmarkOffView.setVisibility(View.INVISIBLE);
                bookmarked = true;

                ToastManager.show(getApplicationContext(), R.string.filter_add_bookmark, Toast.LENGTH_LONG);
            }
            
            // In the bookmark tab a click always unbookmarks, whatever bookmarked became above,
            // and the view then moves to a neighbouring filter.
            if (filterType.equals("bookmark")) {
                currentFilter.mBookmark = false;
                FilterManager.getInstance(this).removeFilter(currentFilter, "bookmark");
                mAdapter.notifyDataSetChanged();
                showFilterAfterRemoval();
            } else if (filterType.equals("preset")) {
                // In the other tabs the filter's own flag follows the toggled state and it is
                // added to or removed from the bookmark list while staying in the current one.
                currentFilter.mBookmark = bookmarked;
                if (bookmarked) {
                    FilterManager.getInstance(this).addFilter(currentFilter, "bookmark");
                } else {
                    FilterManager.getInstance(this).removeFilter(currentFilter, "bookmark");
                }
            } else if (filterType.equals("myFilter")) {
                currentFilter.mBookmark = bookmarked;
                if (bookmarked) {
                    FilterManager.getInstance(this).addFilter(currentFilter, "bookmark");
                } else {
                    FilterManager.getInstance(this).removeFilter(currentFilter, "bookmark");
                }
            } else if (filterType.equals("download")) {
                currentFilter.mBookmark = bookmarked;
                if (bookmarked) {
                    FilterManager.getInstance(this).addFilter(currentFilter, "bookmark");
                } else {
                    FilterManager.getInstance(this).removeFilter(currentFilter, "bookmark");
                }
            }
        }
    }
    
    List<FilterData> filterList;

    /**
     * load the filter data list of the current filter type
     */
    final void loadFilterList() {
        // Unknown categories match no branch, leaving filterList and the header text unchanged
        // before the adapter is set again.
        if (filterType.equals("bookmark")) {
            filterList = FilterManager.getInstance(this).getBookmarks();
            filterType = "bookmark";
            headerView.setCenterText(getResources().getString(R.string.header_bookmark));
        } else if (filterType.equals("preset")) {
            filterList = FilterManager.getInstance(this).getServerFilters();
            filterType = "preset";
            headerView.setCenterText(getResources().getString(R.string.header_preset));
        } else if (filterType.equals("myFilter")) {
            filterList = FilterManager.getInstance(this).getMyFilters();
            filterType = "myFilter";
            headerView.setCenterText(getResources().getString(R.string.header_myfilter));
        } else if (filterType.equals("download")) {
            filterList = FilterManager.getInstance(this).getDownloadedFilters();
            filterType = "download";
            headerView.setCenterText(getResources().getString(R.string.header_download));
        }
        // Must run again whenever filterType changes, so that the adapter shows the chosen list.
        mAdapter.setItems(filterList);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Every gallery move refreshes the texts, arrows, icons and cached flags and tells the
        // adapter which position is selected.
        updateFilter(position);
        mAdapter.setSelectedPosition(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Clears and hides every detail view; currentFilter still holds the last shown filter.
        arrowLeft.setVisibility(View.INVISIBLE);
        arrowRight.setVisibility(View.INVISIBLE);
        filterNameText.setText("");
        filterDescriptionText.setText("");
        bookmarkOnView.setVisibility(View.INVISIBLE);
        bookmarkOffView.setVisibility(View.INVISIBLE);
        deleteButton.setVisibility(View.INVISIBLE);
        uploadButton.setVisibility(View.INVISIBLE);
    }
}
