/*
 * Shows a swipeable gallery of filter previews for the current image, lets the user switch among
 * four filter lists from a header popup, and saves or shares the filtered result. Selecting a
 * gallery item sets currentFilter, which applyFilter packs into a FilterRequest, and results are
 * handled in onImageReady or onNoResult. The pendingRecreate flag picks the outcome: when set, the
 * image is rendered at a fixed 640 size, copied to the cache folder and offered in the share
 * popup; otherwise it is saved as a picture. savedFilterIds and pendingFilterIds record the
 * filters whose output was saved or shared.
 */
package com.obrara.mhm.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrara.mhm.Global;
import com.obrara.mhm.LocationTracker;
import com.obrara.mhm.R;
import com.obrara.mhm.filter.FilterCallback;
import com.obrara.mhm.filter.FilterData;
import com.obrara.mhm.filter.FilterManager;
import com.obrara.mhm.filter.FilterRequest;
import com.obrara.mhm.filterpreview.FilterPreviewAdapter;
import com.obrara.mhm.log.Logger;
import com.obrara.mhm.settings.AppSettings;
import com.obrara.mhm.storage.ImageFileManager;
import com.obrara.mhm.utilities.ListUtil;
import com.obrara.mhm.view.CustomTypefaceButton;
import com.obrara.mhm.view.ImageFilteringView;
import com.obrara.mhm.view.PopupPrepareListener;
import com.obrara.mhm.view.PopupStateListener;
import com.obrara.mhm.view.SharePopupView;
import com.obrara.mhm.view.SpinnerHeaderListener;
import com.obrara.mhm.view.SpinnerHeaderView;
import com.obrara.mhm.view.ToastManager;
import com.obrara.mhm.view.ViewDismissListener;
import com.obrara.mhm.view.ViewSliderPlain;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as its own click, touch, gallery-selection, filter-result and header listener, so most user
 * input and every filter result is routed back into this one object.
 */
public class FilterPreviewActivity extends com.obrara.mhm.activities.BaseActivity implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemSelectedListener, FilterCallback, SpinnerHeaderListener
{
    /**
     * Serves both as the log tag and as the key passed to takeOneTimeFlag in onCreate, so renaming
     * the class changes that key.
     */
    private final String logTag = FilterPreviewActivity.class.getSimpleName();

    /**
     * Set to the file path of each filter result; on the save path it is then replaced by the path
     * returned from savePictureFromPath, and saveAndShare derives the cache file name from it.
     */
    private String imagePath;
    private PopupWindow titlePopup;
    private CustomTypefaceButton recreateButton;
    CustomTypefaceButton shareButton;
    private CustomTypefaceButton takeItButton;

    /**
     * TiltShift Filter Button
     */
    CustomTypefaceButton tiltShiftButton;

    private TextView filterNameText;
    private TextView filterDescriptionText;

    private SpinnerHeaderView titleLayout;

    private FilterPreviewAdapter galleryAdapter;

    private ViewSliderPlain imageGallery;

    private View leftArrow;
    private View rightArrow;

    /**
     * Holds one of "bookmark", "preset", "myFilter" or "download", first from the SELECTED_FILTER
     * intent extra and later from the header popup.
     */
    private String filterType;

    /**
     * Starts from the intent (default 1), is stored in onStop from the gallery's selected position
     * and is reapplied in onStart.
     */
    private int selectedFilterIndex;

    private CustomTypefaceButton undoButton;

    /**
     * Filter Item list
     */
    private List<FilterData> filterList;

    /**
     * Filtering Request instance
     */
    private FilterRequest filterRequest;
    private SharePopupView sharePopupView;
    String savedImagePath;

    /**
     * current Filter Item
     */
    FilterData currentFilter;

    /**
     * Local ids of filters whose output was saved; every access in this class synchronizes on the
     * set itself.
     */
    Set<Integer> savedFilterIds;
    /**
     * When true, the next filter result goes to the share path; both result callbacks set it back
     * to false.
     */
    boolean pendingRecreate;
    Set<Integer> pendingFilterIds;

    ViewGroup helpLayout;

    /**
     * These listeners are built in field initializers, so each receives this activity before
     * onCreate has run.
     */
    private PopupPrepareListener indicatorListener = new FilterPreviewProgressListener(this);
    private PopupStateListener cancelListener = new FilterPreviewShareListener(this);
    private ViewDismissListener wallpaperListener = new FilterPreviewWallpaperListener(this);
    private View.OnClickListener actionButtonListener = new FilterPreviewClickListener(this);
    private View.OnClickListener helpButtonListener = new FilterPreviewCloseClickListener(this);

    /**
     * For "bookmark", "myFilter" and "download" it fetches the matching list and toasts a
     * list-specific message when it is empty; "preset" or any other value returns true without
     * fetching anything.
     */
    private boolean checkFilterNotEmpty(String aFilter)
    {
        boolean isNotEmpty = true;

        if( aFilter.equals("bookmark") )
        {
            List<FilterData> bookmarks = FilterManager.getInstance(this).getBookmarks();
            isNotEmpty = !ListUtil.isEmpty(bookmarks);
            if( !isNotEmpty )
            {
                ToastManager.show(this.getApplicationContext(), R.string.no_filter_in_detail_favorites, Toast.LENGTH_SHORT);
            }
        }
        else if( aFilter.equals("myFilter") )
        {
            List<FilterData> myFilters = FilterManager.getInstance(this).getMyFilters();
            isNotEmpty = !ListUtil.isEmpty(myFilters);
            if( !isNotEmpty )
            {
                ToastManager.show(this.getApplicationContext(), R.string.no_filter_in_detail_myfilter, Toast.LENGTH_SHORT);
            }
        }
        else if( aFilter.equals("download") )
        {
            List<FilterData> download = FilterManager.getInstance(this).getDownloadedFilters();
            isNotEmpty = !ListUtil.isEmpty(download);
            if( !isNotEmpty )
            {
                ToastManager.show(this.getApplicationContext(), R.string.no_filter_in_detail_download, Toast.LENGTH_SHORT);
            }
        }

        return isNotEmpty;
    }

    private void showSharePopup(final String aSavedFileName)
    {
        sharePopupView.setShareFileName(aSavedFileName);
        sharePopupView.setBlockTouch(true);
        sharePopupView.setClickableAllBtn(true);
        sharePopupView.setVisibility(View.VISIBLE);
    }

    private void resetFilteredViews()
    {
        // Walks the item views the gallery currently holds as children, last to first, and clears
        // the filter on every ImageFilteringView inside them; each child is cast to ViewGroup, so
        // item layouts must be view groups.
        for( int i = imageGallery.getChildCount() - 1; i >= 0; i-- )
        {
            ViewGroup itemLayout = (ViewGroup) imageGallery.getChildAt(i);
            for( int k = itemLayout.getChildCount() - 1; k >= 0; k-- )
            {
                View child = itemLayout.getChildAt(k);
                if( child instanceof ImageFilteringView )
                {
                    ((ImageFilteringView) child).clearFilter();
                }
            }
        }
    }

    /**
     * Reassigning filterType to the value just matched leaves it unchanged; an unmatched value
     * keeps the previous filterList and header text, and the adapter is handed that list again.
     */
    private void loadFilterList()
    {
        if( filterType.equals("bookmark") )
        {
            filterList = FilterManager.getInstance(this).getBookmarks();
            filterType = "bookmark";
            titleLayout.setCenterText(getResources().getString(R.string.header_bookmark));
        }
        else if( filterType.equals("preset") )
        {
            filterList = FilterManager.getInstance(this).getServerFilters();
            filterType = "preset";
            titleLayout.setCenterText(getResources().getString(R.string.header_preset));
        }
        else if( filterType.equals("myFilter") )
        {
            filterList = FilterManager.getInstance(this).getMyFilters();
            filterType = "myFilter";
            titleLayout.setCenterText(getResources().getString(R.string.header_myfilter));
        }
        else if( filterType.equals("download") )
        {
            filterList = FilterManager.getInstance(this).getDownloadedFilters();
            filterType = "download";
            titleLayout.setCenterText(getResources().getString(R.string.header_download));
        }

        // The adapter gets the same list object that onItemSelected indexes by position, keeping
        // gallery positions and filterList in step.
        galleryAdapter.setFilters(filterList);
    }

    /**
     * A fresh request is built on each call, and onImageReady reads filterRequest.filterData back
     * to learn the filter's local id, so the field must not be replaced before that result
     * arrives.
     */
    final void applyFilter()
    {
        filterRequest = new FilterRequest();
        filterRequest.cacheEnabled = false;

        filterRequest.customSource = false;
        filterRequest.filterData = currentFilter;
        filterRequest.requestType = Global.PICTURE_TYPE;
        filterRequest.context = this;
        filterRequest.callback = this;
        if( pendingRecreate )
        {
            // sharing uses a fixed image size
            filterRequest.fixedSize = true;
            // In share mode the size is fixed at 640 instead of the user's image-size setting.
            filterRequest.imageSize = 640;
        }
        else
        {
            filterRequest.imageSize = AppSettings.getInstance(this).getImageSize();
        }
        FilterManager.getInstance(this).processRequest(filterRequest, this);

    }

    // copies the filtered image into the cache folder and shows the share popup
    final void saveAndShare()
    {
        File sourceFile = new File(imagePath);

        String saveFileName = ImageFileManager.getInstance(this).getCacheFolderPath() + File.separator;
        // The cache name is the filter's local id prefixed to the file name after the last
        // separator, e.g. imagePath "/a/b/photo.jpg" and mLocalId 12 give "<cache>/12photo.jpg";
        // with no separator, lastIndexOf gives -1, so the whole path is used.
        saveFileName += currentFilter.mLocalId + imagePath.substring(imagePath.lastIndexOf(File.separator) + 1);

        File cachedFile = new File(saveFileName);
        // A cached copy already present for this filter and image is reused instead of copied
        // again.
        if( !cachedFile.exists() )
        {
            ImageFileManager.getInstance(this).copyFile(sourceFile, saveFileName);
        }

        Log.i("sendShareView() - saveFileName: ", imagePath);

        // for share intent
        if( cachedFile.exists() )
        {
            savedImagePath = saveFileName;
            showSharePopup(saveFileName);
        }
    }

    @Override
    public void onNoResult(int serverId, Object extra)
    {
        // The failure path hides the progress dialog, leaves share mode and makes the share button
        // clickable again, so the user can retry.
        progressDialog.hide();
        pendingRecreate = false;
        ToastManager.show(this.getApplicationContext(), R.string.save_fail, Toast.LENGTH_SHORT);
        shareButton.setClickable(true);
    }

    @Override
    public void onImageReady(Bitmap aBitmap, String aFilePath, int serverId, Object extra)
    {

        // The incoming path replaces imagePath before either branch, and saveAndShare builds its
        // cache name from it.
        progressDialog.hide();

        imagePath = aFilePath;
        if( pendingRecreate )
        {
            // The id is recorded before saveAndShare runs, even if the popup is not shown
            // afterwards.
            synchronized (pendingFilterIds)
            {
                pendingFilterIds.add(filterRequest.filterData.mLocalId);
            }

            saveAndShare();
            // Cleared here so the next result takes the save path unless share mode is requested
            // again.
            pendingRecreate = false;
        }
        else
        {
            try
            {
                // On success imagePath becomes the saved picture's path; on an exception it keeps
                // the result path and the filter id is not added to savedFilterIds.
                imagePath = ImageFileManager.getInstance(this).savePictureFromPath(imagePath);
                ToastManager.show(this.getApplicationContext(), R.string.save_complete, Toast.LENGTH_SHORT);

                synchronized (savedFilterIds)
                {
                    savedFilterIds.add(filterRequest.filterData.mLocalId);
                }
            }
            catch (Exception ex)
            {
                Log.e(logTag, "save filtering image failed", ex);
                ToastManager.show(this.getApplicationContext(), R.string.save_fail, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Header function button: goes home, empties the cache folder that saveAndShare writes to
     * (failures are only logged), releases the filter images and closes this screen.
     */
    @Override
    public void onFunctionButtonClick(View v)
    {
        goHome();

        try
        {
            ImageFileManager.getInstance(this).clearCacheFolder();
        }
        catch (Exception ex)
        {
            Logger.error(logTag, "deleteExternalCacheFileAll failed", ex);
        }

        FilterManager.getInstance(this).releaseImages();

        finish();
    }

    public void readIntentExtras()
    {
        /**
         * get Intent caller Filter Index and Filter List type
         */
        Intent localIntent = getIntent();
        // Falls back to index 1 when the caller did not supply one.
        this.selectedFilterIndex = localIntent.getIntExtra("SELECTED_FILTERED_IDX", 1);

        this.filterType = localIntent.getStringExtra("SELECTED_FILTER");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean isConsumed = true;

        // Only a back key press while the share popup is visible is intercepted: the popup is
        // hidden, the share button is enabled again and the event is reported as consumed, so the
        // screen stays open.
        if( event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && sharePopupView.getVisibility() == View.VISIBLE )
        {// Prevent close activity by back key if share layout is showed

            sharePopupView.setVisibility(View.GONE);
            shareButton.setClickable(true);
        }
        else
        {
            isConsumed = super.dispatchKeyEvent(event);
        }

        return isConsumed;
    }

    /**
     * Must run after readIntentExtras, because loadFilterList reads filterType and the initial
     * selection uses selectedFilterIndex.
     */
    public void initViews()
    {
        /**
         * initViews Header view
         */
        titleLayout = (SpinnerHeaderView) findViewById(R.id.TitleLayout);
        titleLayout.setClickListeners(true, true, true);
        titleLayout.setOnClickHeaderListener(this);

        // initialize Header Spinner popup view
        View titleSpinner = View.inflate(this, R.layout.header_title_spinner, null);
        titlePopup = new PopupWindow(this);
        titlePopup.setContentView(titleSpinner);
        titlePopup.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titlePopup.setOutsideTouchable(true);
        titlePopup.setFocusable(true);
        titlePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_rect_transparent));

        TextView BookmarkText = (TextView) titleSpinner.findViewById(R.id.BookmarkText);
        TextView PresetText = (TextView) titleSpinner.findViewById(R.id.PresetText);
        TextView MyFilterText = (TextView) titleSpinner.findViewById(R.id.MyFilterText);
        TextView DownloadText = (TextView) titleSpinner.findViewById(R.id.DownloadText);

        BookmarkText.setTypeface(LocationTracker.getInstance(this).getTypeface("FONT1"));
        PresetText.setTypeface(LocationTracker.getInstance(this).getTypeface("FONT1"));
        MyFilterText.setTypeface(LocationTracker.getInstance(this).getTypeface("FONT1"));
        DownloadText.setTypeface(LocationTracker.getInstance(this).getTypeface("FONT1"));

        // All four list entries go to onClick, which maps the clicked view id to a filter type.
        BookmarkText.setOnClickListener(this);
        PresetText.setOnClickListener(this);
        MyFilterText.setOnClickListener(this);
        DownloadText.setOnClickListener(this);

        filterNameText = (TextView) findViewById(R.id.FilterNameText_Bottom);
        filterDescriptionText = (TextView) findViewById(R.id.FilterDescription_Bottom);

        filterNameText.setTypeface(LocationTracker.getInstance(this).getTypeface("HELVETICA_BOLD"));
        filterDescriptionText.setTypeface(LocationTracker.getInstance(this).getTypeface("HELVETICA"));

        imageGallery = (ViewSliderPlain) findViewById(R.id.ImageGallery);
        galleryAdapter = new FilterPreviewAdapter(this.getApplicationContext());
        // The adapter is attached before loadFilterList, which calls galleryAdapter.setFilters.
        imageGallery.setAdapter(galleryAdapter);
        loadFilterList();

        imageGallery.setSelection(selectedFilterIndex);
        imageGallery.setOnItemSelectedListener(this);

        tiltShiftButton = (CustomTypefaceButton) findViewById(R.id.TiltShiftBtn);
        recreateButton = (CustomTypefaceButton) findViewById(R.id.RecreateButton);
        shareButton = (CustomTypefaceButton) findViewById(R.id.ShareButton);
        takeItButton = (CustomTypefaceButton) findViewById(R.id.TakeItButton);

        undoButton = (CustomTypefaceButton) findViewById(R.id.UndoBtn);
        // Undo uses a touch listener rather than a click listener so the original image can be
        // shown for as long as the button is held, see onTouch.
        undoButton.setOnTouchListener(this); // touch event

        recreateButton.setOnClickListener(actionButtonListener);
        shareButton.setOnClickListener(actionButtonListener);
        takeItButton.setOnClickListener(actionButtonListener);
        tiltShiftButton.setOnClickListener(actionButtonListener);

        leftArrow = findViewById(R.id.ArrowLeft);
        rightArrow = findViewById(R.id.ArrowRight);

        // create share view popup
        sharePopupView = (SharePopupView) findViewById(R.id.SharePopupView);
        // Starts hidden; showSharePopup makes it visible and dispatchKeyEvent hides it again on
        // back.
        sharePopupView.setVisibility(View.GONE);
        sharePopupView.setCancelListener(cancelListener);
        sharePopupView.setIndicatorListener(indicatorListener);
        sharePopupView.setWallpaperListener(wallpaperListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a RESULT_OK reply to request 3000 refreshes the gallery and forgets which filters
        // were saved or shared.
        if( requestCode == 3000 && resultCode == Activity.RESULT_OK )
        {
            //delete cache and ui
            galleryAdapter.notifyDataSetChanged();
            synchronized (savedFilterIds)
            {
                savedFilterIds.clear();
            }

            synchronized (pendingFilterIds)
            {
                pendingFilterIds.clear();
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // The popup is dismissed on every click, before the chosen type is compared with the
        // previous one.
        titlePopup.dismiss();
        // save pre-selected menu
        String preFilter = filterType;

        if( v.getId() == R.id.BookmarkText )
        {
            filterType = "bookmark";

        }
        else if( v.getId() == R.id.PresetText )
        {
            filterType = "preset";
        }
        else if( v.getId() == R.id.MyFilterText )
        {
            filterType = "myFilter";
        }
        else if( v.getId() == R.id.DownloadText )
        {
            filterType = "download";
        }

        // check filter selected
        if( !preFilter.equals(filterType) )
        {
            // check EmptyMessage and return if empty
            if( !checkFilterNotEmpty(filterType) )
            {
                return;
            }

            // Filters on the current item views are cleared before the adapter receives the new
            // list.
            resetFilteredViews();
            loadFilterList();

            // With a non-empty list the gallery jumps to its first item, e.g. switching from
            // preset position 4 to bookmarks selects bookmark 0.
            if( filterList != null && !filterList.isEmpty() )
            {
                imageGallery.setSelection(0);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        LocationTracker.getInstance(this).requestLocation(false);

        setContentView(R.layout.filter_preview_layout);

        FilterManager fm = FilterManager.getInstance(this);
        if( fm.getImageName() == null )
        {
            goHome();
            finish();
        }

        readIntentExtras();

        initViews(); // init Views

        // The sets are created after initViews, so the result callbacks, onActivityResult and
        // onDestroy can synchronize on them.
        savedFilterIds = new LinkedHashSet<Integer>();
        pendingFilterIds = new LinkedHashSet<Integer>();

        // The help overlay appears when guides are enabled in the settings or when
        // takeOneTimeFlag, keyed by logTag, returns true.
        if( AppSettings.getInstance(this).isShowGuides() || AppSettings.getInstance(this).takeOneTimeFlag(this.logTag) )
        {
            helpLayout = (ViewGroup) findViewById(R.id.HelpLayout);
            helpLayout.setVisibility(View.VISIBLE);
            helpLayout.setOnClickListener(helpButtonListener);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        return super.onCreateDialog(id);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Clears the filtered item views and empties both id sets when the activity is destroyed.
        resetFilteredViews();

        synchronized (savedFilterIds)
        {
            savedFilterIds.clear();
        }

        synchronized (pendingFilterIds)
        {
            pendingFilterIds.clear();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterview, View view, int position, long id)
    {
        // The position is used as an index into filterList, which is the list the adapter was
        // given.
        currentFilter = filterList.get(position);
        filterNameText.setText(currentFilter.mTitle);
        filterDescriptionText.setText(currentFilter.mDescription);

        recreateButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        takeItButton.setVisibility(View.VISIBLE);

        // One item hides both arrows, the first hides the left arrow, the last hides the right
        // arrow, e.g. with 3 items position 2 shows only the left arrow.
        if( position == 0 && position == (filterList.size() - 1) )
        {
            leftArrow.setVisibility(View.INVISIBLE);
            rightArrow.setVisibility(View.INVISIBLE);
        }
        else if( position == 0 )
        {
            leftArrow.setVisibility(View.INVISIBLE);
            rightArrow.setVisibility(View.VISIBLE);
        }
        else if( position == filterList.size() - 1 )
        {
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.INVISIBLE);
        }
        else
        {
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.VISIBLE);
        }
    }

    public void onLeftArrowButtonClicked(View v)
    {
        // Moves one item by sending the gallery a left D-pad key with a null event.
        imageGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterview)
    {
        // set invisible button
        recreateButton.setVisibility(View.INVISIBLE);
        shareButton.setVisibility(View.INVISIBLE);
        takeItButton.setVisibility(View.INVISIBLE);
        undoButton.setVisibility(View.INVISIBLE);
        // set invisible arrows
        leftArrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.INVISIBLE);
        // initialize filter description
        filterNameText.setText("");
        filterDescriptionText.setText("");
    }

    @Override
    public void onPreviousButtonClick(View v)
    {
        finish();
    }

    @Override
    protected void onResume()
    {
        // Re-enables the share button each time the screen returns to the foreground.
        shareButton.setClickable(true);
        super.onResume();
    }

    public void onRightArrowButtonClicked(View v)
    {
        imageGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
    }

    @Override
    protected void onStart()
    {
        // Reapplies the position stored in onStop, so returning from another screen selects the
        // same filter.
        imageGallery.setSelection(selectedFilterIndex);
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        selectedFilterIndex = imageGallery.getSelectedItemPosition();
        super.onStop();
    }

    @Override
    public void onTitleTextClick(View v)
    {
        // set the center position of popup & title
        ViewGroup parent = (ViewGroup) titleLayout.getChildAt(0);
        ViewGroup titleText = (ViewGroup) parent.getChildAt(2);

        int width = titleText.getRight() - titleText.getLeft();
        int offset = titlePopup.getWidth() / 2;
        // Centers the popup under the title, e.g. a title 300 wide and a popup 200 wide give 150 -
        // 100 = 50.
        int xOffset = width / 2 - offset;
        // A negative y offset lifts the drop-down by the title's top, moving it up from the
        // header's bottom edge.
        int yOffset = -titleText.getTop();

        titlePopup.showAsDropDown(titleLayout, xOffset, yOffset);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Without a selected item there is no original image to show, so the event is left
        // unhandled.
        if( imageGallery.getSelectedItem() == null || -1 == imageGallery.getSelectedItemPosition() )
        {
            return false;
        }

        RelativeLayout currentView = (RelativeLayout) imageGallery.getSelectedView();
        ImageView originalImage = (ImageView) currentView.findViewById(R.id.OriginalImage);

        // Press shows the selected item's original image and release or cancel hides it; these
        // return false, while any other action such as a move returns true.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                originalImage.setVisibility(View.VISIBLE);
            }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                originalImage.setVisibility(View.INVISIBLE);
            }
                break;
            default:
                return true;
        }

        return false;
    }
}
